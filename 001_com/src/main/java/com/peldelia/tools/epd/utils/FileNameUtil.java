/*
 * Path-string helpers that never touch the disk; each public method builds on the separator and
 * extension positions computed by the two private ones.
 */
package com.peldelia.tools.epd.utils;

/**
 * 文件名处理工具，"/"和"\"都视为分隔符
 */
public class FileNameUtil {

	private static int indexOfLastSeparator(String fileName) {
		// Either separator counts; with neither, -1 makes getName return the whole string and
		// getPath return "".
		return Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
	}

	/**
	 * 最后一个分隔符之后的点的位置，没有扩展名时为-1
	 */
	private static int indexOfExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// A dot inside a directory name is not an extension: in "a.b/c" the dot at 1 comes before
		// the separator at 3, so the result is -1.
		return dot > indexOfLastSeparator(fileName) ? dot : -1;
	}

	/**
	 * 扩展名（不含点），没有扩展名时返回""，如"a/b.java"得到"java"
	 */
	public static String getExtension(String fileName) {
		int index = indexOfExtension(fileName);
		return index == -1 ? "" : fileName.substring(index + 1);
	}

	/**
	 * 去掉扩展名，保留路径，如"/a/b.java"得到"/a/b"
	 */
	public static String removeExtension(String fileName) {
		int index = indexOfExtension(fileName);
		return index == -1 ? fileName : fileName.substring(0, index);
	}

	/**
	 * 不含路径和扩展名的文件名，如"/a/b.java"得到"b"
	 */
	public static String getBaseName(String fileName) {
		return removeExtension(getName(fileName));
	}

	/**
	 * 不含路径的文件名，如"/a/b.java"得到"b.java"
	 */
	public static String getName(String fileName) {
		return fileName.substring(indexOfLastSeparator(fileName) + 1);
	}

	/**
	 * 路径部分，去掉开头的分隔符，保留结尾的分隔符，如"/a/b.java"得到"a/"，"/b.java"得到""
	 */
	public static String getPath(String fileName) {
		String path = fileName.substring(0, indexOfLastSeparator(fileName) + 1);
		// Strips every leading separator, so "//a/b.java" gives "a/".
		while (path.startsWith("/") || path.startsWith("\\")) {
			path = path.substring(1);
		}
		return path;
	}
}
