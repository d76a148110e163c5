/*
 * Holds the result of importing system log files. It extends the shared process result with the
 * lowest and highest log index seen, the earliest and latest time, and a map of log file info
 * keyed by integer. All values are plain properties that the import sets.
 */
package com.peldelia.tools.base.ua6.bean;

import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.base.common.bean.ProcessResult;

import java.util.Date;
import java.util.TreeMap;

public class SysLogImportResult extends ProcessResult {
	private int maxLogIdx = 0;
	/**
	 * The minimum starts at 10 and the maximum at 0. Both times stay null until they are set.
	 */
	private int minLogIdx = 10;
	private Date maxTime = null;
	private Date minTime = null;
	
	public int getMaxLogIdx() {
		return maxLogIdx;
	}
	public void setMaxLogIdx(int maxLogIdx) {
		this.maxLogIdx = maxLogIdx;
	}
	public int getMinLogIdx() {
		return minLogIdx;
	}
	public void setMinLogIdx(int minLogIdx) {
		this.minLogIdx = minLogIdx;
	}
	public Date getMaxTime() {
		return maxTime;
	}
	public void setMaxTime(Date maxTime) {
		this.maxTime = maxTime;
	}
	public Date getMinTime() {
		return minTime;
	}
	public void setMinTime(Date minTime) {
		this.minTime = minTime;
	}
	
	/**
	 * Null until set. A TreeMap iterates its entries in ascending key order.
	 */
	private TreeMap<Integer,LogFileInfo> logList=null;

	public TreeMap<Integer,LogFileInfo> getLogList() {
		return logList;
	}

	public void setLogList(TreeMap<Integer,LogFileInfo> logList) {
		this.logList = logList;
	}
}
