/*
 * Rejects files whose bare name is one of three excluded names and accepts every other file or
 * folder.
 */
package com.peldelia.tools.epd.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * 过滤不需要处理的文件
 */
public class ExcludeFileFilter implements FileFilter {
	
	private static final String[] EXCLUDE_FILES = new String[] {
		".eos",
		"CVS",  //CVS 文件夹
		".cvsignore"
	};

	public boolean accept(File pathname) {
		String fileName = pathname.getName();
		// The match is exact and case-sensitive, and it checks only the file's own name, not its
		// parent path.
		if (!Arrays.asList(EXCLUDE_FILES).contains(fileName)) {
			return true;
		}
		return false;
	}
}
