/*
 * Loads sys_output.properties from the configuration directory once, when the class is first used,
 * into a shared static map. The two getters then read from that map by key. If loading fails, the
 * stack trace is printed and the map keeps whatever entries were copied before the failure,
 * possibly none.
 */
package com.peldelia.tools.sys.analyst.frame;

import com.peldelia.tools.comm.ConfigurationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class OutputParameter {
	/**
	 * Shared by all callers and filled only by the static block below; keys and values are the
	 * property names and values, both as strings.
	 */
	public static HashMap  param = new HashMap();
	static{
		try{
			String userDir = ConfigurationUtil.getConfigPath();
			File file = new File(userDir+File.separator+"sys_output.properties");
			FileInputStream fis= new FileInputStream(file);
			Properties pty = new Properties(); 
			try {
				pty.load(fis);
			} finally {
				fis.close();
			}
		        // propertyNames also includes keys from default Properties, but this instance has
		        // none, so only the file's own entries are copied.
		        Enumeration names = pty.propertyNames();
		        while (names.hasMoreElements()){
		            String name = (String) names.nextElement();
		            String value = pty.getProperty(name);
		            param.put(name, value);
		        }
		}catch(Exception e){
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Returns null for a key that is missing or was never loaded.
	 */
	public static String getParameterStr(String key){
		return (String) param.get(key);
	}
	public static int getParameterInt(String key){
		// A missing key yields null, which Integer.parseInt rejects with a NumberFormatException,
		// as it does any non-numeric value.
		String value = (String) param.get(key);
		return Integer.parseInt(value);
	}
}
