/*
 * Carries the filters of a detailed request query for a time period: begin and end time, request
 * ID, user ID and function name. These are added to the fields of AnalystCond, and each value is
 * stored and returned as given by plain getters and setters.
 */
package com.peldelia.tools.base.ua.bean;

import com.peldelia.tools.base.common.bean.AnalystCond;

import java.util.Date;

/**
 * 时间段详细请求的查询条件。过滤条件为null时表示不过滤。
 */
public class DetailReqAnalystCond extends AnalystCond {

	// 开始时间
	private Date beginTime;

	// 结束时间
	private Date endTime;

	// 请求ID
	private String reqID;

	// 用户ID
	private String userid;

	// 功能名称
	private String reqName;

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getReqID() {
		return reqID;
	}

	public void setReqID(String reqID) {
		this.reqID = reqID;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getReqName() {
		return reqName;
	}

	public void setReqName(String reqName) {
		this.reqName = reqName;
	}
}
