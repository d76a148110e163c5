/*
 * Loads tools.properties from the configuration directory into the shared param map once, at class
 * initialisation, and serves its values by key as text, int or Boolean; if loading fails, the map
 * stays empty.
 */
package com.peldelia.tools.config;

import com.peldelia.tools.comm.ConfigurationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class ToolsConfigUtil {
	
	public static HashMap param = new HashMap();
	
	static{
		try{
			String configDir = ConfigurationUtil.getConfigPath();
			File file = new File(configDir + File.separator + "tools.properties");
			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			pty.load(fis);
			Enumeration names = pty.propertyNames(); 
			while(names.hasMoreElements()){
				String name = (String)names.nextElement();
				String value = pty.getProperty(name);
				param.put(name, value);
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getParameterStr(String key){
		return (String)param.get(key);
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for a missing key or for non-numeric text.
	 */
	public static int getParameterInt(String key){
		String value = (String)param.get(key);

		return Integer.parseInt(value);
	}
	
	/**
	 * Boolean.parseBoolean gives false for a missing key and for any text other than "true" in any
	 * case.
	 */
	public static Boolean getParameterBoolean(String key){
		String value = (String)param.get(key);

		return Boolean.parseBoolean(value);
	}

}
