/*
 * Holds one node of the tree that recordBizSubNode builds: the entry that opened it, an optional
 * end entry, and a child list that stays null until one is assigned.
 */
package com.peldelia.tools.engine.analyst.frame;

import java.util.ArrayList;

public class RequestNode {
	private LogInfo beginLog = null;
	private LogInfo endLog = null;
	private ArrayList subLog = null;

	public RequestNode() {
	}

	public static void main(String[] args) {

	}

	public LogInfo getBeginLog() {
		return beginLog;
	}

	public void setBeginLog(LogInfo beginLog) {
		this.beginLog = beginLog;
	}

	public LogInfo getEndLog() {
		return endLog;
	}

	public void setEndLog(LogInfo endLog) {
		this.endLog = endLog;
	}

	public ArrayList getSubLog() {
		return subLog;
	}

	public void setSubLog(ArrayList subLog) {
		this.subLog = subLog;
	}
}
