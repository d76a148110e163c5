/*
 * File operations used when building patch packages. Every public copy method goes through the
 * private copyFile, which creates missing parent directories first. forceDelete and copyDirectory
 * recurse over listFiles and throw an IOException when a directory cannot be listed.
 */
package com.peldelia.tools.epd.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;

/**
 * EPD打包用的文件操作工具
 */
public class FileUtil {

	/**
	 * 系统临时目录（java.io.tmpdir）
	 */
	public static File getTempDirectory() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * 删除文件或整个目录（不跟随符号链接）；文件不存在时什么也不做，删除失败时抛出异常
	 */
	public static void forceDelete(File file) throws IOException {
		if (!file.exists()) {
			return;
		}
		// With NOFOLLOW_LINKS, a link to a directory is deleted as the link alone, and its
		// target's contents stay in place.
		if (Files.isDirectory(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
			File[] children = file.listFiles();
			if (children == null) {
				throw new IOException("无法读取目录：" + file);
			}
			for (File child : children) {
				forceDelete(child);
			}
		}
		Files.delete(file.toPath());
	}

	/**
	 * 创建目录（含上级目录），目录已存在时什么也不做，同名文件已存在时抛出异常
	 */
	public static void forceMkdir(File directory) throws IOException {
		Files.createDirectories(directory.toPath());
	}

	/**
	 * 复制文件（覆盖已有文件），自动创建目标文件的上级目录，并保留文件的修改时间
	 */
	public static void copyFile(File srcFile, File destFile) throws IOException {
		copyFile(srcFile, destFile, true);
	}

	private static void copyFile(File srcFile, File destFile,
			boolean preserveFileDate) throws IOException {
		// Made absolute so that a bare name like "out.zip" still has a parent directory to create.
		File parent = destFile.getAbsoluteFile().getParentFile();
		if (parent != null) {
			forceMkdir(parent);
		}
		Files.copy(srcFile.toPath(), destFile.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		if (preserveFileDate) {
			destFile.setLastModified(srcFile.lastModified());
		}
	}

	/**
	 * 把文件复制到指定目录下（同名），自动创建目录，并保留文件的修改时间
	 */
	public static void copyFileToDirectory(File srcFile, File destDir)
			throws IOException {
		copyFile(srcFile, new File(destDir, srcFile.getName()));
	}

	/**
	 * 复制整个目录，filter 对每一层的文件和目录都生效（为 null 时全部复制）
	 */
	public static void copyDirectory(File srcDir, File destDir,
			FileFilter filter, boolean preserveFileDate) throws IOException {
		// The filter also sees directories; rejecting one skips its whole subtree.
		File[] children = srcDir.listFiles(filter);
		if (children == null) {
			throw new IOException("无法读取目录：" + srcDir);
		}
		// Created before the loop, so a directory with no accepted children is still copied as an
		// empty one.
		forceMkdir(destDir);
		for (File child : children) {
			File dest = new File(destDir, child.getName());
			if (child.isDirectory()) {
				copyDirectory(child, dest, filter, preserveFileDate);
			} else {
				copyFile(child, dest, preserveFileDate);
			}
		}
		if (preserveFileDate) {
			// Set last, because writing the children would otherwise change the directory's
			// modified time.
			destDir.setLastModified(srcDir.lastModified());
		}
	}

	/**
	 * 文件相对于 base 目录的路径，保留开头的分隔符，如 base 为"/p"、文件为"/p/src/A.java"时得到"/src/A.java"。
	 * 按绝对路径比较，文件不在 base 目录下时抛出 IllegalArgumentException。
	 */
	public static String getRelativePath(File file, File base) {
		String filePath = file.getAbsolutePath();
		String basePath = base.getAbsolutePath();
		// 根目录的绝对路径本身以分隔符结尾
		if (basePath.endsWith(File.separator)) {
			basePath = basePath.substring(0, basePath.length() - 1);
		}
		// The added separator stops base "/p" from matching "/p2/x", and a file equal to base is
		// refused. With base "/", the trimmed base is "" and "/a" gives "/a".
		if (!filePath.startsWith(basePath + File.separator)) {
			throw new IllegalArgumentException("文件" + filePath + "不在目录"
					+ base.getAbsolutePath() + "下");
		}
		return filePath.substring(basePath.length());
	}
}
