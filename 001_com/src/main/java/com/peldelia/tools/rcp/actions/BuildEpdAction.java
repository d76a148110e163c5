/*
 * Lets the user choose a source-list file and project directory, reads the paths listed in that
 * file and opens an editor that builds a patch package from them. run first loads three paths from
 * epd.properties in the configuration directory through readConfig. It then pre-fills
 * SelectSourceWin with two of them and takes back the user's choices. Finally it reads the list
 * through readSourceFile and hands everything to a BuildEpdEditorInput. The paths are instance
 * fields shared by these methods, and the editor title counter is static, so it is shared by every
 * instance.
 */
package com.peldelia.tools.rcp.actions;

import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.epd.win.SelectSourceWin;
import com.peldelia.tools.rcp.editor.BuildEpdEditorInput;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * 此类代表“导出补丁包”的Action动作
 */
public class BuildEpdAction extends Action {

	private final IWorkbenchWindow window;

	/**
	 * Numbers editor titles across all instances: the first editor opened is "[1]导出补丁包", the next
	 * "[2]导出补丁包". It only advances when an editor input is built.
	 */
	private static int count = 1;

	/**
	 * 构造补丁包导出动作
	 * 
	 * @param window
	 */
	public BuildEpdAction(IWorkbenchWindow window) {
		this.window = window;
		setId("org.eclipse.jface.action.Action.epdAction"); //$NON-NLS-N$
		setText("导出补丁包(&P)"); //$NON-NLS-N$
		setToolTipText("将指定文本列表中的源码打包成epd补丁包"); //$NON-NLS-N$
	}

	/**
	 * 触发补丁包导出操作
	 */
	public void run() {
		// Runs on every invocation, so a path chosen in the previous run is replaced by the stored
		// value. If the config file is absent, the fields keep their current values.
		readConfig();

		SelectSourceWin win = new SelectSourceWin(this.window.getShell(), this.window.getShell().getStyle());
		win.setEosProjectDir(this.eosProjectDir);
		win.setSourceFilePath(this.sourceFilePath);
		win.open();

		// Stops before the fields are overwritten, so a cancelled window leaves the loaded paths
		// untouched.
		if (win.isCancelOper()) {
			// 停止编译
			return;
		}

		this.sourceFilePath = win.getSourceFilePath();
		this.eosProjectDir = win.getEosProjectDir();

		// 从源码列表文件读取文件列表
		ArrayList srcFileList = readSourceFile();

		// null means reading failed and readSourceFile has already shown the error dialog, so no
		// second message is needed here.
		if (srcFileList == null) {
			// 读取源码列表错误，停止后续处理
			return;
		}

		if (srcFileList.size() == 0) {
			// 列表中没有文件
			MessageBox dialog = new MessageBox(this.window.getShell(), SWT.ICON_INFORMATION | SWT.OK);
			dialog.setText("提示"); //$NON-NLS-N$
			dialog.setMessage("从指定的源码列表文件没有读取到文件列表！"); //$NON-NLS-N$
			dialog.open();
			return;
		}

		String name = "[" + (count++) + "]" + "导出补丁包";
		BuildEpdEditorInput input = new BuildEpdEditorInput(name);
		input.setEosProjectDir(this.eosProjectDir);
		input.setSourceFilePath(this.sourceFilePath);
		// epdFilePath comes only from the config file; the selection window never changes it.
		input.setEpdFilePath(this.epdFilePath);
		input.setSrcFileList(srcFileList);

		try {
			IWorkbenchPage page = this.window.getActivePage();
			page.openEditor(input, "com.peldelia.tools.editor.BuildEpdEditor");
		} catch (PartInitException e) {
		}
	}

	/**
	 * 逐行读取源码列表文件，失败时提示错误并返回null
	 * 
	 * @return
	 */
	private ArrayList readSourceFile() {
		// Each line is kept as read, blank lines included, with no trimming. An empty file yields
		// an empty list rather than null. No charset is given, so the platform default is used.
		ArrayList<String> list = new ArrayList<String>();

		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new InputStreamReader(new FileInputStream(this.sourceFilePath)));
			String line = reader.readLine();
			while (line != null) {
				list.add(line);
				line = reader.readLine();
			}
			return list;
		} catch (Exception e) {
			// Any exception from opening or reading the file lands here. The error dialog shows
			// its message and the method falls through to return null.
			e.printStackTrace();
			// 显示错误信息
			MessageBox dialog = new MessageBox(this.window.getShell(), SWT.ICON_ERROR | SWT.OK);
			dialog.setText("错误"); //$NON-NLS-N$
			dialog.setMessage("读取源码列表文件失败:" + e.getMessage()); //$NON-NLS-N$
			dialog.open();
		} finally {
			// Closing happens in finally for both outcomes; a failure while closing is ignored.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}

		return null;
	}

	/**
	 * These fields start as empty strings so they are never null, even when no config file exists.
	 */
	private String sourceFilePath = ""; //$NON-NLS-N$

	private String eosProjectDir = ""; //$NON-NLS-N$

	private String epdFilePath = ""; //$NON-NLS-N$

	/**
	 * 读配置文件
	 * 
	 * @return
	 */
	private boolean readConfig() {
		try {
			// A missing file counts as success and leaves the fields as they are. Any exception is
			// printed and false is returned; run does not check the result.
			File file = new File(ConfigurationUtil.getConfigPath() + File.separator + "epd.properties"); //$NON-NLS-N$
			if (!file.exists()) {
				return true;
			}

			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			pty.load(fis);
			fis.close();

			String property = pty.getProperty("sourceFilePath"); //$NON-NLS-N$
			// A missing key resets its field to an empty string rather than keeping the earlier
			// value.
			this.sourceFilePath = property != null ? property : ""; //$NON-NLS-N$

			property = pty.getProperty("eosProjectDir"); //$NON-NLS-N$
			this.eosProjectDir = property != null ? property : ""; //$NON-NLS-N$

			property = pty.getProperty("epdFilePath"); //$NON-NLS-N$
			this.epdFilePath = property != null ? property : ""; //$NON-NLS-N$

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
