package com.peldelia.tools.sys.join.frame;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * 报表的信息
 * 
 */
public class ReportInfo {

    /**
     * 时间段 Excel的sheet-1的2行2列（开始）和2行4列（结束）
     */
    private Date bTime;
    private Date eTime;

    private String reportName;

    /**
     * 请求总数 Excel的sheet-1的5行2列
     */
    private long reqCount = 0l;

    /**
     * 用户总数 Excel的sheet-1的15行2列
     */
    private long userCount = 0l;

    /**
     * 请求时间超长 Excel的sheet-1的9行2列
     */
    private long longReqCount = 0l;

    /**
     * 功能列表总数 Excel的sheet-1的12行2列
     */
    private long funcCount = 0l;

    /**
     * 添加
     * 
     * @param info
     */
    public void add(ReportInfo info) {
	// Adds only the four counters; the times and report name of info are left out.
	reqCount += info.getReqCount();
	userCount += info.getUserCount();
	longReqCount += info.getLongReqCount();
	funcCount += info.getFuncCount();
    }

    /**
     * 解析
     * 
     * @param sheet
     */
    public void parseSheet(HSSFSheet sheet) {
	// Rows and cells are zero-based here, so row 1 cell 1 is the second row, second column
	// described in the field comments.
	String strTime = sheet.getRow(1).getCell((short) 1).getStringCellValue() + " ～ "
		+ sheet.getRow(1).getCell((short) 3).getStringCellValue();
	// Numeric cells are truncated to int before being stored in the long fields.
	int reqCount = (int)sheet.getRow(4).getCell((short) 1).getNumericCellValue();
	int longPrCount = (int)sheet.getRow(8).getCell((short) 1).getNumericCellValue();
	int funcCount = (int)sheet.getRow(11).getCell((short) 1).getNumericCellValue();
	int userCount = (int)sheet.getRow(14).getCell((short) 1).getNumericCellValue();
	
	parseTime(strTime);
	setReqCount(reqCount);
	setUserCount(userCount);
	setLongReqCount(longPrCount);
	setFuncCount(funcCount);
    }

    /**
     * 解析时间
     * 
     * @param time
     */
    private void parseTime(String time) {
	try {
	    // The time text is split on runs of spaces. Tokens 0 and 1 form the start and tokens 3 and
	    // 4 the end, so token 2 is skipped as a separator.
	    String[] info = time.split(" +");
	    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	    bTime = sf.parse(info[0] + " " + info[1]);
	    eTime = sf.parse(info[3] + " " + info[4]);
	} catch (Exception e) {
	    // 时间段无法解析时报表不可用，交给调用方处理
	    throw new IllegalArgumentException(time, e);
	}
    }

    /**
     * @return the reportName
     */
    public String getReportName() {
	return reportName;
    }

    /**
     * @param reportName
     *            the reportName to set
     */
    public void setReportName(String reportName) {
	// Drops the text after the last dot, so "a.b.xls" becomes "a.b". A name whose only dot is the
	// first character is kept whole.
	int idx =  reportName.lastIndexOf(".");
	if(idx>0){
	    reportName = reportName.substring(0,idx);
	}
	this.reportName = reportName;
    }

    /**
     * @return the reqCount
     */
    public long getReqCount() {
	return reqCount;
    }

    /**
     * @param reqCount
     *            the reqCount to set
     */
    public void setReqCount(int reqCount) {
	this.reqCount = reqCount;
    }

    /**
     * @return the userCount
     */
    public long getUserCount() {
	return userCount;
    }

    /**
     * @param userCount
     *            the userCount to set
     */
    public void setUserCount(int userCount) {
	this.userCount = userCount;
    }

    /**
     * @return the funcCount
     */
    public long getFuncCount() {
	return funcCount;
    }

    /**
     * @param funcCount
     *            the funcCount to set
     */
    public void setFuncCount(int funcCount) {
	this.funcCount = funcCount;
    }

    /**
     * @return the longReqCount
     */
    public long getLongReqCount() {
	return longReqCount;
    }

    /**
     * @param longReqCount
     *            the longReqCount to set
     */
    public void setLongReqCount(int longReqCount) {
	this.longReqCount = longReqCount;
    }

    /**
     * @return the bTime
     */
    public Date getBTime() {
        return bTime;
    }

    /**
     * @param time the bTime to set
     */
    public void setBTime(Date time) {
        bTime = time;
    }

    /**
     * @return the eTime
     */
    public Date getETime() {
        return eTime;
    }

    /**
     * @param time the eTime to set
     */
    public void setETime(Date time) {
        eTime = time;
    }

}
