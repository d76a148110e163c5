/*
 * Maps a java source path to its class file.
 */
package com.peldelia.tools.epd.processors;

public class JavaProcessor extends AbstractProcessor {

	public static final String ExtensionName = "java";

	@Override
	protected String[] getExtensions() {
		return new String[] { "class" };
	}

}
