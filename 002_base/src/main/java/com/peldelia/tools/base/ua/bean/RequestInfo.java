/*
 * Gathers one request's begin and end times, request and user IDs, action name and memory figures
 * at both ends, then formats them as table rows. Memory figures are stored as text and parsed to
 * long only when formatted. Apart from setEnd and setReqID, the fields are filled by subclasses or
 * same-package code through protected access.
 */
package com.peldelia.tools.base.ua.bean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RequestInfo {
	/**
	 * 请求发起时间 以毫秒为单位
	 */
	protected java.util.Date begin;
	/**
	 * 请求结束时间 以毫秒为单位
	 */
	protected java.util.Date end;

	protected String reqID;
	/**
	 * Stays -1 until subclass or package code sets it. getReqStrings does not read it and instead
	 * computes the duration from begin and end.
	 */
	protected long runTime = -1;
	/**
	 * 使用用户名
	 */
	protected String userID;

	/**
	 * 最大内存
	 */
	protected String memTotalBegin;

	/**
	 * 空闲内存
	 */
	protected String memFreeBegin;
	/**
	 * 最大内存
	 */
	protected String memTotalEnd;

	/**
	 * 空闲内存
	 */
	protected String memFreeEnd;

	protected int logFileNum;

	protected String actionName;

	protected String level;

	protected ArrayList<OneRowLogInfo> callStackList = new ArrayList<OneRowLogInfo>();

	/**
	 * Starts as null; no method of this class reads or sets it.
	 */
	protected OneRowLogInfo callStack = null;

	public ArrayList<OneRowLogInfo> getCallStackList() {
		// Returns the live list, so changes made through it show up in this object.
		return callStackList;
	}

	/**
	 * 返回开始的各个数据
	 */
	public String[] getBeginStrings() {
		DecimalFormat decimalFormat = new DecimalFormat("###,###");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss,SSS");
		// Gives six cells: begin time, request ID, user ID, action name, and free and total memory
		// at the start. begin must be set and both memory strings must parse as long, or
		// formatting throws; "1048576" shows as "1,048,576". The time uses the JVM's default time
		// zone.
		return new String[] { timeFormat.format(this.begin), reqID, userID, actionName,
				decimalFormat.format(Long.parseLong(memFreeBegin)),
				decimalFormat.format(Long.parseLong(memTotalBegin)) };
	}

	/**
	 * 返回开始和结束的各个数据数组
	 */
	public String[][] getReqStrings() {
		DecimalFormat decimalFormat = new DecimalFormat("###,###");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss,SSS");
		// Row 0 holds the action name, duration, request ID, user ID, start label, start time and
		// start memory. Row 1 leaves its first four cells empty and holds the end label, end time
		// and end memory.
		String[][] reqStrs = new String[2][8];
		reqStrs[0][0] = actionName;
		reqStrs[0][2] = this.reqID;
		// The duration is end minus begin in milliseconds: a begin of 10:00:00,000 and an end of
		// 10:00:01,250 give "1,250".
		reqStrs[0][1] = decimalFormat.format(this.end.getTime()
				- this.begin.getTime());
		reqStrs[0][3] = userID;
		reqStrs[0][4] = "开始";
		reqStrs[0][5] = timeFormat.format(this.begin);
		reqStrs[0][6] = decimalFormat.format(Long.parseLong(memFreeBegin));
		reqStrs[0][7] = decimalFormat.format(Long.parseLong(memTotalBegin));

		reqStrs[1][0] = "";
		reqStrs[1][1] = "";
		reqStrs[1][2] = "";
		reqStrs[1][3] = "";
		reqStrs[1][4] = "结束";
		reqStrs[1][5] = timeFormat.format(this.end);
		reqStrs[1][6] = decimalFormat.format(Long.parseLong(memFreeEnd));
		reqStrs[1][7] = decimalFormat.format(Long.parseLong(memTotalEnd));
		return reqStrs;
	}

	/**
	 * 请求结束时间 以毫秒为单位
	 */
	public java.util.Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public String getMemFreeEnd() {
		return memFreeEnd;
	}

	public String getMemTotalEnd() {
		return memTotalEnd;
	}

	public long parseFree() {
		// Parses the free memory at the start; a null or non-numeric string throws
		// NumberFormatException.
		return Long.parseLong(this.memFreeBegin);
	}

	public String getActionName() {
		return actionName;
	}

	public String getReqID() {
		return reqID;
	}

	public java.util.Date getBegin() {
		return begin;
	}

	public long getRunTime() {
		return runTime;
	}

	public String getLevel() {
		return level;
	}

	public void setReqID(String reqID) {
		this.reqID = reqID;
	}

	public String getUserID() {
		return userID;
	}

	public String getMemTotalBegin() {
		return memTotalBegin;
	}

	public String getMemFreeBegin() {
		return memFreeBegin;
	}
}
