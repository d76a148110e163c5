/*
 * Builds a function's statistics one request at a time. addOneReqRuntime folds a run into the
 * count, total, average, slow count, slow ratio, minimum, maximum and user set, and
 * drawbackOneReqRuntime takes one run back out. toStrings and toList turn the result into a row of
 * eight columns: name, requests, users, slow requests, slow ratio, minimum, maximum and average.
 */
package com.peldelia.tools.base.ua.bean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;

public class FuncInfoImpl extends FuncInfo {

	/**
	 * 用户名集合，不重复，用于统计
	 */
	private HashSet<String> userSet = new HashSet<String>();

	public HashSet<String> getUserSet() {
		return userSet;
	}

	public void setUserSet(HashSet<String> userSet) {
		this.userSet = userSet;
	}

	/**
	 * 使用用户数
	 */
	public int getUserCount() {
		// Each user is counted once, however many requests they make.
		return userSet.size();
	}

	/**
	 * 增加一次该函数的请求时长
	 * 
	 * @param runtime
	 *            请求时间
	 * @param isSlowReq
	 *            是否为慢请求
	 * @param reqID
	 *            请求ID
	 * @param userID
	 *            用户名
	 */
	public void addOneReqRuntime(long runtime, boolean isSlowReq, String reqID,
			String userID) {
		this.reqCount++;
		this.totalRuntime += runtime;
		// Integer division truncates: runs of 30 and 15 give a total of 45, a count of 2 and an
		// average of 22.
		this.runtimeAvg = this.totalRuntime / this.reqCount;
		if (isSlowReq) {
			this.slowReqCount++;
		}

		// The -1 check lets the first run set the minimum. After runs of 30 and then 10, the
		// minimum is 10, with the second run's request ID.
		if (runtime < this.runtimeMin || this.runtimeMin == -1) {
			this.runtimeMin = runtime;
			this.runtimeMinReqID = reqID;
		}

		if (runtime > this.runtimeMax) {
			this.runtimeMax = runtime;
		}

		this.slowReqPer = (double) slowReqCount / reqCount;

		// A null user ID is kept as well and counts as one user.
		userSet.add(userID);
	}

	/**
	 * １本来如果一个函数被调用多次，通过修改runtime，同时修改各个统计数来同步统计结果。
	 * ２但是如果调用Ｎ次的函数，仅仅只有第Ｍ次执行出现问题，其它的函数都正常。虽然求和结果已经修改，但是由于最长，最小，最短时间等无法求出。
	 * ３　本方法用于在修改时先减去之前的值。注意，其将仅理解为减少一次请求时间！
	 * */
	public void drawbackOneReqRuntime(long runtime, boolean isSlowReq,
			String reqID) {
		// Reverses one addOneReqRuntime call. runtimeMax and userSet are left as they were. If the
		// removed request held the minimum, runtimeMin returns to -1.
		this.reqCount--;
		// Removing the last run resets every figure, and runtimeMax becomes -1 here instead of the
		// initial 0.
		if (reqCount == 0) {
			totalRuntime=0;
			runtimeAvg=0;
			slowReqCount=0;
			runtimeMin=-1;
			runtimeMinReqID="";
			runtimeMax=-1;
		} else {
			totalRuntime = totalRuntime - runtime;
			this.runtimeAvg = this.totalRuntime / this.reqCount;
			if (isSlowReq) {
				this.slowReqCount--;
			}
			if (runtimeMinReqID.equals(reqID)) {
				this.runtimeMin=-1;
				this.runtimeMinReqID="";
			}
		}
		// When reqCount is 0, this is 0.0 divided by 0 and yields NaN.
		this.slowReqPer = (double) slowReqCount / reqCount;
	}

	public String[] toStrings() {

		DecimalFormat percentFormat = new DecimalFormat();
		percentFormat.applyPattern("#0.00%");
		DecimalFormat decimalFormat = new DecimalFormat("###,###");
		try {
			// If the request count is zero, this throws ArithmeticException, which is printed and
			// leaves the previous average in place.
			this.runtimeAvg = this.totalRuntime / this.reqCount;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without slow runs, the slow count and slow ratio cells are left empty. For example, 3
		// slow runs out of 8 give "3" and "37.50%", and 1234567 formats as "1,234,567".
		if (this.slowReqCount > 0) {
			return new String[] { funcName, decimalFormat.format(reqCount),
					decimalFormat.format(userSet.size()),
					decimalFormat.format(slowReqCount),
					percentFormat.format(this.getSlowReqPer()),
					this.runtimeMin < 0 ? "" : decimalFormat.format(runtimeMin),
					decimalFormat.format(runtimeMax),
					decimalFormat.format(runtimeAvg) };
		} else {
			return new String[] { funcName, decimalFormat.format(reqCount),
					decimalFormat.format(userSet.size()), "", "",
					this.runtimeMin < 0 ? "" : decimalFormat.format(runtimeMin),
					decimalFormat.format(runtimeMax),
					decimalFormat.format(runtimeAvg) };
		}

	}

	public ArrayList<String> toList() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(this.funcName);
		list.add(Integer.toString(this.reqCount));
		list.add(Integer.toString(this.userSet.size()));
		if (this.slowReqCount > 0) {
			list.add(Integer.toString(this.slowReqCount));
			list.add(Double.toString(this.getSlowReqPer()));
		} else {
			list.add("");
			list.add("");
		}
		// Values are raw, without grouping: an unset minimum appears as "-1", and the ratio as
		// Double text such as "0.375".
		list.add(Long.toString(this.runtimeMin));
		list.add(Long.toString(this.runtimeMax));
		// Unlike toStrings, a zero request count is not caught here, so the ArithmeticException
		// reaches the caller.
		this.runtimeAvg = this.totalRuntime / this.reqCount;
		list.add(Long.toString(this.runtimeAvg));
		return list;
	}
}
