/*
 * Scans a set of log files before analysis. For each file it reads the first and last parseable
 * record, taking the timestamp and request id from the bracketed fields. Files are keyed by their
 * numeric name suffix, with ".log" as 0. doProcess also finds the lowest and highest indexes and
 * the overall time span, and removes files that repeat the neighbouring kept file. The progress
 * maximum is twice the file count: one step per scanned file and one per duplicate check. exit()
 * makes both loops and parseLogFile return early.
 */
package com.peldelia.tools.base.ua6.analyst;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;
import com.peldelia.tools.base.ua6.bean.SysLogImportResult;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 扫描日志文件
 * 
 * 
 */
public class SysLogImportProcessor implements Processor {
	private boolean exitFlag = false;

	public boolean isAutoClose(){
		return true;
	}

	/**
	 * 初始化扫描文件对象
	 */
	public ProcessResult doProcess(Object[] args) {
		SysLogImportResult importResult = new SysLogImportResult();
		try {
			// If args is not a File[] at runtime, the cast fails and the catch below returns
			// success false.
			File[] logFiles = (File[]) args;

			AnaylstProgressor.setMinProcess(0);
			AnaylstProgressor.setMaxProcess(logFiles.length * 2);
			AnaylstProgressor.startProgress();

			Date maxTime = null;
			Date minTime = null;

			// Sentinels. They stay unchanged when no file holds valid records.
			int minLogIdx = 99999;
			int maxLogIdx = -1;

			TreeMap<Integer, LogFileInfo> logList = new TreeMap<Integer, LogFileInfo>();

			for (int i = 0; i < logFiles.length; i++) {
				if(exitFlag){
					return importResult;
				}
				AnaylstProgressor.addProcess(1);
				if (logFiles[i].length() == 0) {
					AnaylstProgressor.showMessage(logFiles[i].getAbsolutePath() + "日志文件为空。");
				} else {
					LogFileInfo logInfo = parseLogFile(logFiles[i]);
					String fileName = logFiles[i].getName();
					// The index comes from the text after the last ".": "app.log" gives 0 and
					// "app.log.2" gives 2. A non-numeric suffix throws, and the whole import
					// fails.
					int idx = fileName.lastIndexOf(".");
					String suffix = fileName.substring(idx + 1);
					if (suffix.equals("log"))
						suffix = "0";

					// Seeded from the first non-empty file, even one without valid records. The
					// valid-file checks below overwrite them.
					if (maxTime == null) {
						maxTime = logInfo.getLastTime();
					}
					if (minTime == null) {
						minTime = logInfo.getFirstTime();
					}

					// maxTime ends as the last time of the lowest index and minTime as the first
					// time of the highest index, taken only from files with valid records.
					idx = Integer.parseInt(suffix);
					boolean isValid = logInfo.getFirstTime() != null && logInfo.getLastTime() != null;
					if (isValid && idx < minLogIdx) {
						minLogIdx = idx;
						maxTime = logInfo.getLastTime();
					}
					if (isValid && idx > maxLogIdx) {
						maxLogIdx = idx;
						minTime = logInfo.getFirstTime();
					}

					if (logInfo.getFirstTime() == null || logInfo.getLastTime() == null) {
						AnaylstProgressor.showMessage(logFiles[i].getAbsolutePath() + "日志文件内没有合法的系统日志。");
					} else {
						// If two files share an index, the later one replaces the earlier in the
						// TreeMap.
						logList.put(idx, logInfo);
					}
				}
			}

			// Walks indexes from maxLogIdx - 1 down to 1, comparing each present file with the
			// last kept one. For example, if files 3 and 2 match on both ids and both times, 2 is
			// removed and the next file is still compared with 3.
			if (logList.size() > 1) {
				LogFileInfo prevLog = logList.get(maxLogIdx);
				for (int i = maxLogIdx - 1; i > 0; i--) {
					AnaylstProgressor.addProcess(1);
					if(exitFlag){
						return importResult;
					}
					LogFileInfo log = logList.get(i);
					if (log != null) {
						if (log.getFirstReqID().equals(prevLog.getFirstReqID())
								&& log.getLastReqID().equals(prevLog.getLastReqID())
								&& log.getFirstTime().getTime() == prevLog.getFirstTime().getTime()
								&& log.getLastTime().getTime() == prevLog.getLastTime().getTime()) {
							logList.remove(i); // 删除重复文件
						} else
							prevLog = log;
					}
				}
			}

			// When no file had valid records, minLogIdx and maxLogIdx stay at the sentinels and
			// the map is empty.
			importResult.setSuccess(true);
			importResult.setLogList(logList);
			importResult.setMaxLogIdx(maxLogIdx);
			importResult.setMinLogIdx(minLogIdx);
			importResult.setMaxTime(maxTime);
			importResult.setMinTime(minTime);

			AnaylstProgressor.endProgress();

			return importResult;
		} catch (Exception e) {
			importResult.setSuccess(false);
			e.printStackTrace();
			AnaylstProgressor.endProgress();
		}
		return importResult;
	}

	/**
	 * Fields that are never found stay null. An exception inside the scans is printed, and the
	 * partly filled logInfo is returned.
	 */
	private LogFileInfo parseLogFile(File file) throws Exception {
		LogFileInfo logInfo = new LogFileInfo();
		logInfo.setFilePath(file.getAbsolutePath());

		long fileLen = file.length();
		RandomAccessFile randomAccess = new RandomAccessFile(file, "r");

		boolean is_60LA = (System.getProperty("is_60LA") != null && System.getProperty("is_60LA").equals("true"));

		try {
			StringBuffer tLine = new StringBuffer("");
			long len = 0;
			String line = "";
			while (len < fileLen) {
				if(exitFlag){
					return logInfo;
				}
				// Reads 200-byte chunks and decodes them with the platform default charset, then
				// appends them until a newline appears. The text before the first newline is then
				// tried as a record.
				randomAccess.seek(len);
				byte[] buffer = new byte[200];
				randomAccess.read(buffer);
				String chunk = new String(buffer);
				if (chunk.length() == 0)
					break;
				tLine.append(chunk);
				line = tLine.toString();
				int idx = line.indexOf("\n");
				if (idx < 0) {
					len += 200;
					continue;
				}
				String firstLine = line.substring(0, idx);
				ArrayList<String> fields = parseOneLog(firstLine);
				try {
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					if (is_60LA) {
						sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
					}
					// A line with too few bracketed fields throws here. It is handled like an
					// unparseable line: dropped, keeping the rest.
					String timestamp = fields.get(OneRowLogInfo_v6.IDX_TIMESTAMP);
					logInfo.setFirstTime(sf.parse(timestamp));
					logInfo.setFirstReqID(fields.get(OneRowLogInfo_v6.IDX_REQ_ID));
					break;
				} catch (Exception e) {
					line = line.substring(idx + 1);
					tLine = new StringBuffer(line);
					len += 200;
					continue;
				}
			}
			line = "";
			tLine = new StringBuffer("");
			// The scan starts at fileLen - 201, so the final byte is not read. The chunk that
			// reaches the start of the file is cut there, the file's first line needs no line
			// break before it, and the lines left over once all is read are still tried.
			len = fileLen - 201;
			while (len > -200 || line.length() > 0) {
				if(exitFlag){
					return logInfo;
				}
				randomAccess.seek(Math.max(len, 0));
				// The size is min(len + 200, 200), floored at 0. With fileLen 1000, reads cover
				// bytes 799–998, then 599–798, and so on, down to len -1, which reads 199 bytes
				// from offset 0.
				byte[] buffer = new byte[(int) Math.max(Math.min(len + 200, 200), 0)];
				randomAccess.read(buffer);
				String chunk = new String(buffer);
				if (chunk.length() == 0 && line.length() == 0)
					break;
				tLine.insert(0, chunk);
				line = tLine.toString();
				int idx = line.lastIndexOf("\n");
				// While more bytes remain and no newline sits past index 0, the next earlier chunk
				// is prepended. Once the start is reached, idx -1 makes the whole text the
				// candidate.
				if (idx <= 0 && len > 0) {
					len -= 200;
					continue;
				}
				String lastLine = line.substring(idx + 1);
				ArrayList<String> fields = parseOneLog(lastLine);
				try {
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					if (is_60LA) {
						sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
					}
					String timestamp = fields.get(OneRowLogInfo_v6.IDX_TIMESTAMP);
					logInfo.setLastTime(sf.parse(timestamp));
					logInfo.setLastReqID(fields.get(OneRowLogInfo_v6.IDX_REQ_ID));
					break;
				} catch (Exception e) {
					// Drops the failed last line and keeps the text before its newline. An idx of
					// -1 gives an empty string, which ends the loop once no bytes remain.
					line = line.substring(0, Math.max(idx, 0));
					tLine = new StringBuffer(line);
					len -= 200;
					continue;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			randomAccess.close();
		}
		return logInfo;
	}

	/**
	 * Re-encodes the line as GBK bytes and decodes them as UTF-8. It then collects, in order, the
	 * text inside each shortest "[...]" pair: "[a][b] x [c]" gives a, b, c.
	 */
	private ArrayList<String> parseOneLog(String access) throws Exception {
		ArrayList<String> fields = new ArrayList<String>();

		access = new String(access.getBytes("GBK"), "UTF-8");

		Pattern pattern = Pattern.compile("\\[.*?\\]", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(access);
		int start, end;
		String match;
		while (matcher.find()) {
			start = matcher.start();
			end = matcher.end();
			match = access.substring(start + 1, end - 1);
			fields.add(match);
		}

		return fields;
	}

	/**
	 * doProcess then returns a result whose success flag was never set.
	 */
	public void exit() {
		exitFlag = true;
	}
}
