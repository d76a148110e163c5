/*
 * Processor that yields no output files for any path.
 */
package com.peldelia.tools.epd.processors;

import com.peldelia.tools.epd.ArtifactProcessor;

public class NullProcessor implements ArtifactProcessor {

	public String[] getBinaryFiles(String fileRelativePath) {
		return new String[0];
	}

}
