/*
 * Merges several separately produced log-analysis results into one SysLogAnalystResult. Callers
 * pass in four parallel lists through the setters and then call doProcess; index i of each list
 * (summary, users, functions, time points) describes the same source result. doProcess walks the
 * indices once and folds each part into shared accumulators: the summary bean inside
 * analystResult, maps keyed by user id, function name and time point, and the running peak counts.
 * It then derives ratios, percentages, total run time and requests per second from the merged
 * values. It returns analystResult with its success flag set, or false if any step threw.
 */
package com.peldelia.tools.base.ua6.analyst;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.ua.bean.FuncInfoImpl;
import com.peldelia.tools.base.ua.bean.StatResultInfo;
import com.peldelia.tools.base.ua.bean.StatResultUnionInfo;
import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.TimePointInfo;
import com.peldelia.tools.base.ua.bean.UserInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 功能：合并各分析结果
 */
public class UnionSysAnalystResultProcessor implements Processor {
	/**
	 * All four lists are read with the same index in doProcess, so each must hold at least as many
	 * entries as listAnalystResult.
	 */
	private ArrayList<StatResultInfo> listAnalystResult;
	private ArrayList<FuncInfoImpl[]> listFuncInfo;
	private ArrayList<UserInfo[]> listUserInfo;
	private ArrayList<TimePointInfo[]> listTimePointInfo;
	
	/**
	 * 系统日志分析结果
	 */
	private SysLogAnalystResult analystResult = new SysLogAnalystResult();

	/**
	 * Merged values are held in new objects created by the merge methods, and only those objects
	 * are written to; the elements of the input arrays are only read.
	 */
	private HashMap<String, UserInfo> unionUserMap = new HashMap<String, UserInfo>();
	private HashMap<String, FuncInfoImpl> unionFuncMap = new HashMap<String, FuncInfoImpl>();
	/**
	 * The TreeMap orders time points by string comparison, so zero-padded keys such as "09:30"
	 * come out before "10:00" in the final list.
	 */
	private TreeMap<String, TimePointInfo> timePointStatMap = new TreeMap<String, TimePointInfo>();
	/** 合并后的最大请求数和最大用户数及对应的时间点，跨各分析结果累计 */
	private int maxReqCount = 0;
	/**
	 * These peak fields change only when a strictly larger count is seen, so on a tie the first
	 * time point that reached the count is kept.
	 */
	private int maxUserCount = 0;
	private String maxReqTimePoint = "";
	private String maxUserTimePoint = "";

	/**
	 * The args parameter is not read; all input comes from the setters. If listAnalystResult is
	 * empty, get(0) throws and the catch returns the result with success false.
	 */
	public ProcessResult doProcess(Object[] args) {
		// A new summary bean is installed on each call, so its begin and end times start as null.
		// The maps and peak fields are instance fields that are not reset here, so they keep the
		// entries from earlier calls on the same instance.
		StatResultUnionInfo uAnStatResult = new StatResultUnionInfo();
		analystResult.setAnalystStatResult(uAnStatResult);
		try {
			int len = listAnalystResult.size();
			// -1 marks that no minimum has been seen yet, so the first result always sets it.
			int minReqCount = -1;
			double[] reqCountArr = new double[len];
			int minUserCount = -1;
			double[] userCountArr = new double[len];
			// 设置系统慢调用和分析时间段的参数
			analystResult.getAnalystStatResult().setSlowReqTime(listAnalystResult.get(0).getSlowReqTime());
			analystResult.getAnalystStatResult().setIntervalTime(listAnalystResult.get(0).getIntervalTime());
			for (int i = 0; i < len; i++) {
				// 统计log一般信息
				unionStatResult(listAnalystResult.get(i));
				// 统计用户调用信息
				unionUserMap(listUserInfo.get(i));
				// 统计功能调用信息
				unionFuncMap(listFuncInfo.get(i));
				// 统计每日时间段信息
				unionTimePointStat(listTimePointInfo.get(i));
				// 系统请求和用户数合并分析，计算比例
				// 取出最小总调用数和最小活跃用户数
				if ((listAnalystResult.get(i).getReqCount() < minReqCount) || (minReqCount < 0)) {
					minReqCount = listAnalystResult.get(i).getReqCount();
				}
				// Counts are stored as double so that the later division by the minimum gives a
				// fraction rather than an integer quotient.
				reqCountArr[i] = listAnalystResult.get(i).getReqCount();
				if ((listAnalystResult.get(i).getUserCount() < minUserCount) || (minUserCount < 0)) {
					minUserCount = listAnalystResult.get(i).getUserCount();
				}
				userCountArr[i] = listAnalystResult.get(i).getUserCount();
			}
			// Each result's count is divided by the smallest count and joined with ':'. For
			// request counts 200, 300 and 500 the minimum is 200, and reqRate becomes
			// "1.0:1.5:2.5"; the leading ':' is dropped by substring(1) below.
			String reqRate = "";
			String userRate = "";
			DecimalFormat format = new DecimalFormat();
			format.applyPattern("#.0");
			for (int i = 0; i < len; i++) {
				String rate = format.format((reqCountArr[i] / minReqCount));
				reqRate += ":" + rate;
				rate = format.format((userCountArr[i] / minUserCount));
				userRate += ":" + rate;
			}
			uAnStatResult.setReqRate(reqRate.substring(1));
			uAnStatResult.setUserRate(userRate.substring(1));
			// 计算整体运行信息
			// 统计功能和比率
			analystResult.getAnalystStatResult().setFuncCount(unionFuncMap.size());
			int slowFunCount = 0;
			int aveSlowFuncCount = 0;
			ArrayList<String> keyList = new ArrayList<String>(unionFuncMap.keySet());
			Iterator<String> iter = keyList.iterator();
			while (iter.hasNext()) {
				FuncInfoImpl func = unionFuncMap.get(iter.next());
				if (func.getSlowReqCount() > 0) {
					slowFunCount++;
				}
				// A function counts as slow on average when its merged average runtime exceeds the
				// slow-request time multiplied by 1000. Its slowReqCount only feeds the other
				// counter.
				if (func.getRuntimeAvg() > (analystResult.getAnalystStatResult().getSlowReqTime() * 1000)) {
					aveSlowFuncCount++;
				}
			}
			DecimalFormat percentFormat = new DecimalFormat();
			percentFormat.applyPattern("#0.00%");
			// Uses the totals summed by unionStatResult; with 25 slow requests out of 1000, the
			// pattern "#0.00%" gives "2.50%".
			String sysSlowReqPercent = percentFormat.format(((double) analystResult.getAnalystStatResult().getReqSlow() / analystResult
					.getAnalystStatResult().getReqCount()));
			analystResult.getAnalystStatResult().setReqSlowPer(sysSlowReqPercent);
			analystResult.getAnalystStatResult().setFuncSlow(slowFunCount);
			// Both function ratios divide by the number of distinct function names, not by request
			// counts.
			String sysSlowFuncPer = percentFormat.format(((double) slowFunCount / unionFuncMap.size()));
			analystResult.getAnalystStatResult().setFuncSlowPer(sysSlowFuncPer);
			analystResult.getAnalystStatResult().setFuncSlowAvg(aveSlowFuncCount);
			String sysSlowFuncAvgPer = percentFormat.format(((double) aveSlowFuncCount / unionFuncMap.size()));
			analystResult.getAnalystStatResult().setFuncSlowAvgPer(sysSlowFuncAvgPer);
			// 统计用户数
			analystResult.getAnalystStatResult().setUserCount(unionUserMap.size());
			// 设置功能和用户列表
			analystResult.setFunctionMap(unionFuncMap);
			analystResult.setUserMap(unionUserMap);
			// 设置时间段分布
			analystResult.setTimePointStatList(new ArrayList<TimePointInfo>(timePointStatMap.values()));
			// 计算系统执行时间
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
			// Begin and end are the earliest and latest times kept by unionStatResult, so they
			// span every merged result. A string that does not match the pattern makes parse
			// throw, and the catch marks the result as failed.
			Date bTime = sf.parse(analystResult.getAnalystStatResult().getBeginTime());
			Date eTime = sf.parse(analystResult.getAnalystStatResult().getEndTime());
			String sysRunTime = time2String(bTime, eTime);
			analystResult.getAnalystStatResult().setRuntime(sysRunTime);
			// This is milliseconds at this point. The next step keeps the fraction of a second.
			double timeInSeconds = (eTime.getTime() - bTime.getTime());
			// 转换成秒
			timeInSeconds = timeInSeconds / 1000;
			// 计算系统的请求率
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			// For 9000 requests over 3600 seconds this gives "2.5". The default number format uses
			// the platform locale for its separators.
			String sysReqPerSec = numberFormat.format(((double) analystResult.getAnalystStatResult().getReqCount() / timeInSeconds));
			analystResult.getAnalystStatResult().setReqPerSec(sysReqPerSec);
			analystResult.setSuccess(true);
		} catch (Exception e) {
			analystResult.setSuccess(false);
			e.printStackTrace();
		}
		return analystResult;
	}

	/**
	 * 合并一份统计结果：
	 * 记录最早开始时间和最晚结束时间，累加调用数、未结束、异常和慢调用数，合并内存最大最小值
	 */
	private void unionStatResult(StatResultInfo statResult) throws Exception {
		// Every begin and end string must match this pattern because it is parsed for comparison,
		// but the original strings are what get stored.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		// A null begin time means this is the first result merged into the new summary bean, so
		// its times are taken without comparison.
		if (analystResult.getAnalystStatResult().getBeginTime() == null) {
			analystResult.getAnalystStatResult().setBeginTime(statResult.getBeginTime());
		} else {
			long t1 = sf.parse(analystResult.getAnalystStatResult().getBeginTime()).getTime();
			long t2 = sf.parse(statResult.getBeginTime()).getTime();
			if (t2 < t1) {
				analystResult.getAnalystStatResult().setBeginTime(statResult.getBeginTime());
			}
		}
		if (analystResult.getAnalystStatResult().getEndTime() == null) {
			analystResult.getAnalystStatResult().setEndTime(statResult.getEndTime());
		} else {
			long t1 = sf.parse(analystResult.getAnalystStatResult().getEndTime()).getTime();
			long t2 = sf.parse(statResult.getEndTime()).getTime();
			if (t2 > t1) {
				analystResult.getAnalystStatResult().setEndTime(statResult.getEndTime());
			}
		}
		// 统计总调用数
		analystResult.getAnalystStatResult().setReqCount(analystResult.getAnalystStatResult().getReqCount() + statResult.getReqCount());
		// 系统内存使用统计
		if (analystResult.getAnalystStatResult().getMemMax() < statResult.getMemMax()) {
			analystResult.getAnalystStatResult().setMemMax(statResult.getMemMax());
		}
		// A stored minimum below zero is always replaced, so a negative value acts as "not set
		// yet".
		if (analystResult.getAnalystStatResult().getMemMin() > statResult.getMemMin() || analystResult.getAnalystStatResult().getMemMin() < 0) {
			analystResult.getAnalystStatResult().setMemMin(statResult.getMemMin());
		}
		// 未正常结束的请求数
		analystResult.getAnalystStatResult().setReqNotEnd(analystResult.getAnalystStatResult().getReqNotEnd() + statResult.getReqNotEnd());
		// 系统异常请求数
		analystResult.getAnalystStatResult().setReqException(analystResult.getAnalystStatResult().getReqException() + statResult.getReqException());
		// 系统慢调用
		analystResult.getAnalystStatResult().setReqSlow(analystResult.getAnalystStatResult().getReqSlow() + statResult.getReqSlow());
	}

	/**
	 * Users are matched by user id. The first occurrence supplies the name and IP; later
	 * occurrences only add to the request count and widen the early/late window.
	 */
	private void unionUserMap(UserInfo[] users) {
		for (int i = 0; i < users.length; i++) {
			UserInfo ui = users[i];
			UserInfo userInfo = unionUserMap.get(ui.getUserId());
			if (userInfo == null) {
				userInfo = new UserInfo();
				unionUserMap.put(ui.getUserId(), userInfo);
				userInfo.setUserId(ui.getUserId());
				userInfo.setUserName(ui.getUserName());
				userInfo.setReqIp(ui.getReqIp());
				userInfo.setReqCount(ui.getReqCount());
				userInfo.setEarlyTime(ui.getEarlyTime());
				userInfo.setLateTime(ui.getLateTime());
			} else {
				userInfo.setReqCount(userInfo.getReqCount() + ui.getReqCount());
				if (userInfo.getEarlyTime().getTime() > ui.getEarlyTime().getTime()) {
					userInfo.setEarlyTime(ui.getEarlyTime());
				}
				if (userInfo.getLateTime().getTime() < ui.getLateTime().getTime()) {
					userInfo.setLateTime(ui.getLateTime());
				}
			}
		}
	}

	/**
	 * Functions are matched by name. For example, an entry with 2 requests and total runtime 300,
	 * merged with one of 3 requests and 500, gives 5 requests, a total of 800 and an average of
	 * 160.
	 */
	private void unionFuncMap(FuncInfoImpl[] funcs) {
		for (int i = 0; i < funcs.length; i++) {
			FuncInfoImpl funcInfo = funcs[i];
			FuncInfoImpl func = unionFuncMap.get(funcInfo.getFuncName());
			if (func == null) {
				func = new FuncInfoImpl();
				func.setFuncName(funcInfo.getFuncName());
				func.setFuncType(funcInfo.getFuncType());
				unionFuncMap.put(funcInfo.getFuncName(), func);
				func.setReqCount(funcInfo.getReqCount());
				func.setSlowReqCount(funcInfo.getSlowReqCount());
				func.setSlowReqPer((double) funcInfo.getSlowReqCount() / funcInfo.getReqCount());
				func.setRuntimeMin(funcInfo.getRuntimeMin());
				func.setRuntimeMax(funcInfo.getRuntimeMax());
				// The user set is copied so that the addAll calls for later results grow this
				// merged set rather than the set held by the first input entry.
				func.setUserSet(new HashSet<String>(funcInfo.getUserSet()));
				func.setTotalRuntime(funcInfo.getTotalRuntime());
				func.setRuntimeAvg(funcInfo.getRuntimeAvg());
			} else {
				func.setReqCount(func.getReqCount() + funcInfo.getReqCount());
				func.setSlowReqCount(func.getSlowReqCount() + funcInfo.getSlowReqCount());
				// The slow ratio is recomputed from the summed counts instead of averaging
				// per-result ratios: 1 slow of 4 plus 3 slow of 6 gives 4/10 = 0.4.
				func.setSlowReqPer((double) func.getSlowReqCount() / func.getReqCount());
				if (func.getRuntimeMin() > funcInfo.getRuntimeMin()) {
					func.setRuntimeMin(funcInfo.getRuntimeMin());
				}
				if (func.getRuntimeMax() < funcInfo.getRuntimeMax()) {
					func.setRuntimeMax(funcInfo.getRuntimeMax());
				}
				func.getUserSet().addAll(funcInfo.getUserSet());
				func.setTotalRuntime(func.getTotalRuntime() + funcInfo.getTotalRuntime());
				func.setRuntimeAvg(func.getTotalRuntime() / func.getReqCount());
			}
		}
	}

	/**
	 * Sums request and user counts per time-point key across results and tracks the peak of each.
	 * The first call, on an empty map, copies the entries; later calls add into existing entries
	 * or copy new keys. Peaks compare running totals, so a point may become the peak only after
	 * several results are added. The peak fields are written to the summary after every call, so
	 * the last call leaves the final values.
	 */
	private void unionTimePointStat(TimePointInfo[] list) throws Exception {
		if (timePointStatMap.size() == 0) {
			for (int i = 0; i < list.length; i++) {
				TimePointInfo tp = new TimePointInfo();
				tp.setTimePoint(list[i].getTimePoint());
				tp.setReqCount(list[i].getReqCount());
				tp.setUserCount(list[i].getUserCount());
				timePointStatMap.put(tp.getTimePoint(), tp);
				// 计算最大请求时间点和最大用户数时间点
				if (maxReqCount < tp.getReqCount()) {
					maxReqCount = tp.getReqCount();
					// The peak is shown as a range that ends at the time point: with a 30-minute
					// interval, point "10:00" yields "09:30~10:00".
					String prevTp = getPrevTimePoint(tp.getTimePoint(), analystResult.getAnalystStatResult().getIntervalTime());
					maxReqTimePoint = prevTp + "~" + tp.getTimePoint();
				}
				if (maxUserCount < tp.getUserCount()) {
					maxUserCount = tp.getUserCount();
					String prevTp = getPrevTimePoint(tp.getTimePoint(), analystResult.getAnalystStatResult().getIntervalTime());
					maxUserTimePoint = prevTp + "~" + tp.getTimePoint();
				}
			}
		} else {
			for (int i = 0; i < list.length; i++) {
				TimePointInfo point = list[i];
				TimePointInfo unionPoint = timePointStatMap.get(point.getTimePoint());
				if (unionPoint == null) {
					// A time point not seen before is copied into a new object.
					unionPoint = new TimePointInfo();
					unionPoint.setTimePoint(point.getTimePoint());
					unionPoint.setReqCount(point.getReqCount());
					unionPoint.setUserCount(point.getUserCount());
					timePointStatMap.put(unionPoint.getTimePoint(), unionPoint);
				} else {
					// User counts per time point are summed, so a user active in the same slot of
					// two results is counted twice.
					unionPoint.setReqCount(point.getReqCount() + unionPoint.getReqCount());
					unionPoint.setUserCount(point.getUserCount() + unionPoint.getUserCount());
				}
				// 计算最大请求时间点和最大用户数时间点
				if (maxReqCount < unionPoint.getReqCount()) {
					maxReqCount = unionPoint.getReqCount();
					String prevTp = getPrevTimePoint(unionPoint.getTimePoint(), analystResult.getAnalystStatResult().getIntervalTime());
					maxReqTimePoint = prevTp + "~" + unionPoint.getTimePoint();
				}
				if (maxUserCount < unionPoint.getUserCount()) {
					maxUserCount = unionPoint.getUserCount();
					String prevTp = getPrevTimePoint(unionPoint.getTimePoint(), analystResult.getAnalystStatResult().getIntervalTime());
					maxUserTimePoint = prevTp + "~" + unionPoint.getTimePoint();
				}
			}
		}
		// 设置最大请求数和最大用户数对应的时间点
		analystResult.getAnalystStatResult().setReqMaxInt(maxReqCount);
		analystResult.getAnalystStatResult().setReqMaxIntTime(maxReqTimePoint);
		analystResult.getAnalystStatResult().setUserMaxInt(maxUserCount);
		analystResult.getAnalystStatResult().setUserMaxIntTime(maxUserTimePoint);
	}

	/**
	 * 取当前时间点前一个间隔的时间点，如间隔为30分钟时：10:00返回09:30
	 * 
	 * @param thisTimePoint
	 * @param intervalTime 间隔分钟数
	 * @return
	 * @throws Exception
	 */
	private String getPrevTimePoint(String thisTimePoint, int intervalTime) throws Exception {
		// Time points are "HH:mm" strings; ":00,000" is appended so that the full pattern matches.
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss,SSS");
		Calendar cTime = Calendar.getInstance();
		cTime.setTime(sf.parse(thisTimePoint + ":00,000"));
		// Subtracting past midnight rolls the calendar back a day, and HOUR_OF_DAY then reads late
		// evening: "00:15" minus 30 minutes gives "23:45".
		cTime.add(Calendar.MINUTE, -intervalTime);
		return format(cTime.get(Calendar.HOUR_OF_DAY)) + ":" + format(cTime.get(Calendar.MINUTE));
	}

	/**
	 * Pads to two digits: 9 gives "09" and 45 gives "45".
	 */
	private String format(int value) {
		String rtn = "";
		if (value < 10) {
			rtn = ("0" + Integer.toString(value));
		} else {
			rtn = Integer.toString(value);
		}
		return rtn;
	}

	/**
	 * 从开始时间到结束时间耗时，如：2天3小时7分8秒
	 * 
	 * @return String
	 */
	public String time2String(Date bTime, Date eTime) {
		// Example: 184028 seconds splits into 2 days (172800), 3 hours (10800), 7 minutes (420)
		// and 8 seconds, giving "2天3小时7分8秒". Units that are zero are skipped, so exactly one hour
		// gives "1小时", and less than one second gives an empty string.
		long timeInMillis = (eTime.getTime() - bTime.getTime());
		// Leftover milliseconds are dropped by the integer division.
		int seconds = (int) (timeInMillis / 1000);
		int nDay = seconds / (24 * 60 * 60);
		int nHour = (seconds - nDay * (24 * 60 * 60)) / (3600);
		int nMinute = (seconds - nDay * (24 * 60 * 60) - nHour * 60 * 60) / (60);
		int nSecond = seconds - nDay * (24 * 60 * 60) - nHour * 60 * 60 - nMinute * 60;
		StringBuffer sb = new StringBuffer("");
		if (nDay > 0) {
			sb.append(nDay + "天");
		}
		if (nHour > 0) {
			sb.append(nHour + "小时");
		}
		if (nMinute > 0) {
			sb.append(nMinute + "分");
		}
		if (nSecond > 0) {
			sb.append(nSecond + "秒");
		}
		return sb.toString();
	}

	/**
	 * Must be called before doProcess, together with the other three list setters.
	 */
	public void setAnalystResultList(ArrayList<StatResultInfo> list) {
		this.listAnalystResult = list;
	}

	public void exit() {
	}

	public boolean isAutoClose() {
		return true;
	}

	/**
	 * @return SysLogAnalystResult
	 */
	public SysLogAnalystResult getAnalystResult() {
		return analystResult;
	}

	/**
	 * @param analystResult
	 */
	public void setAnalystResult(SysLogAnalystResult analystResult) {
		this.analystResult = analystResult;
	}

	public void setListFuncInfo(ArrayList<FuncInfoImpl[]> listFuncInfo) {
		this.listFuncInfo = listFuncInfo;
	}

	public void setListUserInfo(ArrayList<UserInfo[]> listUserInfo) {
		this.listUserInfo = listUserInfo;
	}

	public void setListTimePointInfo(ArrayList<TimePointInfo[]> listTimePointInfo) {
		this.listTimePointInfo = listTimePointInfo;
	}
}
