/*
 * Picks a processor for a file by its extension, using a static table that is filled once when the
 * class loads. One shared instance of each processor serves every caller.
 */
package com.peldelia.tools.epd.processors;

import com.peldelia.tools.epd.ArtifactProcessor;
import com.peldelia.tools.epd.utils.FileNameUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ProcessorRegister {

	/**
	 * Keys are the ExtensionName constants, and lookups are exact and case-sensitive, so "JAVA"
	 * finds no entry.
	 */
	private static final Map<String, ArtifactProcessor> processors = new HashMap<String, ArtifactProcessor>();

	private static final ArtifactProcessor DEFAULT_PROCESSOR = new DefaultProcessor();

	static {
		processors.put(PfProcessor.ExtensionName, new PfProcessor());
		processors.put(BizProcessor.ExtensionName, new BizProcessor());
		processors.put(ComponentTypeProcessor.ExtensionName,
				new ComponentTypeProcessor());
		processors.put(CompositeProcessor.ExtensionName,
				new CompositeProcessor());
		processors.put(DatasetProcessor.ExtensionName, new DatasetProcessor());
		processors.put(JavaProcessor.ExtensionName, new JavaProcessor());
		processors.put(NamingSQLProcessor.ExtensionName, new NamingSQLProcessor());
		processors.put(WorkflowProcessor.ExtensionName, new WorkflowProcessor());
	}

	public static ArtifactProcessor getArtifactProcessor(File file) {
		// FileNameUtil parses the extension, and only the file's own name is passed to it.
		String extension = FileNameUtil.getExtension(file.getName());
		return getArtifactProcessor(extension);
	}

	public static ArtifactProcessor getArtifactProcessor(String extension) {
		ArtifactProcessor processor = processors.get(extension);
		// Any extension not in the table, null included, falls back to DefaultProcessor, which
		// passes the path through unchanged. This method never returns null.
		return processor != null ? processor : DEFAULT_PROCESSOR;
	}
}
