/*
 * Static helpers for the desktop tool: recursive folder removal, extraction of a zip archive flat
 * into one directory, and opening a file with the program the system associates with it, with an
 * SWT error box on failure.
 */
package com.peldelia.tools.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class FileUtil {
	/**
	 * 删除文件夹及其下所有文件，文件夹不存在时不做处理
	 */
	public static void delFolder(String folderPath) {
		File folder = new File(folderPath);
		File[] files = folder.listFiles();
		// listFiles gives null for a plain file or a missing path, so the recursion stops there
		// and only delete runs, which for a missing path just returns false.
		if (files != null) {
			for (File f : files) {
				delFolder(f.getPath());
			}
		}
		folder.delete();
	}

	/**
	 * 解压文件，所有文件都直接放到dir下
	 */
	public static boolean unZip(String zipFile, String dir) {
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory())
					continue;
				// Only the last name segment is kept, so "a/x.txt" and "b/x.txt" both land on
				// dir/x.txt and the later entry overwrites the earlier.
				File out = new File(dir, new File(entry.getName()).getName());
				try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					in.transferTo(os);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 用系统关联的程序打开文件
	 */
	public static void openFile(Shell shell, String fileName) {
		if (!Program.launch(fileName)) {
			MessageBox dialog = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			dialog.setText("错误"); //$NON-NLS-1$
			dialog.setMessage("打开文件失败！" + fileName); //$NON-NLS-1$
			dialog.open();
		}
	}
}
