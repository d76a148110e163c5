/*
 * Maps a componentType artifact to the componentType file plus its componentType.edoc companion.
 */
package com.peldelia.tools.epd.processors;

public class ComponentTypeProcessor extends AbstractProcessor {
	
	public static final String ExtensionName = "componentType";

	@Override
	protected String[] getExtensions() {
		return new String[] { "componentType", "componentType.edoc" };
	}

}
