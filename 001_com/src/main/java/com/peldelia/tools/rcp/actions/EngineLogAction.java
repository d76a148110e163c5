/*
 * Lets the user pick engine log files, imports and analyses them in two progress windows, asks for
 * filter conditions and opens the results in an editor. The last log folder lives in the static
 * logFileDir. readConfig loads it from engine.properties at the start of run, and writeConfig
 * saves it as soon as files are chosen, so it is shared by all instances and kept between
 * sessions. EngineLogImport and EngineLogAnalyst each receive the same folder and file names.
 * Their outputs (the log file map and request list) go into the editor input together with the
 * filters. Each stage ends the action when it reports failure or, for the filter window, returns
 * null.
 */
package com.peldelia.tools.rcp.actions;

import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.engine.analyst.EngineLogAnalyst;
import com.peldelia.tools.engine.analyst.EngineLogImport;
import com.peldelia.tools.engine.win.FilterWin;
import com.peldelia.tools.process.ProccessWin;
import com.peldelia.tools.rcp.editor.EngineLogEditorInput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * 此类代表“eos请求日志”的Action动作
 */
public class EngineLogAction extends Action {

	private final IWorkbenchWindow window;

	private static int count = 1;

	/**
	 * Static, so the folder is remembered across instances. It stays empty until readConfig finds
	 * a logDir key.
	 */
	private static String logFileDir = ""; //$NON-NLS-N$

	/**
	 * 构造eos请求日志分析动作
	 * 
	 * @param window
	 */
	public EngineLogAction(IWorkbenchWindow window) {
		this.window = window;
		setId("org.eclipse.jface.action.Action.eoslogAction"); //$NON-NLS-N$
		setText("引擎日志分析(&E)"); //$NON-NLS-N$
		setToolTipText("通过分析engine日志，查看请求详细执行情况"); //$NON-NLS-N$
	}

	/**
	 * 触发引擎日志分析操作
	 */
	public void run() {
		readConfig();

		// SWT.MULTI allows several files to be selected. open returns null when the dialog is
		// dismissed, which ends the action at the next check.
		FileDialog fileDialog = new FileDialog(this.window.getShell(), SWT.MULTI);
		fileDialog.setFilterNames(new String[] { "Log Files (engine.log*;eos-engine.log*)", "All Files (*.*)" }); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		fileDialog.setFilterExtensions(new String[] { "engine.log*;eos-engine.log*", "*.*" }); //$NON-NLS-N$ //$NON-NLS-N$
		fileDialog.setFilterPath(logFileDir);
		String openName = fileDialog.open();
		if (openName == null) {
			return;
		}
		if (fileDialog.getFileNames().length == 0) {
			return;
		}
		// The folder of the chosen files is saved before the names are validated, so even a
		// rejected selection updates the stored folder.
		logFileDir = fileDialog.getFilterPath();
		writeConfig();

		String[] fileNames = fileDialog.getFileNames();
		MessageBox dialog = new MessageBox(this.window.getShell(), SWT.ICON_INFORMATION | SWT.OK);
		dialog.setText("提示"); //$NON-NLS-N$
		try {
			// Names are checked only when more than one file is chosen. A single file of any name,
			// picked through the "All Files" filter, passes. For example, selecting engine.log and
			// notes.txt together shows the message and stops.
			if (fileNames.length > 1) {
				for (int i = 0; i < fileNames.length; i++) {
					if (!fileNames[i].startsWith("eos-engine.log") && !fileNames[i].startsWith("engine.log")) {
						dialog.setMessage("文件名必须为engine.log*或者eos-engine.log*");
						dialog.open();
						return;
					}
				}
			} else if (fileNames.length == 0) {
				return;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			dialog.setMessage(ee.getMessage());
			dialog.open();
			return;
		}

		// 读取日志文件
		ProccessWin pw = new ProccessWin(this.window.getShell(), this.window.getShell().getStyle());
		// Kept in scope because its log file map is read again when the editor input is built.
		EngineLogImport logImport = new EngineLogImport();
		logImport.setFilePath(logFileDir);
		logImport.setFileNames(fileNames);
		// The argument array is null because the processor gets its folder and names through
		// setters.
		pw.setProcess(logImport, null);
		pw.open();
		ProcessResult rtn = pw.getProcessResult();
		if (rtn.isSuccess() == false) {
			return;
		}

		// 分析日志文件
		ProccessWin pw1 = new ProccessWin(this.window.getShell(), this.window.getShell().getStyle());
		// Reads the same folder and names itself instead of taking the import's output.
		EngineLogAnalyst logAnalyst = new EngineLogAnalyst();
		logAnalyst.setLogFileDir(logFileDir);
		logAnalyst.setFileNames(fileNames);
		pw1.setProcess(logAnalyst, null);
		pw1.open();
		rtn = pw1.getProcessResult();
		if (!rtn.isSuccess()) {
			return;
		}

		// 过滤条件输入
		FilterWin win = new FilterWin(this.window.getShell(), this.window.getShell().getStyle());
		win.show();
		String[] filters = win.getFilters();
		// A null array ends the action without opening an editor.
		if (filters == null) {
			return;
		}

		// Uses parentheses and its own static counter, so numbering is independent of the other
		// actions.
		String name = "(" + (count++) + ")" + "引擎日志分析";
		EngineLogEditorInput input = new EngineLogEditorInput(name);
		input.setLogFileMap(logImport.getLogFileMap());
		input.setRequestList(logAnalyst.getRequestList());
		input.setFilters(filters);

		try {
			IWorkbenchPage page = this.window.getActivePage();
			page.openEditor(input, "com.peldelia.tools.editor.EngineLogEditor");
		} catch (PartInitException e) {
			// The information dialog created earlier is reused to report the failure.
			e.printStackTrace();
			dialog.setMessage("打开分析结果失败！错误信息：" + e.getMessage());
			dialog.open();
		}
	}

	/**
	 * 读配置文件
	 * 
	 * @return
	 */
	private boolean readConfig() {
		try {
			// A missing file counts as success. A missing logDir key leaves the current folder
			// unchanged. The stream is closed in finally even if loading fails.
			File file = new File(ConfigurationUtil.getConfigPath() + File.separator + "engine.properties"); //$NON-NLS-N$
			if (!file.exists()) {
				return true;
			}

			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			try {
				pty.load(fis);
			} finally {
				fis.close();
			}

			String logDir = pty.getProperty("logDir"); //$NON-NLS-N$
			if (logDir != null) {
				logFileDir = logDir;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 写配置文件
	 * 
	 * @return
	 */
	private boolean writeConfig() {
		try {
			// Creates an empty file when none exists, then loads the existing entries so that
			// other keys survive. It sets logDir and rewrites the whole file. The input stream is
			// closed before the output stream opens on the same file.
			String ptyPath = ConfigurationUtil.getConfigPath() + File.separator + "engine.properties"; //$NON-NLS-N$
			File file = new File(ptyPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			pty.load(fis);

			pty.setProperty("logDir", logFileDir); //$NON-NLS-N$

			fis.close();

			FileOutputStream fos = new FileOutputStream(file);
			pty.store(fos, null);
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
