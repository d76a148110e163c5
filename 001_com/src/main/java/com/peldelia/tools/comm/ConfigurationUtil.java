/*
 * Resolves the tools configuration directory inside the platform install location as an OS path,
 * and returns the relative default if resolving it throws.
 */
package com.peldelia.tools.comm;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class ConfigurationUtil {
	public static String getConfigPath(){
		String path = "configuration/eos6tools/";
		try{
			path = FileLocator.toFileURL(Platform.getInstallLocation().getURL()).getFile();
			path = new Path(path).append("configuration/eos6tools/").toOSString();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return path;
	}
}
