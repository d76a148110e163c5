/*
 * Carries a name, tooltip, log message, analysis result and analysis condition to an editor, set
 * through setters after construction. exists() is always true. getImageDescriptor, getPersistable
 * and getAdapter all return null, so the input has no icon and is not saved and restored by the
 * workbench.
 */
package com.peldelia.tools.rcp.editor;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class UAMEditorInput implements IEditorInput {

	
	/**
	 * Returned by getName and can be replaced later with setName; the constructor's argument
	 * overrides this empty default.
	 */
	private String name = "";
	
	private String logMessage = "";

	private String toolTipText = "";
	
	private SysLogAnalystResult analystResult;
	/**
	 * Both analysis values stay null until their setters are called, so readers must handle null.
	 */
	private UserAccessAnalystCond analystCond = null;

	/**
	 * @return the logMessage
	 */
	public String getLogMessage() {
		return logMessage;
	}

	/**
	 * @param logMessage the logMessage to set
	 */
	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

	/**
	 * Only the name is set here; the tooltip and log message keep their empty-string defaults.
	 */
	public UAMEditorInput(String name) {
		this.name = name;
	}
	
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	public String getToolTipText() {
		return this.toolTipText;
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * @return the analystCond
	 */
	public UserAccessAnalystCond getAnalystCond() {
		return analystCond;
	}

	/**
	 * @param analystCond the analystCond to set
	 */
	public void setAnalystCond(UserAccessAnalystCond analystCond) {
		this.analystCond = analystCond;
	}

	/**
	 * @return the analystResult
	 */
	public SysLogAnalystResult getAnalystResult() {
		return analystResult;
	}

	/**
	 * @param analystResult the analystResult to set
	 */
	public void setAnalystResult(SysLogAnalystResult analystResult) {
		this.analystResult = analystResult;
	}
}
