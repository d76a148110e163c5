/*
 * Adds a workbench action that opens the server configuration window on the window's shell,
 * passing along the shell's style bits. The constructor sets its fixed id, a label with mnemonic S
 * and a tooltip.
 */
package com.peldelia.tools.rcp.actions;

import com.peldelia.tools.config.ServerConfigWin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 此类代表“服务器”的Action动作
 */
public class ServerConfigAction extends Action {

	private final IWorkbenchWindow window;

	/**
	 * 构造服务器配置动作
	 * 
	 * @param window
	 */
	public ServerConfigAction(IWorkbenchWindow window) {
		this.window = window;
		setId("org.eclipse.jface.action.Action.serverConfigAction"); //$NON-NLS-N$
		setText("服务器(&S)"); //$NON-NLS-N$
		setToolTipText("配置EOS服务器"); //$NON-NLS-N$
	}

	/**
	 * 触发服务器配置操作
	 */
	public void run() {
		// A new window is built on each run; nothing is kept between runs.
		ServerConfigWin win = new ServerConfigWin(this.window.getShell(), this.window.getShell().getStyle());
		win.open();
	}
}
