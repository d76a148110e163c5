/*
 * Shared folder names; the bin name locates each contribution's compiled output.
 */
package com.peldelia.tools.epd;

public class Constants {

	/**
	 * 源文件文件夹名称
	 */
	public static final String SRC = "src";

	/**
	 * 编译输出文件夹名称
	 */
	public static final String BIN = "bin";

}
