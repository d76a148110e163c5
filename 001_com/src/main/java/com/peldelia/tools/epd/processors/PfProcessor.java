/*
 * Maps a flowx artifact to its flow file.
 */
package com.peldelia.tools.epd.processors;

public class PfProcessor extends AbstractProcessor {

	public static final String ExtensionName = "flowx";

	@Override
	protected String[] getExtensions() {
		return new String[] { "flow" };
	}
}
