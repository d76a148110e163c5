/*
 * Describes one log file: its path, the first and last request IDs found in it, and the times of
 * its first and last request. The two IDs start as empty strings. The times and the path stay null
 * until their setters are called.
 */
package com.peldelia.tools.base.common.bean;

import java.util.Date;

public class LogFileInfo {

	private String firstReqID="";

	private String lastReqID="";
	/**
	 * 该文件的开始时间（开始一个请求）
	 */
	private Date firstTime;
	/**
	 * 该文件的结束时间(结束一个请求）
	 */
	private Date lastTime;
	private String filePath;
	/**
	 * 该文件中第一个请求ID
	 */
	public String getFirstReqID() {
		return firstReqID;
	}
	public void setFirstReqID(String firstReqID) {
		this.firstReqID = firstReqID;
	}
	/**
	 * 该文件中最后一个请求ID
	 */
	public String getLastReqID() {
		return lastReqID;
	}
	public void setLastReqID(String lastReqID) {
		this.lastReqID = lastReqID;
	}
	public Date getFirstTime() {
		return firstTime;
	}
	public void setFirstTime(Date beginTime) {
		this.firstTime = beginTime;
	}
	public Date getLastTime() {
		return lastTime;
	}
	public void setLastTime(Date endTime) {
		this.lastTime = endTime;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
