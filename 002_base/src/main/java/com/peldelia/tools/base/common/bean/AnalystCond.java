/*
 * Holds a log query's earliest and latest log time, both null until set, and the log files it
 * covers in a map keyed by integer. Being a TreeMap, the map iterates its entries in ascending key
 * order.
 */
package com.peldelia.tools.base.common.bean;

import java.util.Date;
import java.util.TreeMap;

public class AnalystCond {
	private Date maxLogFileTime = null;
	private Date minLogFileTime = null;
	/**
	 * 查询的日志信息
	 */
	private TreeMap<Integer, LogFileInfo> logFileMap = new TreeMap<Integer, LogFileInfo>();

	/**
	 * @return 查询的日志信息(文件)
	 */
	public TreeMap<Integer, LogFileInfo> getLogFileMap() {
		return logFileMap;
	}

	/**
	 * 查询的日志信息(文件)
	 * 
	 * @param logFileMap
	 */
	public void setLogFileMap(TreeMap<Integer, LogFileInfo> logFileMap) {
		// Replaces the map reference itself, so the empty default map is dropped and the caller's
		// map is shared.
		this.logFileMap = logFileMap;
	}

	/**
	 * @return 查询到的最大日志时间
	 */
	public Date getMaxLogFileTime() {
		return maxLogFileTime;
	}

	public void setMaxLogFileTime(Date maxLogFileTime) {
		this.maxLogFileTime = maxLogFileTime;
	}

	/**
	 * @return 查询到的最小日志时间
	 */
	public Date getMinLogFileTime() {
		return minLogFileTime;
	}

	public void setMinLogFileTime(Date minLogFileTime) {
		this.minLogFileTime = minLogFileTime;
	}
}
