/*
 * For each named log file, finds the timestamp of the first "@time" line met scanning forward from
 * the start and of the first met scanning backward from the end, and stores both with the file's
 * index in logFileMap. doProcess calls parseLogFile once per name, in order. It stops with failure
 * at the first file where either time is missing, and files already processed stay in the map.
 * parseLogFile reads through RandomAccessFile in 200-byte chunks and advances the shared progress
 * bar during its forward scan.
 */
package com.peldelia.tools.engine.analyst;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.engine.analyst.frame.LogFileInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * 功能描述： EOS引擎日志文件解析
 * 
 */
public class EngineLogImport implements Processor {

	/**
	 * Keys are index strings from the file-name suffix. A repeated index replaces the earlier
	 * value but keeps that entry's original position in iteration order.
	 */
	@SuppressWarnings("unchecked")
	private LinkedHashMap logFileMap = new LinkedHashMap();
	private String filePath = null;// 日志文件路径
	private String[] fileNames = null;// 要分析的日志文件名称

	@Override
	public boolean isAutoClose() {
		return true;
	}

	private boolean exitFlag = false;

	@Override
	public void exit() {
		this.exitFlag = true;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@SuppressWarnings("unchecked")
	public LinkedHashMap getLogFileMap() {
		return logFileMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ProcessResult doProcess(Object[] args) {
		ProcessResult result = new ProcessResult();
		LogFileInfo logFileInfo = null;
		try {
			for (int i = 0; i < this.fileNames.length; i++) {
				// The exit flag is checked only between files, not while a file is being scanned.
				if(exitFlag) {
					result.setSuccess(false);
					return result;
				}
				String filename = this.fileNames[i];
				logFileInfo = parseLogFile(filePath, filename);
				if (logFileInfo.getFirstTime() == null
						|| logFileInfo.getLastTime() == null) {
					AnaylstProgressor.showMessage("导入的日志文件中没有找到合法的EOS引擎日志记录");
					AnaylstProgressor.endProgress();
					result.setSuccess(false);
					return result;
				}
				logFileMap.put(logFileInfo.getIndex(), logFileInfo);
				result.setSuccess(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AnaylstProgressor.endProgress();
			result.setSuccess(false);
		}
		AnaylstProgressor.endProgress();
		return result;
	}

	/**
	 * 解析日志文件获取文件索引和起始时间信息对象LogFileInfo
	 * 
	 * @param filePath
	 *            String日志文件路径
	 * @param fileName
	 *            String日志文件名称
	 * @return LogFileInfo
	 * @throws Exception 如果分析出错抛出异常
	 */
	public LogFileInfo parseLogFile(String filePath, String fileName)
			throws Exception {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		LogFileInfo logFileInfo = new LogFileInfo();
		// The index is the text after the last dot, with "log" meaning 0: "engine.log" gives "0",
		// "engine.log.2" gives "2", and a name without a dot is used whole.
		int dotIdx = fileName.lastIndexOf(".");
		String suffix = fileName.substring(dotIdx + 1);
		if (suffix.equals("log")) {
			suffix = "0";
		}
		logFileInfo.setIndex(suffix);
		String logFile = filePath + File.separator + fileName;
		logFileInfo.setLogFile(logFile);

		// 用于记录日志的起止时间
		Date firstTime = null;
		Date lastTime = null;
		File file = new File(logFile);
		long fileLen = file.length();

		RandomAccessFile randomAccess = new RandomAccessFile(file, "r");
		StringBuffer tLine = null;
		String line = "";

		AnaylstProgressor.setMinProcess(0);
		AnaylstProgressor.setMaxProcess((int) fileLen);
		AnaylstProgressor.startProgress();
		AnaylstProgressor.showMessage("导入日志文件：" + logFile); 
		try {
			tLine = new StringBuffer("");
			// Each chunk read checks only the first complete line in the buffer. If that line
			// lacks "@time", it is cut off and the remainder waits for the next chunk.
			for (long len = 0; len < (fileLen); len += 200) {
				AnaylstProgressor.addProcess(200);
				randomAccess.seek(len);
				byte[] buffer = new byte[200];
				randomAccess.read(buffer);
				// new String decodes with the platform default charset, and the array is always
				// 200 bytes long, so a short final read leaves zero bytes at its end.
				String tmp = new String(buffer);
				if (tmp.length() == 0)
					break;// 数据读完了
				tLine.append(tmp);// 存到缓冲区
				line = tLine.toString();
				int idx = line.indexOf("\n");
				if (idx >= 0) {
					String line1 = line.substring(0, idx);
					int index = line1.indexOf("@time");
					if (index >= 0) {
						// The timestamp starts seven characters after the start of "@time" and
						// spans the 23 characters of the sample date string.
						String time = line.substring(index + 7,
								index + 7 + "2010-08-18 15:23:54.078".length());
						firstTime = sf.parse(time);
						break;
					} else {
						line = line.substring(idx + 1);
						tLine = new StringBuffer(line);
					}
				}
			}
			logFileInfo.setFirstTime(firstTime);

			line = "";
			tLine = new StringBuffer("");
			// Backward scan that prepends each chunk; for a 1000-byte file it reads from offsets
			// 799, 599, 399, 199 and finally the 199 bytes from offset 0. Every complete line in
			// the buffer is examined, last first; the start of the file counts as a line start.
			for (long len = fileLen - 201; len > -200; len -= 200) {
				randomAccess.seek(Math.max(len, 0));
				byte[] buffer = new byte[(int) Math.min(200, len + 200)];
				randomAccess.read(buffer);
				String tmp = new String(buffer);
				if (tmp.length() == 0)
					break;// 数据读完了
				if (len <= 0)
					tmp = "\n" + tmp;// 文件开头
				tLine.insert(0, tmp);// 放到缓冲区
				line = tLine.toString();// 已经读完的全部数据
				int idx = line.lastIndexOf("\n");
				while (idx >= 0) {
					// substring(idx) keeps the leading newline, so each candidate runs from that
					// newline to the current end of the buffer. If it has no "@time", it is cut
					// off and the previous newline is tried.
					String line1 = line.substring(idx);
					int index = line1.indexOf("@time");
					if (index >= 0) {
						String time = line1.substring(index + 7, index + 7
								+ "2010-08-18 15:23:54.078".length());
						lastTime = sf.parse(time);
						break;
					} else {
						line = line.substring(0, idx);
						tLine = new StringBuffer(line);
						idx = line.lastIndexOf("\n");
					}
				}
				// Once a time is found the scan stops. Otherwise the unmatched partial first line
				// stays in tLine for the next chunk to complete.
				if (lastTime != null)
					break;
			}
			logFileInfo.setLastTime(lastTime);
			return logFileInfo;

		} finally {
			// The file is closed here even when parsing throws.
			randomAccess.close();
		}
	}
}
