/*
 * Shows a modal SWT dialog that asks for a text file listing source paths and an EOS6 project
 * directory, checks both, and records whether the user confirmed. The caller sets the starting
 * paths with setSourceFilePath and setEosProjectDir before open(), because open() copies them into
 * the text fields. open() blocks in the event loop until the shell is closed, and then the caller
 * reads isCancelOper and the getters. A static map, filled by addBuildFile and shared by all
 * instances, maps file paths to formatted modification times, and cloneBuildFileMap turns it into
 * FileInfo entries.
 */
package com.peldelia.tools.epd.win;

import com.peldelia.tools.epd.model.FileInfo;
import com.peldelia.tools.resource.SWTResourceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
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

/**
 * @description 输入打包的源码文件
 */
public class SelectSourceWin extends Dialog {
	private Text txtDesc;
	protected Object result;
	private Composite buttonComposite;
	private Button btnBrowseProjectDir;
	private Text txtProjectRoot;
	private Label lblProjectRoot;
	private Text txtEpdSource;
	private Label lblSourceList;
	private Button btnBrowseSource;
	/**
	 * Starts as true, so closing the window from its title bar counts as a cancel; only a
	 * successful OK sets it to false.
	 */
	private boolean cancelOper = true;
	protected Shell shell;

	// 源码文件全路径和最后修改时间的映射表
	private static HashMap buildFileMap = new HashMap();
	// 文件信息列表
	private ArrayList treeItemList = new ArrayList();
	private FileComparator comparator = new FileComparator();

	// 手工输入的源码列表文件
	private String sourceFilePath;
	// 源码所在的EOS6项目目录
	private String eosProjectDir;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public SelectSourceWin(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		try {
			// The widgets must exist before the saved paths can be written into them, so this call
			// has to come first.
			createContents();
			txtEpdSource.setText(sourceFilePath);
			txtProjectRoot.setText(eosProjectDir);

			// Centres the shell on the primary monitor using the fixed size set in createContents.
			// For example, a 1920x1080 monitor at 0,0 with the 524x478 shell gives x =
			// (1920-524)/2 = 698 and y = (1080-478)/2 = 301.
			Monitor primary = Display.getDefault().getPrimaryMonitor();
			Rectangle bounds = primary.getBounds();
			Rectangle rect = shell.getBounds();

			int x = bounds.x + (bounds.width - rect.width) / 2;
			int y = bounds.y + (bounds.height - rect.height) / 2;

			shell.setLocation(x, y);
			shell.open();
			shell.layout();
			Display display = getParent().getDisplay();
			// Runs a local event loop until OK, Cancel or the title-bar close disposes the shell,
			// so open() does not return until the user is done.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			// Any exception while building or running the dialog is shown to the user in one
			// message box: first the exception's text, then each stack frame, with CRLF after
			// every line.
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setText("提示");

			StackTraceElement[] traces = e.getStackTrace();
			StringBuffer sb = new StringBuffer(e.fillInStackTrace().toString()
					+ "\r\n");
			for (int i = 0; i < traces.length; i++) {
				sb.append(traces[i].toString() + "\r\n");
			}
			messageBox.setMessage(sb.toString());
			messageBox.open();
		}
		// Returns the result field; the paths and the cancel flag are read through the getters
		// instead.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE
				| SWT.APPLICATION_MODAL);
		shell.setLayout(new FillLayout());
		// This fixed size is what open() reads back to centre the window.
		shell.setSize(524, 478);
		shell.setText("导出补丁包");

		Composite mainComposite = new Composite(shell, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		mainComposite.setLayout(gridLayout);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite headerComposite = new Composite(mainComposite, SWT.NONE);
		GridData gd_headerComposite = new GridData(SWT.FILL, SWT.TOP, false,
				false);
		gd_headerComposite.heightHint = 73;
		headerComposite.setLayoutData(gd_headerComposite);
		headerComposite.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginTop = 10;
		gridLayout_1.verticalSpacing = 10;
		headerComposite.setLayout(gridLayout_1);

		Label titleLabel = new Label(headerComposite, SWT.NONE);
		titleLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		titleLabel.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		titleLabel.setText("导出补丁包");

		Label descLabel = new Label(headerComposite, SWT.NONE);
		descLabel.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		descLabel.setText("将文本文件里列出的EOS6源码打包成补丁包。");

		Label separator1 = new Label(mainComposite, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		separator1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		Composite formComposite = new Composite(mainComposite, SWT.NONE);
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.marginTop = 10;
		gridLayout_2.verticalSpacing = 10;
		// Three columns give each input row a label, a text field and a browse button, in that
		// order.
		gridLayout_2.numColumns = 3;
		formComposite.setLayout(gridLayout_2);
		GridData gd_formComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_formComposite.heightHint = 89;
		formComposite.setLayoutData(gd_formComposite);
		lblSourceList = new Label(formComposite, SWT.NONE);
		lblSourceList.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		lblSourceList.setText("源码列表文件:");
		txtEpdSource = new Text(formComposite, SWT.BORDER);
		GridData gd_txtEpdSource = new GridData(SWT.FILL, SWT.CENTER, false,
				false);
		gd_txtEpdSource.widthHint = 360;
		txtEpdSource.setLayoutData(gd_txtEpdSource);
		txtEpdSource.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnBrowseSource = new Button(formComposite, SWT.NONE);
		btnBrowseSource.setLayoutData(new GridData());
		btnBrowseSource.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDia = new FileDialog(shell, SWT.MULTI);
				// 设置对话框的路径过滤
				File file = new File(txtEpdSource.getText());
				// The dialog opens in the folder of the current entry only when that entry names
				// an existing regular file; otherwise it keeps the platform default folder.
				if (file.exists() && file.isFile()) {
					fileDia.setFilterPath(file.getParentFile().getAbsolutePath());
				}

				fileDia.setFilterNames(new String[] { "*.txt",
						"All Files (*.*)" });
				fileDia.setFilterExtensions(new String[] { "*.txt", "*.*" });

				// A null return means the user cancelled, so the text field is left unchanged.
				String input = fileDia.open();
				if (input == null) {
					return;
				}

				// The full path is rebuilt from the chosen folder plus the file name. Although
				// SWT.MULTI allows picking several files, getFileName returns only the first one,
				// so only that file is used.
				String filePath = fileDia.getFilterPath();
				String fileName = fileDia.getFileName();
				String selectedFile = filePath + File.separator + fileName;

				txtEpdSource.setText(selectedFile);
			}
		});
		btnBrowseSource.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnBrowseSource.setText("浏览...");

		lblProjectRoot = new Label(formComposite, SWT.NONE);
		lblProjectRoot.setFont(SWTResourceManager
				.getFont("宋体", 9, SWT.NORMAL));
		lblProjectRoot.setText("EOS6项目路径:");

		txtProjectRoot = new Text(formComposite, SWT.BORDER);
		txtProjectRoot.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		GridData gd_txtProjectRoot = new GridData(SWT.FILL, SWT.CENTER, false,
				false);
		gd_txtProjectRoot.widthHint = 355;
		txtProjectRoot.setLayoutData(gd_txtProjectRoot);

		btnBrowseProjectDir = new Button(formComposite, SWT.NONE);
		btnBrowseProjectDir.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(shell);
				// Opens the directory chooser at whatever is currently typed in the field; a
				// cancelled chooser returns null and leaves the field unchanged.
				directoryDialog.setFilterPath(txtProjectRoot.getText());
				directoryDialog.setMessage("请选择EOS6项目路径");
				String dir = directoryDialog.open();
				if (dir != null) {
					txtProjectRoot.setText(dir);
				}
			}
		});
		btnBrowseProjectDir.setLayoutData(new GridData());
		btnBrowseProjectDir.setFont(SWTResourceManager
				.getFont("宋体", 9, SWT.NORMAL));
		btnBrowseProjectDir.setText("浏览...");

		Composite descComposite = new Composite(formComposite, SWT.NONE);
		descComposite.setLayout(new FillLayout());
		GridData gd_descComposite = new GridData(SWT.FILL, SWT.BOTTOM, true,
				true, 3, 1);
		gd_descComposite.heightHint = 141;
		descComposite.setLayoutData(gd_descComposite);
		Group descGroup = new Group(descComposite, SWT.NONE);
		descGroup.setText("功能说明");
		GridLayout gridLayout3 = new GridLayout();
		descGroup.setLayout(gridLayout3);
		txtDesc = new Text(descGroup, SWT.WRAP | SWT.MULTI);
		txtDesc.setText("\n    打包工具根据源码列表文件中的源码相对路径（相对于EOS项目路径），取得EOS项目中相应源码的编译文件打包成补丁包。\n"
				+ "\n    源码在构件包的src目录下，编译文件在构件包的bin目录下。");
		txtDesc.setEditable(false);
		txtDesc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		GridData gd_txtDesc = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_txtDesc.heightHint = 89;
		txtDesc.setLayoutData(gd_txtDesc);
		
		// Two empty labels pad the cells after the spanning group, which keeps the three-column
		// grid filled.
		new Label(formComposite, SWT.NONE);
		new Label(formComposite, SWT.NONE);

		Label separator2 = new Label(mainComposite, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		separator2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		buttonComposite = new Composite(mainComposite, SWT.NONE);
		GridData gd_buttonComposite = new GridData(SWT.FILL, SWT.FILL, false,
				false);
		gd_buttonComposite.heightHint = 55;
		buttonComposite.setLayoutData(gd_buttonComposite);
		GridLayout gridLayout4 = new GridLayout();
		gridLayout4.marginTop = 15;
		gridLayout4.numColumns = 2;
		gridLayout4.makeColumnsEqualWidth = true;
		gridLayout4.horizontalSpacing = 20;
		buttonComposite.setLayout(gridLayout4);

		Button btnOk = new Button(buttonComposite, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The fields are updated from the text boxes before any check runs, so after a
				// failed check the getters return the raw typed text rather than a canonical path.
				sourceFilePath = txtEpdSource.getText();
				eosProjectDir = txtProjectRoot.getText();

				File sourceListFile = new File(sourceFilePath);
				File projectDir = new File(eosProjectDir);
				// One message box is reused for every error; each failing check sets its message,
				// shows it and returns, which keeps the dialog open so the user can correct the
				// input.
				MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				dialog.setText("提示");
				try {
					if (!sourceListFile.exists()) {
						dialog.setMessage("指定的源码列表文件不存在！");
						dialog.open();
						return;
					} else {
						if (sourceListFile.isDirectory()) {
							dialog.setMessage("指定的源码列表文件是目录！");
							dialog.open();
							return;
						}

						// Replaces the typed path with its canonical form, resolving relative
						// parts and links. This can throw IOException, which the catch below turns
						// into the generic error message.
						sourceFilePath = sourceListFile.getCanonicalPath();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					dialog.setMessage("操作源码列表文件失败！");
					dialog.open();
					return;
				}
				try {
					if (!projectDir.exists()) {
						dialog.setMessage("指定的EOS6项目路径不存在！");
						dialog.open();
						return;
					} else {
						if (!projectDir.isDirectory()) {
							dialog.setMessage("指定的EOS6项目路径非目录！");
							dialog.open();
							return;
						}

						// Stores the project directory in canonical form, in the same way as the
						// source list file above.
						eosProjectDir = projectDir.getCanonicalPath();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					dialog.setMessage("操作指定EOS6项目路径失败！");
					dialog.open();
					return;
				}

				// Reached only after both paths pass their checks, so the caller can rely on the
				// stored paths existing at this point.
				cancelOper = false;
				shell.close();
			}
		});
		GridData gd_btnOk = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gd_btnOk.widthHint = 60;
		btnOk.setLayoutData(gd_btnOk);
		btnOk.setText("确定");

		Button btnCancel = new Button(buttonComposite, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Sets the flag explicitly before closing so the caller sees a cancel even after
				// an earlier failed OK.
				cancelOper = true;
				shell.close();
			}
		});
		GridData gd_btnCancel = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gd_btnCancel.widthHint = 60;
		btnCancel.setLayoutData(gd_btnCancel);
		btnCancel.setText("取消");

	}

	/**
	 * 往文件映射表中添加一个对象
	 * 
	 * @param file
	 */
	public static void addBuildFile(File file) {
		// The key is the file's absolute path and the value is its last-modified time formatted to
		// the millisecond, with a comma before the milliseconds. Adding the same path again
		// replaces the earlier time.
		Date date = new Date(file.lastModified());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
		String dfStr = df.format(date);
		buildFileMap.put(file.getAbsolutePath(), dfStr);
	}

	/**
	 * 拷贝源文件映射表
	 */
	private void cloneBuildFileMap() {
		// Builds the base path as the JVM temp directory plus "tempBuildEpd"; every map key is
		// expected to start with this prefix.
		String tempDirPath = System.getProperty("java.io.tmpdir")
				+ File.separator + "tempBuildEpd";
		List keyList = new ArrayList(buildFileMap.keySet());
		for (int i = 0; i < keyList.size(); i++) {
			String filepath = (String) keyList.get(i);
			String time = (String) buildFileMap.get(filepath);
			String parentpath = new File(filepath).getParent();
			// Skips any file whose parent folder is named tempBuildEpd, so only files inside its
			// subfolders become entries.
			if (new File(parentpath).getName().equals("tempBuildEpd")) {
				continue;
			}

			// Strips the temp base path by its length. For example, with tmpdir "/tmp",
			// "/tmp/tempBuildEpd/a/b.class" becomes "/a/b.class". Each call appends to
			// treeItemList without clearing it first.
			filepath = filepath.substring(tempDirPath.length());
			treeItemList.add(new FileInfo(filepath, time));
		}
	}

	/**
	 * 获取EOS6项目目录
	 * 
	 * @return
	 */
	public String getEosProjectDir() {
		// After a successful OK this is the canonical project directory; otherwise it is the
		// starting value or the last typed text.
		return eosProjectDir;
	}

	public String getSourceFilePath() {
		return sourceFilePath;
	}

	/**
	 * 设置EOS6项目目录
	 * 
	 * @param eosProjectDir
	 */
	public void setEosProjectDir(String eosProjectDir) {
		this.eosProjectDir = eosProjectDir;
	}

	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}
	
	/**
	 * True unless the most recent OK click passed both checks.
	 */
	public boolean isCancelOper() {
		return cancelOper;
	}
}
