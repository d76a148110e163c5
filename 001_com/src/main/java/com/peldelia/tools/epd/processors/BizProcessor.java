/*
 * Maps a bizx artifact to its single biz output file.
 */
package com.peldelia.tools.epd.processors;

public class BizProcessor extends AbstractProcessor {
	
	public static final String ExtensionName = "bizx";

	@Override
	protected String[] getExtensions() {
		return new String[] { "biz" };
	}
}
