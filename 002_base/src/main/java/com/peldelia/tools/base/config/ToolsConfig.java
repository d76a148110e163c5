/*
 * Keeps one static map of startup parameters for the whole program and reads values from it as a
 * string, an int or a boolean. initParam stores the caller's map itself, so later changes to that
 * map are seen here. Before initParam is called the map is empty, so every key is absent.
 */
package com.peldelia.tools.base.config;

import java.util.HashMap;

public class ToolsConfig {
	/**
	 * 初始化的参数
	 */
	private static HashMap param = new HashMap();

	/**
	 * 获取一个参数字符串
	 */
	public static String getParameterStr(String key) {
		return (String) param.get(key);
	}

	/**
	 * 获取一个参数int
	 */
	public static int getParameterInt(String key) {
		// Throws NumberFormatException if the key is absent or the value is not a whole number.
		// Throws ClassCastException if the stored value is not a String.
		String value = (String) param.get(key);
		return Integer.parseInt(value);
	}

	/**
	 * 获取一个参数boolean
	 */
	public static Boolean getParameterBoolean(String key) {
		String value = (String) param.get(key);
		// A missing key gives false, since Boolean.parseBoolean treats null as false; only "true",
		// in any letter case, gives true.
		return Boolean.parseBoolean(value);
	}

	public static void initParam(HashMap para) {
		param = para;

	}
}
