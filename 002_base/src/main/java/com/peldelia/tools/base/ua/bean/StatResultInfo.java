/*
 * Holds the summary figures of one log analysis run as plain fields with getters and setters and
 * no logic between them. Counts are ints, memory values are longs, and rates, per-second figures
 * and time points are kept as already formatted strings, so a caller must format them before
 * setting. Several fields start with marker values rather than zero: peaks and memory extremes
 * start at -1, their time strings and the rate strings start empty, while runtime, beginTime and
 * endTime start null.
 */
package com.peldelia.tools.base.ua.bean;

public class StatResultInfo {
	
	// 运行时长
	private String runtime;

	// 请求日志开始时间
	private String beginTime;

	// 请求日志结束时间
	private String endTime;

	// 统计间隔时间
	private int intervalTime;

	// 慢请求的时间
	private int slowReqTime;

	// 请求总次数
	private int reqCount;

	// 每秒请求数
	private String reqPerSec = "";

	// 最大请求数
	private int reqMaxSec = -1;

	// 最大请求数时间
	private String reqMaxSecTime = "";

	// 并行最大请求
	private int reqMaxInt = -1;

	// 并行最大请求时间
	private String reqMaxIntTime = "";

	// 未完成的请求数
	private int reqNotEnd = 0;

	// 异常请求
	private int reqException;

	// 慢请求的总数
	private int reqSlow = 0;

	// 慢请求的比率
	private String reqSlowPer = "";

	// 被调用功能(服务)的次数
	private int funcCount;

	// 慢功能(服务)的次数
	private int funcSlow;

	// 慢功能(服务)的比率
	private String funcSlowPer = "";

	// 慢功能(服务)平均次数
	private int funcSlowAvg;

	// 慢功能(服务)平均次数比率
	private String funcSlowAvgPer = "";

	// 用户总数
	private int userCount;

	// 并行最大数用户
	private int userMaxInt = -1;

	// 并行最大用户时间
	private String userMaxIntTime = "";

	// 最大内存
	private long memMax = -1;

	// 最小内存
	private long memMin = -1;

	// 最小内存时间点
	private String memMinTime = "";
	
	/**
	 * Like the other time-point strings that have an initializer, this starts as an empty string
	 * rather than null.
	 */
	private String startupTime = "";

	/**
	 * The class stores the interval exactly as given and does no unit conversion, so readers must
	 * use the same unit the writer chose.
	 */
	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalM) {
		this.intervalTime = intervalM;
	}

	public int getSlowReqTime() {
		return slowReqTime;
	}

	public void setSlowReqTime(int duration) {
		this.slowReqTime = duration;
	}

	public int getReqException() {
		return reqException;
	}

	public void setReqException(int exceptionCount) {
		this.reqException = exceptionCount;
	}

	/**
	 * Returns null if setBeginTime was never called, because beginTime has no initializer; the
	 * same holds for endTime and runtime.
	 */
	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String sysBeginRunTime) {
		this.beginTime = sysBeginRunTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String sysEndRunTime) {
		this.endTime = sysEndRunTime;
	}

	public int getReqMaxInt() {
		return reqMaxInt;
	}

	/**
	 * Stores the value as given without comparing it to the current peak, so keeping the maximum
	 * across intervals is the caller's job; setReqMaxSec and setUserMaxInt work the same way.
	 */
	public void setReqMaxInt(int sysHightAccess) {
		this.reqMaxInt = sysHightAccess;
	}

	public String getReqMaxIntTime() {
		return reqMaxIntTime;
	}

	public void setReqMaxIntTime(String sysHightAccessTime) {
		this.reqMaxIntTime = sysHightAccessTime;
	}

	/**
	 * Returns -1 if setReqMaxSec was never called.
	 */
	public int getReqMaxSec() {
		return reqMaxSec;
	}

	public void setReqMaxSec(int sysHightReq) {
		this.reqMaxSec = sysHightReq;
	}

	public String getReqMaxSecTime() {
		return reqMaxSecTime;
	}

	public void setReqMaxSecTime(String sysHightReqTime) {
		this.reqMaxSecTime = sysHightReqTime;
	}

	public int getUserMaxInt() {
		return userMaxInt;
	}

	public void setUserMaxInt(int sysHightUser) {
		this.userMaxInt = sysHightUser;
	}

	public String getUserMaxIntTime() {
		return userMaxIntTime;
	}

	public void setUserMaxIntTime(String sysHightUserPoint) {
		this.userMaxIntTime = sysHightUserPoint;
	}

	public long getMemMax() {
		return memMax;
	}

	/**
	 * Overwrites the value directly; no comparison with an earlier maximum happens here, and the
	 * same applies to setMemMin.
	 */
	public void setMemMax(long sysMaxMemValue) {
		this.memMax = sysMaxMemValue;
	}

	public String getMemMinTime() {
		return memMinTime;
	}

	public void setMemMinTime(String sysMinMemPoint) {
		this.memMinTime = sysMinMemPoint;
	}

	/**
	 * Returns -1 if setMemMin was never called, which differs from a real reading of 0.
	 */
	public long getMemMin() {
		return memMin;
	}

	public void setMemMin(long sysMinMemValue) {
		this.memMin = sysMinMemValue;
	}

	/**
	 * Starts at 0 rather than -1, so an unset count and a count of zero look the same.
	 */
	public int getReqNotEnd() {
		return reqNotEnd;
	}

	public void setReqNotEnd(int sysNotEndReqCount) {
		this.reqNotEnd = sysNotEndReqCount;
	}

	/**
	 * Returns the empty string, not null, until set; reqSlowPer, funcSlowPer and funcSlowAvgPer
	 * follow the same rule.
	 */
	public String getReqPerSec() {
		return reqPerSec;
	}

	public void setReqPerSec(String sysReqPerSec) {
		this.reqPerSec = sysReqPerSec;
	}

	public String getRuntime() {
		return runtime;
	}

	public void setRuntime(String sysRunTime) {
		this.runtime = sysRunTime;
	}

	public int getFuncSlow() {
		return funcSlow;
	}

	public void setFuncSlow(int sysSlowFunc) {
		this.funcSlow = sysSlowFunc;
	}

	public int getFuncSlowAvg() {
		return funcSlowAvg;
	}

	public void setFuncSlowAvg(int sysSlowFuncAvg) {
		this.funcSlowAvg = sysSlowFuncAvg;
	}

	public String getFuncSlowAvgPer() {
		return funcSlowAvgPer;
	}

	public void setFuncSlowAvgPer(String sysSlowFuncAvgPer) {
		this.funcSlowAvgPer = sysSlowFuncAvgPer;
	}

	public String getFuncSlowPer() {
		return funcSlowPer;
	}

	public void setFuncSlowPer(String sysSlowFuncPer) {
		this.funcSlowPer = sysSlowFuncPer;
	}

	/**
	 * Starts at 0; the class does not tie it to reqCount, so reqSlowPer is not recomputed when
	 * either count changes.
	 */
	public int getReqSlow() {
		return reqSlow;
	}

	public void setReqSlow(int sysSlowReqCount) {
		this.reqSlow = sysSlowReqCount;
	}

	public String getReqSlowPer() {
		return reqSlowPer;
	}

	public void setReqSlowPer(String sysSlowReqPercent) {
		this.reqSlowPer = sysSlowReqPercent;
	}

	public int getFuncCount() {
		return funcCount;
	}

	/**
	 * funcCount, funcSlow and funcSlowAvg have no initializer and so default to 0.
	 */
	public void setFuncCount(int sysTotalFunc) {
		this.funcCount = sysTotalFunc;
	}

	public int getReqCount() {
		return reqCount;
	}

	public void setReqCount(int sysTotalReqCount) {
		this.reqCount = sysTotalReqCount;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int sysTotalUser) {
		this.userCount = sysTotalUser;
	}

	public String getStartupTime() {
		return startupTime;
	}

	public void setStartupTime(String sysStartupTimePoint) {
		this.startupTime = sysStartupTimePoint;
	}

}
