/*
 * Accumulates the requests of one user: the constructor records the first request, addOneRequest
 * widens the earliest-to-latest window and counts each further request, and toStrings renders one
 * display row.
 */
package com.peldelia.tools.base.ua.bean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfo {
	
	//用户ID
	private String userId;
	
	//用户姓名
	private String userName;
	
	//请求地址
	private String reqIp;
	
	//请求次数
	private int reqCount;
	
	//最早一次时间
	private Date earlyTime;
	
	//最后一次时间
	private Date lateTime;
	
	
	/**
	 * Leaves every field null or zero, so earlyTime and lateTime must be set before addOneRequest
	 * or toStrings is called.
	 */
	public UserInfo(){
	
	}
	
	public UserInfo(String userID,String userName,String ip,Date time){
		userId = userID;
		this.userName = userName;
		reqIp = ip;
		// Starts at 1 because the constructor's own time is the first request, which is also why
		// both ends of the window begin at that time.
		reqCount = 1;
		earlyTime = time;
		lateTime = time;
		
	}
	
	/**
	 * Example: with a window of 10:00 to 10:05, a request at 09:58 moves earlyTime to 09:58 and
	 * leaves lateTime alone; a time equal to either end changes neither but still counts.
	 */
	public void addOneRequest(Date time){
		if(time.getTime()<earlyTime.getTime()){
			earlyTime = time;
		}
		if(time.getTime()>lateTime.getTime()){
			lateTime = time;
		}
		reqCount++;
	}
	
	public String[] toStrings(){
		// Groups thousands, so a count of 12345 renders as 12,345; the date pattern keeps
		// milliseconds.
		DecimalFormat decimalFormat = new DecimalFormat("###,###");
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		String bTime = sf.format(this.getEarlyTime());
		String eTime = sf.format(this.getLateTime());
		
		// Column order is id[name], request IP, formatted count, earliest time, latest time.
		return new String[]{userId.concat("[").concat(userName).concat("]"),reqIp,decimalFormat.format(reqCount), bTime ,eTime};
	}

	public int getReqCount() {
		return reqCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getEarlyTime() {
		return earlyTime;
	}

	public void setEarlyTime(Date earlyTime) {
		this.earlyTime = earlyTime;
	}

	public Date getLateTime() {
		return lateTime;
	}

	public void setLateTime(Date lateTime) {
		this.lateTime = lateTime;
	}

	public String getUserId() {
		return userId;
	}

	public String getReqIp() {
		return reqIp;
	}

	public void setReqIp(String ip) {
		this.reqIp = ip;
	}

	public void setReqCount(int requestCount) {
		this.reqCount = requestCount;
	}

	public void setUserId(String userID) {
		this.userId = userID;
	}
	
	

}
