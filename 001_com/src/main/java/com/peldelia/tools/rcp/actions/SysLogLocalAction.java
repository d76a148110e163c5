/*
 * Lets the user pick local system log files, imports them, asks for an analysis time range and
 * options, and opens the results in an editor. run loads the last folder from sys.properties into
 * the static logFilePath and saves the new folder through writeConfig once files are chosen. It
 * then passes File objects to SysLogImportProcessor inside a progress window. The import's log
 * list and its time bounds feed both AnalystLocalWin and a UserAccessAnalystCond. When the window
 * allows analysis, SysLogAnalystProcessor runs in a second progress window and its result goes
 * into the editor input; otherwise the editor opens with only the condition set. The title counter
 * and the folder are static and shared by all instances.
 */
package com.peldelia.tools.rcp.actions;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;
import com.peldelia.tools.base.ua6.analyst.SysLogAnalystProcessor;
import com.peldelia.tools.base.ua6.analyst.SysLogImportProcessor;
import com.peldelia.tools.base.ua6.bean.SysLogImportResult;
import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.process.ProccessWin;
import com.peldelia.tools.rcp.editor.UAMEditorInput;
import com.peldelia.tools.sys.win.AnalystLocalWin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 此类代表“系统性能”的Action动作
 */
public class SysLogLocalAction extends Action {

	private final IWorkbenchWindow window;

	/**
	 * Numbers editor titles such as "[1]系统性能分析" and "[2]系统性能分析", independently of the other
	 * actions.
	 */
	private static int count = 1;

	/**
	 * 构造系统性能分析动作
	 * 
	 * @param window
	 */
	public SysLogLocalAction(IWorkbenchWindow window) {
		this.window = window;
		setId("org.eclipse.jface.action.Action.uamAction"); //$NON-NLS-N$
		setText("(本地)系统性能分析(&U)"); //$NON-NLS-N$
		setToolTipText("通过分析下载到本地的系统日志，得到系统性能状况"); //$NON-NLS-N$
	}

	/**
	 * Static, so the chosen folder is remembered across instances. readConfig replaces it only
	 * when a logDir key is present.
	 */
	private static String logFilePath = ""; //$NON-NLS-N$

	/**
	 * 触发系统性能分析操作
	 */
	public void run() {
		readConfig();
		FileDialog fileDialog = new FileDialog(this.window.getShell(), SWT.MULTI);
		fileDialog.setFilterNames(new String[] { "Log Files (eos-sys.*;system.*)", "All Files (*.*)" }); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		fileDialog.setFilterExtensions(new String[] { "eos-sys.*;system.*", "*.*" }); //$NON-NLS-N$ //$NON-NLS-N$
		fileDialog.setFilterPath(logFilePath);
		// The return value of open is not checked; the action stops only when getFileNames is
		// empty.
		fileDialog.open();
		String filePath = fileDialog.getFilterPath();
		String[] fileNames = fileDialog.getFileNames();
		// The stored folder is updated only when at least one file has been chosen.
		if (fileNames.length == 0) {
			return;
		} else {
			logFilePath = filePath;
			writeConfig();
		}

		// Each name is joined to the dialog's folder. For example, folder "/logs" with name
		// "system.log" gives "/logs/system.log" where the separator is "/".
		File[] logFiles = new File[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			logFiles[i] = new File(filePath + File.separator + fileNames[i]);
		}

		ProccessWin pw = new ProccessWin(this.window.getShell(), this.window.getShell().getStyle());
		SysLogImportProcessor importProcessor = new SysLogImportProcessor();
		pw.setProcess(importProcessor, logFiles);
		pw.open();
		// The cast relies on the import processor returning a SysLogImportResult.
		SysLogImportResult importResult = (SysLogImportResult) pw.getProcessResult();
		if (!importResult.isSuccess()) {
			return;
		}

		// An import that finds no log entries shows a notice and opens no editor.
		if (importResult.getLogList().size() == 0) {
			MessageBox dialog = new MessageBox(this.window.getShell(), SWT.ICON_INFORMATION | SWT.OK);
			dialog.setText("提示"); //$NON-NLS-N$
			dialog.setMessage("没有选择日期的日志文件！");
			dialog.open();
			return;
		}

		AnalystLocalWin anaylystWin = new AnalystLocalWin(this.window.getShell(), this.window.getShell().getStyle());
		anaylystWin.setMaxDate(importResult.getMaxTime());
		anaylystWin.setMinDate(importResult.getMinTime());
		anaylystWin.open();
		// Read after the window closes; it decides whether the analysis step runs.
		boolean canAnaylyst = anaylystWin.isCanAnaylyst();

		// Built in both cases, so the editor always receives the log map and the time bounds.
		UserAccessAnalystCond uaAnalystCond = new UserAccessAnalystCond();
		uaAnalystCond.setLogFileMap(importResult.getLogList());
		uaAnalystCond.setMaxLogFileTime(importResult.getMaxTime());
		uaAnalystCond.setMinLogFileTime(importResult.getMinTime());

		try {
			String name = "[" + (count++) + "]" + "系统性能分析";
			UAMEditorInput input = new UAMEditorInput(name);
			input.setAnalystCond(uaAnalystCond);
			input.setToolTipText(logFilePath);

			if (canAnaylyst) {
				// The pattern is year-month-day, a hyphen, then hours, minutes and seconds. Text
				// of another shape makes parse throw, as does a non-numeric interval or run time
				// in Integer.parseInt. These exceptions are caught below and shown in the error
				// dialog.
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
				uaAnalystCond.setBeginTime(sf.parse(anaylystWin.getBeginTime()));
				uaAnalystCond.setEndTime(sf.parse(anaylystWin.getEndTime()));
				uaAnalystCond.setIntervalTime(Integer.parseInt(anaylystWin.getInterval()));
				uaAnalystCond.setOnlyRecodeRoot(anaylystWin.isOnlyRoot());
				uaAnalystCond.setSlowReqTime(Integer.parseInt(anaylystWin.getRunTime()));
				SysLogAnalystProcessor sysAnalystProcessor = new SysLogAnalystProcessor();
				pw = new ProccessWin(this.window.getShell(), this.window.getShell().getStyle());
				// The condition is passed as a one-element argument array.
				pw.setProcess(sysAnalystProcessor, new Object[] { uaAnalystCond });
				pw.open();
				SysLogAnalystResult uaAnalystResult = (SysLogAnalystResult) pw.getProcessResult();
				if (!uaAnalystResult.isSuccess()) {
					return;
				} else {
					input.setAnalystResult(uaAnalystResult);
					// Takes the log text collected by the second progress window.
					input.setLogMessage(pw.getLogMessage());
					// The first ten characters of the begin time are the year-month-day part of
					// the pattern, so the title shows which day was analysed.
					input.setName(name + " - " + anaylystWin.getBeginTime().substring(0, 10));
				}
			}

			// The editor opens either way, but it carries an analysis result only when analysis
			// was allowed and succeeded.
			IWorkbenchPage page = this.window.getActivePage();
			page.openEditor(input, "com.peldelia.tools.editor.UAMEditor");

		} catch (Exception e) {
			// Catches failures from parsing, analysis and openEditor alike and shows them in one
			// error dialog.
			e.printStackTrace();
			MessageBox dialog = new MessageBox(this.window.getShell(), SWT.ICON_ERROR | SWT.OK);
			dialog.setText("错误"); //$NON-NLS-N$
			dialog.setMessage("系统性能分析失败！错误信息：" + e.getMessage());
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
			// A missing file counts as success. A missing logDir key leaves logFilePath unchanged.
			// The stream is closed in finally even if loading fails.
			File file = new File(ConfigurationUtil.getConfigPath() + File.separator + "sys.properties"); //$NON-NLS-N$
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
				logFilePath = logDir;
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
			// Creates an empty file if needed, then loads the existing entries so that other keys
			// are kept. It replaces logDir and rewrites the file. The input stream is closed
			// before the output stream opens on the same file.
			String ptyPath = ConfigurationUtil.getConfigPath() + File.separator + "sys.properties"; //$NON-NLS-N$
			File file = new File(ptyPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			pty.load(fis);

			pty.setProperty("logDir", logFilePath); //$NON-NLS-N$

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
