/*
 * Parses bracket-delimited request log lines into OneRowLogInfo_v6 records and assembles the
 * records of one request into a call tree under a synthetic root. parseUserAccessLine splits a
 * line into its top-level bracket fields. parseUserAccess maps those fields onto a record through
 * the OneRowLogInfo_v6 IDX_ constants, shifting several of them when the system property is_60LA
 * is "true", and sets the request type from the level letter. sortCallStackList then nests a
 * request's records using a stack of open begin entries and folds their flags, status, remarks and
 * timings into the root. checkClosedReq tests whether a root's direct children form begin/end
 * pairs, and the static nodeImgSrc table maps a request type and status to an icon path.
 */
package com.peldelia.tools.base.ua6.analyst.util;

import com.peldelia.tools.base.config.ToolsConfig;
import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneRowLogUtil_v6 {

	/**
	 * Builds one record from one line, or returns null when the level field is empty or any step
	 * throws (bad field count, unparsable timestamp or duration, unknown level letter); the
	 * exception is only printed. The is_60LA property is read again on every call, so it can
	 * change between lines.
	 */
	public static OneRowLogInfo_v6 parseUserAccess(String oneLine) {
		try {
			// Under is_60LA the level moves one field later, the type one field earlier, both
			// memory fields one later and the message two later. The timestamp uses a comma before
			// the milliseconds.
			boolean is_60LA = System.getProperty("is_60LA") != null && System.getProperty("is_60LA").equals("true");
			ArrayList<String> accessList = parseUserAccessLine(oneLine);
			OneRowLogInfo_v6 oneRowLogInfo = new OneRowLogInfo_v6();
			if (is_60LA) {
				// In the 60LA layout a level of "L" is stored as "B", so later checks only see
				// "B".
				oneRowLogInfo.setLevel(accessList.get(OneRowLogInfo_v6.IDX_LEVEL + 1));
				if (oneRowLogInfo.getLevel().equals("L")) {
					oneRowLogInfo.setLevel("B");
				}
			} else {
				oneRowLogInfo.setLevel(accessList.get(OneRowLogInfo_v6.IDX_LEVEL));
			}
			if (oneRowLogInfo.getLevel() == null || oneRowLogInfo.getLevel().equals("")) {
				return null;
			}
			// A new formatter is built on each call, so calls share no formatter state.
			SimpleDateFormat iso_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			if (is_60LA) {
				iso_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
			}
			oneRowLogInfo.setReqTime(iso_format.parse(accessList.get(OneRowLogInfo_v6.IDX_TIMESTAMP)));
			oneRowLogInfo.setReqId(accessList.get(OneRowLogInfo_v6.IDX_REQ_ID));
			int addIndex = 0;
			// In 60LA layout the type (begin/exception/run marker) sits one field earlier than IDX_TYPE.
			String type = accessList.get(is_60LA ? OneRowLogInfo_v6.IDX_TYPE - 1 : OneRowLogInfo_v6.IDX_TYPE);
			// This is a substring test, so any type text that contains "Begin" marks the record as
			// a begin entry. The exception flag needs an exact "Exception".
			oneRowLogInfo.setBegin(type.indexOf("Begin") > -1);
			oneRowLogInfo.setException(type.equals("Exception"));

			// isRoot must be false when parseRequestType runs, so that call always takes its
			// letter switch. The root decision is made further down and does not change the type
			// chosen here.
			oneRowLogInfo.setRoot(false);

			// setBegin has to run first, because the begin/end variant chosen for J, W, S, P and B
			// depends on isBegin. An unknown level letter throws and makes this method return
			// null.
			parseRequestType(oneRowLogInfo);
			String funcName = accessList.get(OneRowLogInfo_v6.IDX_NAME).trim();
			oneRowLogInfo.setFuncName(funcName);
			int idxTmp = OneRowLogInfo_v6.IDX_ALL_MEM + addIndex;
			if (is_60LA) {
				idxTmp = OneRowLogInfo_v6.IDX_ALL_MEM + 1 + addIndex;
			}
			String mem = accessList.get(idxTmp);
			// Each "K" becomes "000", so "2097152K" is stored as "2097152000". Any other unit
			// suffix is left as it is.
			oneRowLogInfo.setMemMax(mem.replaceAll("K", "000"));
			idxTmp = OneRowLogInfo_v6.IDX_FREE_MEM + addIndex;
			if (is_60LA) {
				idxTmp = OneRowLogInfo_v6.IDX_FREE_MEM + 1 + addIndex;
			}
			mem = accessList.get(idxTmp);
			oneRowLogInfo.setMemFree(mem.replaceAll("K", "000"));
			oneRowLogInfo.setUserId(accessList.get(OneRowLogInfo_v6.IDX_USERID + addIndex));
			oneRowLogInfo.setUserName(accessList.get(OneRowLogInfo_v6.IDX_USERNAME + addIndex));
			oneRowLogInfo.setIpAddress(accessList.get(OneRowLogInfo_v6.IDX_IP + addIndex));

			// Status is read from the same type field as begin/exception.
			if (type.equals("Exception")) {
				oneRowLogInfo.setStatus(OneRowLogInfo_v6.EXCEPTION);
			} else if (type.equals("Run")) {
				oneRowLogInfo.setStatus(OneRowLogInfo_v6.RUN);
			} else {
				oneRowLogInfo.setStatus(OneRowLogInfo_v6.SUCCESS);
			}

			// parentName
			oneRowLogInfo.setParentActName(accessList.get(OneRowLogInfo_v6.IDX_PARENT + addIndex));
			// A record is a root only when its parent field is empty or the literal text "null"
			// and it is neither a bizlet nor an SQL entry. Bizlet and SQL records with no parent
			// stay non-root.
			if ((oneRowLogInfo.getParentActName().equals("null") || oneRowLogInfo.getParentActName().equals(""))
					&& (oneRowLogInfo.getReqType() != OneRowLogInfo_v6.TYPE_BIZLET
							&& oneRowLogInfo.getReqType() != OneRowLogInfo_v6.TYPE_SQL)) {
				oneRowLogInfo.setRoot(true);
			}

			// message
			idxTmp = OneRowLogInfo_v6.IDX_CONTEXT + addIndex;
			if (is_60LA) {
				idxTmp = OneRowLogInfo_v6.IDX_CONTEXT + 2 + addIndex;
			}
			oneRowLogInfo.setMsg(accessList.get(idxTmp));

			// The parsed field is replaced by the text running from its first occurrence in the
			// raw line to the line's last character, which is dropped. indexOf finds the first
			// match anywhere in the line, so text equal to an earlier field would start the
			// message there.
			if (oneRowLogInfo.getMsg().length() > 0) {
				// 从消息起点取到行尾（去掉最后一个字符）
				oneRowLogInfo.setMsg(oneLine.substring(oneLine.indexOf(oneRowLogInfo.getMsg()), oneLine.length() - 1));
			}

			if (oneRowLogInfo.getReqType() == OneRowLogInfo_v6.TYPE_SQL) {
				// Only SQL messages are scanned. For "... result set count is 5000, beyond limit
				// count ..." the remark gets " 5000", leading space included. A marker found at
				// position 0 is ignored because the test is > 0.
				int idx1 = oneRowLogInfo.getMsg().indexOf("result set count is");
				int idx2 = oneRowLogInfo.getMsg().indexOf(", beyond limit count");

				if (idx1 > 0 && idx2 > 0) {
					String str = oneRowLogInfo.getMsg().substring(idx1 + "result set count is".length(), idx2);
					oneRowLogInfo.setRemarks("查询返回记录数" + str);
				}
			}

			// For bizlet and SQL records the IDX_ALIAS_NAME field is read as an integer runtime.
			// An empty field leaves the runtime unset, and non-numeric text throws and makes the
			// method return null.
			if (oneRowLogInfo.getReqType() == OneRowLogInfo_v6.TYPE_BIZLET
					|| oneRowLogInfo.getReqType() == OneRowLogInfo_v6.TYPE_SQL) {
				String duration = accessList.get(OneRowLogInfo_v6.IDX_ALIAS_NAME + addIndex);
				if (addIndex > 0) {
					int beginIndex = oneLine.indexOf(oneRowLogInfo.getFuncName());
					int endIndex = oneLine.indexOf("][" + duration + "][");
					oneRowLogInfo.setFuncName(oneLine.substring(beginIndex, endIndex));
				}
				if (!duration.equals("")) {
					oneRowLogInfo.setRuntime(Integer.parseInt(duration));
				}
				if (oneRowLogInfo.getReqType() == OneRowLogInfo_v6.TYPE_BIZLET) {
					// Every bizlet record is flagged slow and every SQL record below is too. Only
					// an SQL record whose type is "Exception" also gets the big-result flag.
					oneRowLogInfo.setSlowBizlet(true);
				}
				if (oneRowLogInfo.getReqType() == OneRowLogInfo_v6.TYPE_SQL) {
					oneRowLogInfo.setSlowSql(true);
				}
				if (oneRowLogInfo.getReqType() == OneRowLogInfo_v6.TYPE_SQL && oneRowLogInfo.isException()) {
					oneRowLogInfo.setBigResult(true);
				}
			}
			// For a failed view end, the function name is moved into the message and the name
			// becomes the fixed text "JSP".
			if (oneRowLogInfo.getReqType() == OneRowLogInfo_v6.TYPE_VIEW_END
					&& oneRowLogInfo.getStatus() == OneRowLogInfo_v6.EXCEPTION) {
				oneRowLogInfo.setMsg(oneRowLogInfo.getFuncName());
				oneRowLogInfo.setFuncName("JSP");
			}
			return oneRowLogInfo;
		} catch (Exception e) {
			// Every failure, including the unknown-level exception from parseRequestType, comes
			// out as a null result with a printed stack trace.
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 中括号可能会导致解析出现问题
	 * 
	 * @param value
	 *            一行日志
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<String> parseUserAccessLine(String value) throws Exception {
		// Blank or null input gives an empty list with no exception. The callers then fail on the
		// first index lookup.
		ArrayList<String> result = new ArrayList<String>();
		String str;
		if (value == null || "".equals(value.trim())) {
			return result;
		}
		// The pattern matches a single '[' or ']', so each find() steps to the next bracket
		// character in the line.
		String regEx = "[\\[\\]]";

		// 编译正则表达式
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(value);
		int left = 0;
		int right = 0;
		int matchNum = 0;
		// matchNum is the bracket depth. The outermost '[' sets left and the ']' that brings the
		// depth back to zero sets right, so nested brackets stay inside the field. For example,
		// "[a][b[c]d]" gives "a" and "b[c]d", and text outside the brackets is dropped.
		while (matcher.find()) {
			int idx = matcher.start();
			String matchStr = value.substring(idx, idx + 1);
			if (matchStr.equals("[")) {
				matchNum++;
				if (matchNum == 1) {
					left = idx;
				}
			} else {
				matchNum--;
				if (matchNum == 0) {
					right = idx;
				}
			}

			if (matchNum == 0) {
				str = value.substring(left + 1, right);
				result.add(str);
			}
		}
		// A depth other than zero at the end means the brackets did not balance, and the line is
		// rejected.
		if (matchNum != 0) {
			String msg = "Error! Not match:" + value;
			throw new Exception(msg);
		}
		int size = result.size();
		if (size == 0) {
			String msg = "Error! Log item size is 0:" + value;
			throw new Exception(msg);
		}
		// A two-field line is accepted only when its second field is exactly "system restart". Any
		// other two-field line throws.
		if (size == 2) {
			if (result.get(1).equals("system restart")) {
				return result;
			}

			String msg = "Error! Log item size is 2:" + value;
			throw new Exception(msg);
		}
		// Full lines must have exactly 15 fields under is_60LA and 13 otherwise. The sample in
		// main has 13: timestamp, id, level, type, name, two empty fields, ip, user id, user name,
		// two memory values, and one message field with nested brackets.
		boolean is_60LA = System.getProperty("is_60LA") != null && System.getProperty("is_60LA").equals("true");
		if (is_60LA) {
			if (size != 15) {
				String msg = "Error! Log item size must be 15:" + value;
				System.out.println(msg);
				throw new Exception(msg);
			}
		} else {
			if (size != 13) {
				String msg = "Error! Log item size must be 13:" + value;
				System.out.println(msg);
				throw new Exception(msg);
			}
		}

		return result;

	}

	/**
	 * Sets reqType from the first character of the upper-cased level. An empty level would fail on
	 * level[0], and parseUserAccess rejects that case before calling here. A record already marked
	 * root gets -1.
	 */
	public static void parseRequestType(OneRowLogInfo_v6 oneRowLogInfo) throws Exception {
		int type = -1;
		char[] level = oneRowLogInfo.getLevel().toUpperCase().toCharArray();
		if (oneRowLogInfo.isRoot()) {
			type = -1;
		} else {
			// Inside this branch isRoot() is false, so each ternary picks the begin or end
			// variant. 'D' maps straight to the aggregate TYPE_TIMER, and 'L' is treated like 'B'.
			// Any other letter throws.
			switch (level[0]) {
			case 'D':
				type = OneRowLogInfo_v6.TYPE_TIMER;
				break;
			case 'J':
				type = oneRowLogInfo.isRoot() ? OneRowLogInfo_v6.TYPE_VIEW
						: (oneRowLogInfo.isBegin() ? OneRowLogInfo_v6.TYPE_VIEW_BEGIN : OneRowLogInfo_v6.TYPE_VIEW_END);
				break;
			case 'W':
				type = oneRowLogInfo.isRoot() ? OneRowLogInfo_v6.TYPE_WS
						: (oneRowLogInfo.isBegin() ? OneRowLogInfo_v6.TYPE_WS_BEGIN : OneRowLogInfo_v6.TYPE_WS_END);
				break;
			case 'S':
				type = oneRowLogInfo.isRoot() ? OneRowLogInfo_v6.TYPE_SERVICE
						: (oneRowLogInfo.isBegin() ? OneRowLogInfo_v6.TYPE_SERVICE_BEGIN
								: OneRowLogInfo_v6.TYPE_SERVICE_END);
				break;
			case 'P':
				type = oneRowLogInfo.isRoot() ? OneRowLogInfo_v6.TYPE_FLOW
						: (oneRowLogInfo.isBegin() ? OneRowLogInfo_v6.TYPE_FLOW_BEGIN : OneRowLogInfo_v6.TYPE_FLOW_END);
				break;
			case 'B':
			case 'L':
				type = oneRowLogInfo.isRoot() ? OneRowLogInfo_v6.TYPE_BIZ
						: (oneRowLogInfo.isBegin() ? OneRowLogInfo_v6.TYPE_BIZ_BEGIN : OneRowLogInfo_v6.TYPE_BIZ_END);
				break;
			case 'X':
				type = OneRowLogInfo_v6.TYPE_BIZLET;
				break;
			case 'Q':
				type = OneRowLogInfo_v6.TYPE_SQL;
				break;
			case 'R':
				type = OneRowLogInfo_v6.TYPE_SPRING;
				break;
			default:
				throw new Exception("未知的日志级别：" + oneRowLogInfo.getLevel());
			}
		}
		oneRowLogInfo.setReqType(type);
	}

	/**
	 * 判断UseId是否发生变化，若发生变化，则打印出来
	 * 
	 * @param oneLog
	 * @param userId
	 * @return
	 */
	public static boolean isUserIdBeChanged(OneRowLogInfo oneLog, String userId) {
		if (userId == null || userId.equals("null") || userId.equals("guest")) {
			return true;
		}
		if (oneLog.getUserId() == null || oneLog.getUserId().equals("null") || oneLog.getUserId().equals("guest")) {
			return false;
		}
		if (oneLog.getUserId().equals("1") && oneLog.getUserName().equals("workflow")) {
			return false;
		}

		if (!oneLog.getUserId().equals(userId)) {

			// When the ids differ, the change is printed only if the sys_showUserIDChange setting
			// is on. The method returns true either way.
			if (ToolsConfig.getParameterBoolean("sys_showUserIDChange")) {
				AnaylstProgressor.showMessage("请求编号" + oneLog.getReqId() + "的请求userID由" + userId + "变为" + oneLog.getUserId());
			}
			return true;
		}
		return false;
	}

	/**
	 * Needs a non-empty list whose elements are all OneRowLogInfo_v6. Builds a fresh root that
	 * takes every entry as a descendant and gets the request's user, flags, remarks, status, name,
	 * type and runtime. Each entry's existing call list is cleared first, so calling this again
	 * rebuilds the tree.
	 */
	public static OneRowLogInfo_v6 sortCallStackList(ArrayList<OneRowLogInfo> logInfoList) {

		OneRowLogInfo_v6 firstLog = (OneRowLogInfo_v6) logInfoList.get(0);
		OneRowLogInfo_v6 lastLog = (OneRowLogInfo_v6) logInfoList.get(logInfoList.size() - 1);
		Stack<OneRowLogInfo_v6> stack = new Stack<OneRowLogInfo_v6>();
		OneRowLogInfo_v6 root = new OneRowLogInfo_v6();
		int firstIndex = 0;
		long duration = -1;

		// The stack holds the root at the bottom and the begin entries still open above it. Its
		// top is the parent for the next entry.
		root.getCallList().clear();
		root.setBegin(true);
		stack.push(root);
		// Entries up to and including the first begin entry are attached directly to the root, and
		// that begin entry is pushed. If no entry is a begin, firstIndex ends at the list size and
		// the second loop does not run.
		for (firstIndex = 0; firstIndex < logInfoList.size(); firstIndex++) {

			OneRowLogInfo_v6 entry = (OneRowLogInfo_v6) logInfoList.get(firstIndex);

			entry.getCallList().clear();
			if (isUserIdBeChanged(entry, root.getUserId())) {
				root.setUserId(entry.getUserId());
				root.setUserName(entry.getUserName());
			}
			// The slow and big-result flags are ORed into the root, so one flagged entry marks the
			// whole request. duration keeps the largest runtime seen for any entry.
			root.setSlowSql(root.isSlowSql() || entry.isSlowSql());
			root.setSlowBizlet(root.isSlowBizlet() || entry.isSlowBizlet());
			root.setBigResult(root.isBigResult() || entry.isBigResult());
			if (entry.getRuntime() > duration) {
				duration = entry.getRuntime();
			}
			root.getCallList().add(entry);
			setParentRemark(root, entry);
			if (root.getLogFileNum() < 0) {
				root.setLogFileNum(entry.getLogFileNum());
			}
			// In this loop an entry with status >= RUN overwrites the root's status directly
			// instead of going through setParentStatus.
			if (entry.getStatus() >= OneRowLogInfo_v6.RUN) {
				root.setStatus(entry.getStatus());
			}
			if (entry.isBegin()) {
				// 开始标志
				entry.setParent(root);
				stack.push(entry);
				break;
			}

		}

		for (int i = firstIndex + 1; i < logInfoList.size(); i++) {
			OneRowLogInfo_v6 entry = (OneRowLogInfo_v6) logInfoList.get(i);

			entry.getCallList().clear();
			if (isUserIdBeChanged(entry, root.getUserId())) {
				root.setUserId(entry.getUserId());
				root.setUserName(entry.getUserName());
			}
			root.setSlowSql(root.isSlowSql() || entry.isSlowSql());
			root.setSlowBizlet(root.isSlowBizlet() || entry.isSlowBizlet());
			root.setBigResult(root.isBigResult() || entry.isBigResult());
			setParentRemark(root, entry);
			if (entry.getRuntime() > duration) {
				duration = entry.getRuntime();
			}
			// Bizlet and SQL entries become children of the current top of the stack but are never
			// pushed, so they cannot hold children.
			if (entry.getReqType() == OneRowLogInfo_v6.TYPE_BIZLET
					|| entry.getReqType() == OneRowLogInfo_v6.TYPE_SQL) {
				// 特殊处理
				OneRowLogInfo_v6 lastNode = stack.peek();
				lastNode.getCallList().add(entry);
				entry.setParent(lastNode);
			} else {
				// 正常处理
				if (entry.isBegin()) {
					OneRowLogInfo_v6 parent = stack.peek();
					entry.setParent(parent);
					parent.getCallList().add(entry);
					stack.push(entry);
				} else {
					// An end entry closes whatever begin is on top, without comparing names, and
					// becomes that begin's sibling under the same parent. With only the root left
					// on the stack, the end entry is attached to the root.
					OneRowLogInfo_v6 lastNode = null;
					if (stack.size() == 1) {
						lastNode = stack.peek();
						lastNode.getCallList().add(entry);
						entry.setParent(lastNode);
					} else {
						lastNode = stack.pop();
						lastNode.getParent().getCallList().add(entry);
						entry.setParent(lastNode.getParent());
					}
				}
			}
			// setParentStatus raises ancestors to this entry's status, so a failure deep in the
			// tree is visible at the root.
			if (entry.getStatus() >= OneRowLogInfo_v6.RUN) {
				setParentStatus(entry, entry.getStatus());
			}
			lastLog = entry;

		}

		// The root's first child is always the list's first entry, because the first loop adds it
		// before anything else. The root's id, memory, time and fallback runtime come from it.
		OneRowLogInfo_v6 firstNode = (OneRowLogInfo_v6) root.getCallList().get(0);
		root.setReqId(firstNode.getReqId());
		root.setRuntime(firstNode.getRuntime());
		root.setMemFree(firstNode.getMemFree());
		root.setMemMax(firstNode.getMemMax());
		root.setReqType(firstNode.getReqType());
		root.setReqTime(firstNode.getReqTime());
		// The root's name comes from its first direct child that is neither a bizlet nor SQL. If
		// every child is one of those, the first entry's name is used.
		int idx = getNodeIndex(root.getCallList(), 0);
		if (idx >= 0) {
			OneRowLogInfo_v6 firstModule = (OneRowLogInfo_v6) root.getCallList().get(idx);
			root.setFuncName(firstModule.getFuncName());
		} else {
			root.setFuncName(firstNode.getFuncName());
		}

		// Of the first and last entries, the one with the smaller reqType value supplies the
		// level. That level is mapped with isRoot=true to an aggregate type.
		OneRowLogInfo_v6 maxNode = firstNode;
		if (lastLog.getReqType() < firstNode.getReqType()) {
			maxNode = lastLog;
		}

		// 设置请求类型
		root.setReqType(parseRequestType(maxNode.getLevel(), true, true));
		if (root.getReqType() == OneRowLogInfo_v6.TYPE_SQL) {
			root.setFuncName("SQL");
		}
		try {
			// Runtime is the gap in milliseconds between the last and first timestamps, raised to
			// the largest single runtime. For example, 23.206 to 24.006 gives 800, but an entry
			// reporting 1500 makes it 1500. If a timestamp is missing, the error is printed and
			// the first entry's runtime stays.
			long runTime = lastLog.getReqTime().getTime() - firstLog.getReqTime().getTime();
			if (duration > runTime) {
				runTime = duration;
			}
			root.setRuntime(runTime);
		} catch (Exception e) {
			System.out.println(root.getReqId() + e.getMessage());
		}
		return root;
	}

	/**
	 * Appends the node's remark to the root's with a comma between them: "A" plus "B" gives "A,B".
	 * An empty or null node remark leaves the root unchanged.
	 */
	private static void setParentRemark(OneRowLogInfo root, OneRowLogInfo node) {
		if (node.getRemarks() != null && !node.getRemarks().equals("")) {
			String str = "";
			if (root.getRemarks() == null || root.getRemarks().equals("")) {
				str = "";
			} else {
				str = root.getRemarks() + ",";
			}
			str += node.getRemarks();
			root.setRemarks(str);
		}
	}

	/**
	 * Walks up the parent chain, setting each ancestor to status. It stops at the first ancestor
	 * already at or above status, so ancestors above that one are not visited.
	 */
	private static void setParentStatus(OneRowLogInfo entry, int status) {
		if (entry.getParent() == null) {
			return;
		}
		if (entry.getParent().getStatus() >= status) {
			return;
		}
		entry.getParent().setStatus(status);
		setParentStatus(entry.getParent(), status);
	}

	/**
	 * 判断请求是否成对， 即出现类似A+A-
	 * 
	 * @param acc
	 * @return
	 */
	public static boolean checkClosedReq(OneRowLogInfo_v6 acc) {

		for (int i = 0; i < acc.getCallList().size(); i++) {
			int nextIdx = getNodeIndex(acc.getCallList(), i);
			if (nextIdx < 0) {
				return true;
			}
			OneRowLogInfo_v6 acc1 = (OneRowLogInfo_v6) acc.getCallList().get(nextIdx);

			nextIdx += 1;
			if (nextIdx >= acc.getCallList().size()) {
				return false;
			}
			nextIdx = getNodeIndex(acc.getCallList(), nextIdx);
			if (nextIdx < 0) {
				return false;
			}
			OneRowLogInfo_v6 acc2 = (OneRowLogInfo_v6) acc.getCallList().get(nextIdx);
			if (!acc1.isBegin() || acc2.isBegin() || !acc1.getFuncName().equals(acc2.getFuncName())) {
				return false;
			}
			// Setting i to the end of the pair, then the loop's i++, moves the search just past
			// that pair.
			i = nextIdx;
		}
		// When every pair matches, a remark is appended if the request's first direct child is an
		// SQL or bizlet entry.
		OneRowLogInfo_v6 acc1 = (OneRowLogInfo_v6) acc.getCallList().get(0);
		if (acc1.getReqType() == OneRowLogInfo_v6.TYPE_SQL) {
			String str = "";
			if (acc.getRemarks() == null || acc.getRemarks().equals("")) {
				str = "";
			} else {
				str = acc.getRemarks() + ",";
			}
			str += "请求以SQL开始";
			acc.setRemarks(str);
		} else if (acc1.getReqType() == OneRowLogInfo_v6.TYPE_BIZLET) {
			String str = "";
			if (acc.getRemarks() == null || acc.getRemarks().equals("")) {
				str = "";
			} else {
				str = acc.getRemarks() + ",";
			}
			str += "请求以Bizlet开始";
			acc.setRemarks(str);
		}

		return true;
	}

	/**
	 * Returns the first position at or after idx whose entry is neither a bizlet nor SQL, or -1 if
	 * there is none. Every element is cast to OneRowLogInfo_v6.
	 */
	public static int getNodeIndex(ArrayList<OneRowLogInfo> nodeList, int idx) {
		for (int i = idx; i < nodeList.size(); i++) {
			OneRowLogInfo_v6 act = (OneRowLogInfo_v6) nodeList.get(i);
			if (act.getReqType() != OneRowLogInfo_v6.TYPE_BIZLET && act.getReqType() != OneRowLogInfo_v6.TYPE_SQL) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Case-insensitive match on the listed letters, with "L" taken as "B". isRoot selects the
	 * aggregate type and isBegin the begin/end variant. "X" and "Q" always map to bizlet and SQL.
	 * Any other level gives -1.
	 */
	public static int parseRequestType(String level, boolean isBegin, boolean isRoot) {
		int reqType = -1;
		level = level.toUpperCase();
		if (level.equals("L")) {
			level = "B";
		}
		if (!isRoot) {
			if (level.equals("P")) {
				reqType = isBegin ? OneRowLogInfo_v6.TYPE_FLOW_BEGIN : OneRowLogInfo_v6.TYPE_FLOW_END;
			} else if (level.equals("B")) {
				reqType = isBegin ? OneRowLogInfo_v6.TYPE_BIZ_BEGIN : OneRowLogInfo_v6.TYPE_BIZ_END;
			} else if (level.equals("S")) {
				reqType = isBegin ? OneRowLogInfo_v6.TYPE_SERVICE_BEGIN : OneRowLogInfo_v6.TYPE_SERVICE_END;
			} else if (level.equals("W")) {
				reqType = isBegin ? OneRowLogInfo_v6.TYPE_WS_BEGIN : OneRowLogInfo_v6.TYPE_WS_END;
			} else if (level.equals("J")) {
				reqType = isBegin ? OneRowLogInfo_v6.TYPE_VIEW_BEGIN : OneRowLogInfo_v6.TYPE_VIEW_END;
			} else if (level.equals("D")) {
				// Unlike the record-based overload, a non-root 'D' here gives the timer begin/end
				// variants, and 'R' gives the spring variants.
				reqType = isBegin ? OneRowLogInfo_v6.TYPE_TIMER_BEGIN : OneRowLogInfo_v6.TYPE_TIMER_END;
			} else if (level.equals("R")) {
				reqType = isBegin ? OneRowLogInfo_v6.TYPE_SPRING_BEGIN : OneRowLogInfo_v6.TYPE_SPRING_END;
			}
		} else {
			if (level.equals("P")) {
				reqType = OneRowLogInfo_v6.TYPE_FLOW;
			} else if (level.equals("B")) {
				reqType = OneRowLogInfo_v6.TYPE_BIZ;
			} else if (level.equals("S")) {
				reqType = OneRowLogInfo_v6.TYPE_SERVICE;
			} else if (level.equals("W")) {
				reqType = OneRowLogInfo_v6.TYPE_WS;
			} else if (level.equals("J")) {
				reqType = OneRowLogInfo_v6.TYPE_VIEW;
			} else if (level.equals("D")) {
				reqType = OneRowLogInfo_v6.TYPE_TIMER;
			} else if (level.equals("R")) {
				reqType = OneRowLogInfo_v6.TYPE_SPRING;
			}
		}
		if (level.equals("X")) {
			reqType = OneRowLogInfo_v6.TYPE_BIZLET;
		} else if (level.equals("Q")) {
			reqType = OneRowLogInfo_v6.TYPE_SQL;
		}
		return reqType;
	}

	/**
	 * Rows are indexed by reqType and columns by status: plain, "_warn" and "_err" icons. Rows not
	 * filled below stay null. Timer rows reuse the page-flow icons and spring rows reuse the biz
	 * icons.
	 */
	public static String[][] nodeImgSrc = new String[23][3];
	static {
		// FLOW
		nodeImgSrc[OneRowLogInfo_v6.TYPE_FLOW][0] = "/icons/engine/pageflow.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_FLOW][1] = "/icons/engine/pageflow_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_FLOW][2] = "/icons/engine/pageflow_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_FLOW_BEGIN][0] = "/icons/engine/pageflow_begin.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_FLOW_BEGIN][1] = "/icons/engine/pageflow_begin_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_FLOW_BEGIN][2] = "/icons/engine/pageflow_begin_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_FLOW_END][0] = "/icons/engine/pageflow_end.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_FLOW_END][1] = "/icons/engine/pageflow_end_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_FLOW_END][2] = "/icons/engine/pageflow_end_err.gif";
		// TIMER
		nodeImgSrc[OneRowLogInfo_v6.TYPE_TIMER][0] = "/icons/engine/pageflow.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_TIMER][1] = "/icons/engine/pageflow_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_TIMER][2] = "/icons/engine/pageflow_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_TIMER_BEGIN][0] = "/icons/engine/pageflow_begin.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_TIMER_BEGIN][1] = "/icons/engine/pageflow_begin_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_TIMER_BEGIN][2] = "/icons/engine/pageflow_begin_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_TIMER_END][0] = "/icons/engine/pageflow_end.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_TIMER_END][1] = "/icons/engine/pageflow_end_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_TIMER_END][2] = "/icons/engine/pageflow_end_err.gif";
		// BIZ
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZ][0] = "/icons/engine/biz.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZ][1] = "/icons/engine/biz_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZ][2] = "/icons/engine/biz_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZ_BEGIN][0] = "/icons/engine/biz_begin.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZ_BEGIN][1] = "/icons/engine/biz_begin_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZ_BEGIN][2] = "/icons/engine/biz_begin_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZ_END][0] = "/icons/engine/biz_end.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZ_END][1] = "/icons/engine/biz_end_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZ_END][2] = "/icons/engine/biz_end_err.gif";
		// SPRING
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SPRING][0] = "/icons/engine/biz.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SPRING][1] = "/icons/engine/biz_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SPRING][2] = "/icons/engine/biz_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SPRING_BEGIN][0] = "/icons/engine/biz_begin.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SPRING_BEGIN][1] = "/icons/engine/biz_begin_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SPRING_BEGIN][2] = "/icons/engine/biz_begin_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SPRING_END][0] = "/icons/engine/biz_end.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SPRING_END][1] = "/icons/engine/biz_end_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SPRING_END][2] = "/icons/engine/biz_end_err.gif";
		// SERVICE
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SERVICE][0] = "/icons/engine/service.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SERVICE][1] = "/icons/engine/service_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SERVICE][2] = "/icons/engine/service_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SERVICE_BEGIN][0] = "/icons/engine/service_begin.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SERVICE_BEGIN][1] = "/icons/engine/service_begin_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SERVICE_BEGIN][2] = "/icons/engine/service_begin_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SERVICE_END][0] = "/icons/engine/service_end.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SERVICE_END][1] = "/icons/engine/service_end_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SERVICE_END][2] = "/icons/engine/service_end_err.gif";
		// WS
		nodeImgSrc[OneRowLogInfo_v6.TYPE_WS][0] = "/icons/engine/ws.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_WS][1] = "/icons/engine/ws_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_WS][2] = "/icons/engine/ws_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_WS_BEGIN][0] = "/icons/engine/ws_begin.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_WS_BEGIN][1] = "/icons/engine/ws_begin_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_WS_BEGIN][2] = "/icons/engine/ws_begin_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_WS_END][0] = "/icons/engine/ws_end.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_WS_END][1] = "/icons/engine/ws_end_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_WS_END][2] = "/icons/engine/ws_end_err.gif";
		// VIEW
		nodeImgSrc[OneRowLogInfo_v6.TYPE_VIEW][0] = "/icons/engine/jsp.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_VIEW][1] = "/icons/engine/jsp_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_VIEW][2] = "/icons/engine/jsp_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_VIEW_BEGIN][0] = "/icons/engine/jsp_begin.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_VIEW_BEGIN][1] = "/icons/engine/jsp_begin_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_VIEW_BEGIN][2] = "/icons/engine/jsp_begin_err.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_VIEW_END][0] = "/icons/engine/jsp_end.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_VIEW_END][1] = "/icons/engine/jsp_end_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_VIEW_END][2] = "/icons/engine/jsp_end_err.gif";
		// BIZLET
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZLET][0] = "/icons/engine/bizlet.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZLET][1] = "/icons/engine/bizlet_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_BIZLET][2] = "/icons/engine/bizlet_err.gif";
		// SQL
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SQL][0] = "/icons/engine/SQL.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SQL][1] = "/icons/engine/SQL_warn.gif";
		nodeImgSrc[OneRowLogInfo_v6.TYPE_SQL][2] = "/icons/engine/SQL_err.gif";
	}

	/**
	 * Reads the table directly, with no bounds check. index must be 0 to 22 and status 0 to 2, or
	 * an ArrayIndexOutOfBoundsException is thrown, and an unfilled row returns null.
	 */
	public static String getImgSrc(int index, int status) {
		return nodeImgSrc[index][status];
	}

	/**
	 * Runs the parser on one sample 13-field line in the default layout and discards the result.
	 * Any failure shows only as a printed stack trace.
	 */
	public static void main(String[] args) {
		String access = "[2011-03-12 17:53:23.206][1190a3822ea7e94c012ea97af6a436b0][P][Exception][gov.ltais.sbzs.cxtj.sqspcx.byjsznjcx.ByjsznjcxManager.flow?_eosFlowAction=start][][][203.0.113.59][00000000000][sample_user][2097152K][424797K][[HTTP:101249][weblogic.servlet.internal.WebAppServletContext@47284728 - appName: 'tax', name: '/tax', context-path: '/tax', spec-version: '2.5']: Servlet class jsp_servlet._work._sbzs._cxtj._sqspcx._byjsznjcx.__byjsznjcx_manager for servlet /work/sbzs/cxtj/sqspcx/byjsznjcx/byjsznjcx_manager.jsp could not be loaded because the requested class was not found in the classpath .  java.lang.ClassFormatError: JVMCFRE069 \u705e\u70b4\u20ac\u0447\u66b1\u6434\ufe40\u3047\u6d5c\u5ea1\u7758\u93ac\u0444\u669f\u93b9\ue1c6\u7d31\u7eeb?jsp_servlet/_work/_sbzs/_cxtj/_sqspcx/_byjsznjcx/__byjsznjcx_manager\u951b\u5c7d\u4eb8\u7ec9\u5a5a\u567a=28216.] ";
		parseUserAccess(access);
	}
}
