/*
 * Holds descriptive data for one log file: its name or path, the times of its first and last
 * entries, and an index string. The fields are filled only through the setters, and nothing here
 * reads a file. The main method only prints a formatted date and is not part of that flow.
 */
package com.peldelia.tools.engine.analyst.frame;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>Title:日志文件信息 </p>
 *
 */
public class LogFileInfo {
	private String logFile;
	/**
	 * Times of the earliest and latest entries; both stay null until their setters are called.
	 */
	private Date firstTime;
	private Date lastTime;
	/**
	 * Starts as an empty string, so getIndex returns "" rather than null until setIndex is called.
	 */
	private String index="";
	public Date getFirstTime(){
		return firstTime;
	}
	public Date getLastTime(){
		return lastTime;
	}
	public String getLogFile(){
		return logFile;
	}
	public static void main(String[] args){
		try{
			String str="<root><data><EOSOperator/><PageCond/></data></root>][@position][processing][@consume][0][@appId][defaultAppID][@description][][@other][bizlet return code is : 0][@sender][defaultAppID.com.peldelia.tp.core.bizservice.ProcessRunner][@timestamp][2009.09.16 at 09:33:58 312]$$";
			int idx=str.indexOf("@timestamp");
			String time=str.substring(idx+12,idx+12+26);
			time=time.replaceAll("at","");
			time="1279073093712";
			SimpleDateFormat sf=new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss SSS");
			Date dt=new Date(Long.parseLong(time));
			System.out.println(sf.format(dt));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public String getIndex(){
		return index;
	}

	public void setIndex(String index){
		this.index=index;
	}

	public void setFirstTime(Date firstTime){
		this.firstTime=firstTime;
	}

	public void setLastTime(Date lastTime){
		this.lastTime=lastTime;
	}

	public void setLogFile(String logFile){
		this.logFile=logFile;
	}
}
