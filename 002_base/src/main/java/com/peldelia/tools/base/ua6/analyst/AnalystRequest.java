/*
 * Groups log lines by request ID into requests and tracks which are open, slow or carry an error
 * status. On each request's root end line it closes the request into per-function runtime
 * statistics in the shared result. A request that gets lines after being closed is reopened from
 * the slow map or from two windows of recent ends, and its runtime is taken back; an ID seen
 * before that cannot be matched is reported and its lines dropped. adjustAnalystResult runs after
 * the last line: it closes or reports leftover open requests, builds the exception and slow lists,
 * and fills the summary counts and rates.
 */
package com.peldelia.tools.base.ua6.analyst;

import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.base.ua.bean.FuncInfoImpl;
import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;
import com.peldelia.tools.base.ua.bean.UserInfo;
import com.peldelia.tools.base.ua6.analyst.util.OneRowLogUtil_v6;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;
import com.peldelia.tools.base.ua6.bean.RequestInfo_v6;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class AnalystRequest {
	private UserAccessAnalystCond uaAnalystCond = null;
	private SysLogAnalystResult uaAnalystResult = new SysLogAnalystResult();
	/**
	 * Every request ID seen, valued "" on first sight and "true" once its dropped-lines warning
	 * has been reported; its size is the total request count.
	 */
	private HashMap<String,String> reqIDMap = new HashMap<String,String>();
	private HashMap<String,RequestInfo_v6> notEndRequestMap = new HashMap<String,RequestInfo_v6>();
	/**
	 * Requests with a line of status RUN or higher, filled only when all lines are recorded.
	 */
	private HashMap<String,RequestInfo_v6> exceptionRequestMap = new HashMap<String,RequestInfo_v6>();
	/**
	 * Requests whose runtime reached the slow threshold while open. A reopened request is taken
	 * out here and re-added by its next line if it is still over.
	 */
	private HashMap<String,RequestInfo_v6> slowRequestMap = new HashMap<String,RequestInfo_v6>();

	private long lastReqMapFirstTime = 0;
	private HashMap<String,RequestInfo_v6> lastReqMap1 = new HashMap<String,RequestInfo_v6>();
	private HashMap<String,RequestInfo_v6> lastReqMap2 = new HashMap<String,RequestInfo_v6>();

	
	public AnalystRequest(UserAccessAnalystCond cond,SysLogAnalystResult result){
		this.uaAnalystCond = cond;
		this.uaAnalystResult = result;
	}

	public boolean record(OneRowLogInfo_v6 oneLog) throws Exception{
		boolean isNewReq = false;
		RequestInfo_v6 reqInfo = notEndRequestMap.get(oneLog.getReqId());
		// A begin line inside a request already open is a nested call, so it cannot be that
		// request's root.
		if(oneLog.isBegin() && reqInfo != null){
			if(oneLog.isRoot()){
				oneLog.setRoot(false);
			}
		}
		if(reqInfo ==null){
			// a request already counted as ended may continue: reopen it and take back its runtime
			RequestInfo_v6 existReq = matchEndReq(oneLog.getReqId());
			if(existReq!=null){
					reqInfo = existReq;
					notEndRequestMap.put(existReq.getReqID(), existReq);
					FuncInfoImpl funcInfo = uaAnalystResult.getFunctionMap().get(existReq.getActionName());
					long runtime = existReq.getEnd().getTime()-existReq.getBegin().getTime();
					// taken back as it was counted: a negative runtime as 0
					if(runtime < 0){
						runtime = 0;
					}
					boolean isSlowReq = uaAnalystCond.getSlowReqTime() * 1000 < runtime;
					funcInfo.drawbackOneReqRuntime(runtime,isSlowReq,existReq.getReqID());
			}
			if(reqInfo ==null){
				// Neither open nor held for reopening, yet seen before: the line is dropped and
				// reported once per ID.
				String flag = reqIDMap.get(oneLog.getReqId());
				if(flag!=null){
					if(!flag.equals("true")){
						AnaylstProgressor.showMessage("请求编号"+oneLog.getReqId()+"的日志未能正确分析，可能是执行时间过长，请关注！");
						reqIDMap.put(oneLog.getReqId(), "true");
						uaAnalystResult.getAnalystExceptionList().add("请求编号:"+oneLog.getReqId()+",文件："+uaAnalystCond.getLogFileMap().get(oneLog.getLogFileNum()).getFilePath()+",行号："+oneLog.getRowid());
					}
					return false;
				}else{
					reqIDMap.put(oneLog.getReqId(), "");
				}
			}
		}
		
		
		// True only for a request's first line; a reopened request is not new.
		isNewReq = (reqInfo==null) ;
		if(isNewReq){
			reqInfo = new RequestInfo_v6();
			notEndRequestMap.put(oneLog.getReqId(), reqInfo);
			UserInfo ui = uaAnalystResult.getUserMap().get(oneLog.getUserId());
			if(ui == null){
				// The literal user ID "null" gets no UserInfo.
				if(!oneLog.getUserId().equals("null")){
					ui = new UserInfo(oneLog.getUserId(),oneLog.getUserName(),oneLog.getIpAddress(), oneLog.getReqTime());
					uaAnalystResult.getUserMap().put(oneLog.getUserId(),ui);
				}
			}else{
				if(OneRowLogUtil_v6.isUserIdBeChanged(oneLog, ui.getUserId())){
					ui.setUserId(oneLog.getUserId());
					ui.setUserName(oneLog.getUserName());
				}
				ui.addOneRequest(oneLog.getReqTime());
			}
		}
		// In root-only mode a request keeps just its root lines, or its first line when nothing is
		// stored yet.
		if(!uaAnalystCond.isOnlyRecodeRoot()){
			reqInfo.addOneRowLog(oneLog);
		}else{
			if(oneLog.isRoot()|| reqInfo.getCallStackList().size()==0){
				reqInfo.addOneRowLog(oneLog);
			}
		}
		if(oneLog.getStatus() >= OneRowLogInfo_v6.RUN && ! uaAnalystCond.isOnlyRecodeRoot()){
			exceptionRequestMap.put(oneLog.getReqId(),reqInfo);
		}
		if(!isNewReq){
			// Here reaching the threshold exactly counts as slow, while the function statistics
			// need it exceeded. Example: slow time 3 puts a 3000 ms request in this map.
			boolean beyondDuration = reqInfo.getRunTime() >= uaAnalystCond.getSlowReqTime() * 1000;
			if(beyondDuration ){
				if (slowRequestMap.get(oneLog.getReqId())==null){
					slowRequestMap.put(reqInfo.getReqID(), reqInfo);
				}
			}
		}

		if(oneLog.isEnd()){
			// A request whose first line is already an end line stays open and is not closed here.
			if(isNewReq){
				return true;
			}

			// Works out the end line's root flag by comparing it with the request's first stored
			// line. With the same parent action it is root if that line began the same function or
			// if it ends a flow; with another parent, only if it ends a flow. Other stored-line
			// counts keep the flag the line came with.
			if(uaAnalystCond.isOnlyRecodeRoot() && reqInfo.getCallStackList().size()==1){
				OneRowLogInfo_v6 firstAcc = (OneRowLogInfo_v6) reqInfo.getCallStackList().get(0);
				if(firstAcc.getParentActName().equals(oneLog.getParentActName())){
					if(firstAcc.isBegin() && firstAcc.getFuncName().equals(oneLog.getFuncName()) ){
						oneLog.setRoot(true);						
					}else if(oneLog.getReqType() == OneRowLogInfo_v6.TYPE_FLOW_END){
						oneLog.setRoot(true);						
					}else{
						oneLog.setRoot(false);						
					}
				}else{
					if(oneLog.getReqType() == OneRowLogInfo_v6.TYPE_FLOW_END){
						oneLog.setRoot(true);						
					}else{
						oneLog.setRoot(false);						
					}
				}
			}else if(!uaAnalystCond.isOnlyRecodeRoot() && reqInfo.getCallStackList().size()>1) {
				OneRowLogInfo_v6 firstAcc = (OneRowLogInfo_v6) reqInfo.getCallStackList().get(0);
				if(firstAcc.getParentActName().equals(oneLog.getParentActName())){
					if(firstAcc.isBegin() && firstAcc.getFuncName().equals(oneLog.getFuncName()) ){
						oneLog.setRoot(true);						
					}else if(oneLog.getReqType() == OneRowLogInfo_v6.TYPE_FLOW_END){
						oneLog.setRoot(true);						
					}else{
						oneLog.setRoot(false);						
					}
				}else{
					if(oneLog.getReqType() == OneRowLogInfo_v6.TYPE_FLOW_END){
						oneLog.setRoot(true);						
					}else{
						oneLog.setRoot(false);						
					}
				}
			}

			// Only a root end line closes the request; other end lines belong to nested calls.
			if(oneLog.isRoot()){
				recordEndReq(reqInfo);
			}
		}
		
		return isNewReq;
	}
	
	
	private void recordEndReq(RequestInfo_v6 reqInfo){
		notEndRequestMap.remove(reqInfo.getReqID());
		addLastReq(reqInfo);
		FuncInfoImpl funcInfo = uaAnalystResult.getFunctionMap().get(reqInfo.getActionName());
		// Function entries are created on first use, with the request's level as their type.
		if(funcInfo==null){
			funcInfo = new FuncInfoImpl();
			funcInfo.setFuncName(reqInfo.getActionName());
			funcInfo.setFuncType(reqInfo.getLevel());
			uaAnalystResult.getFunctionMap().put(reqInfo.getActionName(),funcInfo);
		}
		long runtime = reqInfo.getEnd().getTime()-reqInfo.getBegin().getTime();
		if(runtime < 0){
			runtime = 0;
		}
		// Strictly above the threshold: with slow time 3, 3000 ms is not slow and 3001 ms is.
		boolean isSlowReq = uaAnalystCond.getSlowReqTime() * 1000 < runtime;
		funcInfo.addOneReqRuntime(runtime,isSlowReq,reqInfo.getReqID(),reqInfo.getUserID());
	}

	// keeps recently ended requests in two rotating windows of slow-request time plus one second
	private void addLastReq(RequestInfo_v6 req){
		if(lastReqMapFirstTime == 0){
			lastReqMapFirstTime = req.getEnd().getTime();
		}
		// Rotates when this end is more than the window length after the window's first end,
		// discarding the older window. Example: slow time 3 gives 4000 ms, so with a first end at
		// 10:00:00.000 an end at 10:00:04.001 starts a new window.
		if(req.getEnd().getTime()-lastReqMapFirstTime > (uaAnalystCond.getSlowReqTime()+1) * 1000){
			lastReqMap2 = lastReqMap1;
			lastReqMap1 = new HashMap<String,RequestInfo_v6>();
			lastReqMapFirstTime = req.getEnd().getTime();
		}
		lastReqMap1.put(req.getReqID(),req);
	}

	/**
	 * Looks in the slow map, then the older window, then the newer one, and removes the hit from
	 * the map it was found in.
	 */
	private RequestInfo_v6 matchEndReq(String reqID){
		RequestInfo_v6 req = slowRequestMap.get(reqID);
		if(req!=null){
			slowRequestMap.remove(reqID);
		}else{
			req = lastReqMap2.get(reqID);
			if(req!=null){
				lastReqMap2.remove(reqID);
			}else{
				req = lastReqMap1.get(reqID);
				if(req!=null){
					lastReqMap1.remove(reqID);
				}
			}
		}
		return req;
	}
	
	public void adjustAnalystResult() throws Exception{
		// Iterates a copy of the keys because both the Q branch and recordEndReq remove entries
		// from notEndRequestMap. Afterwards the map holds only the requests reported as
		// unfinished, and their count becomes ReqNotEnd.
		ArrayList<String> keyList = new ArrayList<String>(notEndRequestMap.keySet());
		Iterator<String> iter = keyList.iterator();

		AnaylstProgressor.setMinProcess(0);
		AnaylstProgressor.setMaxProcess(keyList.size());
		AnaylstProgressor.startProgress();

		while(iter.hasNext()){
			AnaylstProgressor.addProcess(1);
			String key = iter.next();
			RequestInfo_v6 req = notEndRequestMap.get(key);
			if(req.getLevel().equals("Q")){
				notEndRequestMap.remove(key);
				continue;
			}
			// A request not marked closed may still be closed by its formatted call stack;
			// otherwise its formatted root is reported as not ended.
			if(!req.isCloseReq()){
				OneRowLogInfo_v6 acc = req.getFormatCallStack();
				if(OneRowLogUtil_v6.checkClosedReq(acc)){
					recordEndReq(req);
				}else{
					uaAnalystResult.getNotEndRequestList().add(acc);
				}
			}else{
				recordEndReq(req);
			}
		}

		keyList = new ArrayList<String>(uaAnalystResult.getFunctionMap().keySet());
		iter = keyList.iterator();
		
		AnaylstProgressor.setMinProcess(0);
		AnaylstProgressor.setMaxProcess(keyList.size());
		AnaylstProgressor.startProgress();

		int slowFuncCount = 0;
		int avgSlowFuncCount = 0;
		while(iter.hasNext()){
			AnaylstProgressor.addProcess(1);
			String key = iter.next();
			FuncInfoImpl funcInfo = uaAnalystResult.getFunctionMap().get(key);
			// Removed functions are left out of the function count and the percentage denominators
			// below.
			if(funcInfo.getReqCount() <=0){
				uaAnalystResult.getFunctionMap().remove(key);
				continue;
			}
			if(funcInfo.getSlowReqCount() > 0){
				slowFuncCount++;
			}
			// Counts functions whose average runtime reaches the slow threshold, unlike
			// slowFuncCount, which counts any function with a slow request.
			if(funcInfo.getRuntimeAvg() >= uaAnalystCond.getSlowReqTime()*1000){
				avgSlowFuncCount++;
			}
		}

	
		keyList = new ArrayList<String>(exceptionRequestMap.keySet());
		AnaylstProgressor.setMinProcess(0);
		AnaylstProgressor.setMaxProcess(keyList.size());
		AnaylstProgressor.startProgress();
		for(int i=0;i<keyList.size();i++){
			AnaylstProgressor.addProcess(1);
			String key = keyList.get(i);
			RequestInfo_v6 req = exceptionRequestMap.get(key);
			OneRowLogInfo_v6 root = req.getFormatCallStack();
			uaAnalystResult.getExceptionRequestList().add(root);
			// Each exception request also goes to every warning list whose flag its formatted root
			// carries.
			if(root.isSlowSql()){
				uaAnalystResult.getWarnSqlReqList().add(root);
			}
			if(root.isSlowBizlet()){
				uaAnalystResult.getWarnBizletReqList().add(root);
			}
			if(root.isBigResult()){
				uaAnalystResult.getWarnResultSetReqList().add(root);
			}
		}

		keyList = new ArrayList<String>(slowRequestMap.keySet());
		AnaylstProgressor.setMinProcess(0);
		AnaylstProgressor.setMaxProcess(keyList.size());
		AnaylstProgressor.startProgress();
		for(int i=0;i<keyList.size();i++){
			AnaylstProgressor.addProcess(1);
			String key = keyList.get(i);
			RequestInfo_v6 req = slowRequestMap.get(key);
			OneRowLogInfo_v6 root = req.getFormatCallStack();
			uaAnalystResult.getSlowRequestList().add(root);
		}

		DecimalFormat percentFormat = new DecimalFormat();
		// Example: 3 slow requests out of 200 give 0.015, formatted as 1.50%.
		percentFormat.applyPattern("#0.00%");
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		uaAnalystResult.getAnalystStatResult().setReqNotEnd(notEndRequestMap.size());
		uaAnalystResult.getAnalystStatResult().setReqCount(reqIDMap.size());
		uaAnalystResult.getAnalystStatResult().setReqSlow(slowRequestMap.size());
		String sysSlowReqPercent = percentFormat.format((double)slowRequestMap.size()/reqIDMap.size());
		uaAnalystResult.getAnalystStatResult().setReqSlowPer(sysSlowReqPercent);
		uaAnalystResult.getAnalystStatResult().setReqException(exceptionRequestMap.size());
		uaAnalystResult.getAnalystStatResult().setFuncCount(uaAnalystResult.getFunctionMap().size());
		uaAnalystResult.getAnalystStatResult().setFuncSlow(slowFuncCount);
		String sysSlowFuncPer = percentFormat.format((double)slowFuncCount/uaAnalystResult.getFunctionMap().size());
		uaAnalystResult.getAnalystStatResult().setFuncSlowPer(sysSlowFuncPer);
		uaAnalystResult.getAnalystStatResult().setFuncSlowAvg(avgSlowFuncCount);
		String sysSlowFuncAvgPer = percentFormat.format((double)avgSlowFuncCount/uaAnalystResult.getFunctionMap().size());
		uaAnalystResult.getAnalystStatResult().setFuncSlowAvgPer(sysSlowFuncAvgPer);
		uaAnalystResult.getAnalystStatResult().setUserCount(uaAnalystResult.getUserMap().size());
		// The begin and end times must already be set in this same millisecond pattern, or parsing
		// throws.
		Date bTime = sf.parse(uaAnalystResult.getAnalystStatResult().getBeginTime());
		Date eTime = sf.parse(uaAnalystResult.getAnalystStatResult().getEndTime());
		String sysRunTime=time2String(bTime,eTime);
		uaAnalystResult.getAnalystStatResult().setRuntime(sysRunTime);
		double timeInSeconds = eTime.getTime()-bTime.getTime();
		timeInSeconds = timeInSeconds/1000;
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// The span keeps its fraction of a second; only a span of 0 makes the rate Infinity.
		String sysReqPerSec = numberFormat.format((double)reqIDMap.size()/timeInSeconds);
		uaAnalystResult.getAnalystStatResult().setReqPerSec(sysReqPerSec);

	}

	/**
	 * Splits the span into whole days, hours, minutes and seconds, dropping milliseconds and any
	 * zero part. Example: 90061000 ms is 90061 s, giving 1天1小时1分1秒; a span under one second gives
	 * an empty string.
	 */
	public String time2String(Date bTime, Date eTime){
		  long timeInMillis = eTime.getTime()-bTime.getTime(); 
		  int totalSeconds = (int) (timeInMillis/1000);
		  int nDay=totalSeconds/(24*60*60);
		  int nHour=(totalSeconds-nDay*24*60*60)/(3600);
		  int nMinute=(totalSeconds-nDay*24*60*60-nHour*60*60)/(60);
		  int nSecond=totalSeconds-nDay*24*60*60-nHour*60*60-nMinute*60;
		  StringBuffer sb = new StringBuffer("");
		  if(nDay>0)sb.append(nDay+"天");
		  if(nHour>0)sb.append(nHour+"小时");
		  if(nMinute>0)sb.append(nMinute+"分");
		  if(nSecond>0)sb.append(nSecond+"秒");
		  return sb.toString(); 
	}
	
	/**
	 * Counts distinct request IDs, including those whose later lines were dropped.
	 */
	public int getTotalReqCount(){
		return reqIDMap.size();
	}
}
