/*
 * Records one statistics interval: its time-point label, the request and user-login counts within
 * it, and three memory figures, all as plain fields. The label starts as a single space rather
 * than null or empty, and every number starts at zero.
 */
package com.peldelia.tools.base.ua.bean;

public class TimePointInfo {

	// 时间点
	private String timePoint = " ";

	// 时间点内请求次数
	private int reqCount = 0;

	// 时间点内用户登录数
	private int userCount = 0;

	private long memFree = 0;

	private long memMax = 0;

	/**
	 * Set on its own; it is not derived here from memMax and memFree.
	 */
	private long memUse = 0;

	public long getMemFree() {
		return this.memFree;
	}

	public void setMemFree(long aveMemory) {
		this.memFree = aveMemory;
	}

	public long getMemMax() {

		return this.memMax;
	}

	public void setMemMax(long maxMemory) {
		this.memMax = maxMemory;
	}

	public int getReqCount() {
		return this.reqCount;
	}

	public void setReqCount(int reqCount) {
		this.reqCount = reqCount;
	}

	public String getTimePoint() {
		return this.timePoint;
	}

	public void setTimePoint(String timePoint) {
		this.timePoint = timePoint;
	}

	public long getMemUse() {
		return this.memUse;
	}

	public void setMemUse(long useMemory) {
		this.memUse = useMemory;
	}

	public int getUserCount() {
		return this.userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

}
