/*
 * Collects the rows of one request into an ordered call stack and tracks its identity, level,
 * memory, user and time span. Rows must be passed to addOneRowLog in log order. The first row sets
 * the identity and begin values and becomes the root, and each later row moves the end values
 * forward. isCloseReq inspects the collected rows to decide whether the request is complete.
 * getFormatCallStack has the v6 util sort the list on its first call and reuses that result
 * afterwards.
 */
package com.peldelia.tools.base.ua6.bean;

import com.peldelia.tools.base.ua.bean.RequestInfo;
import com.peldelia.tools.base.ua6.analyst.util.OneRowLogUtil_v6;

public class RequestInfo_v6 extends RequestInfo{

	public void addOneRowLog(OneRowLogInfo_v6 oneLog) {
		// An empty list means this is the first row, so begin and end are set to the same time.
		if (callStackList.size() == 0) {
			this.level = oneLog.getLevel();
			this.logFileNum = oneLog.getLogFileNum();
			this.reqID = oneLog.getReqId();
			this.actionName = oneLog.getFuncName();
			this.userID = oneLog.getUserId();
			this.memTotalBegin = oneLog.getMemMax();
			this.memFreeBegin = oneLog.getMemFree();
			this.begin = oneLog.getReqTime();
			this.end = oneLog.getReqTime();
			oneLog.setRoot(true);
		} else {
			this.memTotalEnd = oneLog.getMemMax();
			this.memFreeEnd = oneLog.getMemFree();
			this.end = oneLog.getReqTime();
			// Elapsed milliseconds; a begin at 10:00:00.000 and an end at 10:00:01.250 give 1250.
			this.runTime = end.getTime() - begin.getTime();
			// The user ID is replaced only when the v6 util reports a change.
			if (OneRowLogUtil_v6.isUserIdBeChanged(oneLog, userID)) {
				this.userID = oneLog.getUserId();
			}
		}
		if (oneLog.isRoot())
			this.level = oneLog.getLevel();
		if (this.level.equals("Q")) {
			if (!oneLog.getLevel().equals("Q"))
				this.level = oneLog.getLevel();
		}

		// A view end that failed takes the name of the view begin just before it, so the pair
		// still matches in isCloseReq.
		if (oneLog.getReqType() == OneRowLogInfo_v6.TYPE_VIEW_END
				&& oneLog.getStatus() == OneRowLogInfo_v6.EXCEPTION
				&& callStackList.size() > 0) {
			OneRowLogInfo_v6 lastLog = (OneRowLogInfo_v6) (callStackList
					.get(callStackList.size() - 1));
			if (lastLog.getReqType() == OneRowLogInfo_v6.TYPE_VIEW_BEGIN)
				oneLog.setFuncName(lastLog.getFuncName());
		}
		// The row is added after the checks above, so the previous row is still the last element
		// during the view-end lookup.
		this.callStackList.add(oneLog);
	}

	public boolean isCloseReq() {
		if (callStackList.size() <= 1)
			return false;
		OneRowLogInfo_v6 firstInfo = (OneRowLogInfo_v6) (callStackList.get(0));
		OneRowLogInfo_v6 lastInfo = (OneRowLogInfo_v6) (callStackList
				.get(callStackList.size() - 1));
		// The request is closed when the outermost call ends: the first and last rows share a name
		// and parent, the first is a begin, and the last is not.
		if (firstInfo.getFuncName().equals(lastInfo.getFuncName())
				&& firstInfo.isBegin() && (lastInfo.isBegin() == false)
				&& firstInfo.getParentActName().equals(
						lastInfo.getParentActName())) {
			return true;
		}

		// common case: the stack consists of matching begin/end pairs
		if ((callStackList.size() % 2) > 0)
			return false;
		// Each pair at i and i+1 must be a begin followed by a non-begin with the same name, so [A
		// begin, A end, B begin, B end] returns true.
		for (int i = 0; i < callStackList.size(); i += 2) {
			OneRowLogInfo_v6 acc1 = (OneRowLogInfo_v6) (callStackList.get(i));
			OneRowLogInfo_v6 acc2 = (OneRowLogInfo_v6) (callStackList
					.get(i + 1));
			if (acc1.isBegin() && !acc2.isBegin()
					&& acc1.getFuncName().equals(acc2.getFuncName()))
				continue;
			else
				return false;
		}
		return true;
	}
	public OneRowLogInfo_v6 getFormatCallStack(){
		if(callStack == null){
			callStack = OneRowLogUtil_v6.sortCallStackList(this.callStackList);
		}
		return (OneRowLogInfo_v6 )callStack;
	}
}
