/*
 * Finds the busiest wall-clock second by counting consecutive lines that share the same HH:mm:ss
 * time.
 */
package com.peldelia.tools.base.ua6.analyst;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;

import java.text.SimpleDateFormat;

public class AnalystSeqReq {
	private String secondTime = null;
	private int hightReqCount = 0;
	private SysLogAnalystResult uaAnalystResult = new SysLogAnalystResult();

	public AnalystSeqReq(SysLogAnalystResult result){
		this.uaAnalystResult = result;
	}

	public void record(OneRowLogInfo_v6 oneLog){
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
		String time = sf.format(oneLog.getReqTime());
		// A change of second rates the finished one, so lines must come in time order. recordEnd
		// must also run after the last line, and ties keep the earlier second.
		if(secondTime == null || !time.equals(secondTime)){
			recordEnd();
			hightReqCount = 1;
			secondTime = time;
		}else{
			hightReqCount++;
		}
	}

	public void recordEnd(){
		if(uaAnalystResult.getAnalystStatResult().getReqMaxSec() < hightReqCount){
			uaAnalystResult.getAnalystStatResult().setReqMaxSec(hightReqCount);
			uaAnalystResult.getAnalystStatResult().setReqMaxSecTime(secondTime);
		}
	}
}
