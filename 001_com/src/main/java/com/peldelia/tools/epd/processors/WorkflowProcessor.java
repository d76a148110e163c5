/*
 * Maps a workflowx artifact to its workflow file.
 */
package com.peldelia.tools.epd.processors;

public class WorkflowProcessor extends AbstractProcessor {

	public static final String ExtensionName = "workflowx";

	@Override
	protected String[] getExtensions() {
		return new String[] { "workflow" };
	}
}
