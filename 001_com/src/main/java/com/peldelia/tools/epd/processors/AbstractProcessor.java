/*
 * Base for processors that map an artifact path to the output files it yields, by swapping its
 * extension for each extension a subclass lists.
 */
package com.peldelia.tools.epd.processors;

import com.peldelia.tools.epd.ArtifactProcessor;
import com.peldelia.tools.epd.utils.FileNameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProcessor implements ArtifactProcessor {
	
	public boolean accept(File file) {
		// Never accepts any file.
		return false;
	}
	
	/**
	 * For example, if removeExtension turns "p/a.flowx" into "p/a", PfProcessor returns
	 * {"p/a.flow"}. Output order follows getExtensions.
	 */
	public String[] getBinaryFiles(String fileRelativePath) {
		List<String> binaryFiles = new ArrayList<String>();
		
		String fileName = FileNameUtil.removeExtension(fileRelativePath);
		
		String[] extensions = getExtensions();
		for (String extension : extensions) {
			binaryFiles.add(fileName + "." + extension);
		}
		
		return binaryFiles.toArray(new String[binaryFiles.size()]);
	}
	
	protected abstract String[] getExtensions();
}
