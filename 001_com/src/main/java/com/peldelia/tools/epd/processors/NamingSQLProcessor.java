/*
 * Maps a namingsqlx artifact to the namingsql file with the same base name.
 */
package com.peldelia.tools.epd.processors;

/**
 * eos sql 处理器
 */
public class NamingSQLProcessor extends AbstractProcessor {

	public static final String ExtensionName = "namingsqlx";

	@Override
	protected String[] getExtensions() {
		return new String[] { "namingsql" };
	}
}
