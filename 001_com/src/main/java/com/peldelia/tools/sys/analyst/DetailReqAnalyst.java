/*
 * Scans the selected log files from the last key to the first and joins multi-line bracketed
 * records. It keeps records that match the condition's user, request id, request name and time
 * window, and groups them by request id. doProcess stores the condition and runs analystLog, which
 * fills allReqMap. After each file, analystLog rebuilds the result list by turning each group into
 * one call tree through OneRowLogUtil_v6.sortCallStackList. allReqMap lives on the instance and is
 * never cleared, so a second doProcess call on the same object adds to the groups from the first.
 */
package com.peldelia.tools.sys.analyst;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.base.ua.bean.DetailReqAnalystCond;
import com.peldelia.tools.base.ua.bean.DetailReqAnalystResult;
import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.base.ua6.analyst.util.OneRowLogUtil_v6;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class DetailReqAnalyst implements Processor {

    /**
     * Maps each request id to its matching records in the order they were read; LinkedHashMap
     * keeps the ids in first-seen order, and the result list follows that order.
     */
    private LinkedHashMap<String, ArrayList<OneRowLogInfo>>	allReqMap;

    /**DetailReqAnalyst构造函数**/
    public DetailReqAnalyst() {
        allReqMap = new LinkedHashMap<String, ArrayList<OneRowLogInfo>>();
    }

    private DetailReqAnalystCond uaAnalystCond = null;
    private DetailReqAnalystResult processResult = new DetailReqAnalystResult();

    @Override
    public boolean isAutoClose() {
        return true;
    }
    
    /**
     * Set by exit and checked before each file and each line; a set flag makes analystLog return
     * false at once, skipping the formatting step.
     */
    private boolean exitFlag = false;
    
    @Override
    public void exit() {
        this.exitFlag = true;
    }


    /**
     * Cap on distinct request ids. The check after each kept record stops reading once the map
     * holds this many ids: with 1000 ids, 1000 + 1 > 1000 is true.
     */
    public static int MAX_REQ_COUNT = 1000;


    /**
     * 分析处理
     * 
     * @param analystCond 分析条件
     * @return 处理结果
     */
    public ProcessResult doProcess(Object[] analystCond) {
        // Only the first array element is examined; a null array or another type there fails at
        // once and marks the shared result unsuccessful.
        if (analystCond == null || (!(analystCond[0] instanceof DetailReqAnalystCond))) {
            processResult.setSuccess(false);
            AnaylstProgressor.showMessage("参数为空或者类型不匹配");
            return processResult;
        } else {
            uaAnalystCond = (DetailReqAnalystCond) analystCond[0];// 参数赋值
            AnaylstProgressor.showMessage("开始分析...");
            // On failure the closing messages and endProgress are skipped, and the result carries
            // only the false flag.
            boolean analystSuccess = analystLog();
            processResult.setSuccess(analystSuccess);
            if (!analystSuccess) {
                return processResult;
            }
            AnaylstProgressor.showMessage("分析结束.");
            AnaylstProgressor.showMessage("--------------------- ");
            AnaylstProgressor.endProgress();
            return processResult;
        }
    }


    /**
     * 按分析条件逐个读取日志文件，收集符合条件的请求调用记录并整理调用栈
     * 
     * @return 是否分析成功
     */
    private boolean analystLog() {
        // 读取日志
        StringBuffer sbOneLog = new StringBuffer();// 一条UserAccess日志
        boolean isOneLogEnd = true;// 一条记录是否结束

        boolean goOn = true;// 是否中断分析
        // 从最新日志文件开始读取
        ArrayList<Integer> keyList = new ArrayList<Integer>(uaAnalystCond.getLogFileMap().keySet());
        // Keys are walked from last to first. goOn is cleared by every stop condition (end time
        // passed, cap reached, traced root ended, restart after a traced id was found), so no
        // further files are read.
        for (int i = keyList.size() - 1; goOn && i >= 0; i--) {
            int logIdx = keyList.get(i);
            if (exitFlag) {
                return false;
            }
            LogFileInfo logFileInfo = uaAnalystCond.getLogFileMap().get(logIdx);
            if (logFileInfo == null) {
                continue;
            }
            // A file is skipped only when its first-to-last time span lies wholly outside the
            // requested window; a span that just touches an edge of the window is still read.
            long lTime = logFileInfo.getLastTime().getTime();
            long fTime = logFileInfo.getFirstTime().getTime();
            if (fTime > uaAnalystCond.getEndTime().getTime() || lTime < uaAnalystCond.getBeginTime().getTime()) {
                // 日志中没有查询的时段内数据
                continue;
            }
            // 读取一个日志
            LineNumberReader lineUAM = null;
            try {
                lineUAM = new LineNumberReader(
                        new InputStreamReader(new FileInputStream(logFileInfo.getFilePath()), "UTF-8"));
            } catch (Exception e) {
                // A file that cannot be opened is skipped without a message, and the next key is
                // tried.
                continue;
            }
            AnaylstProgressor.showMessage("分析日志文件: " + logFileInfo.getFilePath() + " ...");
            AnaylstProgressor.setMinProcess(0);
            // The progress maximum is the file size in bytes, while progress grows by trimmed line
            // length in characters, so the bar is approximate.
            AnaylstProgressor.setMaxProcess((int) new File(logFileInfo.getFilePath()).length());
            AnaylstProgressor.startProgress();
            int row = 0;
            try {
                String line = lineUAM.readLine();
                while (line != null) {
                    if (exitFlag) {
                        lineUAM.close();
                        return false;
                    }
                    line = line.trim();
                    row++;
                    AnaylstProgressor.addProcess(line.length());
                    
                    if (line.trim().length() == 0) {// 空行
                        line = lineUAM.readLine();
                        continue;
                    }
                    // The marker must appear after position 0, so a line that begins with it does
                    // not match.
                    if (line.indexOf("[Server start up") > 0) {
                        // When one request id is being traced and has already been found, a
                        // restart ends the scan. Otherwise the marker line is simply skipped.
                        if (this.uaAnalystCond.getReqID() != null && allReqMap.size() > 0) {
                            // 为了能获取到reqid所有调用，碰到服务启动则停止算了
                            goOn = false;
                            break;
                        }
                        // 碰到服务器启动说明是新的时段了
                        line = lineUAM.readLine();
                        continue;
                    }
                    // 找到一条完整日志
                    boolean isNewLine = line.startsWith("[");// 是指新的一行的开头就是日志的开头，这两个应该是一样的
                    boolean isEndLine = line.endsWith("]");// 是指新的一行的结尾就是日志的结尾
                    // While no record is open, a line with neither bracket is dropped.
                    if (isOneLogEnd && !isNewLine && !isEndLine) {
                        isOneLogEnd = true;
                        line = lineUAM.readLine();
                        continue;// 无意义的日志行。
                    }
                    if (isNewLine) {// 如果是新的一行
                        // A new start while the previous record is still open prints the row
                        // number, resets the flag and skips the current line as well.
                        if (!isOneLogEnd) {
                            System.out.println("第" + row + "行" + "日志未正常结束。");
                            isOneLogEnd = true;
                            line = lineUAM.readLine();
                            continue;
                        }
                        sbOneLog = new StringBuffer();// 清空上行的数据内容
                    }
                    if (isNewLine) {
                        sbOneLog.append(line);// 如果是新的一行，直接把这行的内容赋值到容器中
                    } else {
                        sbOneLog.append(line);// 如果不是新的一行，则直接把这行的内容加入到容器中
                    }
                    if (!isEndLine) {// 如果不是这行的结尾
                        isOneLogEnd = false;
                        line = lineUAM.readLine();
                        continue;
                    }
                    // 到了这里说明已经是日志的尾部了，一条UserAccess的记录结束
                    isOneLogEnd = true;
                    // This is a cheap substring test on the raw text before parsing. The exact
                    // comparison after parsing is still needed, because '[id]' can occur in any
                    // field.
                    if (uaAnalystCond.getUserid() != null
                            && (!(sbOneLog.toString().indexOf("[" + uaAnalystCond.getUserid() + "]") >= 0))) {
                        line = lineUAM.readLine();
                        continue;
                    }
                    if (uaAnalystCond.getReqID() != null
                            && (!(sbOneLog.toString().indexOf("[" + uaAnalystCond.getReqID() + "]") >= 0))) {
                        line = lineUAM.readLine();
                        continue;
                    }
                    OneRowLogInfo_v6 entry = OneRowLogUtil_v6.parseUserAccess(sbOneLog.toString());
                    // Records that fail to parse, lack a request id or have an empty function name
                    // are ignored.
                    if (entry == null || entry.getReqId() == null || entry.getFuncName().equals("")) {
                        line = lineUAM.readLine();
                        continue;
                    }
                    String userid = entry.getUserId();// 获取修正后的userID
                    if (uaAnalystCond.getUserid() != null && (!userid.equals(uaAnalystCond.getUserid()))) {
                        line = lineUAM.readLine();
                        continue;
                    }
                    String reqid = entry.getReqId();
                    if (uaAnalystCond.getReqID() != null && (!reqid.equals(uaAnalystCond.getReqID()))) {
                        line = lineUAM.readLine();
                        continue;
                    }

                    // Row is the line count at the record's last line, blank lines included; the
                    // file number is the map key of the current file.
                    entry.setRowid(row);
                    entry.setLogFileNum(logIdx);

                    long reqTime = entry.getReqTime().getTime();
                    // Records before the window are skipped. The first record after the window
                    // ends the whole scan, including any remaining files.
                    if (reqTime < uaAnalystCond.getBeginTime().getTime()) {
                        line = lineUAM.readLine();
                        continue;
                    }
                    if (reqTime > uaAnalystCond.getEndTime().getTime()) {
                    	goOn = false;// 用户日志已到结束时间点,停止分析
                        break;
                    }

                    String reqID = entry.getReqId();
                    ArrayList<OneRowLogInfo> existReq = allReqMap.get(reqID);
                    if (existReq != null) {// 不是第一个加入的日志
                        existReq.add(entry);
                        // This block runs only when tracing one request id, and the triggering
                        // record stays in the group either way. A non-begin root record of type
                        // TYPE_SERVICE_END with earlier records stops the scan if the first record
                        // is not a begin or has the same function name; otherwise it is demoted to
                        // non-root. Any other non-begin root type except TYPE_BIZ_END stops at
                        // once.
                        if (this.uaAnalystCond.getReqID() != null) {
                            if (!entry.isBegin()) {
                                if (entry.isRoot()) {
                                    if (entry.getReqType() != OneRowLogInfo_v6.TYPE_BIZ_END) {
                                        if (entry.getReqType() == OneRowLogInfo_v6.TYPE_SERVICE_END) {
                                            if (existReq.size() > 1) {// 有起始，后面应该会碰到真正的start
                                                OneRowLogInfo_v6 firstAcc = (OneRowLogInfo_v6) existReq.get(0);
                                                if (!firstAcc.isBegin()
                                                        || firstAcc.getFuncName().equals(entry.getFuncName())) {// 根请求已结束
                                                    goOn = false;
                                                    break;
                                                } else {
                                                    entry.setRoot(false);
                                                }
                                            }
                                        } else {
                                            goOn = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        String reqname = entry.getFuncName();
                        // The request-name filter is a substring test applied only to the first
                        // record of each id; later records for an accepted id are added without
                        // it.
                        if (uaAnalystCond.getReqName() != null && reqname.indexOf(uaAnalystCond.getReqName()) < 0) {
                            // 请求调用名称不匹配，不纳入统计
							line = lineUAM.readLine();
							continue;
                        }
                        ArrayList<OneRowLogInfo> list = new ArrayList<OneRowLogInfo>();
                        list.add(entry);
                        allReqMap.put(reqID, list);
                    }
                    if (allReqMap.size() + 1 > MAX_REQ_COUNT) {
                         goOn = false;
                        break;
                    }
                    line = lineUAM.readLine();
                }

                // This point is reached both at end of file and after any break that clears goOn,
                // so groups found up to a stop are still formatted.
                lineUAM.close();
                AnaylstProgressor.showMessage("格式化日志 ...");
                AnaylstProgressor.setMinProcess(0);
                AnaylstProgressor.setMaxProcess(allReqMap.size());
                AnaylstProgressor.startProgress();
                // The keys are copied, so iteration follows insertion order. Results therefore
                // come out in first-seen order. The map holds every file read so far, so the
                // result is rebuilt from it rather than added to.
                processResult.getAllReqList().clear();
                List<String> reqIdList = Collections
                        .synchronizedList(new ArrayList<String>(allReqMap.keySet()));
                for (int j = 0; j < reqIdList.size(); j++) {
                    AnaylstProgressor.addProcess(1);
                    String key = reqIdList.get(j);
                    ArrayList<OneRowLogInfo> userAccessList = allReqMap.get(key);
                    // sortCallStackList turns a group's records into one root record, so each
                    // request id yields one entry in the result list.
                    OneRowLogInfo_v6 root = OneRowLogUtil_v6.sortCallStackList(userAccessList);
                    processResult.getAllReqList().add(root);
                }
            }
            catch (Exception e) {
                // Any read or parse error aborts the whole analysis with false. Result entries
                // built after earlier files remain in the result list.
                e.printStackTrace();
                AnaylstProgressor.showMessage("parse fail! the log format is error!");
                AnaylstProgressor.showMessage(e.getMessage());
                return false;
            }
        }
        return true;
    }


    /**
     * Returns the live map rather than a copy, holding every group gathered by all runs on this
     * instance.
     */
    public LinkedHashMap<String, ArrayList<OneRowLogInfo>> getAllReqMap() {

        return allReqMap;
    }
    

}
