/*
 * Maps one datasetx artifact to five output files that share its base name.
 */
package com.peldelia.tools.epd.processors;

public class DatasetProcessor extends AbstractProcessor {

	public static final String ExtensionName = "datasetx";

	@Override
	protected String[] getExtensions() {
		return new String[] { "dataset", "xsd", "dbquery", "hbm", "viewmodel" };
	}

}
