/*
 * State of the engine-log analysis editor: the imported files, the analysed requests and the
 * filters. Every field here starts as null until its setter runs.
 */
package com.peldelia.tools.rcp.editor;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 引擎日志分析编辑器的输入：已导入的日志文件、分析出的请求列表和过滤条件
 */
public class EngineLogEditorInput extends NamedEditorInput {

	/**
	 * 已导入的日志文件，为 null 时编辑器提示没有已导入的日志文件
	 */
	private LinkedHashMap logFileMap;

	/**
	 * 以请求编号为键的请求列表
	 */
	private HashMap requestList;

	/**
	 * Null until setFilters is called; this class gives it no default.
	 */
	private String[] filters;

	public EngineLogEditorInput(String name) {
		super(name);
	}

	public LinkedHashMap getLogFileMap() {
		return logFileMap;
	}

	public void setLogFileMap(LinkedHashMap logFileMap) {
		this.logFileMap = logFileMap;
	}

	public HashMap getRequestList() {
		return requestList;
	}

	public void setRequestList(HashMap requestList) {
		this.requestList = requestList;
	}

	public String[] getFilters() {
		return filters;
	}

	public void setFilters(String[] filters) {
		this.filters = filters;
	}
}
