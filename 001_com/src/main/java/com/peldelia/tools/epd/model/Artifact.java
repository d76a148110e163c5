/*
 * Pairs a source path with the compiled files it produced; toString renders one as "/biz/A.java ->
 * [/biz/A.class]", or "... -> null" when the array is null.
 */
package com.peldelia.tools.epd.model;

import java.util.Arrays;

/**
 * 一个源码资源及其对应的编译输出文件
 */
public class Artifact {

	/**
	 * 源码文件相对于构件包src目录的路径（以分隔符开头）
	 */
	private String sourcePath;

	/**
	 * 对应的编译输出文件，相对于编译输出目录（以分隔符开头）
	 */
	private String[] binaryFiles;

	public Artifact(String sourcePath, String[] binaryFiles) {
		this.sourcePath = sourcePath;
		this.binaryFiles = binaryFiles;
	}

	public String[] getBinaryFiles() {
		return binaryFiles;
	}

	/**
	 * Contribution.toString 每个资源输出一行：源码路径 -> 编译输出文件
	 */
	@Override
	public String toString() {
		return sourcePath + " -> " + Arrays.toString(binaryFiles);
	}
}
