/*
 * Decides whether a directory counts as a contribution and wraps such a directory in a
 * Contribution.
 */
package com.peldelia.tools.epd.utils;

import com.peldelia.tools.epd.Constants;
import com.peldelia.tools.epd.model.Contribution;

import java.io.File;

public class ContributionUtil {

	public static boolean isContribution(File directory) {
		// eos-web and exf are compared in any case after getBaseName and are always excluded. Any
		// other directory qualifies only if it holds a src subfolder named by Constants.SRC.
		String dirName = FileNameUtil.getBaseName(directory.getName());
		if ("eos-web".equalsIgnoreCase(dirName)) {
			return false;
		}
		if ("exf".equalsIgnoreCase(dirName)) {
			return false;
		}
		File srcDir = new File(directory, File.separator + Constants.SRC);
		if (srcDir.exists() && srcDir.isDirectory()) {
			return true;
		}
		return false;
	}

	public static Contribution createContribution(File contributionDir) {
		return new Contribution(contributionDir);
	}
}
