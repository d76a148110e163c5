/*
 * Declares a workbench action with a fixed id, a label with mnemonic D and a tooltip about
 * downloading server logs. The constructor stores the window it belongs to.
 */
package com.peldelia.tools.rcp.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 远程下载服务器日志
 */
public class DownloadLogAction extends Action {

	private final IWorkbenchWindow window;

	/**
	 * 构造日志下载动作
	 * 
	 * @param window
	 */
	public DownloadLogAction(IWorkbenchWindow window) {
		this.window = window;
		setId("org.eclipse.jface.action.Action.downloadLogAction"); //$NON-NLS-N$
		setText("下载日志文件(&D)"); //$NON-NLS-N$
		setToolTipText("远程下载EOS服务器上当前所有日志文件"); //$NON-NLS-N$
	}

	/**
	 * 触发日志下载操作
	 */
	public void run() {

	}
}
