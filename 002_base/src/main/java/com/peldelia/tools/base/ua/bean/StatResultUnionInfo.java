/*
 * Adds two preformatted rate strings, reqRate and userRate, to the inherited summary fields; both
 * start null.
 */
package com.peldelia.tools.base.ua.bean;

public class StatResultUnionInfo extends StatResultInfo {

	String reqRate;

	String userRate;

	public String getReqRate() {
		return reqRate;
	}

	public void setReqRate(String reqRate) {
		this.reqRate = reqRate;
	}

	public String getUserRate() {
		return userRate;
	}

	public void setUserRate(String userRate) {
		this.userRate = userRate;
	}

}
