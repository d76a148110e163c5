/*
 * Adds a workbench action that opens the code analysis window on the window's shell, passing along
 * the shell's style bits. The constructor sets its fixed id, a label with mnemonic C and a
 * tooltip.
 */
package com.peldelia.tools.rcp.actions;

import com.peldelia.tools.checkcode.win.CheckCodeWin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 此类代表“代码分析”的Action动作
 */
public class CheckCodeAction extends Action {

	private final IWorkbenchWindow window;

	private static int count = 1;

	/**
	 * 构造代码分析动作
	 * 
	 * @param window
	 */
	public CheckCodeAction(IWorkbenchWindow window) {
		this.window = window;
		setId("org.eclipse.jface.action.Action.checkCodeAction"); //$NON-NLS-N$
		setText("代码分析(&C)"); //$NON-NLS-N$
		setToolTipText("分析EOS6开发的应用程序"); //$NON-NLS-N$
	}

	/**
	 * 触发代码分析操作
	 */
	public void run() {
		// A new window is created on each run, so no state carries over between runs.
		CheckCodeWin checkCodeWin = new CheckCodeWin(this.window.getShell(), this.window.getShell().getStyle());
		checkCodeWin.open();
	}
}
