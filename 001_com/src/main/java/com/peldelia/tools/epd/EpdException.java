/*
 * Checked exception that carries only a message string.
 */
package com.peldelia.tools.epd;

/**
 * EPD打包异常类
 */
public class EpdException extends Exception {

	private static final long serialVersionUID = -6466018399978441009L;

	public EpdException(String message) {
		super(message);
	}

}
