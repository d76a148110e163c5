/*
 * Loads engine log entries from a set of numbered log files, groups them by request ID, and then
 * lets a caller narrow and print the result. doProcess maps each file name to a numeric index and
 * hands the map to analystLog. analystLog reads the files from the highest index down, joins
 * marker-delimited lines into one entry, parses it with LogInfo and adds it to a RequestInfo in
 * requestList, then sorts every request. cleanUpLogList and printFirstRequest work on that same
 * requestList, so they see data only after doProcess has run. exit sets a flag that stops reading
 * at the next line.
 */
package com.peldelia.tools.engine.analyst;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.engine.analyst.frame.LogInfo;
import com.peldelia.tools.engine.analyst.frame.RequestInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads engine log files and groups each parsed entry under its request ID in requestList.
 */
public class EngineLogAnalyst implements Processor {
	
	@Override
	public boolean isAutoClose() {
		return true;
	}
	
	private boolean exitFlag = false;
	@Override
	public void exit() {
		this.exitFlag = true;
	}
	
	/**
	 * requestList has no initializer, so it is null here and a fresh map is created; every later
	 * stage reads and writes this one map until cleanUpLogList or setRequestList replaces it.
	 */
	public EngineLogAnalyst()
	{
		if (requestList == null)
			requestList = new HashMap();
		else
			requestList.clear();
	}

	private String logFileDir = "";
	private String[] fileNames = null;

	public String[] getFileNames() {
		return fileNames;
	}

	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	public String getLogFileDir() {
		return logFileDir;
	}

	public void setLogFileDir(String logFileDir) {
		this.logFileDir = logFileDir;
	}

	private String log_path; // 分析的日志路径名
	private String log_name; // 日志名
	@SuppressWarnings("unused")
	private int maxnum;
	private long bTime; // 开始分析时间
	@SuppressWarnings("unused")
	private long eTime; // 结束时间
	@SuppressWarnings("unused")
	private String output_file; // 输出文件名
	private HashMap requestList; // 每个请求的链接列表，以请求编号为键

	@Override
	public ProcessResult doProcess(Object[] args) {

		ProcessResult rtn = new ProcessResult();

		// Keys are file indexes taken from the name: "engine.log.3" gives 3, and a name that does
		// not split into exactly three dot-separated parts gives 0. Two names with the same index
		// leave only the later path, and a non-numeric third part throws NumberFormatException out
		// of doProcess.
		HashMap fileList = new HashMap();
		for (int i = 0; i < fileNames.length; i++) {
			String filePath = logFileDir + File.separator + fileNames[i];
			String[] info = fileNames[i].split("\\.");
			int idx = 0;
			if (info.length == 3) {
				idx = Integer.parseInt(info[2]);
			}
			fileList.put(new Integer(idx), filePath);
		}

		// 按文件序号导入日志
		AnaylstProgressor.showMessage("开始导入日志文件...");
		// analystLog returns false on an exit request or a read error, and whatever it already
		// added to requestList stays there.
		if (!analystLog(fileList)) {
			rtn.setSuccess(false);
			return rtn;
		}
		AnaylstProgressor.showMessage("导入成功结束!");
		rtn.setSuccess(true);

		return rtn;
	}

	public static void main(String[] args) {
		new EngineLogAnalyst();
	}

	@SuppressWarnings("unchecked")
	private boolean analystLog(HashMap fileList) {
		String line;
		int row;
		// sbOneLog and isOneLogEnd are declared outside the file loop, so an entry still open at
		// the end of one file continues with the lines of the next file.
		StringBuffer sbOneLog = new StringBuffer();
		boolean isOneLogEnd = true;
		boolean isEndLine;
		boolean isNewLine;
		LogInfo oneLog = null;
		SimpleDateFormat sdfEngineLog = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm:ss.SSS");

		// The keys are sorted ascending and walked backwards, so with indexes 0, 1 and 2 the files
		// are read in the order 2, 1, 0.
		List keys = new ArrayList(fileList.keySet());
		Collections.sort(keys);

		for (int i = (keys.size() - 1); i >= 0; i--) {
			Integer idx = (Integer) keys.get(i);

			String logFile = (String) fileList.get(idx);
			LineNumberReader reader = null;
			try {
				// A file that cannot be opened is skipped without a message, and the remaining
				// files are still read.
				reader = new LineNumberReader(new InputStreamReader(new FileInputStream(logFile),"UTF-8"));
			} catch (Exception e) {
				continue;
			}
			
			AnaylstProgressor.showMessage("导入日志文件: " + logFile + " ...");
			AnaylstProgressor.setMinProcess(0);
			// Progress is measured against the file length in bytes and is advanced by each line's
			// untrimmed character count.
			AnaylstProgressor.setMaxProcess((int)(new File(logFile).length()));
			AnaylstProgressor.startProgress();
			
			try {
				row = 1;
				int startRow = -1;
				line = reader.readLine();
				while(line != null) {
					if(exitFlag) return false;
					AnaylstProgressor.addProcess(line.length());
					line = line.trim();
					isNewLine = line.startsWith("[@@]");
					isEndLine = line.endsWith("[$$]");
					// Inside an open entry, lines with neither marker are dropped, so only marker
					// lines reach the buffer. Outside an entry, every line but a start line is
					// dropped, so a blank or stray line opens no entry.
					if (!isNewLine && (isOneLogEnd || !isEndLine)) {
						line = reader.readLine();
						row++;
						continue;
					}
					if (isNewLine) {
						// 新日志信息开始，至少包括一行以上@@格式内容
						startRow = row;
						// A start line that arrives while an entry is still open abandons the open
						// entry. This start line then opens a new entry.
						if(!isOneLogEnd) {
							// 原日志未结束
							System.out.println("第" + row + "行日志未正常结束。");
							isOneLogEnd = true;
						}
						// 判断是否为有效日志
						if(line.indexOf(LogInfo.IDX_REQ_ID) < 0) {
							line = reader.readLine();
							row++;
							continue;
						}
						sbOneLog = new StringBuffer();
					}

					// A line that carries both markers is a complete one-line entry and is parsed
					// at once below.
					sbOneLog.append(line);

					if (isEndLine) {
						isOneLogEnd = true;

						oneLog = new LogInfo();
						// On a parse failure the entry is discarded; isOneLogEnd is already set,
						// so reading carries on with the next entry.
						if (!oneLog.parseLog(sbOneLog.toString())) {
							System.out
							.println("解析第" + row + "行日志出错。");
							line = reader.readLine();
							row++;
							continue;
						}
						// Only entries that pass isSuited(false) are kept, and the file name and
						// the row of the entry's first line are added to their items before
						// grouping.
						if (oneLog.isSuited(false)) {
							// 添加扩展属性： 日志文件名，行号
							oneLog.getLogItemList().put("日志文件", new File(logFile).getName());
							oneLog.getLogItemList().put("行号", Integer.toString(startRow));
							
							// 添加请求链接
							String reqID = oneLog.getReqID();
							RequestInfo req = (RequestInfo) requestList.get(reqID);
							// The first kept entry for a request ID creates its RequestInfo, and
							// that entry's time point becomes the request's begin time.
							if (req == null) {
								req = new RequestInfo();
								req.setReqeustID(reqID);
								req.setBeginTime(oneLog.getTimePoint());
							}
							req.addOneLog(oneLog);
							requestList.put(reqID, req);
						}

					} else {
						// Only a start line without the end marker reaches this point. The entry
						// stays open and collects the next end line, unless a new start line
						// abandons it first.
						isOneLogEnd = false;
					}
					line = reader.readLine();
					row++;
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
				AnaylstProgressor.showMessage(logFile + " : " + e.getMessage());
				AnaylstProgressor.showMessage("分析出错!日志文件格式不正确！");
				return false;
			}

			AnaylstProgressor.endProgress();
		}
		
		// 根据日志条目的时间排序
		AnaylstProgressor.showMessage("格式化日志...");
		// Sorting runs once, after the last file, over every request gathered, using a
		// snapshot of the keys: sorting a request twice would regroup its tree.
		List prKeyList = Collections
		.synchronizedList(new ArrayList(
				requestList.keySet()));
		AnaylstProgressor.setMinProcess(0);
		AnaylstProgressor.setMaxProcess(prKeyList.size());
		AnaylstProgressor.startProgress();

		Iterator iter = prKeyList.iterator();
		while (iter.hasNext()) {
			AnaylstProgressor.addProcess(1);
			String reqID = (String) iter.next();
			RequestInfo ri = (RequestInfo) requestList.get(reqID);
			ri.sortListToTree();
		}
		AnaylstProgressor.endProgress();

		return true;
	}

	/**
	 * Only the first suited request in HashMap order is examined. Afterwards, requestList holds
	 * just that request.
	 */
	public void cleanUpLogList() {
		StringBuffer xlBuff = new StringBuffer();
		List prKeyList = Collections
				.synchronizedList(new ArrayList(requestList.keySet()));
		RequestInfo req;

		HashMap tmpList = new HashMap();

		Iterator iter = prKeyList.iterator();
		while (iter.hasNext()) {
			String reqID = (String) iter.next();
			req = (RequestInfo) requestList.get(reqID);

			// 过滤不需要导入的请求链接
			if (!req.isSuited()) {
				continue;
			}

			if (req.isWebdriverLevel()) {
				dealWithWebdriver(req);
			}

			// 只处理第一个符合条件的请求链接
			tmpList.put(reqID, req);
			break;
		}

		// 清理原列表，更新为当前数据
		requestList = tmpList;
	}

	// 处理web驱动方式的请求
	private void dealWithWebdriver(RequestInfo req) {
		List logList = req.getLogList();
		LogInfo log;
		LogInfo webDriverLog = new LogInfo();
		webDriverLog.setOperType("WebDriver");

		HashMap tmpList = new HashMap();

		boolean outputStarted = false;

		// An entry with a non-zero request type adds no fields; it only marks the switch from
		// input to output. Every type-0 entry contributes fields, and a later value replaces an
		// earlier one under the same key.
		for (int i = 0; i < req.getLogList().size(); i++) {
			log = (LogInfo) req.getLogList().get(i);

			if (log.getReqType() != 0) {
				outputStarted = true;
				continue;
			} else {
				HashMap logItemList = log.getLogItemList();
				// Start fields come only from the entry at position 0 and the end time only from
				// the last position, so each is set only when that entry has type 0.
				if (i == 0) {
					// 第一条，输入
					tmpList.put("请求编号", log.getReqID());
					tmpList.put("展现逻辑", logItemList.get("@prName"));
					tmpList.put("IP地址", logItemList.get("@clientIP"));
					tmpList.put("开始执行时间", log.getReqTime());
				} else if (i == (req.getLogList().size() - 1)) {
					// 最后一条，输出
					tmpList.put("结束时间", log.getReqTime());
				}

				String other = (String) logItemList.get("@other");
				if (other != null) {
					int idx = other.indexOf("nextViewPath is :");
					// A marker found at index 0 is ignored; otherwise the text after it becomes
					// the view path.
					if (idx > 0) {
						tmpList.put("转向JSP页面", other.substring(idx
								+ "nextViewPath is :".length()));
					}
				}

				// 出现非输入类型日志之前为输入数据，之后为输出数据
				String requestContext = (String) logItemList
						.get("@requestContext");
				// With types 0, 0, 1, 0 in that order, the first two entries set the input data
				// and the last one sets the output data.
				if (requestContext != null)
					if (!outputStarted)
						tmpList.put("输入数据", requestContext);
					else
						tmpList.put("输出数据", requestContext);
			}

		}
		// 收集的数据作为一条WebDriver日志加到请求链接中
		webDriverLog.setLogItemList(tmpList);
		req.getLogList().add(webDriverLog);
	}

	/**
	 * 将第一个请求链接的内容输出到控制台
	 */
	public boolean printFirstRequest() {

		StringBuffer xlBuff = new StringBuffer();
		List prKeyList = Collections
				.synchronizedList(new ArrayList(requestList.keySet()));
		RequestInfo req;

		Iterator iter = prKeyList.iterator();
		
		// Only the first key of the snapshot is printed; an empty map prints nothing, and the
		// method still returns true.
		if (iter.hasNext()) {
			req = (RequestInfo) requestList.get(iter.next());
			System.out.println("-------------------");
			System.out.println(req.toString());
			System.out.println("-------------------");
		}

		return true;
	}

	public HashMap getRequestList() {
		return requestList;
	}

	public void setRequestList(HashMap requestList) {
		this.requestList = requestList;
	}

}
