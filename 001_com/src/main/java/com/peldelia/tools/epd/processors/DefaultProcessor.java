/*
 * Fallback processor that returns the given path unchanged as its only output.
 */
package com.peldelia.tools.epd.processors;

import com.peldelia.tools.epd.ArtifactProcessor;

public class DefaultProcessor implements ArtifactProcessor {

	public String[] getBinaryFiles(String fileName) {
		return new String[] { fileName };
	}

}
