/*
 * Writes files and directory trees into a zip archive whose entry names are relative to a base
 * directory. The file overload opens and closes the stream. The stream overload walks directories
 * recursively, and getEntryName turns each path into a '/'-separated name through
 * FileUtil.getRelativePath.
 */
package com.peldelia.tools.epd.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtil {

	/**
	 * 把 files（目录连同其下所有内容）压缩到 zipFile，已存在的 zipFile 会被覆盖。
	 * 
	 * @param zipFile 生成的压缩文件
	 * @param base 条目名称相对于此目录
	 * @param files 要压缩的文件或目录，须在 base 之下（或就是 base）
	 * @param sep 调用方路径中使用的分隔符，条目名称里它和本机分隔符都换成'/'
	 * @param dirEntries 是否为目录（包括空目录）单独写入条目
	 */
	public static void zip(File zipFile, File base, File[] files, char sep,
			boolean dirEntries) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			zip(out, base, files, sep, dirEntries);
		} finally {
			// Closed in finally so the file handle is released when an entry fails; the partly
			// written archive is left on disk.
			out.close();
		}
	}

	/**
	 * 同上，写入已打开的流；不关闭流，调用方还可以继续添加条目。
	 * 不存在的文件被跳过；base 本身不生成条目。
	 */
	public static void zip(ZipOutputStream out, File base, File[] files,
			char sep, boolean dirEntries) throws IOException {
		for (File file : files) {
			if (!file.exists()) {
				continue;
			}
			String name = getEntryName(file, base, sep);
			if (file.isDirectory()) {
				if (dirEntries && name.length() > 0) {
					ZipEntry entry = new ZipEntry(name + "/");
					entry.setTime(file.lastModified());
					out.putNextEntry(entry);
					out.closeEntry();
				}
				File[] children = file.listFiles();
				if (children != null) {
					// Children keep the same base, so nested names stay relative to it, e.g.
					// "src/biz/A.java".
					zip(out, base, children, sep, dirEntries);
				}
			} else {
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(file.lastModified());
				out.putNextEntry(entry);
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/**
	 * 相对于 base 的条目名称，使用'/'分隔，不以'/'开头；file 就是 base 时返回""
	 */
	private static String getEntryName(File file, File base, char sep) {
		// Checked first because getRelativePath needs a separator after base and would throw for
		// base itself.
		if (file.getAbsoluteFile().equals(base.getAbsoluteFile())) {
			return "";
		}
		String name = FileUtil.getRelativePath(file, base);
		name = name.replace(File.separatorChar, '/').replace(sep, '/');
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return name;
	}
}
