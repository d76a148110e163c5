/*
 * Holds one function's statistics: how often it ran, for how many users, its shortest, longest and
 * average run time, and how many runs were slow. This base class only stores values; FuncInfoImpl
 * computes them from individual requests. runtimeMin starts at -1 to mark that no run is recorded
 * yet, while runtimeMax, runtimeAvg and totalRuntime start at 0.
 */
package com.peldelia.tools.base.ua.bean;

public class FuncInfo {

	/**
	 * 函数名称
	 */
	protected String funcName;

	/**
	 * 函数类型:Act或Cmd
	 */
	protected String funcType;

	/**
	 * 执行次数
	 */
	protected int reqCount;

	/**
	 * 使用用户数
	 */
	protected int userCount = 0;

	/**
	 * 最小一次运行时长
	 */
	protected long runtimeMin = -1;

	/**
	 * 最小一次请求的ID
	 */
	protected String runtimeMinReqID = "";

	/**
	 * 最大一次运行时长
	 */
	protected long runtimeMax;
	/**
	 * 平均时长
	 */
	protected long runtimeAvg;
	/**
	 * 慢请求数
	 */
	protected int slowReqCount =0;

	/**
	 * 慢请求比
	 */
	protected double slowReqPer=0.0f;

	/**
	 * 该请求总共耗时
	 */
	protected long totalRuntime = 0;

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String name) {
		this.funcName = name;
	}

	public String getFuncType() {
		return funcType;
	}

	public void setFuncType(String type) {
		this.funcType = type;
	}

	public int getReqCount() {
		return reqCount;
	}

	public void setReqCount(int requestCount) {
		this.reqCount = requestCount;
	}

	/**
	 * 最短请求时间
	 */
	public long getRuntimeMin() {
		return runtimeMin;
	}

	/**
	 * A negative value means no minimum is known, and FuncInfoImpl prints it as an empty cell.
	 */
	public void setRuntimeMin(long minRunTime) {
		this.runtimeMin = minRunTime;
	}

	/**
	 * 最短的一次请求ID
	 */
	public String getRuntimeMinReqID() {
		return runtimeMinReqID;
	}

	public void setRuntimeMinReqID(String minRunTimeReqID) {
		this.runtimeMinReqID = minRunTimeReqID;
	}

	/**
	 * 最长请求时间
	 */
	public long getRuntimeMax() {
		return runtimeMax;
	}

	public void setRuntimeMax(long maxRunTime) {
		this.runtimeMax = maxRunTime;
	}

	/**
	 * 平均时长
	 */
	public long getRuntimeAvg() {
		return runtimeAvg;
	}

	/**
	 * FuncInfoImpl fills this by integer division, so any fraction is dropped.
	 */
	public void setRuntimeAvg(long average) {
		this.runtimeAvg = average;
	}

	public int getSlowReqCount() {
		return slowReqCount;
	}

	public void setSlowReqCount(int slowReqCount) {
		this.slowReqCount = slowReqCount;
	}

	public double getSlowReqPer() {
		return slowReqPer;
	}

	/**
	 * Stored as a fraction, the way FuncInfoImpl fills it: 1 slow run out of 4 gives 0.25, not 25.
	 */
	public void setSlowReqPer(double slowReqPercent) {
		this.slowReqPer = slowReqPercent;
	}

	public long getTotalRuntime() {
		return totalRuntime;
	}

	public void setTotalRuntime(long totalRuntime) {
		this.totalRuntime = totalRuntime;
	}

	/**
	 * 使用用户数
	 */
	public int getUserCount() {
		// Returns the stored field. FuncInfoImpl overrides this with the size of its user set, so
		// there setUserCount has no effect on the reported count.
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

}
