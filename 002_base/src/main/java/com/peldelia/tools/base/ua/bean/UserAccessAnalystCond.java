/*
 * Carries the options for one user-access analysis on top of the shared AnalystCond fields: Dates
 * bounding the time range, the statistics interval length, the slow-request threshold, and a flag
 * to record only root nodes. Nothing here checks that beginTime precedes endTime or that the
 * numbers are positive.
 */
package com.peldelia.tools.base.ua.bean;

import com.peldelia.tools.base.common.bean.AnalystCond;

import java.util.Date;

public class UserAccessAnalystCond extends AnalystCond {

	// 分析时间范围:结束时间
	private Date endTime;

	// 分析时间范围:开始时间
	private Date beginTime;

	// 统计间隔时间
	private int intervalTime;

	// 慢请求的时间
	private int slowReqTime;

	// 只记录根节点的信息
	private boolean onlyRecodeRoot;
	
	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public int getSlowReqTime() {
		return slowReqTime;
	}

	public void setSlowReqTime(int duration) {
		this.slowReqTime = duration;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalM) {
		this.intervalTime = intervalM;
	}

	public boolean isOnlyRecodeRoot() {
		return onlyRecodeRoot;
	}

	public void setOnlyRecodeRoot(boolean onlyRecodeRoot) {
		this.onlyRecodeRoot = onlyRecodeRoot;
	}
}
