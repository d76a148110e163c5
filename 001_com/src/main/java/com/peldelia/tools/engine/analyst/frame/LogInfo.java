/*
 * Parses one bracketed log line of the form [@key][value][@key][value]... into a key/value map,
 * then derives from that map a numeric type code, operation name, description, error flag and
 * record count. parseLog must run first, because isSuited, getImgSrc and most getters read the
 * fields it sets. setEnd takes the matching later entry and stores the elapsed milliseconds both
 * in runTime and under "@runTime" in the map. The parent and callList links are only stored and
 * returned here.
 */
package com.peldelia.tools.engine.analyst.frame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Title: 单条日志信息类
 * </p>
 * 
 */
public class LogInfo {
	/**
	 * Map keys, including the leading @, under which parseLog looks up its items; they are public
	 * and not final, so any code can reassign them.
	 */
	public static String IDX_REQ_ID = "@reqID";
	public static String IDX_TIME = "@time";
	public static String IDX_TYPE = "@type";
	public static String IDX_OPER_TYPE = "@operType";
	public static String IDX_OPER_NAME = "@qName";
	public static String IDX_CONTEXT = "@context";
	public static String IDX_EXCEPTION = "@exception";
	public static String IDX_DESC = "@desc";
	private int recordCount = 0;
	private boolean connCreate = false;
	private boolean connClose = false;

	/**
	 * Prints a fixed string, then prints the result of decoding that string's GBK bytes as UTF-8.
	 */
	public static void main(String[] args) {
		try {
			String text = "Message: \u93c3\u72b3\u6665\u9428\u52ec\u7161\u7487\u3223\ue1e2\u5a09?could not ";
			System.out.println(text);
			text = new String(text.getBytes("GBK"), "UTF-8");
			System.out.println(text);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean parseLog(String logInfo) {
		try {
			log = logInfo;
			// Removes the literal markers [@@] and [$$] before splitting, so they never end up
			// inside a key or value.
			logInfo = logInfo.replaceAll("\\[@@\\]", "");
			logInfo = logInfo.replaceAll("\\[\\$\\$\\]", "");

			// The leading ] makes the first [@ match the separator as well, and element 0, which
			// is whatever came before it, is skipped. Example: "[@reqID][42][@time][t]" splits
			// into "", "reqID][42" and "time][t]".
			String[] info = ("]" + logInfo).split("\\]\\[@");
			for (int i = 1; i < info.length; i++) {
				String part = info[i];
				// A part without a "][" pair has no value and is dropped.
				int idx = part.indexOf("][");
				if (idx >= 0) {
					String key = part.substring(0, idx);
					String value = part.substring(idx + 2);

					// Only the last part still ends with its closing bracket, because the split
					// consumed the brackets of the inner parts; in the example, "t]" becomes "t".
					if (value.endsWith("]"))
						value = value.substring(0, value.length() - 1);
					// A repeated key is stored with the part index appended, so the first value
					// keeps the plain key. Example: a second @sql found at index 5 is stored as
					// @sql5.
					if (logItemList.get("@" + key) != null){
						key += i;
					}
						
					logItemList.put("@" + key, value);
				}
			}

			// 日志项分析
			reqID = (String) logItemList.get(IDX_REQ_ID);

			String reqType = (String) logItemList.get(IDX_TYPE);
			String timestamp = (String) logItemList.get(IDX_TIME);
			String operType = (String) logItemList.get(IDX_OPER_TYPE);
			String operName = (String) logItemList.get(IDX_OPER_NAME);
			this.desc = (String) logItemList.get(IDX_DESC);
			// If any of these four items is missing, this still reports success but leaves operType
			// unset, which isSuited rejects.
			if (operType == null || reqID == null || reqType == null
					|| timestamp == null)
				return true;

			connCreate = operType.equals("connection_create");
			connClose = operType.equals("connection_close");
			// A missing @desc is stored as the text "null"; parseLogType may overwrite desc
			// afterwards.
			if (this.desc==null) desc="null";
			reqTime = timestamp;
			// Keeps everything after the first 11 characters. Example: "2009-09-16 09:33:58.312"
			// gives "09:33:58.312". A shorter timestamp throws, and parseLog then returns false.
			timePoint = timestamp.substring(11);
			// Any @exception item replaces the logged operation type, so parseLogType sets the
			// error flag for it.
			if (logItemList.get(IDX_EXCEPTION) != null)
				operType = "exception";
			this.operType = operType;
			this.operName = operName;

			// Receives the original @type text and the possibly replaced operType. This call must
			// come after desc and operName are assigned, because parseLogType may overwrite both.
			this.reqType = parseLogType(reqType, operType);
			String count = (String) logItemList.get("@count");
			// Only _sql res2sdo entries set recordCount.
			if (reqType.equalsIgnoreCase("_sql")&&
					operType.equals("res2sdo")&&count!=null){
				recordCount=Integer.parseInt(count);
			}
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public String toString() {
		return log;
	}

	private int parseLogType(String reqType, String operType) {
		if (operType.equals("exception")) {
			error = true;
		}
		// Renames the operation for every assign entry, whatever its request type.
		if (operType.equals("assign")) {
			operName = "赋值";
		}
		if (reqType.equalsIgnoreCase("_pageflow")) {
			if (operType.equals("start")) {
				desc = "开始";
				return TYPE_FLOW_START;
			}
			if (operType.equals("end")) {
				desc = "结束";
				return TYPE_FLOW_END;
			}
			if (operType.equals("invoke_service")) {
				return TYPE_SERVICE;
			}
			if (operType.equals("assign")) {
				return TYPE_ASSIGN;
			}
			if (operType.equals("subprocess")) {
				return TYPE_FLOW;
			}
			if (operType.equals("invoke_pojo")) {
				return TYPE_BIZLET;
			}
			if (operType.equals("invoke_bizlet")) {
				return TYPE_BIZLET;
			}
			if (operType.equals("view")) {
				return TYPE_VIEW;
			}
			if (operType.equals("subpageflow")) {
				return TYPE_FLOW;
			}
			// An exception inside a page flow is shown as a plain flow node.
			if (operType.equals("exception")) {
				return TYPE_FLOW;
			}
		} else if (reqType.equalsIgnoreCase("_bizlogic")) {
			if (operType.equals("start")) {
				desc = "开始";
				return TYPE_BIZ_START;
			}
			if (operType.equals("end")) {
				desc = "结束";
				return TYPE_BIZ_END;
			}
			if (operType.equals("invoke_service")) {
				return TYPE_SERVICE;
			}
			if (operType.equals("assign")) {
				return TYPE_ASSIGN;
			}
			if (operType.equals("subprocess")) {
				return TYPE_BIZ;
			}
			if (operType.equals("invoke_pojo")) {
				return TYPE_BIZLET;
			}
			if (operType.equals("invoke_bizlet")) {
				return TYPE_BIZLET;
			}
			if (operType.equals("transactionbegin")) {
				return TYPE_TX_B;
			}
			if (operType.equals("transactioncommit")) {
				return TYPE_TX_C;
			}
			if (operType.equals("transactionrollback")) {
				return TYPE_TX_R;
			}

			if (operType.equals("exception")) {
				return TYPE_BIZ;
			}
		} else if (reqType.equalsIgnoreCase("_service")) {
			if (operType.equals("start")) {
				return TYPE_SERVICE_START;
			}
			if (operType.equals("end")) {
				return TYPE_SERVICE_END;
			}
			if (operType.equals("exception")) {
				return TYPE_SERVICE;
			}

		} else if (reqType.equalsIgnoreCase("_uploadFile")) {

			// Upload entries ignore operType. A missing @uploadFileName is appended as the text
			// "null".
			desc = "上传文件:" + logItemList.get("@uploadFileName");
			operName=desc;
			return TYPE_UPLOAD;

		}else if (reqType.equalsIgnoreCase("_handler")) {
			// desc is set before operType is tested, so a handler entry that falls through to -1
			// still keeps this description.
			desc="触发器";
			if (operType.equals("start")) {
				return TYPE_HANDLER_START;
			}
			if (operType.equals("end")) {
				return TYPE_HANDLER_END;
			}
			if (operType.equals("exception")) {
				return TYPE_HANDLER;
			}
			
		}else if (reqType.equalsIgnoreCase("_sql")) {
			// Every _sql entry returns TYPE_DB. operName is built from the item that matches
			// operType and is then copied into desc. A missing @sql leaves both operName and desc
			// null.
			if (operType.equals("sql_execute")) {
				operName = (String) logItemList.get("@sql");
			} else if (operType.equals("res2sdo")) {
				operName = "res2sdo count="+logItemList.get("@count");
			} else if (operType.equals("sql_param")) {
				operName = "sql_param value="+ logItemList.get("@argsValue");
			} else {
				operName = operType;
			}
			desc = operName;
			return TYPE_DB;
		}

		return -1;
	}

	/**
	 * runTime is li's reqTime minus this entry's reqTime, in milliseconds. Example: 10:00:00.100
	 * to 10:00:01.350 gives 1250. Both times must match yyyy-MM-dd HH:mm:ss.SSS; if parsing fails,
	 * the stack trace is printed and runTime keeps its old value.
	 */
	public void setEnd(LogInfo li) {
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			runTime = sf.parse(li.getReqTime()).getTime()- sf.parse(reqTime).getTime();
			logItemList.put("@runTime", Long.toString(runTime));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parsed items keyed by their @-prefixed names; get and setLogItemList hand over this same map
	 * by reference.
	 */
	private HashMap logItemList = new HashMap();
	private ArrayList callList = new ArrayList();
	private LogInfo parent;
	private String log;
	private String reqID;
	private String reqTime;
	private long runTime;
	/**
	 * One of the TYPE_ constants, or -1 when parseLogType matched nothing. Before a complete parse
	 * it is 0, which equals TYPE_FLOW.
	 */
	private int reqType = 0;
	private String operType;
	private String operName;
	private String desc;
	private boolean begin = false;
	private boolean end = false;
	private String caption = "";
	private boolean error = false;

	/**
	 * Type codes returned by parseLogType and read by getImgSrc and isSuited.
	 */
	public static final int TYPE_FLOW = 0;
	public static final int TYPE_FLOW_START = 1;
	public static final int TYPE_FLOW_END = 2;
	public static final int TYPE_BIZ = 3;
	public static final int TYPE_BIZ_START = 4;
	public static final int TYPE_BIZ_END = 5;
	public static final int TYPE_ASSIGN = 6;
	public static final int TYPE_SERVICE = 7;
	public static final int TYPE_SERVICE_START = 8;
	public static final int TYPE_SERVICE_END = 9;
	public static final int TYPE_BIZLET = 10;
	public static final int TYPE_VIEW = 11;
	public static final int TYPE_DB = 12;
	public static final int TYPE_TX_B = 13;
	public static final int TYPE_TX_C = 14;
	public static final int TYPE_TX_R = 15;
	public static final int TYPE_UPLOAD  = 16;
	public static final int TYPE_UPLOAD_START  = 17;
	public static final int TYPE_UPLOAD_END  = 18;
	public static final int TYPE_HANDLER  = 19;
	public static final int TYPE_HANDLER_START  = 20;
	public static final int TYPE_HANDLER_END  = 21;
	private String timePoint = "";
	private String imgSrc = "";
	private int pos = -1;

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getReqTime() {
		return reqTime;
	}

	public String getOperType() {
		return operType;
	}

	public String getReqID() {
		return reqID;
	}

	/**
	 * A suitable entry needs a non-empty reqID, a parsed type and an operType other than
	 * "ScheduleTask". Handler types pass only when showHandler is true.
	 */
	public boolean isSuited(boolean showHandler) {
		if (reqID == null || reqID.equals(""))
			return false;
		if (reqID.equals("-1"))
			;

		if (this.operType == null)
			return false;
		if (this.operType.equals("ScheduleTask"))
			return false;
		if (!showHandler){
			if (reqType == TYPE_HANDLER) return false;
			if (reqType == TYPE_HANDLER_START) return false;
			if (reqType == TYPE_HANDLER_END) return false;
		}
		return true;
	}

	public int getReqType() {
		return reqType;
	}

	public HashMap getLogItemList() {
		return logItemList;
	}

	public void setLogItemList(HashMap logItemList) {
		this.logItemList = logItemList;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	/**
	 * Recomputes the path from reqType and error on every call, overwriting any value set through
	 * setImgSrc.
	 */
	public String getImgSrc() {
		imgSrc = getImgSrc(reqType,error);

		return imgSrc;
	}
	/**
	 * Each type maps to a normal icon path or an _err path. The start, end and plain variants of
	 * service and handler share one pair. A type with no match, such as -1, prints a blank line
	 * and returns the empty string.
	 */
	public static String getImgSrc(int type,boolean error){
		String imgSrc = "";
		if (type == TYPE_FLOW)
			imgSrc = error?"/icons/engine/pageflow_err.gif":"/icons/engine/pageflow.gif";
		if (type == TYPE_FLOW_START)
			imgSrc = error?"/icons/engine/pageflow_begin_err.gif":"/icons/engine/pageflow_begin.gif";
		if (type == TYPE_FLOW_END)
			imgSrc = error?"/icons/engine/pageflow_end_err.gif":"/icons/engine/pageflow_end.gif";

		if (type == TYPE_BIZ)
			imgSrc = error?"/icons/engine/biz_err.gif":"/icons/engine/biz.gif";
		if (type == TYPE_BIZ_START)
			imgSrc = error?"/icons/engine/biz_begin_err.gif":"/icons/engine/biz_begin.gif";
		if (type == TYPE_BIZ_END)
			imgSrc = error?"/icons/engine/biz_err.gif":"/icons/engine/biz_end.gif";

		if (type == TYPE_ASSIGN)
			imgSrc = error?"/icons/engine/assign_err.gif":"/icons/engine/assign.gif";

		if (type == TYPE_SERVICE)
			imgSrc = error?"/icons/engine/service_err.gif":"/icons/engine/service.gif";
		if (type == TYPE_SERVICE_START)
			imgSrc = error?"/icons/engine/service_err.gif":"/icons/engine/service.gif";
		if (type == TYPE_SERVICE_END)
			imgSrc = error?"/icons/engine/service_err.gif":"/icons/engine/service.gif";

		if (type == TYPE_BIZLET)
			imgSrc = error?"/icons/engine/bizlet_err.gif":"/icons/engine/bizlet.gif";
		if (type == TYPE_VIEW)
			imgSrc = error?"/icons/engine/jsp_file_err.gif":"/icons/engine/jsp.gif";
		if (type == TYPE_DB)
			imgSrc = error?"/icons/engine/SQL_err.gif":"/icons/engine/SQL.gif";
		
		if (type == TYPE_TX_B)
			imgSrc = error?"/icons/engine/transactionBegin_err.gif":"/icons/engine/transactionBegin.gif";
		if (type == TYPE_TX_C)
			imgSrc =error?"/icons/engine/transactioncommit_err.gif":"/icons/engine/transactioncommit.gif";
		if (type == TYPE_TX_R)
			imgSrc = error?"/icons/engine/transactionrollback_err.gif":"/icons/engine/transactionrollback.gif";

		if (type == TYPE_UPLOAD)
			imgSrc = error?"/icons/engine/uploadFile_err.gif":"/icons/engine/uploadFile.gif";
		if (type == TYPE_HANDLER)
			imgSrc = error?"/icons/engine/handler_err.gif":"/icons/engine/handler.gif";
		if (type == TYPE_HANDLER_START)
			imgSrc = error?"/icons/engine/handler_err.gif":"/icons/engine/handler.gif";
		if (type == TYPE_HANDLER_END)
			imgSrc = error?"/icons/engine/handler_err.gif":"/icons/engine/handler.gif";
		if (imgSrc.equals("")){
			System.out.println();
		}
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(String timePoint) {
		this.timePoint = timePoint;
	}

	public boolean isBegin() {
		return begin;
	}

	public void setBegin(boolean begin) {
		this.begin = begin;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public boolean isError() {
		return error;
	}

	public void setReqID(String requestID) {
		this.reqID = requestID;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	public String getDesc() {
		return desc;
	}

	public void setReqType(int reqType) {
		this.reqType = reqType;
	}

	/**
	 * Returns the list itself, so changes made by callers show up in this entry.
	 */
	public ArrayList getCallList() {
		return callList;
	}

	public LogInfo getParent() {
		return parent;
	}

	public void setParent(LogInfo parent) {
		this.parent = parent;
	}

	/**
	 * Milliseconds set by setEnd or setRunTime; 0 until one of them runs.
	 */
	public long getRunTime() {
		return runTime;
	}

	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}

	public void setReqTime(String reqTime) {
		this.reqTime = reqTime;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setCallList(ArrayList callList) {
		this.callList = callList;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public boolean isConnClose() {
		return connClose;
	}



	public boolean isConnCreate() {
		return connCreate;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

}
