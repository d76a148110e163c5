/*
 * Represents one parsed log line for an action or command call, with its request ID, function,
 * user, memory figures, timing and status. Rows form a call tree: parent points up, and callList
 * holds the calls made inside this one. runtime, logFileNum and rowid start at -1 to mean unset.
 * Subclasses supply the icon name through getImgSrc.
 */
package com.peldelia.tools.base.ua.bean;

import java.util.ArrayList;
import java.util.Date;

public abstract class OneRowLogInfo {
	/**
	 * 请求发起时间 以毫秒为单位
	 */
	protected java.util.Date reqTime;
	/**
	 * 请求ID
	 */
	protected String reqId;
	/**
	 * 请求类型: 1-Action； 2-Command
	 */
	protected int reqType;
	/**
	 * 日志级别
	 */
	protected String level;

	/**
	 * true- 进入请求(Entry Action= ) false-离开请求(Exit Action=)
	 */
	protected boolean begin = false;

	/**
	 * 0-'正常',1-'慢请求',2-'异常请求'[请求如果为慢请求，那么就记录其子节点]
	 */
	protected int status;
	/**
	 * 函数名称
	 */
	protected String funcName;
	/**
	 * 运行时长
	 */
	protected long runtime = -1;

	/**
	 * 父函数名称
	 */
	protected String parentActName;

	/**
	 * 用户IP地址
	 */
	protected String ipAddress;
	/**
	 * 用户ID
	 */
	protected String userId;

	/**
	 * 用户名称
	 */
	protected String userName;

	/**
	 * 最大内存
	 */
	protected String memMax;

	/**
	 * 空闲内存
	 */
	protected String memFree;

	/**
	 * 日志信息
	 */
	protected String msg;
	/**
	 * Set only through setRoot; nothing in this class ties it to whether parent is null.
	 */
	protected boolean root = false;
	/**
	 * 是否有异常
	 */
	private boolean exception = false;

	/*
	 * 图标名称 关联到某个action/command等，那么该成员将有数值
	 */
	public abstract String getImgSrc();

	/**
	 * 特别备注 如果为非action/command等，该成员用于显示函数名称；否则 显示异常跟踪或者控制台信息
	 */
	protected String remarks;

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remark) {
		this.remarks = remark;
	}

	/**
	 * 记录数据在第几个日志文件
	 */
	protected int logFileNum = -1;

	/*
	 * 记录数据在大日志文件的第几行
	 */
	protected int rowid = -1;
	/**
	 * 被调用的堆栈集合
	 */
	protected ArrayList<OneRowLogInfo> callList = new ArrayList<OneRowLogInfo>();

	/**
	 * 该函数的上一层函数, null=无
	 */
	protected OneRowLogInfo parent;

	/**
	 * 被该函数调用的子函数，例如action函数下的command调用
	 */
	public ArrayList<OneRowLogInfo> getCallList() {
		// Returns the live list, so adding a child through it changes this row directly. The
		// child's parent is not set by that, so the caller must set both links.
		return callList;
	}

	public void setCallList(ArrayList<OneRowLogInfo> callList) {
		this.callList = callList;
	}

	/**
	 * 父函数，触发该函数的上一层函数. null=无
	 */
	public OneRowLogInfo getParent() {
		return parent;
	}

	/**
	 * Sets only the upward link and does not add this row to the parent's callList.
	 */
	public void setParent(OneRowLogInfo parent) {
		this.parent = parent;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String actionName) {
		this.funcName = actionName;
	}

	public boolean isBegin() {
		return begin;
	}

	public void setBegin(boolean begin) {
		this.begin = begin;
	}

	public long getRuntime() {
		return runtime;
	}

	/**
	 * Holds -1 until set, meaning no run time is known.
	 */
	public void setRuntime(long duration) {
		this.runtime = duration;
	}

	public boolean isException() {
		return exception;
	}

	/**
	 * This flag is private, unlike the other fields, so subclasses must use these accessors.
	 */
	public void setException(boolean exception) {
		this.exception = exception;
	}

	public String getMemFree() {
		return memFree;
	}

	/**
	 * Memory values are kept as the text given; this class never parses them as numbers.
	 */
	public void setMemFree(String freeMemory) {
		this.memFree = freeMemory;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 记录该行日志在哪个日志文件
	 */
	public int getLogFileNum() {
		// Returns -1 while no file number has been set.
		return logFileNum;
	}

	public void setLogFileNum(int num) {
		this.logFileNum = num;
	}

	/**
	 * 父函数名称
	 */
	public String getParentActName() {
		return parentActName;
	}

	public void setParentActName(String parentActName) {
		this.parentActName = parentActName;
	}

	/**
	 * 请求类型: 1-Action； 2-Command
	 */
	public int getReqType() {
		return reqType;
	}

	/**
	 * Any int is accepted; nothing limits it to the documented codes.
	 */
	public void setReqType(int reqType) {
		this.reqType = reqType;
	}

	/**
	 * 请求ID
	 */
	public String getReqId() {
		return reqId;
	}

	public void setReqId(String requestId) {
		this.reqId = requestId;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	/**
	 * 在文件中唯一标识一行data
	 */
	public int getRowid() {
		// Returns -1 while no row number has been set.
		return rowid;
	}

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	/**
	 * @return 0-'正常',1-'慢请求',2-'异常请求'[请求如果为慢请求，那么就记录其子节点]
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Any int is accepted here, with no check against the documented status codes.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 请求发起时间 以毫秒为单位
	 */
	public java.util.Date getReqTime() {
		return reqTime;
	}

	/**
	 * Stores the Date as given; no time zone or format is applied in this class.
	 */
	public void setReqTime(java.util.Date timestamp) {
		this.reqTime = timestamp;
	}

	/**
	 * memMax
	 */
	public String getMemMax() {
		return memMax;
	}

	public void setMemMax(String totalMemory) {
		this.memMax = totalMemory;
	}

	/**
	 * userId
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * userName
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
