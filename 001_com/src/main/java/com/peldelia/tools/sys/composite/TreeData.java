/*
 * Holds the state behind a tree of log rows: the rows on display, a cached grouped-by-function
 * list, grouping and function-block flags, log files keyed by integer, two untyped condition
 * objects, and a sort comparator. The class has no logic, only accessors. Callers therefore keep
 * datalist and groupDatalist consistent themselves. The comparator is created once and has no
 * setter, so every caller shares the same instance.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.base.ua.bean.OneRowLogInfo;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 树的数据
 * 
 *
 */
public class TreeData {
	//	是否按功能分组
	private boolean isGroup = false;

	//	在按照功能分组时，缓存分组的结果
	private ArrayList<OneRowLogInfo> groupDatalist = null;

	//	当显示具体请求行时，是否显示功能块
	private boolean showFuncDesc = true;

	//	Tree中展示的数据
	private ArrayList<OneRowLogInfo> datalist = null;

	//	日志文件列表
	private TreeMap<Integer, LogFileInfo> logFileMap = null;

	//	条件
	private Object objTextMsg = null;
	/**
	 * Both conditions are typed as Object, so readers must cast them back to whatever type the
	 * writer stored. Both are null until set.
	 */
	private Object objPageCond = null;

	//	排序器
	private ReqComparator comparator = new ReqComparator();

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public ArrayList<OneRowLogInfo> getGroupDatalist() {
		return groupDatalist;
	}

	public void setGroupDatalist(ArrayList<OneRowLogInfo> groupDatalist) {
		this.groupDatalist = groupDatalist;
	}

	public ArrayList<OneRowLogInfo> getDatalist() {
		return datalist;
	}

	public void setDatalist(ArrayList<OneRowLogInfo> datalist) {
		this.datalist = datalist;
	}

	public TreeMap<Integer, LogFileInfo> getLogFileMap() {
		return logFileMap;
	}

	public void setLogFileMap(TreeMap<Integer, LogFileInfo> logFileMap) {
		this.logFileMap = logFileMap;
	}

	public boolean isShowFuncDesc() {
		return showFuncDesc;
	}

	public void setShowFuncDesc(boolean showFuncDesc) {
		this.showFuncDesc = showFuncDesc;
	}

	public Object getObjTextMsg() {
		return objTextMsg;
	}

	public void setObjTextMsg(Object objTextMsg) {
		this.objTextMsg = objTextMsg;
	}

	/**
	 * Always returns the same instance created with the object, so any state changed through it is
	 * seen by every caller.
	 */
	public ReqComparator getComparator() {
		return comparator;
	}

	public Object getObjPageCond() {
		return objPageCond;
	}

	public void setObjPageCond(Object objPageCond) {
		this.objPageCond = objPageCond;
	}

}
