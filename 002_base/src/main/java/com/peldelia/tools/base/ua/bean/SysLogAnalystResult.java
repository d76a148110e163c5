/*
 * Bundles everything one log analysis produces: the summary figures, per-function and per-user
 * statistics keyed by string, one entry per statistics interval, lists of log rows sorted into
 * slow, exception, unfinished and three warning categories, and the analysis error messages. Every
 * container is created before the constructor body runs, so a fresh object returns empty, non-null
 * collections and callers can add to them directly. Setters replace a container with the object
 * passed in, so later changes to that object show up here, and passing null makes the matching
 * getter return null.
 */
package com.peldelia.tools.base.ua.bean;

import com.peldelia.tools.base.common.bean.ProcessResult;

import java.util.ArrayList;
import java.util.HashMap;

public class SysLogAnalystResult extends ProcessResult {

	// 统计分析后生成的相关信息(如启动时间、首次访问时间、最后访问时间、统计间隔时长、请求总数...)
	private StatResultInfo analystStatResult;

	// 被访问的功能的统计信息列表
	private HashMap<String, FuncInfoImpl> functionMap;

	// 用户访问的统计信息列表
	private HashMap<String, UserInfo> userMap;

	// 与每统计间隔内的内存、用户数等相关的统计信息(时间点内存数据等与每统计间隔对应的项)
	private ArrayList<TimePointInfo> timePointStatList;

	// 很慢的访问的http请求日志对应的行信息列表
	private ArrayList<OneRowLogInfo> slowRequestList;

	// 异常访问的http请求日志对应的行信息列表
	private ArrayList<OneRowLogInfo> exceptionRequestList;

	// 没有结束的请求的http请求日志对应的行信息列表
	private ArrayList<OneRowLogInfo> notEndRequestList;

	// 分析中产生的异常信息
	private ArrayList<String> analystExceptionList;

	//	执行的sql语句超过预期的http请求日志对应的行信息列表
	private ArrayList<OneRowLogInfo> warnSqlReqList;

	//	执行的bizlet或method超过预期的http请求日志对应的行信息列表
	private ArrayList<OneRowLogInfo> warnBizletReqList;

	//	增删改查数据行超过预期的http请求日志对应的行信息列表
	private ArrayList<OneRowLogInfo> warnResultSetReqList;

	{
		// This instance initializer runs before the body of any constructor of this class, so each
		// new result starts with empty containers and a StatResultInfo whose fields hold their
		// starting markers.
		analystStatResult = new StatResultInfo();
		// HashMap keys are unique, so putting a second entry under an existing function or user
		// key replaces the earlier one instead of adding to it.
		functionMap = new HashMap<String, FuncInfoImpl>();
		userMap = new HashMap<String, UserInfo>();
		timePointStatList = new ArrayList<TimePointInfo>();
		slowRequestList = new ArrayList<OneRowLogInfo>();
		exceptionRequestList = new ArrayList<OneRowLogInfo>();
		warnSqlReqList = new ArrayList<OneRowLogInfo>();
		warnBizletReqList = new ArrayList<OneRowLogInfo>();
		warnResultSetReqList = new ArrayList<OneRowLogInfo>();
		notEndRequestList = new ArrayList<OneRowLogInfo>();
		analystExceptionList = new ArrayList<String>();
	}

	/**
	 * Returns the live list rather than a copy, so adding to it changes this result; every getter
	 * here behaves the same way.
	 */
	public ArrayList<String> getAnalystExceptionList() {
		return analystExceptionList;
	}

	public void setAnalystExceptionList(ArrayList<String> analystExceptionList) {
		this.analystExceptionList = analystExceptionList;
	}

	public ArrayList<OneRowLogInfo> getExceptionRequestList() {
		return exceptionRequestList;
	}

	public void setExceptionRequestList(
			ArrayList<OneRowLogInfo> exceptionRequestList) {
		this.exceptionRequestList = exceptionRequestList;
	}

	public ArrayList<OneRowLogInfo> getNotEndRequestList() {
		return notEndRequestList;
	}

	public void setNotEndRequestList(ArrayList<OneRowLogInfo> noEndRequestList) {
		this.notEndRequestList = noEndRequestList;
	}

	public ArrayList<OneRowLogInfo> getSlowRequestList() {
		return slowRequestList;
	}

	/**
	 * Replaces slowRequestList. The list passed in is stored by reference.
	 */
	public void setSlowRequestList(ArrayList<OneRowLogInfo> slowRequestList) {
		this.slowRequestList = slowRequestList;
	}

	public ArrayList<TimePointInfo> getTimePointStatList() {
		return timePointStatList;
	}

	/**
	 * The list is kept in the order given; nothing here sorts it by time point.
	 */
	public void setTimePointStatList(
			ArrayList<TimePointInfo> timePointStatList) {
		this.timePointStatList = timePointStatList;

	}

	public StatResultInfo getAnalystStatResult() {
		return analystStatResult;
	}

	/**
	 * A StatResultUnionInfo can be stored here since it extends StatResultInfo, and the getter
	 * then returns that object under the base type.
	 */
	public void setAnalystStatResult(StatResultInfo analystStatResult) {
		this.analystStatResult = analystStatResult;
	}

	public HashMap<String, FuncInfoImpl> getFunctionMap() {
		return functionMap;
	}

	public void setFunctionMap(HashMap<String, FuncInfoImpl> functionList) {
		this.functionMap = functionList;
	}

	public HashMap<String, UserInfo> getUserMap() {
		return userMap;
	}

	public void setUserMap(HashMap<String, UserInfo> userMap) {
		this.userMap = userMap;
	}

	public ArrayList<OneRowLogInfo> getWarnSqlReqList() {
		return warnSqlReqList;
	}

	public void setWarnSqlReqList(ArrayList<OneRowLogInfo> warnSqlReqList) {
		this.warnSqlReqList = warnSqlReqList;
	}

	public ArrayList<OneRowLogInfo> getWarnBizletReqList() {
		return warnBizletReqList;
	}

	public void setWarnBizletReqList(ArrayList<OneRowLogInfo> warnBizletReqList) {
		this.warnBizletReqList = warnBizletReqList;
	}

	public ArrayList<OneRowLogInfo> getWarnResultSetReqList() {
		return warnResultSetReqList;
	}

	public void setWarnResultSetReqList(
			ArrayList<OneRowLogInfo> warnResultSetReqList) {
		this.warnResultSetReqList = warnResultSetReqList;
	}

}
