/*
 * Runs an access analysis for one UserAccessAnalystCond. doProcess seeds the shared
 * SysLogAnalystResult and builds the AnalystRequest, AnalystChart and AnalystSeqReq recorders
 * around it. It then calls analystLog, and finally adjustAnalystResult. analystLog reads each log
 * file that overlaps the time range, line by line, and joins lines into records that open with "["
 * and close with "]". It passes each in-range record to the recorders, then calls their recordEnd
 * methods and stores the time span and server start times. exit() sets a flag that stops reading
 * before the next file or line.
 */
package com.peldelia.tools.base.ua6.analyst;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;
import com.peldelia.tools.base.ua6.analyst.util.OneRowLogUtil_v6;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 分析日志
 * 
 * 
 */
public class SysLogAnalystProcessor implements Processor {
	private UserAccessAnalystCond uaAnalystCond = null;

	private SysLogAnalystResult uaAnalystResult = new SysLogAnalystResult();

	private AnalystRequest analystFunc = null;

	private AnalystChart analystChart = null;

	private AnalystSeqReq analystSeqReq = null;

	/**
	 * Expects analystCond[0] to be a UserAccessAnalystCond and always returns the same result
	 * object. Success is false after a bad argument, a failed analystLog or an exception while
	 * adjusting.
	 */
	public ProcessResult doProcess(Object[] analystCond) {
		if (analystCond == null || !(analystCond[0] instanceof UserAccessAnalystCond)) {
			uaAnalystResult.setSuccess(false);
			AnaylstProgressor.showMessage("参数为空或者类型不匹配");
			return uaAnalystResult;
		}
		this.uaAnalystCond = (UserAccessAnalystCond) analystCond[0];
		// The thresholds are copied before the recorders are built, and all three recorders write
		// into uaAnalystResult.
		uaAnalystResult.getAnalystStatResult().setIntervalTime(uaAnalystCond.getIntervalTime());
		uaAnalystResult.getAnalystStatResult().setSlowReqTime(uaAnalystCond.getSlowReqTime());
		analystFunc = new AnalystRequest(uaAnalystCond, uaAnalystResult);
		analystChart = new AnalystChart(uaAnalystCond, uaAnalystResult);
		analystSeqReq = new AnalystSeqReq(uaAnalystResult);

		AnaylstProgressor.showMessage("开始分析...");
		boolean ret = analystLog();

		uaAnalystResult.setSuccess(ret);
		if (ret == false) {
			return uaAnalystResult;
		}

		AnaylstProgressor.showMessage("分析结束.");
		AnaylstProgressor.showMessage("--------------------- ");
		AnaylstProgressor.showMessage("整理分析结果...");

		try {
			// Runs only after every file has been read. A failure here marks the result
			// unsuccessful, but the result is still returned.
			analystFunc.adjustAnalystResult();
		} catch (Exception e) {
			e.printStackTrace();
			uaAnalystResult.setSuccess(false);
		}

		AnaylstProgressor.showMessage("OK!");
		AnaylstProgressor.endProgress();

		return uaAnalystResult;
	}

	public boolean isAutoClose(){
		return true;
	}

	/**
	 * Set by exit(). Checked before each file and each line, so a stop takes effect without
	 * finishing the current file.
	 */
	private boolean exitFlag = false;

	// 分析日志
	private boolean analystLog() {

		boolean breakLoop = false;

		// True while no record is open. It starts true, so text before the first line starting
		// with "[" is skipped.
		boolean isOneLogEnd = true;

		// beginTime holds the first accepted record's request time. endTime is only set from the
		// second accepted record onward.
		Date beginTime = null;

		Date endTime = null;

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		// A record's joined text must contain the begin time's yyyy-MM-dd text, or it is skipped
		// before parsing.
		String anDate = sf.format(uaAnalystCond.getBeginTime());

		// When the system property is_60LA is "true", startup timestamps use a comma before the
		// milliseconds.
		boolean is_60LA = (System.getProperty("is_60LA") != null && System.getProperty("is_60LA").equals("true"));

		StringBuffer sbOneLog = new StringBuffer();

		StringBuffer sbRestart = new StringBuffer();

		ArrayList<Integer> keyList = new ArrayList<Integer>(uaAnalystCond.getLogFileMap().keySet());

		// Walks the keys from the last list entry to the first. It stops early once a record past
		// the end time sets breakLoop.
		for (int i = keyList.size() - 1; breakLoop == false && i >= 0; i--) {
			int logIdx = keyList.get(i);
			if(exitFlag){
				return false;
			}
			LogFileInfo logFileInfo = uaAnalystCond.getLogFileMap().get(logIdx);
			if (logFileInfo == null) {
				continue;
			}

			long lTime = logFileInfo.getLastTime().getTime();
			long fTime = logFileInfo.getFirstTime().getTime();
			// Skips files whose first-to-last span misses the range. For example, a file spanning
			// 10:00–11:00 with a range starting at 11:30 has lTime < begin.
			if (fTime > uaAnalystCond.getEndTime().getTime() || lTime < uaAnalystCond.getBeginTime().getTime()) {
				continue;
			}

			LineNumberReader lineUAM = null;
			try {
				// A file that cannot be opened is skipped without a message.
				lineUAM = new LineNumberReader(new InputStreamReader(new FileInputStream(logFileInfo.getFilePath()),
						"UTF-8"));
			} catch (Exception e) {
				continue;
			}

			AnaylstProgressor.showMessage("分析日志文件: " + logFileInfo.getFilePath() + " ...");
			// 设置滚动条的最值，开始显示滚动条
			AnaylstProgressor.setMinProcess(0);
			// The progress maximum is the file's byte length, while progress grows by each line's
			// char count, so the bar is approximate.
			AnaylstProgressor.setMaxProcess((int) new File(logFileInfo.getFilePath()).length());
			AnaylstProgressor.startProgress();

			int row = 0;
			try {
				String line = lineUAM.readLine();
				while (line != null) {
					if(exitFlag){
						return false;
					}
					row++;

					AnaylstProgressor.addProcess(line.length());

					// mem is heap room not yet committed. When it is under 1000 bytes and free
					// memory is under 10,000,000 bytes, a GC is requested. The analysis stops if
					// the free figure read before the GC is under 1000.
					long maxMemory = Runtime.getRuntime().maxMemory();

					long totalMem = Runtime.getRuntime().totalMemory();

					long mem = maxMemory - totalMem;

					long freeMem = Runtime.getRuntime().freeMemory();

					if (mem < 1000 && freeMem < 1000 * 10000) {
						System.gc();
						if (freeMem < 1000) {
							throw new Exception("JVM内存不足，分析中止！");
						}
					}
	
					line = line.trim();
					if (line.length() != 0) {
						// The marker must appear after index 0. The text between the first "[" and
						// the first "]" is parsed as a timestamp, and a parse failure ends the
						// whole analysis.
						if (line.indexOf("[Server start up") > 0) {
							int idx1 = line.indexOf("[");
							int idx2 = line.indexOf("]");
							line = line.substring(idx1 + 1, idx2);
							sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
							if (is_60LA) {
								sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
							}
							Date date = sf.parse(line);
							if (date.getTime() >= uaAnalystCond.getBeginTime().getTime()
									&& date.getTime() <= uaAnalystCond.getEndTime().getTime()) {
								sbRestart.append(line + "\r\n");
							}
						} else {
							boolean isNewLine = line.startsWith("[");
							boolean isEndLine = line.endsWith("]");
							if (isOneLogEnd && !isNewLine && !isEndLine) {
								line = lineUAM.readLine();
								continue;
							}
							if (isNewLine == true) {
								// A new "[" line while a record is still open reports that row.
								// That new line is dropped too, because the loop continues before
								// appending it.
								if (isOneLogEnd == false) {
									AnaylstProgressor.showMessage("第" + row + "行日志未正常结束。");
									isOneLogEnd = true;
									line = lineUAM.readLine();
									continue;
								}
								sbOneLog = new StringBuffer();
	
							}
							sbOneLog.append(line);
							// Trimmed lines are joined with no separator until a line ending in
							// "]" closes the record.
							if (isEndLine == false) {
								isOneLogEnd = false;
							} else {
								isOneLogEnd = true;
								if (sbOneLog.toString().indexOf(anDate) < 0) {
									line = lineUAM.readLine();
									continue;
								}
	
								OneRowLogInfo_v6 oneRowLog = OneRowLogUtil_v6.parseUserAccess(sbOneLog.toString());
								if (oneRowLog == null || oneRowLog.getReqId() == null || oneRowLog.getFuncName().equals("")) {
									line = lineUAM.readLine();
									continue;
								}
	
								oneRowLog.setRowid(row);
								oneRowLog.setLogFileNum(logIdx);
								// 判断是否在分析范围之内
								if (oneRowLog.getReqTime().getTime() < uaAnalystCond.getBeginTime().getTime()) {
									line = lineUAM.readLine();
									continue;
								}
	
								if (oneRowLog.getReqTime().getTime() > uaAnalystCond.getEndTime().getTime()) {
									breakLoop = true;
									break;
								}
	
								// 按功能模块统计
								boolean isNewReq = analystFunc.record(oneRowLog);
								// 按时间统计
								analystChart.record(oneRowLog, isNewReq);
								// 按功能模块，SEQ分析
								if (isNewReq)
									analystSeqReq.record(oneRowLog);
	
								if (beginTime == null) {
									beginTime = oneRowLog.getReqTime();
								} else {
									endTime = oneRowLog.getReqTime();
								}
							}
						}
					}
					line = lineUAM.readLine();
	
				}
				lineUAM.close();
				String msg = "总请求数：" + analystFunc.getTotalReqCount();
				AnaylstProgressor.showMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				AnaylstProgressor.showMessage(e.getMessage());
				AnaylstProgressor.endProgress();
				return false;
			} finally {
				// also when a line fails or exit() stops the reading
				try {
					lineUAM.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// With at least one counted request, beginTime is non-null for the formatting below.
		if (analystFunc.getTotalReqCount() <= 0) {
			AnaylstProgressor.showMessage("日志中没有指定时间段内的请求记录。");
			return false;
		}

		// Lets the recorders finish their pending state once every file is read.
		analystSeqReq.recordEnd();
		analystChart.recordEnd();

		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		uaAnalystResult.getAnalystStatResult().setBeginTime(ft.format(beginTime));
		// 只有一条请求时，结束时间与开始时间相同
		uaAnalystResult.getAnalystStatResult().setEndTime(ft.format(endTime != null ? endTime : beginTime));
		uaAnalystResult.getAnalystStatResult().setStartupTime(sbRestart.toString());

		return true;
	}

	public void exit() {
		exitFlag = true;
	}

}
