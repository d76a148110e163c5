/*
 * A processing result that also carries the parsed log rows of every request, in a list that
 * starts empty and that the setter replaces by reference.
 */
package com.peldelia.tools.base.ua.bean;

import com.peldelia.tools.base.common.bean.ProcessResult;

import java.util.ArrayList;

public class DetailReqAnalystResult extends ProcessResult {

	/**
	 * 所有的请求列表
	 */
	private ArrayList<OneRowLogInfo> allReqList = new ArrayList<OneRowLogInfo>();

	/**
	 * 所有的请求列表
	 */
	public ArrayList<OneRowLogInfo> getAllReqList() {
		return allReqList;
	}

	public void setAllReqList(ArrayList<OneRowLogInfo> allReqList) {
		this.allReqList = allReqList;
	}
}
