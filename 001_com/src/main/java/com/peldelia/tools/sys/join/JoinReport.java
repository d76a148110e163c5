/*
 * Merges several request-analysis workbooks in the old Excel format, read with Apache POI, into
 * one summary workbook. addReports reads each file's function, chart and user sheets into per-file
 * maps keyed by full path; each inner map is keyed by function name, time point or user ID. It
 * also keeps a ReportInfo for each file's summary sheet. outputReport merges those maps entry by
 * entry through the join methods of the four inner holder classes, then writes sorted rows and
 * totals into a template copy. The shared longPrStr threshold title is set by the first file and
 * must match in later ones, so addReports must run before outputReport.
 */
package com.peldelia.tools.sys.join;

import com.peldelia.tools.sys.join.frame.ReportInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class JoinReport {

	public static final int SHEET_STAT_IN       = 0; // 全局统计
	public static final int SHEET_CHART_IN      = 1; // 统计图表
	public static final int SHEET_PR_IN         = 2; // 功能列表
	public static final int SHEET_USER_IN       = 3; // 用户列表
	/**
	 * The exported workbooks list each slow request on sheet 5; the long requests per function are
	 * read from the function list instead (see setLongPrInfo). The output template has them at
	 * index 4. Input sheets 4 and 5 are never read.
	 */
	public static final int SHEET_LONGPR_IN     = 2; // 功能列表
	public static final int SHEET_STAT_OUT      = 0; // 全局统计
	public static final int SHEET_CHART_OUT     = 1; // 统计图表
	public static final int SHEET_PR_OUT        = 2; // 功能列表
	public static final int SHEET_USER_OUT      = 3; // 用户列表
	public static final int SHEET_LONGPR_OUT    = 4; // 执行时间超长的请求工作表

	/**
	 * Threshold title taken from the first file read; an empty value means no file has set it yet,
	 * so the next file read defines it.
	 */
	private String longPrStr = "";
	/**
	 * Maps from a file's full path to that file's map of function name to PrInfo; entries are
	 * removed again if reading that file fails.
	 */
	private HashMap totalPrLists = new HashMap();
	private HashMap totalUserLists = new HashMap();
	private HashMap totalChartLists = new HashMap();
	private HashMap totalLongPrLists = new HashMap();
	/**
	 * Full path to ReportInfo; a file is put here only after every sheet was read, so these keys
	 * are the files that count as added.
	 */
	private HashMap totalReportLists = new HashMap();
	
	/**
	 * 读取各个分析报告文件的工作表信息并加入汇总，出错时停止处理后续文件
	 * @param sourceFilePath
	 * @param fileNames
	 */
	public void addReports(String sourceFilePath, String[] fileNames){
		FileInputStream fis = null; 
		ArrayList keys = new ArrayList(totalReportLists.keySet());
		for(int i = 0; i< fileNames.length; i++){
			// Files already added under the same path are skipped, but keys is a snapshot taken
			// before the loop, so a name repeated within one call is read again and its entries
			// overwrite the earlier ones.
			if(keys.indexOf(sourceFilePath + File.separator + fileNames[i]) >= 0) continue;
			ReportInfo ri = new ReportInfo();
			ri.setReportName(fileNames[i]);
			String fileName = sourceFilePath + File.separator + fileNames[i];
			try {
				// 打开文件
				File aFile = new File(fileName);
				fis = new FileInputStream(aFile);
				// 创建工作表对象
				HSSFWorkbook workbook = new HSSFWorkbook(fis);
				HSSFSheet sheet = null;
				HSSFRow rPr = null;
				int rowCount = 0;
				String prName = "";

				// ------- 执行时间超长的功能 -------
				sheet = workbook.getSheetAt(SHEET_LONGPR_IN);
				if (sheet == null) {
					throw new Exception(fileName + "文件中没有找到执行时间超长的请求工作表！");
				}
				// Row 0, cell 3 holds the threshold title, and data starts at row 1.
				String longPrTitle = sheet.getRow(0).getCell((short)3).getStringCellValue();
				// For example, if the first file's title differs from the second file's, the
				// second file throws here, is dropped, and the remaining names are not read.
				if(longPrStr.equals("")){
					longPrStr = longPrTitle;
				}else{
					if(!longPrStr.equals(longPrTitle)){
						throw new Exception(fileName + "指定执行时间超长的时间不与前面加入的分析结果相同！");
					}
				}
				LongPrInfo lpi;
				HashMap totalLongPrList = new HashMap();
				rowCount = sheet.getLastRowNum();
				// Rows run from 1 through getLastRowNum inclusive; a blank name ends this scan,
				// whereas the function-list scan below skips such a row and goes on.
				for (int row = 1; row <= rowCount; row++) {
					rPr = sheet.getRow(row);
					if (rPr == null)
					    continue;
					prName = rPr.getCell((short)0).getStringCellValue();
					if (prName.trim().length() == 0)
						break;
					// A function with no long request has a blank count.
					if (rPr.getCell((short)3).getNumericCellValue() == 0)
						continue;
					// A name repeated within one file is accumulated into the same LongPrInfo, so
					// its counts add up.
					lpi = (LongPrInfo)totalLongPrList.get(prName);
					if (lpi == null) {
						lpi = new LongPrInfo();
						totalLongPrList.put(prName, lpi);
					}
					lpi.setLongPrInfo(rPr);
				}
				totalLongPrLists.put(fileName, totalLongPrList);
					
				// ------- 统计图表 -------
				sheet = workbook.getSheetAt(SHEET_CHART_IN);
				if (sheet == null) {
					throw new Exception(fileName + "文件中没有找到“统计图表”工作表！");
				}
				ChartInfo ci;
				HSSFCell cell;
				String timePoint;
				HashMap totalChartList = new HashMap();
				HSSFRow rChart;
				rowCount = sheet.getLastRowNum();
				for (int row = 1; row <= rowCount; row++) {
					rChart = sheet.getRow(row);
					if (rChart == null)
					    continue;
					// Column 5 holds the time point; rows without that cell or with a blank value
					// are skipped, and repeated time points in one file are summed by
					// setChartInfo.
					cell = rChart.getCell((short)5);
					if(cell == null) continue;
					timePoint = rChart.getCell((short)5).getStringCellValue();
					if (timePoint.trim().length() == 0)
						continue;
					ci = (ChartInfo)totalChartList.get(timePoint);
					if (ci == null) {
						ci = new ChartInfo();
						totalChartList.put(timePoint, ci);
					}
					ci.setChartInfo(rChart);
				}
				totalChartLists.put(fileName, totalChartList);

	
				// ------- 功能列表 -------
				sheet = workbook.getSheetAt(SHEET_PR_IN);
				if (sheet == null) {
					throw new Exception(fileName + "文件中没有找到“功能列表”工作表！");
				}
				
				PrInfo pi;
				HashMap totalPrList = new HashMap();
				rowCount = sheet.getLastRowNum();
				for (int row = 1; row <= rowCount; row++) {
					rPr = sheet.getRow(row);
					if (rPr == null)
					    continue;
					prName = rPr.getCell((short)0).getStringCellValue();
					if (prName.trim().length() == 0)
						continue;
					pi = (PrInfo)totalPrList.get(prName);
					if (pi == null) {
						pi = new PrInfo();
						totalPrList.put(prName, pi);
					}
					pi.setPrInfo(rPr);
				}
				totalPrLists.put(fileName, totalPrList);

				// ------- 用户列表 -------
				sheet = workbook.getSheetAt(SHEET_USER_IN);
				if (sheet == null) {
					throw new Exception(fileName + "文件中没有找到用户列表工作表！");
				}
				Date earlyTime = null;
				Date lateTime = null;
				HashMap totalUserList = new HashMap();
				UserInfo ui;
				String userID;
				rowCount = sheet.getLastRowNum();
				for (int row = 1; row <= rowCount; row++) {
					rPr = sheet.getRow(row);
					if (rPr == null)
						continue;
					userID = rPr.getCell((short)0).getStringCellValue();
					if (userID.trim().length() == 0)
						continue;
					// A user ID listed twice in one file is folded into one UserInfo that keeps
					// the smaller early time and the larger late time.
					ui = (UserInfo)totalUserList.get(userID);
					if (ui == null) {
						ui = new UserInfo();
						totalUserList.put(userID, ui);
					}
					ui.setUserInfo(rPr);
					if(earlyTime == null) earlyTime = ui.earlyTime;
					else{
						if(earlyTime.getTime() > ui.earlyTime.getTime()) earlyTime = ui.earlyTime;
					}
					if(lateTime == null) lateTime = ui.lateTime;
					else{
						if(lateTime.getTime() < ui.lateTime.getTime()) lateTime = ui.lateTime;
					}
				}
				totalUserLists.put(fileName, totalUserList);

				
				// ------- 全局统计的全局统计 -------
				sheet = workbook.getSheetAt(SHEET_STAT_IN);
				if (sheet == null) {
					throw new Exception(fileName + "文件中没有找到全局统计的请求工作表！");
				}
				// The summary sheet is parsed last, so the ReportInfo is stored only when all
				// earlier sheets succeeded.
				ri.parseSheet(sheet);
				totalReportLists.put(fileName, ri);
			} catch (Exception ee) {
				ee.printStackTrace();
				// 读取失败的文件不加入汇总：去掉已读入的工作表信息
				totalLongPrLists.remove(fileName);
				totalChartLists.remove(fileName);
				totalPrLists.remove(fileName);
				totalUserLists.remove(fileName);
				if(totalReportLists.isEmpty()) longPrStr = "";
				// Returning here means the files after the failing one in fileNames are not read
				// in this call.
				return;
			}finally{
				try{
					fis.close();
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Returns true once the merged workbook is written, or false after printing the exception.
	 */
	public boolean outputReport(String outputFile){
		HSSFWorkbook workbook = null;
		FileInputStream fis = null; 
		// The template is read from config/template2.xls under the working directory; its sheets
		// already hold the headers and the fixed summary rows written into below.
		String templateFile = System.getProperty("user.dir") + File.separator + 
			           "config" + File.separator + "template2.xls";
		FileOutputStream fos = null; 
		try{
			File tFile = new File(templateFile);
			fis = new FileInputStream(tFile); 
			// The output file is opened, and so created or truncated, before the template is
			// parsed.
			fos = new FileOutputStream(new File(outputFile));
			workbook = new HSSFWorkbook(fis);
			HSSFSheet sheet = null;
			List keyList = null;

			// ------- 统计图表 -------
			// 合并不同文件的统计图表表单信息
			keyList = new ArrayList(totalChartLists.keySet());
			HashMap totalChartList = null;
			// The first file's map is cloned and each later file is folded in by time point; with
			// no reports added, totalChartList stays null and the sort below throws, ending in the
			// catch with false.
			for(int idx = 0; idx < keyList.size(); idx++){
				// 各个报告的统计图表表单信息合并到一处
				String fileName = (String)keyList.get(idx);	
				HashMap listMap = (HashMap)totalChartLists.get(fileName);
				if(idx != 0){
					ArrayList keys = new ArrayList(listMap.keySet());
					for(int i = 0; i < keys.size(); i++){
						String timePoint = (String)keys.get(i);
						ChartInfo ci1 = (ChartInfo)totalChartList.get(timePoint);
						ChartInfo ci2 = (ChartInfo)listMap.get(timePoint);
						// A time point seen only in this file reuses its ChartInfo; a shared one
						// gets a new object summing both.
						if(ci1 == null) totalChartList.put(timePoint, ci2);
						else{
							ChartInfo ci = new ChartInfo();
							ci.joinChartInfo(ci1);
							ci.joinChartInfo(ci2);
							totalChartList.put(timePoint, ci);
						}
					}
				}else{
					// clone copies only the map, not the ChartInfo objects. The joins above
					// therefore merge into a new object, so the objects held in totalChartLists
					// stay as read and a second outputReport call gives the same values. The same
					// holds for the other three merges.
					totalChartList = (HashMap)listMap.clone();
				}
			}
			
			long reqCount;
			long userCount;
			long topReqCount = 0;
			long topUserCount = 0;
			String topReqPoint = "";
			String topUserPoint = "";

			sheet = workbook.getSheetAt(SHEET_CHART_OUT);
			keyList = Collections.synchronizedList(new ArrayList(totalChartList.keySet()));
			// Time points are sorted as strings, so rows follow their text order, starting at row
			// 1 below the template header.
			Collections.sort(keyList);
			HSSFRow currentRow;
			HSSFCell cell;
			int row = 1;
			Iterator iter = keyList.iterator();
			while (iter.hasNext()) {
				String timePoint = (String)iter.next();
				ChartInfo ci = (ChartInfo)totalChartList.get(timePoint);
				reqCount = ci.reqCount;
				userCount = ci.userCount;
				currentRow = sheet.createRow(row);

				cell = currentRow.createCell((short)5);
				cell.setCellValue(ci.timePoint);
				cell = currentRow.createCell((short)6);
				// A zero count is written as a single space string instead of the number 0,
				// leaving the cell non-numeric.
				if (reqCount == 0)
					cell.setCellValue(" ");
				else
					cell.setCellValue(reqCount);
				cell = currentRow.createCell((short)7);
				if (userCount == 0) {
					cell.setCellValue(" ");
				} else {
					cell.setCellValue(userCount);
				}
				// The strict comparison keeps the first time point in sorted order on ties; if
				// every count is zero, the peak point stays an empty string and the peak count 0.
				if(topReqCount < reqCount){
					topReqCount = reqCount;
					topReqPoint = ci.timePoint;
				}
				if(topUserCount < userCount){
					topUserCount = userCount;
					topUserPoint = ci.timePoint;
				}
				row++;
			}

			// ------- 功能列表 -------
			// 合并不同文件的功能列表表单信息
			keyList = new ArrayList(totalPrLists.keySet());
			HashMap totalPrList = null;
			for(int idx = 0; idx < keyList.size(); idx++){
				// 各个报告的功能列表表单信息合并到一处
				String fileName = (String)keyList.get(idx);	
				HashMap listMap = (HashMap)totalPrLists.get(fileName);
				if(idx != 0){
					ArrayList keys = new ArrayList(listMap.keySet());
					for(int i = 0; i < keys.size(); i++){
						String prName = (String)keys.get(i);
						PrInfo pi1 = (PrInfo)totalPrList.get(prName);
						PrInfo pi2 = (PrInfo)listMap.get(prName);
						if(pi1 == null) totalPrList.put(prName, pi2);
						else{
							PrInfo pi = new PrInfo();
							pi.joinPrInfo(pi1);
							pi.joinPrInfo(pi2);
							totalPrList.put(prName, pi);
						}
					}
				}else{
					totalPrList = (HashMap)listMap.clone();
				}
			}
			
			// Counts distinct function names after merging, and is written to the summary sheet as
			// the number of functions.
			long funcCount = 0;
			sheet = workbook.getSheetAt(SHEET_PR_OUT);
			keyList = Collections.synchronizedList(new ArrayList(totalPrList.keySet()));
			Collections.sort(keyList);
			row = 1;
			iter = keyList.iterator();
			while (iter.hasNext()) {
				PrInfo pi = (PrInfo)totalPrList.get(iter.next());
				currentRow = sheet.createRow(row);

				cell = currentRow.createCell((short)0);
				cell.setCellValue(pi.prName);
				cell = currentRow.createCell((short)1);
				cell.setCellValue(pi.reqCount);
				cell = currentRow.createCell((short)2);
				cell.setCellValue(pi.reqMinTime);
				cell = currentRow.createCell((short)3);
				cell.setCellValue(pi.reqMaxTime);
				cell = currentRow.createCell((short)4);
				cell.setCellValue(pi.reqAvgTime);
				funcCount++;
				row++;
			}

			// ------- 用户列表 -------
			// 合并不同文件的用户列表表单信息
			keyList = new ArrayList(totalUserLists.keySet());
			HashMap totalUserList = null;
			for(int idx = 0; idx < keyList.size(); idx++){
				// 各个报告的用户列表表单信息合并到一处
				String fileName = (String)keyList.get(idx);	
				HashMap listMap = (HashMap)totalUserLists.get(fileName);
				if(idx != 0){
					ArrayList keys = new ArrayList(listMap.keySet());
					for(int i = 0; i < keys.size(); i++){
						String userID = (String)keys.get(i);
						UserInfo ui1 = (UserInfo)totalUserList.get(userID);
						UserInfo ui2 = (UserInfo)listMap.get(userID);
						if(ui1 == null) totalUserList.put(userID, ui2);
						else{
							UserInfo ui = new UserInfo();
							ui.joinUserInfo(ui1);
							ui.joinUserInfo(ui2);
							totalUserList.put(userID, ui);
						}
					}
				}else{
					totalUserList = (HashMap)listMap.clone();
				}
			}	
			// Counts distinct user IDs after merging, and is written as the total number of users.
			long userTotal = 0;
			sheet = workbook.getSheetAt(SHEET_USER_OUT);
			keyList = Collections.synchronizedList(new ArrayList(totalUserList.keySet()));
			Collections.sort(keyList);
			row = 1;
			iter = keyList.iterator();
			while (iter.hasNext()) {
				String userID = (String)iter.next();
				UserInfo ui = (UserInfo)totalUserList.get(userID);
				currentRow = sheet.createRow(row);

				cell = currentRow.createCell((short)0);
				cell.setCellValue(ui.userID);
				cell = currentRow.createCell((short)1);
				cell.setCellValue(ui.reqCount);
				cell = currentRow.createCell((short)2);
				cell.setCellValue(ui.sEarlyTime);
				cell = currentRow.createCell((short)3);
				cell.setCellValue(ui.sLateTime);
				userTotal++;
				row++;
			}

			// ------- 执行时间超长的功能合并-------
			// 合并不同文件的执行时间超长功能表单信息
			keyList = new ArrayList(totalLongPrLists.keySet());
			HashMap totalLongPrList = null;
			for(int idx = 0; idx < keyList.size(); idx++){
				// 各个报告的执行时间超长功能表单信息合并到一处
				String fileName = (String)keyList.get(idx);	
				HashMap listMap = (HashMap)totalLongPrLists.get(fileName);
				if(idx != 0){
					ArrayList keys = new ArrayList(listMap.keySet());
					for(int i = 0; i < keys.size(); i++){
						String prName = (String)keys.get(i);
						LongPrInfo lpi1 = (LongPrInfo)totalLongPrList.get(prName);
						LongPrInfo lpi2 = (LongPrInfo)listMap.get(prName);
						if(lpi1 == null) totalLongPrList.put(prName, lpi2);
						else{
							LongPrInfo lpi = new LongPrInfo();
							lpi.joinLongPrInfo(lpi1);
							lpi.joinLongPrInfo(lpi2);
							totalLongPrList.put(prName, lpi);
						}
					}
				}else{
					totalLongPrList = (HashMap)listMap.clone();
				}
			}			
			sheet = workbook.getSheetAt(SHEET_LONGPR_OUT);
			keyList = Collections.synchronizedList(new ArrayList(totalLongPrList.keySet()));
			Collections.sort(keyList);
			// Row 1 of the long-request sheet carries the threshold title in cell 0, so data rows
			// start at row 2.
			row = 2;
			currentRow = sheet.getRow(1);
			cell = currentRow.getCell((short)0);
			cell.setCellValue(longPrStr);
			iter = keyList.iterator();
			while (iter.hasNext()) {
				String prName = (String)iter.next();
				LongPrInfo lpi = (LongPrInfo)totalLongPrList.get(prName);
				currentRow = sheet.createRow(row);

				cell = currentRow.createCell((short)0);
				cell.setCellValue(lpi.prName);
				cell = currentRow.createCell((short)1);
				cell.setCellValue(lpi.longReqCount);
				cell = currentRow.createCell((short)2);
				// Share of long requests in percent; for example, 5 long out of 200 requests gives
				// 2.5, and with allReqCount 0 the double division yields NaN or Infinity instead
				// of throwing.
				cell.setCellValue(100.0 * ((double)lpi.longReqCount / (double)lpi.allReqCount));
				cell = currentRow.createCell((short)3);
				cell.setCellValue(lpi.maxReqTime);
				row++;
			}
			// ------- 全局统计的全局统计合并--------
			// 合并不同文件的全局统计表单信息
			sheet = workbook.getSheetAt(SHEET_STAT_OUT);
			keyList = new ArrayList(totalReportLists.keySet());
			ReportInfo ri, allReport = new ReportInfo();
			allReport.setReportName("all");
			// One row per added report goes from row 16 down, in the key order of
			// totalReportLists.
			row = 16;
			Date bTime = null;
			Date eTime = null;
			// bTime and eTime end as the earliest begin time and latest end time over all reports,
			// giving the period shown in row 2.
			for(int idx = 0; idx < keyList.size(); idx++){
				// 各个报告的全局统计表单信息合并到一处
				String fileName = (String)keyList.get(idx);	
				ri = (ReportInfo)totalReportLists.get(fileName);
				allReport.add(ri);
				currentRow = sheet.createRow(row++);
				cell = currentRow.createCell((short)0);
				cell.setCellValue(ri.getReportName());
				cell = currentRow.createCell((short)1);
				cell.setCellValue(ri.getReqCount());
				cell = currentRow.createCell((short)2);
				cell.setCellValue(ri.getUserCount());
				if(bTime == null){
					bTime = ri.getBTime();
				}else{
					if(bTime.getTime() > ri.getBTime().getTime()) bTime = ri.getBTime();
				}
				
				if(eTime == null){
					eTime = ri.getETime();
				}else{
					if(eTime.getTime() < ri.getETime().getTime()) eTime = ri.getETime();
				}
			}
			// Row 2 holds the overall period, its length, user, function, request and long-request
			// totals; rows 10 and 13 hold the busiest time points for requests and users.
			currentRow = sheet.getRow(2);
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String strTime  = sf.format(bTime) + " ～ " + sf.format(eTime);
			cell = currentRow.getCell((short)0);
			cell.setCellValue(strTime);
			cell = currentRow.getCell((short)3);
			cell.setCellValue(this.time2String(bTime, eTime));
			cell = currentRow.getCell((short)4);
			cell.setCellValue(userTotal);
			cell = currentRow.getCell((short)5);
			cell.setCellValue(funcCount);
			cell = currentRow.getCell((short)6);
			cell.setCellValue(allReport.getReqCount());
			cell = currentRow.getCell((short)7);
			cell.setCellValue(allReport.getLongReqCount());
			currentRow = sheet.getRow(10);
			cell = currentRow.getCell((short)0);
			cell.setCellValue(topReqPoint);
			cell = currentRow.getCell((short)2);
			cell.setCellValue(topReqCount);
			currentRow = sheet.getRow(13);
			cell = currentRow.getCell((short)0);
			cell.setCellValue(topUserPoint);
			cell = currentRow.getCell((short)2);
			cell.setCellValue(topUserCount);
			workbook.write(fos);
			// Clearing workbook after the write stops the finally block from writing it a second
			// time.
			workbook = null;
			fis.close();
			fis = null;
			fos.close();
			fos = null;
			return true;
		}catch(Exception ee){
			ee.printStackTrace();
			return false;
		}finally{
			try{
				// If an exception came after the template was parsed, workbook is still set, so
				// the finally block still writes it to the output file before closing both
				// streams.
				if(workbook != null) workbook.write(fos);
				if(fis != null) fis.close();			
				if(fos != null) fos.close();			
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}
	
	/**
	 * Splits eTime minus bTime into whole days, hours, minutes and seconds, dropping milliseconds
	 * and omitting zero parts; for example, 90061000 ms gives 90061 s, that is 1 day and 3661 s
	 * left, then 1 hour, 1 minute and 1 second, while equal times give an empty string.
	 */
	public String time2String(Date bTime, Date eTime){
		int nDay, nHour, nMinute, nSecond;
		long timeInMillis = eTime.getTime() - bTime.getTime();
		int totalSeconds = (int)(timeInMillis / 1000);
		nDay = totalSeconds / (24 * 60 * 60);
		nHour = (totalSeconds - (nDay * (24 * 60 * 60))) / (60 * 60);
		nMinute = (totalSeconds - (nDay * (24 * 60 * 60)) - (nHour * (60 * 60))) / 60;
		nSecond = totalSeconds - (nDay * (24 * 60 * 60)) - (nHour * (60 * 60)) - (nMinute * 60);
		StringBuffer sb = new StringBuffer("");
		if(nDay > 0) sb.append(nDay + "天");
		if(nHour > 0) sb.append(nHour + "小时");
		if(nMinute > 0) sb.append(nMinute + "分");
		if(nSecond > 0) sb.append(nSecond + "秒");
		return sb.toString();
	}
	
	/**
	 * Per-user totals: request count summed, with the earliest and latest request times kept both
	 * as Date and as their text.
	 */
	public class UserInfo {

		private String userID = "";
		private long reqCount = 0;
		private Date earlyTime = null;
		private Date lateTime = null;
		private String sEarlyTime = null;
		private String sLateTime = null;

		public UserInfo() {
			super();			
		}
		
		/**
		 * Used on a fresh object to merge two files' entries, so the first call takes ui's times
		 * because both fields are still null; the text is re-formatted from the Date.
		 */
		public void joinUserInfo(UserInfo ui) throws Exception{
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
			userID = ui.userID;
			reqCount += ui.reqCount;
			if (earlyTime == null || earlyTime.getTime() > ui.earlyTime.getTime()){
				earlyTime = ui.earlyTime;
				this.sEarlyTime = sf.format(earlyTime);
			}
			if (lateTime == null || lateTime.getTime() < ui.lateTime.getTime()){
				lateTime = ui.lateTime;
				this.sLateTime = sf.format(lateTime);
			}
		}
		
		public void setUserInfo(HSSFRow oneRow) throws Exception{
			// Times must match this pattern with comma-separated milliseconds; a parse failure
			// propagates and makes addReports drop the whole file.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
			String tUserID = oneRow.getCell((short)0).getStringCellValue();
			long tReqCount = (long)oneRow.getCell((short)1).getNumericCellValue();
			String strEarlyTime = oneRow.getCell((short)2).getStringCellValue();
			String strLateTime = oneRow.getCell((short)3).getStringCellValue();
			Date tEarlyTime = sf.parse(strEarlyTime);
			Date tLateTime = sf.parse(strLateTime);
			userID = tUserID;
			reqCount += tReqCount;
			if (earlyTime == null || earlyTime.getTime() > tEarlyTime.getTime()){
				earlyTime = tEarlyTime;
				this.sEarlyTime = strEarlyTime;
			}
			if (lateTime == null || lateTime.getTime() < tLateTime.getTime()){
				lateTime = tLateTime;
				this.sLateTime = strLateTime;
			}
		}
	}

	/**
	 * Per-function totals: request count, minimum, maximum and average time, with reqMinTime -1
	 * meaning no value yet.
	 */
	public class PrInfo {

		private String prName = "";
		private long reqCount = 0;
		private long reqMinTime = -1;
		private long reqMaxTime = 0;
		private long reqAvgTime = 0;

		public PrInfo() {
			super();			
		}

		/**
		 * Used on a fresh object, so the first call copies pi's minimum via the -1 check and its
		 * average, because the weighted formula then reduces to pi's own average.
		 */
		public void joinPrInfo(PrInfo pi) throws Exception{
			prName = pi.prName;
			reqCount += pi.reqCount;
			if (reqMinTime == -1){
				reqMinTime = pi.reqMinTime;
			}
			else if (reqMinTime > pi.reqMinTime){
				reqMinTime = pi.reqMinTime;
			}
			if (reqMaxTime < pi.reqMaxTime){
				reqMaxTime = pi.reqMaxTime;
			}
			// The averages are weighted by their request counts (reqCount already holds the sum).
			// For example, 100 over 1 request and 400 over 2 give 300.
			reqAvgTime = (reqAvgTime * (reqCount - pi.reqCount) + pi.reqAvgTime * pi.reqCount) / reqCount;
		}

		/**
		 * Reads the name from column 0, count from column 1, and minimum, maximum and average time
		 * from columns 5, 6 and 7.
		 */
		public void setPrInfo(HSSFRow oneRow) throws Exception{
			String tPrName = oneRow.getCell((short)0).getStringCellValue();
			long tReqCount = (long)oneRow.getCell((short)1).getNumericCellValue();
			long tReqMinTime = (long)oneRow.getCell((short)5).getNumericCellValue();
			long tReqMaxTime = (long)oneRow.getCell((short)6).getNumericCellValue();
			long tReqAvgTime = (long)oneRow.getCell((short)7).getNumericCellValue();
			prName = tPrName;
			reqCount += tReqCount;
			if (reqMinTime == -1){
				reqMinTime = tReqMinTime;
			}
			else if (reqMinTime > tReqMinTime){
				reqMinTime = tReqMinTime;
			}
			if (reqMaxTime < tReqMaxTime){
				reqMaxTime = tReqMaxTime;
			}
			// Within one file a repeated name is averaged pairwise without weights, and an average
			// of 0 counts as unset; for example, 100 then 300 gives 200, and a third 400 then
			// gives 300.
			if (reqAvgTime == 0)
			    reqAvgTime = tReqAvgTime;
			else
				reqAvgTime = (tReqAvgTime + reqAvgTime) / 2;
		}
	}

	/**
	 * Per-function long-request totals: all requests, long requests and the longest time, summed
	 * or maxed across files.
	 */
	public class LongPrInfo {

		private String prName = "";
		private long allReqCount = 0;
		private long longReqCount = 0;
		private long maxReqTime = 0;

		public LongPrInfo() {
			super();			
		}

		public void joinLongPrInfo(LongPrInfo lpi){
			prName = lpi.prName;
			allReqCount += lpi.allReqCount;
			longReqCount += lpi.longReqCount;
			
			if (maxReqTime < lpi.maxReqTime){
				maxReqTime = lpi.maxReqTime;
			}
		}

		/**
		 * The function-list row holds the name in column 0, the request count in column 1, the
		 * long count in column 3 and the maximum time in column 6 (the longest request of a
		 * function with long requests is a long one).
		 */
		public void setLongPrInfo(HSSFRow oneRow) throws Exception{
			prName = oneRow.getCell((short)0).getStringCellValue();
			long tReqCount = (long)oneRow.getCell((short)3).getNumericCellValue();
			long tMaxReqTime = (long)oneRow.getCell((short)6).getNumericCellValue();
		    allReqCount += (long)oneRow.getCell((short)1).getNumericCellValue();
		    longReqCount += tReqCount;
		    if (maxReqTime < tMaxReqTime){
		    	maxReqTime = tMaxReqTime;
		    }
		}
	}
	

	/**
	 * Per-time-point request and user counts, summed both within one file and across files.
	 */
	public class ChartInfo {

		private String timePoint = "";
		private long reqCount = 0;
		private long userCount = 0;

		public ChartInfo() {
			super();			
		}

		public void joinChartInfo(ChartInfo ci){
			timePoint = ci.timePoint;
			reqCount += ci.reqCount;
			userCount += ci.userCount;
		}

		public void setChartInfo(HSSFRow oneRow) throws Exception{
			String tPoint = oneRow.getCell((short)5).getStringCellValue();
			long tReqCount = (long)oneRow.getCell((short)6).getNumericCellValue();
			long tUserCount = (long)oneRow.getCell((short)7).getNumericCellValue();
			timePoint = tPoint;
			reqCount += tReqCount;
			userCount += tUserCount;
		}
	
	}
		
	/**
	 * These getters return the live maps, so changes made through them are what a later
	 * outputReport merges.
	 */
	public HashMap getTotalChartLists() {
		return totalChartLists;
	}
	public HashMap getTotalLongPrLists() {
		return totalLongPrLists;
	}

	public HashMap getTotalPrLists() {
		return totalPrLists;
	}

	public HashMap getTotalReportLists() {
		return totalReportLists;
	}

	public HashMap getTotalUserLists() {
		return totalUserLists;
	}

	public String getLongPrStr() {
		return longPrStr;
	}

	/**
	 * Setting this changes the title that later files must match in addReports and the one written
	 * to the long-request sheet.
	 */
	public void setLongPrStr(String longPrStr) {
		this.longPrStr = longPrStr;
	}
}
