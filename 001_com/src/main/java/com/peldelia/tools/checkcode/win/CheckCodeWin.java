/*
 * Shows a modal SWT dialog that takes a project directory and an Excel output path, runs a code
 * check on that project, and writes the results to the output file. open builds the widgets with
 * createContents, fills both fields from chkcode.properties in the configuration directory through
 * readConfig, centers the window on the primary monitor and runs the event loop until the shell is
 * disposed. The start button checks the project path, asks before replacing an existing output
 * file, deletes it, and passes both paths to startCheck, which runs CheckCodeProcessor in a
 * progress window. Closing the shell writes both fields back to the same properties file.
 */
package com.peldelia.tools.checkcode.win;

import com.peldelia.tools.checkcode.CheckCodeProcessor;
import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.comm.FileUtil;
import com.peldelia.tools.process.ProccessWin;
import com.peldelia.tools.resource.SWTResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CheckCodeWin extends Dialog {

	/**
	 * Hidden checkbox that is preselected, so startCheck opens the result file after every
	 * successful check unless code changes its selection.
	 */
	private Button btnOpenFileFlag;
	private Button btnClose;
	private Button btnOpenOutputFile;
	private Button btnOutputFile;
	private Label label_1_1;
	private Label label_2;
	private Group group;
	private Button button;
	private Label label;

	private Text txtOutputFile;
	private Text txtProjectPath;

	/**
	 * Created by createContents; every other method and listener reads it, so createContents must
	 * run first.
	 */
	protected Shell shell;
	private Button btnStartCheck;

	public CheckCodeWin(Shell parent, int style) {
		super(parent, style);
	}

	public void open() {
		Display display = Display.getDefault();
		// Widgets must exist before readConfig, because readConfig writes the loaded paths
		// straight into the text fields.
		createContents();

		// On a read failure the method returns before the shell is opened or the event loop runs.
		if (!readConfig()) {
			MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			dialog.setText("提示");
			dialog.setMessage("读取配置文件失败！");
			dialog.open();
			return;
		}
		// The start button stays disabled, as set in createContents, unless both fields hold
		// non-blank text after the configuration is loaded.
		if ((txtProjectPath.getText().trim().length() == 0)
				|| (txtOutputFile.getText().trim().length() == 0)) {
		} else {
			btnStartCheck.setEnabled(true);
		}

		Monitor primary = Display.getDefault().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centers the shell on the primary monitor: for a 1920x1080 monitor at 0,0 and the 425x429
		// shell, x = (1920 - 425) / 2 = 747 and y = (1080 - 429) / 2 = 325, using integer
		// division.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);

		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Saves both paths whenever the shell closes, including through shell.close() from the
		// close button; setting doit to true lets the close go ahead.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				writeConfig();
				event.doit = true;
			}
		});
		shell.setSize(425, 429);
		shell.setText("代码检查");

		txtProjectPath = new Text(shell, SWT.BORDER);
		// Fixed default that readConfig replaces when the properties file has a ProjectPath entry.
		txtProjectPath.setText("D:\\workspace\\workspace_512\\fbframe"); 
		txtProjectPath.setBounds(16, 45, 297, 22);

		button = new Button(shell, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog directoryDialog = new DirectoryDialog(shell);
				// Starts the directory chooser at the current field value; a cancelled chooser
				// returns null and leaves the field unchanged.
				directoryDialog.setFilterPath(txtProjectPath.getText());
				directoryDialog.setMessage("请选择项目路径");
				String dir = directoryDialog.open();
				if (dir != null) {
					txtProjectPath.setText(dir);
				}
			}
		});
		button.setText("浏览...");
		button.setBounds(326, 45, 69, 22);

		label = new Label(shell, SWT.NONE);
		label.setText("项目路径:");
		label.setBounds(16, 28, 64, 12);

		label_1_1 = new Label(shell, SWT.NONE);
		label_1_1.setBounds(16, 258, 102, 12);
		label_1_1.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		label_1_1.setText("检查结果输出:");

		txtOutputFile = new Text(shell, SWT.BORDER);
		// Fixed default that readConfig replaces when the properties file has an OutputFile entry.
		txtOutputFile.setText("D:\\check.xls");
		txtOutputFile.setBounds(16, 275, 297, 20);
		txtOutputFile.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));

		btnOutputFile = new Button(shell, SWT.NONE);
		btnOutputFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// An SWT.OPEN dialog is used only to pick a name; the file need not exist, because
				// the start button handles both cases.
				FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);

				fileDialog.setFilterNames(new String[] { "Excel Files (*.xls)",
						"All Files (*.*)" });
				fileDialog.setFilterExtensions(new String[] { "*.xls", "*.*" });
				fileDialog.setFileName(txtOutputFile.getText());

				String fileName = fileDialog.open();
				if (fileName == null) {
					return;
				}
				txtOutputFile.setText(fileName);
			}
		});
		btnOutputFile.setBounds(325, 274, 70, 21);
		btnOutputFile.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnOutputFile.setText("选择");

		btnOpenOutputFile = new Button(shell, SWT.NONE);
		btnOpenOutputFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String fileName = txtOutputFile.getText().trim();
				// A blank field is ignored, so nothing is passed to FileUtil.openFile.
				if (fileName.length() == 0) {
					return;
				}
				FileUtil.openFile(shell, fileName);
			}
		});
		btnOpenOutputFile.setBounds(326, 301, 70, 21);
		btnOpenOutputFile
				.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnOpenOutputFile.setText("查看文件");

		btnStartCheck = new Button(shell, SWT.NONE);
		btnStartCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String projectPath = txtProjectPath.getText().trim();

				String outputFile = txtOutputFile.getText().trim();

				MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				dialog.setText("提示");
				// Checks run in order (blank path, then missing path), and each failure reuses the
				// same information box and returns focus to the path field.
				if (projectPath.length() == 0) {
					dialog.setMessage("未指定EOS工程存放路径，请选择！");
					dialog.open();
					txtProjectPath.setFocus();
					return;
				}
				if (!new File(projectPath).exists()) {
					dialog.setMessage("指定的EOS工程存放路径不存在，请重新选择！");
					dialog.open();
					txtProjectPath.setFocus();
					return;
				}
				try {
					File file = new File(outputFile);
					// A new output file goes straight to the check without asking the user.
					if (!file.exists()) {
						startCheck(projectPath, outputFile);
						return;
					}
					MessageBox confirmBox = new MessageBox(shell, SWT.ICON_QUESTION
							| SWT.OK | SWT.CANCEL);
					confirmBox.setText("确认");
					confirmBox.setMessage("指定检查结果输出文件已存在，确定要替换吗？");
					int rtn = confirmBox.open();
					if (rtn == SWT.CANCEL) {
						return;
					}
					// The old file is deleted before the check runs. If the delete fails, for
					// example while another program holds the file, the check is skipped and the
					// user is told.
					if (file.delete()) {
						startCheck(projectPath, outputFile);
						return;
					}
					dialog.setMessage("指定检查结果输出文件无法操作，请确认文件是否已被打开！");
					dialog.open();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					dialog.setMessage("操作指定检查结果输出文件失败，请确认文件是否已被打开！");
					dialog.open();
				}
			}
		});
		btnStartCheck.setBounds(217, 359, 80, 25);
		btnStartCheck.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnStartCheck.setEnabled(false);
		btnStartCheck.setText("开始检查");

		btnClose = new Button(shell, SWT.NONE);
		btnClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
		btnClose.setBounds(315, 359, 80, 25);
		btnClose.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnClose.setText("关闭");

		group = new Group(shell, SWT.NONE);
		group.setText("大数据量操作时可能影响性能的bizlet");
		group.setBounds(16, 90, 391, 152);

		Button button_1 = new Button(group, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try {
					// Opens chkcode_bizlet.txt in the configuration directory. An empty file is
					// created first if it is missing, so the user always has something to edit.
					String configDir = ConfigurationUtil.getConfigPath();

					String fileName = configDir + File.separator + "chkcode_bizlet.txt";
					File file = new File(fileName);
					if (!file.exists()) {
						file.createNewFile();
					}

					// 用系统关联的程序打开文件
					FileUtil.openFile(shell, fileName);
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox dialog = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					dialog.setText("错误");
					dialog.setMessage("打开文件失败！错误信息：" + e.getMessage());
					dialog.open();
				}
			}
		});
		button_1.setText("设置");
		button_1.setBounds(311, 107, 70, 24);

		Label label_1 = new Label(group, SWT.NONE);
		label_1.setText("    比如使用BL_queryEntityAll,如果查询条件控制范围不好,导致");
		label_1.setBounds(10, 28, 370, 12);

		Label label_1_2 = new Label(group, SWT.NONE);
		label_1_2.setBounds(10, 46, 358, 12);
		label_1_2.setText("查询出过多数据,必然会影响性能。");

		Label label_1_2_1 = new Label(group, SWT.NONE);
		label_1_2_1.setBounds(10, 71, 358, 12);
		label_1_2_1.setText("    检查业务逻辑里是否用到这些bizlet,也可以加入您认为可能会");

		Label label_1_2_1_1 = new Label(group, SWT.NONE);
		label_1_2_1_1.setBounds(10, 89, 358, 12);
		label_1_2_1_1.setText("影响性能的bizlet来检查。");

		label_2 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_2.setBounds(19, 334, 376, 12);

		btnOpenFileFlag = new Button(shell, SWT.CHECK);
		btnOpenFileFlag.setVisible(false);
		btnOpenFileFlag.setSelection(true);
		btnOpenFileFlag.setText("分析完成后打开结果文件");
		btnOpenFileFlag.setBounds(16, 363, 177, 16);
		// Keyboard focus moves through the controls from top to bottom; the hidden checkbox stays
		// in the list.
		shell.setTabList(new Control[] { label, txtProjectPath, button, group,
				label_1_1, txtOutputFile, btnOutputFile, btnOpenOutputFile,
				label_2, btnOpenFileFlag, btnStartCheck, btnClose });
	}

	/**
	 * 在进度窗口中检查工程并输出结果文件，成功且选中“分析完成后打开结果文件”时打开它
	 */
	private void startCheck(String projectPath, String outputFile) {
		ProccessWin pw = new ProccessWin(shell, shell.getStyle());
		// The processor receives the two paths as an Object array in this order: project path
		// first, output file second.
		pw.setProcess(new CheckCodeProcessor(), new Object[] { projectPath, outputFile });
		pw.open();
		// The result file is opened only when the process reports success and the checkbox is
		// selected.
		if (pw.getProcessResult().isSuccess() && btnOpenFileFlag.getSelection()) {
			FileUtil.openFile(shell, outputFile);
		}
	}

	/**
	 * Returns true when the properties file is missing, which leaves the default field values, or
	 * when it loads; a missing key keeps that field's current text. Any exception returns false.
	 */
	private boolean readConfig() {
		try {
			String configDir = ConfigurationUtil.getConfigPath();

			File file = new File(configDir + File.separator + "chkcode.properties");
			if (!file.exists()) {
				return true;
			}

			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			pty.load(fis);

			String projectPath = pty.getProperty("ProjectPath");
			if (projectPath != null) {
				txtProjectPath.setText(projectPath);
			}

			String outputFile = pty.getProperty("OutputFile");
			if (outputFile != null) {
				txtOutputFile.setText(outputFile);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Loads the existing file first, so keys other than ProjectPath and OutputFile are kept when
	 * it is rewritten. The file is created empty when missing, so load has something to read.
	 */
	private boolean writeConfig() {
		try {
			String configDir = ConfigurationUtil.getConfigPath();

			File file = new File(configDir + File.separator + "chkcode.properties");
			if (!file.exists()) {
				file.createNewFile();
			}

			FileInputStream fis = new FileInputStream(file);

			Properties pty = new Properties();
			pty.load(fis);

			pty.setProperty("ProjectPath", txtProjectPath.getText().trim());

			pty.setProperty("OutputFile", txtOutputFile.getText().trim());

			// The input stream is closed before an output stream is opened on the same file, which
			// truncates it for the rewrite.
			fis.close();
			FileOutputStream fos = new FileOutputStream(file);
			// A null comment stores the properties without a comment header line.
			pty.store(fos, null);
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
