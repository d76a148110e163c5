/*
 * Maps a compositex artifact to both its composite and compositex files.
 */
package com.peldelia.tools.epd.processors;

public class CompositeProcessor extends AbstractProcessor {

	public static final String ExtensionName = "compositex";

	@Override
	protected String[] getExtensions() {
		return new String[] { "composite", "compositex" };
	}

}
