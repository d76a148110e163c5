/*
 * Fills a copy of a configured .xls template with log-analysis results using Apache POI HSSF and
 * saves it to a given path. The public entry point opens the template and runs six sheet writers
 * in a fixed order: unfinished requests, slow requests, per-function figures, per-user figures,
 * summary figures and the time-point series. It then selects the first tab and writes the workbook
 * out. Each writer reads its sheet index and its start row and column, or fixed cell positions,
 * from OutputParameter keys. Every value goes through writeExcelRow and writeExcelCell, which get
 * or create rows and cells, parse numeric-format values as doubles and leave blank values unset.
 * One font and the cell styles are cached in static fields tied to the last workbook seen.
 */
package com.peldelia.tools.sys.analyst;

import com.peldelia.tools.base.ua.bean.FuncInfoImpl;
import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.TimePointInfo;
import com.peldelia.tools.base.ua.bean.UserInfo;
import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.sys.analyst.frame.CellFormat;
import com.peldelia.tools.sys.analyst.frame.OutputParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * Excel 文件操作类
 */
public class ExcelUtil {
	
	/**
	 * 使用POI写入Excel文件
	 */
	public static boolean writeAnalystResult2ExcelPOI(String outputFilePath,SysLogAnalystResult analystResult) {
        // Declared before the try so the finally block can reach them; if a failure happens before
        // they are assigned, the finally block meets null, prints the error and returns false.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        HSSFWorkbook workbook = null;
        try {
        	// 取模板文件
        	String configDir = ConfigurationUtil.getConfigPath();
        	// The template path is the configuration directory, a separator, then the TEMP_FILE
        	// parameter value.
        	String templatePath = configDir+File.separator;   	
    		templatePath += OutputParameter.getParameterStr("TEMP_FILE");
    		
            File tFile = new File(templatePath);
            File outFile = new File(outputFilePath);
            
            fis = new FileInputStream(tFile);
            workbook = new HSSFWorkbook(fis);
            // Opening the output stream creates or truncates the output file before any sheet is
            // filled, so a file exists at that path even when a later step fails.
            fos = new FileOutputStream(outFile);
            
            // 写入内容
            writeNotEndReq(workbook,analystResult);
            // An exception in any writer skips the remaining writers and goes to the catch, yet
            // the finally block still saves the partly filled workbook.
            writeSlowRequest(workbook,analystResult);
            writeAllFuncStat(workbook,analystResult);
            writeAllUserStat(workbook,analystResult);
            writeStatInfo(workbook,analystResult);
            writeTimePointStat(workbook,analystResult);
            
            // Marks the first sheet as the selected tab in the saved file.
            workbook.setSelectedTab((short)0 );
        } catch (Exception e) {
            // Template reading or writer failures are printed and give false; the finally block
            // runs before this return takes effect.
            e.printStackTrace();
            return false;
		} finally{
			try {
                // Writing happens in finally, so the workbook is saved after success and after a
                // writer failed alike; a failure here returns false, and that return replaces any
                // result from the try or catch.
                workbook.write(fos);
            } catch (Exception ee) {
                ee.printStackTrace();
                return false;
            } finally {
                try {
                    // Close errors are only printed and do not change the returned value.
                    fis.close();
                    fos.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
		}
        // Reached only when neither the try nor the write in finally failed.
        return true;
	}
	/**
	 * Lists requests that have no end entry, one row per request, taken from the first entry of
	 * its call list.
	 */
	private static void writeNotEndReq(HSSFWorkbook workbook,SysLogAnalystResult analystResult) {
		// An empty list leaves the template sheet as it is; the sheet index is not even looked up.
		if (analystResult.getNotEndRequestList().size()==0){
			return;
		}
		// 找出sheet
		HSSFSheet sheet = workbook.getSheetAt(OutputParameter.getParameterInt("SHEET_NO_END"));
		int count = 0;
		int row = OutputParameter.getParameterInt("SHEET_NO_END_row");
		for(int i=0;i<analystResult.getNotEndRequestList().size();i++){
			OneRowLogInfo log = analystResult.getNotEndRequestList().get(i);
			// A runtime of -1 makes the runtime column blank, because the log-row writer fills it
			// only when above 0. Each call list must hold at least one entry, else get(0) throws.
			writeExcelRow(workbook,sheet,0,row++,log.getCallList().get(0),-1);
			count ++;
			// Here the cap counts requests: after the 60000th, one notice row goes below them and
			// the loop stops, so at most 60001 rows are written from the start row.
			if (count>=MAX_ROW_COUNT){
				List<String> tmp = new ArrayList<String>();
				tmp.add("需要输出的记录过多，超过最大输出记录数，中止输出......");
				List<CellFormat> fmCols = new ArrayList<CellFormat>();
				fmCols.add(new CellFormat());
				// The notice row has a single default-format column, so only the first column of
				// that row gets text.
				writeExcelRow(workbook,sheet,0,row++,fmCols,tmp);
				break;
			}
		}
	}
	
	/**
	 * Lists slow requests in blocks: the first call entry, then the last entry with its runtime
	 * when the call list has more than one entry, then an empty row.
	 */
	private static void writeSlowRequest(HSSFWorkbook workbook,SysLogAnalystResult analystResult) {
		if (analystResult.getSlowRequestList().size()==0){
			return;
		}
		// 找出sheet
		HSSFSheet sheet = workbook.getSheetAt(OutputParameter.getParameterInt("SHEET_OVER_TIME_LIST"));
		int row = OutputParameter.getParameterInt("SHEET_OVER_TIME_LIST_row");
		
		int count = 0;
		for (int i=0;i<analystResult.getSlowRequestList().size();i++){
			OneRowLogInfo root = analystResult.getSlowRequestList().get(i);
			// Example: with a start row of 5, a request with two or more entries fills rows 5 and
			// 6, leaves 7 empty, and the next request starts at 8.
			writeExcelRow(workbook,sheet,0,row++,root.getCallList().get(0),-1);
			if (root.getCallList().size()>1){
				long eTime =root.getCallList().get(root.getCallList().size()-1).getReqTime().getTime();
				long bTime =root.getCallList().get(0).getReqTime().getTime();
				// The runtime is the difference of the two getTime() values; entries at
				// 10:00:00,000 and 10:00:02,500 give 2500. A difference of 0 or less shows blank.
				writeExcelRow(workbook,sheet,0,row++,root.getCallList().get(root.getCallList().size()-1),(eTime-bTime));
			}
			row ++;
			count++;
			// Here each counted request can use up to three rows, so the limit is on the row index,
			// which grows faster than count.
			if (row>=MAX_ROW_COUNT){
				List<String> tmp = new ArrayList<String>();
				tmp.add("需要输出的记录过多，超过最大输出记录数，中止输出......");
				List<CellFormat> fmCols = new ArrayList<CellFormat>();
				fmCols.add(new CellFormat());
				writeExcelRow(workbook,sheet,0,row++,fmCols,tmp);
				break;
			}
		}
		
		// Written after the loop, this note gives the size of the whole slow list, including
		// entries cut off by the row cap, along with the slow threshold from the stat result.
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_OVER_TIME_LIST_duration_col"),
					OutputParameter.getParameterInt("SHEET_OVER_TIME_LIST_duration_row"),
					new CellFormat(),
					"(列表中为执行时间超过"+analystResult.getAnalystStatResult().getSlowReqTime()+"秒的请求,共"+analystResult.getSlowRequestList().size()+"个)");

	}
	
	/**
	 * Writes one row per function from FuncInfoImpl.toList(), below a header cell that states the
	 * slow threshold.
	 */
	private static void writeAllFuncStat(HSSFWorkbook workbook,SysLogAnalystResult analystResult) {
		if (analystResult.getFunctionMap().size()==0){
			return;
		}
		// 找出sheet
		HSSFSheet sheet = workbook.getSheetAt(OutputParameter.getParameterInt("SHEET_ALL_PR"));
		CellFormat fmDuration = new CellFormat();
			writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_ALL_PR_duration_col"), 
						   OutputParameter.getParameterInt("SHEET_ALL_PR_duration_row"), 
						   fmDuration, 
						   "执行时间超过"+analystResult.getAnalystStatResult().getSlowReqTime()+"秒的请求");
		int row = OutputParameter.getParameterInt("SHEET_ALL_PR_row");
			CellFormat fmCol1 = new CellFormat();
			CellFormat fmCol2 = new CellFormat();
			// The seven numeric columns must hold text that Double.parseDouble accepts, or blanks;
			// anything else throws NumberFormatException out of this writer and the export returns
			// false.
			fmCol2.setCellValueType(CellFormat.TYPE_NUMERIC);
			// 创建CellFormat
			List<CellFormat> fmCols = new ArrayList<CellFormat>();
			fmCols.add(fmCol1);
			fmCols.add(fmCol2);
			fmCols.add(fmCol2);
			fmCols.add(fmCol2);
			fmCols.add(fmCol2);
			fmCols.add(fmCol2);
			fmCols.add(fmCol2);
			fmCols.add(fmCol2);
		
		// The keys are copied into a new list, so the loop walks a snapshot; row order follows the
		// map's key-set order, and no row cap applies to this sheet.
		List<String> funcNameList = Collections.synchronizedList(new ArrayList<String>(analystResult.getFunctionMap().keySet()));
		for (Iterator<String> iter = funcNameList.iterator(); iter.hasNext();) {
			FuncInfoImpl pi = analystResult.getFunctionMap().get(iter.next());
			writeExcelRow(workbook,sheet,0,row++,fmCols,pi.toList());
		}
	}
	
	/**
	 * Writes one row per user: name, request count as a number, then the earliest and latest
	 * request times as text with millisecond precision.
	 */
	private static void writeAllUserStat(HSSFWorkbook workbook,SysLogAnalystResult analystResult) {
		if (analystResult.getUserMap().size()==0){
			return;
		}
		// 找出sheet
		HSSFSheet sheet = workbook.getSheetAt(OutputParameter.getParameterInt("SHEET_ALL_USER"));
		int row = OutputParameter.getParameterInt("SHEET_ALL_USER_row");
		
		// 先取出User的列表
		List<String> userIdList = Collections.synchronizedList(new ArrayList<String>(analystResult.getUserMap().keySet()));
		
		// 转换输出所需信息
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		
		// 创建CellFormat
		CellFormat fmCol1 = new CellFormat();
		List<CellFormat> fmCols = new ArrayList<CellFormat>();
		fmCols.add(fmCol1);
			CellFormat fmCol2 = new CellFormat();
				fmCol2.setCellValueType(CellFormat.TYPE_NUMERIC);
			fmCols.add(fmCol2);
			// Columns 3 and 4 reuse the text format, so the formatted times stay strings rather
			// than Excel dates.
			fmCols.add(fmCol1);
			fmCols.add(fmCol1);
		
		// One list is cleared and refilled for each user; this works because writeExcelRow puts
		// every value into a cell before the next pass.
		List<String> datas = new ArrayList<String>();
		for (Iterator<String> iter = userIdList.iterator(); iter.hasNext();) {
			UserInfo ui = analystResult.getUserMap().get(iter.next());
			String bTime = sf.format(ui.getEarlyTime());
			String eTime = sf.format(ui.getLateTime());
			// 生成一行
			datas.clear();
			datas.add(ui.getUserName());
			datas.add(Integer.toString(ui.getReqCount()));
			datas.add(bTime);
			datas.add(eTime);
			writeExcelRow(workbook,sheet,0,row++,fmCols, datas);
		}
	}
	
	/**
	 * Fills the summary sheet at fixed cells, each position read as a col/row key pair; unlike the
	 * other writers it has no empty-input check and is always run.
	 */
	private static void writeStatInfo(HSSFWorkbook workbook,SysLogAnalystResult analystResult) throws Exception {
		// 找出sheet
		HSSFSheet sheet = workbook.getSheetAt(OutputParameter.getParameterInt("SHEET_STAT"));
		// 创建CellFormat
		CellFormat fmNormalRow = new CellFormat();
		CellFormat fmNormalRowR = new CellFormat();
			fmNormalRowR.setAlign(CellFormat.ALIGN_RIGHT);
		// Values written with fmNumericRow must parse with Double.parseDouble or be blank; for
		// example, getReqPerSec() is written with it, so it must return such a string.
		CellFormat fmNumericRow = new CellFormat();
			fmNumericRow.setCellValueType(CellFormat.TYPE_NUMERIC);
		
		// 开始写入
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_beginTime_col"),OutputParameter.getParameterInt("SHEET_STAT_beginTime_row"),fmNormalRow,analystResult.getAnalystStatResult().getBeginTime());
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_endTime_col"),OutputParameter.getParameterInt("SHEET_STAT_endTime_row"),fmNormalRow,analystResult.getAnalystStatResult().getEndTime());
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_runTime_col"),OutputParameter.getParameterInt("SHEET_STAT_runTime_row"),fmNormalRow,analystResult.getAnalystStatResult().getRuntime());
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_allCount_col"),OutputParameter.getParameterInt("SHEET_STAT_allCount_row"),fmNumericRow,String.valueOf(analystResult.getAnalystStatResult().getReqCount()));
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_perAllCount_col"),OutputParameter.getParameterInt("SHEET_STAT_perAllCount_row"),fmNumericRow,analystResult.getAnalystStatResult().getReqPerSec());
		//// Olny write number!!!
		int reqMaxSec = analystResult.getAnalystStatResult().getReqMaxSec();
		// Only negative values are blanked here, so 0 is written as the number 0; the later checks
		// for hightAcc, hightUser and memory blank 0 as well.
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_hightSeqReqCount_col"),OutputParameter.getParameterInt("SHEET_STAT_hightSeqReqCount_row"),fmNumericRow,(reqMaxSec<0)?"":String.valueOf(reqMaxSec));
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_hightSeqReqTime_col"),OutputParameter.getParameterInt("SHEET_STAT_hightSeqReqTime_row"),fmNormalRow,analystResult.getAnalystStatResult().getReqMaxSecTime());
		//// Olny write number!!!
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_notEndPrCount_col"),OutputParameter.getParameterInt("SHEET_STAT_notEndPrCount_row"),fmNumericRow,String.valueOf(analystResult.getAnalystStatResult().getReqNotEnd()));
		//// Olny write number!!!
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_exceptionCount_col"),OutputParameter.getParameterInt("SHEET_STAT_exceptionCount_row"),fmNumericRow,String.valueOf(analystResult.getAnalystStatResult().getReqException()));
		// The labels embed the threshold; a threshold of 5 yields "执行时间超过5秒的请求个数".
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_overTimeReq_col"),OutputParameter.getParameterInt("SHEET_STAT_overTimeReq_row"),fmNormalRow,"执行时间超过"+analystResult.getAnalystStatResult().getSlowReqTime()+"秒的请求个数");
		//// Olny write number!!!
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_overTimeReqCount_col"),OutputParameter.getParameterInt("SHEET_STAT_overTimeReqCount_row"),fmNumericRow,String.valueOf(analystResult.getAnalystStatResult().getReqSlow()));
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_perOverTimeReq_col"),OutputParameter.getParameterInt("SHEET_STAT_perOverTimeReq_row"),fmNormalRow,"执行时间超过"+analystResult.getAnalystStatResult().getSlowReqTime()+"秒的请求占总数百分比");
		// Percentages go out with the text format, so a value such as a string with a percent sign
		// is stored as text without parsing.
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_perOverTimeReqCount_col"),OutputParameter.getParameterInt("SHEET_STAT_perOverTimeReqCount_row"),fmNormalRow,analystResult.getAnalystStatResult().getReqSlowPer());
		
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_hightReqPoint_col"),OutputParameter.getParameterInt("SHEET_STAT_hightReqPoint_row"),fmNormalRow,analystResult.getAnalystStatResult().getReqMaxIntTime());
		//// Olny write number!!!
		int hightAcc = analystResult.getAnalystStatResult().getReqMaxInt();
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_hightReqCount_col"),OutputParameter.getParameterInt("SHEET_STAT_hightReqCount_row"),fmNumericRow,(hightAcc<=0)?"":String.valueOf(hightAcc));
		//// Olny write number!!!
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_totalPrCount_col"),OutputParameter.getParameterInt("SHEET_STAT_totalPrCount_row"),fmNumericRow,String.valueOf(analystResult.getAnalystStatResult().getFuncCount()));
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_slowFunc_col"),OutputParameter.getParameterInt("SHEET_STAT_slowFunc_row"),fmNormalRow,"有请求执行时间超过"+analystResult.getAnalystStatResult().getSlowReqTime()+"秒的功能数");
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_slowFuncCount_col"),OutputParameter.getParameterInt("SHEET_STAT_slowFuncCount_row"),fmNumericRow,String.valueOf(analystResult.getAnalystStatResult().getFuncSlow()));
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_perSlowFunc_col"),OutputParameter.getParameterInt("SHEET_STAT_perSlowFunc_row"),fmNormalRow,"有请求执行时间超过"+analystResult.getAnalystStatResult().getSlowReqTime()+"秒的功能占总数百分比");
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_perSlowFuncCount_col"),OutputParameter.getParameterInt("SHEET_STAT_perSlowFuncCount_row"),fmNormalRow,analystResult.getAnalystStatResult().getFuncSlowPer());
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_avgSlowFunc_col"),OutputParameter.getParameterInt("SHEET_STAT_avgSlowFunc_row"),fmNormalRow,"平均执行时间超过"+analystResult.getAnalystStatResult().getSlowReqTime()+"秒的功能个数");
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_avgSlowFuncCount_col"),OutputParameter.getParameterInt("SHEET_STAT_avgSlowFuncCount_row"),fmNumericRow,String.valueOf(analystResult.getAnalystStatResult().getFuncSlowAvg()));
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_perAvgSlowFunc_col"),OutputParameter.getParameterInt("SHEET_STAT_perAvgSlowFunc_row"),fmNormalRow,"平均执行时间超过"+analystResult.getAnalystStatResult().getSlowReqTime()+"秒的功能占总数百分比");
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_perAvgSlowFuncCount_col"),OutputParameter.getParameterInt("SHEET_STAT_perAvgSlowFuncCount_row"),fmNormalRow,String.valueOf(analystResult.getAnalystStatResult().getFuncSlowAvgPer()));
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_userCount_col"),OutputParameter.getParameterInt("SHEET_STAT_userCount_row"),fmNumericRow,String.valueOf(analystResult.getAnalystStatResult().getUserCount()));
		
		int hightUser = analystResult.getAnalystStatResult().getUserMaxInt();
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_hightUser_col"),OutputParameter.getParameterInt("SHEET_STAT_hightUser_row"),fmNumericRow,(hightUser<=0)?"":String.valueOf(hightUser));
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_hightUserPoint_col"),OutputParameter.getParameterInt("SHEET_STAT_hightUserPoint_row"),fmNormalRow,analystResult.getAnalystStatResult().getUserMaxIntTime());
		
		long maxMem = analystResult.getAnalystStatResult().getMemMax();
		// Memory extremes of 0 or below become blank, and since blank data leaves the cell value
		// unset, any template content there stays.
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_maxMemValue_col"),OutputParameter.getParameterInt("SHEET_STAT_maxMemValue_row"),fmNumericRow,(maxMem<=0)?"":String.valueOf(maxMem));
		long minMem = analystResult.getAnalystStatResult().getMemMin();
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_lowMemValue_col"),OutputParameter.getParameterInt("SHEET_STAT_lowMemValue_row"),fmNumericRow,(minMem<=0)?"":String.valueOf(minMem));
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_lowMemPoint_col"),OutputParameter.getParameterInt("SHEET_STAT_lowMemPoint_row"),fmNormalRow,analystResult.getAnalystStatResult().getMemMinTime());
		
		// The startup time is written as text at its configured cell, after all other summary
		// values.
		writeExcelCell(workbook,sheet,OutputParameter.getParameterInt("SHEET_STAT_restartTime_col"),OutputParameter.getParameterInt("SHEET_STAT_restartTime_row"),fmNormalRow,analystResult.getAnalystStatResult().getStartupTime());
	}

	/**
	 * Writes the time-point series from a configured row and column, one row per point: the point
	 * label as text, then five numeric columns for requests, users, free, used and maximum memory.
	 */
	private static void writeTimePointStat(HSSFWorkbook workbook,SysLogAnalystResult analystResult) {
		if (analystResult.getTimePointStatList().size()<=0){
			return;
		}
		// 找出sheet
		HSSFSheet sheet = workbook.getSheetAt(OutputParameter.getParameterInt("SHEET_CHART1"));
		int row = OutputParameter.getParameterInt("SHEET_CHART1_pointReq_row");
		int col = OutputParameter.getParameterInt("SHEET_CHART1_pointReq_col");
		
		// 创建CellFormat
		List<CellFormat> fmCols = new ArrayList<CellFormat>();
		CellFormat fmCol1 = new CellFormat();
		fmCols.add(fmCol1);
		CellFormat fmCol2 = new CellFormat();
				fmCol2.setCellValueType(CellFormat.TYPE_NUMERIC);
		fmCols.add(fmCol2);
		fmCols.add(fmCol2);
		fmCols.add(fmCol2);
		fmCols.add(fmCol2);
		fmCols.add(fmCol2);
		
		List<String> datas = new ArrayList<String>();
		for (int i=0;i<analystResult.getTimePointStatList().size();i++){
			TimePointInfo tp=analystResult.getTimePointStatList().get(i);
			datas.clear();
			datas.add(tp.getTimePoint());
			// A zero becomes blank rather than 0; a point with no requests therefore leaves that
			// cell's template content unchanged.
			datas.add((tp.getReqCount()==0)?"":String.valueOf(tp.getReqCount()));
			datas.add((tp.getUserCount()==0)?"":String.valueOf(tp.getUserCount()));
			datas.add((tp.getMemFree()==0)?"":String.valueOf(tp.getMemFree()));
			datas.add((tp.getMemUse()==0)?"":String.valueOf(tp.getMemUse()));
			datas.add((tp.getMemMax()==0)?"":String.valueOf(tp.getMemMax()));
			writeExcelRow(workbook,sheet,col,row++,fmCols,datas);
		}
	}
	
	/**
	 * Builds the nine-column row for one log entry and always writes it from column 0 through the
	 * list-based writer.
	 */
	private static void writeExcelRow(HSSFWorkbook workbook,HSSFSheet sheet, int colOffset,int row,OneRowLogInfo log,long runtime){
		try{
		// 设置RowFormat 
		CellFormat fmRow = new CellFormat();
			fmRow.setTitle(true);
		// 设置CellFormat 
		CellFormat fmCol1 = new CellFormat();
		List<CellFormat> fmCols = new ArrayList<CellFormat>();
		fmCols.add(fmCol1);
		fmCols.add(fmCol1);
		fmCols.add(fmCol1);
		fmCols.add(fmCol1);
		fmCols.add(fmCol1);
		fmCols.add(fmCol1);
		CellFormat fmCol7 = new CellFormat();
			// The last three columns (maximum memory, free memory, runtime) are numeric, so the
			// memory strings from the log entry must parse as doubles.
			fmCol7.setCellValueType(CellFormat.TYPE_NUMERIC);
		fmCols.add(fmCol7);
		fmCols.add(fmCol7);
		fmCols.add(fmCol7);
		
		// 转换输出所需信息
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		List<String> data = new ArrayList<String>();
			data.add(String.valueOf(log.getLogFileNum()));
			data.add(sf.format(log.getReqTime()));
			// The third column shows 开始 when isBegin() is true, otherwise 结束.
			data.add((log.isBegin()?"开始":"结束"));
			data.add(log.getReqId());
			data.add(log.getUserId());
			data.add(log.getFuncName());
			data.add(log.getMemMax());
			data.add(log.getMemFree());
			data.add((runtime<=0?"":String.valueOf(runtime)));
		
		writeExcelRow(workbook,sheet,0,row,fmCols, data);
		}catch(Exception e){
	          e.printStackTrace();
		}		
	}

	/**
	 * 按格式列表写入一行数据，从colOffset列开始
	 */
	static public void writeExcelRow(HSSFWorkbook workbook,HSSFSheet sheet, int colOffset,int row,List<CellFormat> formats,List<String> datas){
		// 取得Row对象
		HSSFRow excelRow=sheet.getRow(row);
		// Existing template rows are reused so their formatting stays; only missing rows are
		// created.
		if (excelRow==null)
			  excelRow=sheet.createRow(row);
		// A size mismatch only prints a warning to standard output; writing continues.
		if (formats.size()!=datas.size()){
			System.out.println("warning: format list <> data list !");
		}
		
		// Writes as many cells as the shorter list: 8 formats and 6 values fill columns colOffset
		// to colOffset+5.
		for (int i=0;i<formats.size() && i<datas.size();i++){
			CellFormat format = formats.get(i);
			String data = datas.get(i);
			HSSFCell cell = excelRow.getCell((short)(colOffset+i));
			  if (cell==null){
				  cell = excelRow.createCell((short)(colOffset+i));
			  }
			writeExcelCell(workbook,cell,format,data);
		}
	}

	/**
	 * This is the maximum number of list entries (on the slow request sheet: rows) written per sheet
	 * before the overflow notice.
	 */
	static private int MAX_ROW_COUNT = 60000;
	/**
	 * Together with styleBook and styles, this forms one static cache for the most recent
	 * workbook, so writing to two workbooks in turn rebuilds the font and styles at each switch.
	 */
	static private HSSFFont font = null;
	/** The workbook that font and styles belong to; one style for each title flag and alignment. */
	static private HSSFWorkbook styleBook = null;
	static private HashMap<String,HSSFCellStyle> styles = new HashMap<String,HSSFCellStyle>();
	
	/**
	 * Applies a cached or newly made style to one cell, then sets its value; a plain format (no
	 * title, general alignment) makes no style, so such cells keep their template style.
	 */
	static public void writeExcelCell(HSSFWorkbook workbook,HSSFCell excelCell,CellFormat format,String data){
		// The font is built on the first call for each workbook and kept in a static field. Every
		// later styled cell of that workbook reuses that font object.
		if (workbook!=styleBook){
			// A different workbook cannot use fonts or styles created in another, so the cache is
			// dropped here.
			styleBook = workbook;
			font = null;
			styles.clear();
		}
		if (font==null){
			font = workbook.createFont();
			font.setFontName("宋体");
			font.setFontHeightInPoints((short)9);
		}
		// Cells of the same title flag and alignment share one style, made for the first of them:
		// a workbook holds at most 4000 styles.
		String styleKey = format.isTitle()+","+format.getAlign();
		// The value type is not part of the key, so numeric and text cells with the same title
		// flag and alignment share one style.
		HSSFCellStyle cellStyle = styles.get(styleKey);
		boolean isMade = cellStyle!=null;
		// A cached style is applied here, and the isMade checks below skip creating a new one.
		if (isMade){
			excelCell.setCellStyle(cellStyle);
		}
		// 标题格式化
		if (format.isTitle() && !isMade){
			// The title style has double top and bottom borders, thin side borders, a solid
			// light-yellow fill and the shared 9-point font.
			cellStyle = workbook.createCellStyle();
			cellStyle.setBorderBottom(HSSFCellStyle.BORDER_DOUBLE);
			cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
			cellStyle.setBorderTop(HSSFCellStyle.BORDER_DOUBLE);
			cellStyle.setFillForegroundColor(HSSFColor.LIGHT_YELLOW.index);
			cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
			cellStyle.setFont(font);
			excelCell.setCellStyle(cellStyle);
		}
		// A title format with an alignment reuses the style created just above, so it gets both
		// the borders and the alignment.
		if (format.getAlign()!=CellFormat.ALIGN_GENERAL && !isMade){
			if (cellStyle==null){
				cellStyle = workbook.createCellStyle();
			}
			// An alignment value outside the three cases below leaves the default alignment but
			// still sets the font.
			switch (format.getAlign()){
			case CellFormat.ALIGN_LEFT: cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT); break;
			case CellFormat.ALIGN_CENTER: cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); break;
			case CellFormat.ALIGN_RIGHT: cellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT); break;
			}
			cellStyle.setFont(font);
			excelCell.setCellStyle(cellStyle);
		}
		// Only newly made styles are stored; plain formats store nothing and miss the lookup on
		// every call.
		if (cellStyle!=null && !isMade){
			styles.put(styleKey, cellStyle);
		}
		
		// Blank or whitespace-only data stops here after the style was set, leaving any template
		// value in the cell unchanged; null data throws on trim().
		if (data.trim().length()==0)
			return;
		if (format.getCellValueType()==CellFormat.TYPE_NUMERIC){
			// "2500" becomes 2500.0, while text such as "n/a" throws NumberFormatException to the
			// caller.
			excelCell.setCellValue(Double.parseDouble(data));
		}else{
			// The cell is typed as a string with UTF-16 encoding, so text outside Latin-1, such as
			// the Chinese labels, is stored as 16-bit characters.
			excelCell.setCellType(HSSFCell.CELL_TYPE_STRING);
			excelCell.setEncoding(HSSFCell.ENCODING_UTF_16);
			excelCell.setCellValue(data);
		}
	}
	
	/**
	 * 在指定的行列写入一个单元格
	 */
	static public void writeExcelCell(HSSFWorkbook workbook,HSSFSheet sheet,int col,int row,CellFormat format,String data){
		// Gets or creates the row and cell at the given position, then delegates, so template
		// cells keep their existing style unless the format makes one.
		HSSFRow excelRow=sheet.getRow(row);
		if (excelRow==null)
			excelRow=sheet.createRow((short)row);
		
		HSSFCell cell = excelRow.getCell((short)col);
		if (cell==null)
			cell = excelRow.createCell((short)col);
		
		writeExcelCell(workbook,cell,format,data);
	}
}
