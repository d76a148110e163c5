/*
 * Builds a time-bucketed chart from log lines arriving in time order: record adds each line to the
 * interval ending at cTime, closes it into a TimePointInfo once a later line arrives, fills
 * skipped intervals with empty points, and updates overall memory and per-interval peaks in the
 * shared result. recordEnd must be called after the last record to close the interval still open.
 */
package com.peldelia.tools.base.ua6.analyst;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.TimePointInfo;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class AnalystChart {
	/**
	 * End of the open interval, null until the first record call; lines up to and including this
	 * instant belong to that interval.
	 */
	Calendar cTime =null;
	private HashSet<String> hsUser = new HashSet<String>();
	private int pCount = 0;
	private long averageMem = 0;
	private long maxMem = 0;
	private long useMem = 0;
	private UserAccessAnalystCond uaAnalystCond = null;
	private SysLogAnalystResult uaAnalystResult = new SysLogAnalystResult();
	
	public AnalystChart(UserAccessAnalystCond cond,SysLogAnalystResult result){
		this.uaAnalystCond = cond;
		this.uaAnalystResult = result;
	}
	
	/**
	 * Sets cTime to the first interval end strictly after start, counting from the top of start's
	 * hour. Example: interval 15 and start 10:07:30 give 10:15, while a start of exactly
	 * 10:15:00.000 gives 10:30. Expects a positive interval, since the loop only ends once cTime
	 * passes start.
	 */
	void initFirstTime(Date start){
		cTime = Calendar.getInstance();
		cTime.setTime(start);
		cTime.set(Calendar.MILLISECOND,0);
		cTime.set(Calendar.SECOND, 0);
		cTime.set(Calendar.MINUTE,0);
		do {
			cTime.add(Calendar.MINUTE, uaAnalystCond.getIntervalTime());
		}while(start.getTime() >= cTime.getTime().getTime());
	}

	/**
	 * Adds an empty point for each interval end before time that had no log lines. It stops
	 * with cTime on the first end at or after time. Example: cTime 10:15, interval 15, time
	 * 10:50 adds 10:30 and 10:45 and leaves cTime at 11:00.
	 */
	void initNextTimePoint(long time){
		while(true){
			cTime.add(Calendar.MINUTE, uaAnalystCond.getIntervalTime());
			if(time > cTime.getTime().getTime()){
				String tp =  format(cTime.get(Calendar.HOUR_OF_DAY))+ ":" + format(cTime.get(Calendar.MINUTE));
				TimePointInfo tpInfo = new TimePointInfo();
				tpInfo.setTimePoint(tp);
				uaAnalystResult.getTimePointStatList().add(tpInfo);
			}else{
				return;
			}
		}
	}

	public void record(OneRowLogInfo_v6 oneLog, boolean isNewRecord){
		String tPoint = null;
		long time = oneLog.getReqTime().getTime();
		boolean toNext = false;
		if(cTime == null){
			initFirstTime(oneLog.getReqTime());
		}else{
			// A line exactly at cTime still belongs to the open interval.
			toNext = time > cTime.getTime().getTime();
		}

		if(toNext){
			TimePointInfo timePointInfo = new TimePointInfo();
			tPoint = format(cTime.get(Calendar.HOUR_OF_DAY))+ ":" + format(cTime.get(Calendar.MINUTE));
			timePointInfo.setTimePoint(tPoint);
			timePointInfo.setReqCount(pCount);
			timePointInfo.setUserCount(hsUser.size());
			timePointInfo.setMemFree(averageMem);
			timePointInfo.setMemMax(maxMem);
			timePointInfo.setMemUse(useMem);
			// Rated before the add, so the list's last point is still the previous interval end
			// used in the peak label.
			ratePeak(tPoint);

			uaAnalystResult.getTimePointStatList().add(timePointInfo);
			// This also advances cTime. maxMem and useMem are not reset because the lines below
			// overwrite them for this line.
			initNextTimePoint(time);
			pCount = 0;
			averageMem = 0;
			hsUser.clear();
		}

		// Requests and users count only on a request's first line, while the memory below is
		// sampled from every line.
		if(isNewRecord){
			pCount++;
			hsUser.add(oneLog.getUserId());
		}
		long free = Long.parseLong(oneLog.getMemFree());
		// Each reading halves the weight of the older ones: free values 800, 600, 400 give 800,
		// 700, 550. An average of 0 counts as no reading yet, so the next value is taken as is.
		if(averageMem == 0){
			averageMem = free;
		}else{
			averageMem = (averageMem + free)/2;
		}
		maxMem = Long.parseLong(oneLog.getMemMax());
		useMem = maxMem-averageMem;
		if(uaAnalystResult.getAnalystStatResult().getMemMax() < maxMem){
			uaAnalystResult.getAnalystStatResult().setMemMax(maxMem);
		}
		// A negative minimum means none has been recorded yet. The time of the lowest free reading
		// is kept to the millisecond.
		if(uaAnalystResult.getAnalystStatResult().getMemMin() < 0 || free < uaAnalystResult.getAnalystStatResult().getMemMin()){
			uaAnalystResult.getAnalystStatResult().setMemMin(free);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
			uaAnalystResult.getAnalystStatResult().setMemMinTime(sf.format(oneLog.getReqTime()));
		}
	}

	public void recordEnd(){
		// Needs cTime, which only a record call sets.
		String tPoint = format(cTime.get(Calendar.HOUR_OF_DAY))+ ":" + format(cTime.get(Calendar.MINUTE));
		int len = uaAnalystResult.getTimePointStatList().size();
		// If no interval was closed before, this one is the first and has no point before it.
		String lastPt = "";
		if(len > 0){
			TimePointInfo lastTP = uaAnalystResult.getTimePointStatList().get(len-1);
			lastPt = lastTP.getTimePoint();
		}

		// the interval ending at midnight is shown as 24:00 instead of 00:00
		if(lastPt.split(":")[0].equals("23") && cTime.get(Calendar.HOUR_OF_DAY)==0 ){
			tPoint = "24:00";
		}
		
		TimePointInfo newTP = new TimePointInfo();
		newTP.setTimePoint(tPoint);
		newTP.setReqCount(pCount);
		newTP.setUserCount(hsUser.size());
		newTP.setMemFree(averageMem);
		newTP.setMemMax(maxMem);
		newTP.setMemUse(useMem);
		ratePeak(tPoint);
		uaAnalystResult.getTimePointStatList().add(newTP);
		
	}
	
	/**
	 * Rates the interval ending at tPoint for the request and user peaks, labelled
	 * "<previous point>～<tPoint>".
	 */
	private void ratePeak(String tPoint){
		// The first closed interval has no earlier point to label from, so it is never rated.
		// Strict comparisons keep the earliest interval on ties.
		if(uaAnalystResult.getTimePointStatList().size() > 0){
			if(pCount > uaAnalystResult.getAnalystStatResult().getReqMaxInt() || hsUser.size() > uaAnalystResult.getAnalystStatResult().getUserMaxInt()){
				int len = uaAnalystResult.getTimePointStatList().size();
				TimePointInfo lastTP = uaAnalystResult.getTimePointStatList().get(len-1);
				String ttPoint = lastTP.getTimePoint() +"～"+ tPoint;
				if(pCount > uaAnalystResult.getAnalystStatResult().getReqMaxInt()){
					uaAnalystResult.getAnalystStatResult().setReqMaxInt(pCount);
					uaAnalystResult.getAnalystStatResult().setReqMaxIntTime(ttPoint);
				}
				if(hsUser.size() > uaAnalystResult.getAnalystStatResult().getUserMaxInt()){
					uaAnalystResult.getAnalystStatResult().setUserMaxInt(hsUser.size());
					uaAnalystResult.getAnalystStatResult().setUserMaxIntTime(ttPoint);
				}
			}
		}
	}

	private String format(int value){
		String rtn = "";
		if(value < 10){
			rtn = "0" + Integer.toString(value);
		}else{
			rtn = Integer.toString(value);
		}
		return rtn;
	}

}
