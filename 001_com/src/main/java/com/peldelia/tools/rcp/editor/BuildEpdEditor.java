/*
 * Shows a patch-package build screen inside an Eclipse editor: the list of source paths from the
 * editor input is resolved against the project directory and shown in a table, and each path that
 * can't be found is marked. The build button checks the output path and the confirmations, deletes
 * any old output file, then runs EpdBuilder inside a progress window. After the build it fills the
 * hidden right-hand pane with the packed-file table and the log text. The fields srcFileList,
 * destFileList, buildMsgList and errorMsgList hold what the tables and the log show, and one
 * FileComparator serves both tables. The source path, project directory and output path are saved
 * to epd.properties when the editor opens and again after each build.
 */
package com.peldelia.tools.rcp.editor;

import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.epd.EpdBuilder;
import com.peldelia.tools.epd.model.FileInfo;
import com.peldelia.tools.process.LogMessageWin;
import com.peldelia.tools.process.ProccessWin;
import com.peldelia.tools.resource.SWTResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * 补丁包打包编辑器
 */
public class BuildEpdEditor extends EditorPart {

	private Text txtPatchVersion;
	private Text txtLog;
	private Shell shell;
	private Text txtEpdFilePath;
	private Table tblBuildFile;
	private Table tblSourceFile;
	private SashForm sashForm;
	/**
	 * Starts true and is set false by initSourceFileTree as soon as one source path cannot be
	 * resolved to a readable file; the build button refuses to build while it is false.
	 */
	private boolean isAllSrcFileExists = true;

	/**
	 * Holds FileInfo objects, one per entry of the editor input's source list, in the order the
	 * source table currently shows.
	 */
	private ArrayList srcFileList = new ArrayList();
	/**
	 * Stays null until a build succeeds; sortTable treats null as an empty table.
	 */
	private ArrayList destFileList = null;
	/**
	 * One instance is used for both tables, so a header click on either table changes the column
	 * and direction state seen by the other.
	 */
	private FileComparator comparator = new FileComparator();
	/**
	 * These two lists are replaced by the builder's own lists after each build, so they hold only
	 * the latest build's messages.
	 */
	private ArrayList<String> buildMsgList = new ArrayList<String>();
	private ArrayList<String> errorMsgList = new ArrayList<String>();

	
	public static final String ID = "com.peldelia.tools.editor.BuildEpdEditor";

	public void doSave(IProgressMonitor monitor) {

	}

	public void doSaveAs() {
		
	}

	/**
	 * Rejects any other input type, so the casts to BuildEpdEditorInput in the other methods can't
	 * fail.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		if (!(input instanceof BuildEpdEditorInput)) {
			throw new PartInitException("BuildEpdEditor.init expects a BuildEpdEditorInput.  Actual input: "
					+ input);
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Builds the resizable upper area (source table on the left, hidden tabs on the right) and the
	 * fixed lower area (version, output path, build button), then loads the input. The output path
	 * text must be set before writeConfig runs, because writeConfig reads it from the text field.
	 */
	public void createPartControl(final Composite parent) {
		this.shell = parent.getShell();	
		GridLayout parentLayout = new GridLayout();
		parentLayout.verticalSpacing = 0;
		parent.setLayout(parentLayout);
		
		// 以上可调节的部分
		Composite compTop = new Composite(parent, SWT.NONE);
		GridLayout topLayout = new GridLayout();
		topLayout.marginWidth = 0;
		topLayout.marginHeight = 0;
		topLayout.verticalSpacing = 0;
		topLayout.horizontalSpacing = 0;
		compTop.setLayout(topLayout);
		GridData topGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		topGridData.widthHint = 308;
		compTop.setLayoutData(topGridData);
		
		sashForm = new SashForm(compTop, SWT.NONE);
		sashForm.setLayout(new GridLayout(2, false));
		GridData sashGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		sashForm.setLayoutData(sashGridData);
		
		final Composite compTopLeft = new Composite(sashForm, SWT.NONE);
		compTopLeft.addControlListener(new ControlAdapter(){
			public void controlResized(ControlEvent e) {
				// The file-name column takes the width the other columns leave over, with at least
				// 100 kept: a pane 400 wide gives 220, and a pane 250 wide gives 70, which is
				// raised to 100.
				int width = compTopLeft.getBounds().width - 180; 
				if( width < 100 ){
					width = 100;
				}
				tblSourceFile.getColumns()[1].setWidth(width);
			}
		});
		GridLayout topLeftLayout = new GridLayout();
		topLeftLayout.marginWidth = 0;
		topLeftLayout.marginHeight = 0;
		topLeftLayout.horizontalSpacing = 0;

		compTopLeft.setLayout(topLeftLayout);
		
		Label sourceListLabel = new Label(compTopLeft, SWT.NONE);
		sourceListLabel.setText("源码文件列表:");
		
		tblSourceFile = new Table(compTopLeft, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tblSourceFile.setLinesVisible(true);
		tblSourceFile.setHeaderVisible(true);
		tblSourceFile.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		TableColumn tblColSrcFile1 = new TableColumn(tblSourceFile, SWT.NONE);
		tblColSrcFile1.setWidth(40);
		tblColSrcFile1.setText("序号");
		
		TableColumn tblColSrcFile2 = new TableColumn(tblSourceFile, SWT.NONE);
		tblColSrcFile2.setWidth(213);
		tblColSrcFile2.setText("源码文件");
		tblColSrcFile2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sortTable(tblSourceFile, FileComparator.COL_FILE_NAME, srcFileList);
			}			
		});
		TableColumn tblColSrcFile3 = new TableColumn(tblSourceFile, SWT.NONE);
		tblColSrcFile3.setWidth(115);
		tblColSrcFile3.setText("修改日期");
		tblColSrcFile3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sortTable(tblSourceFile, FileComparator.COL_LAST_TIME, srcFileList);
			}
		});
		
		final Composite compTopRight = new Composite(sashForm, SWT.NONE);
		compTopRight.addControlListener(new ControlAdapter(){
			public void controlResized(ControlEvent e) {
				int width = compTopRight.getBounds().width - 180; 
				if( width < 100 ){
					width = 100;
				}
				tblBuildFile.getColumns()[1].setWidth(width);
			}
		});
		
		// The build pane stays hidden until the first build finishes; the build handler makes it
		// visible.
		compTopRight.setVisible(false);
		GridLayout topRightLayout = new GridLayout();
		topRightLayout.marginWidth = 0;
		topRightLayout.marginHeight = 0;
		compTopRight.setLayout(topRightLayout);
		
		TabFolder tabFolder = new TabFolder(compTopRight, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		TabItem buildTabItem = new TabItem(tabFolder, SWT.NONE);
		buildTabItem.setText("打包文件列表");
		
		Composite buildComposite = new Composite(tabFolder, SWT.NONE);		
		buildComposite.setLayout(new GridLayout());
		buildTabItem.setControl(buildComposite);
		
		tblBuildFile = new Table(buildComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tblBuildFile.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true)); 
		tblBuildFile.setLinesVisible(true);
		tblBuildFile.setHeaderVisible(true);
		
		TableColumn tblColBuildFile1 = new TableColumn(tblBuildFile, SWT.NONE);
		tblColBuildFile1.setWidth(40);
		tblColBuildFile1.setText("序号");
		
		TableColumn tblColBuildFile2 = new TableColumn(tblBuildFile, SWT.NONE);
		tblColBuildFile2.setWidth(213);
		tblColBuildFile2.setText("打包文件");
		tblColBuildFile2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sortTable(tblBuildFile, FileComparator.COL_FILE_NAME, destFileList);	
			}			
		});

		TableColumn tblColBuildFile3 = new TableColumn(tblBuildFile, SWT.NONE);
		tblColBuildFile3.setWidth(115);
		tblColBuildFile3.setText("修改日期");
		tblColBuildFile3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sortTable(tblBuildFile, FileComparator.COL_LAST_TIME, destFileList);
			}
		});
		
		Menu buildMenu = new Menu(tblBuildFile);
		tblBuildFile.setMenu(buildMenu);
		MenuItem copyBuildItem = new MenuItem(buildMenu, SWT.NONE);
		copyBuildItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copySelectedTableItem(tblBuildFile);
			}			
		});
		copyBuildItem.setText("复制文件路径");
		
		new MenuItem(buildMenu, SWT.SEPARATOR);
		
		MenuItem viewLogItem = new MenuItem(buildMenu, SWT.NONE);
		viewLogItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LogMessageWin win = new LogMessageWin(shell, shell.getStyle());
				win.setLogMessage(txtLog.getText());
				win.open();
			}			
		});
		
		viewLogItem.setText("查看日志");
		
		TabItem logTabItem = new TabItem(tabFolder, SWT.NONE);
		logTabItem.setText("操作日志");
		
		Composite logComposite = new Composite(tabFolder, SWT.NONE);
		logComposite.setLayout(new GridLayout());
		logTabItem.setControl(logComposite);
		
		txtLog = new Text(logComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY);
		txtLog.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		tblSourceFile.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Menu sourceMenu = new Menu(tblSourceFile);
		tblSourceFile.setMenu(sourceMenu);
		MenuItem copySourceItem = new MenuItem(sourceMenu, SWT.NONE);
		copySourceItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copySelectedTableItem(tblSourceFile);
			}			
		});
		copySourceItem.setText("复制文件路径");
		
		
		// Both panes get equal weight, so once the right pane is shown the two split the width in
		// half.
		sashForm.setWeights(new int[] {1, 1});
		// 以下不可调节的部分

		BuildEpdEditorInput input = (BuildEpdEditorInput) getEditorInput();
		
		Composite compBottom = new Composite(parent, SWT.NONE);
		GridLayout bottomLayout = new GridLayout();
		bottomLayout.numColumns = 3;
		compBottom.setLayout(bottomLayout);
		GridData bottomGridData = new GridData(GridData.FILL, SWT.BOTTOM, true, false);
		compBottom.setLayoutData(bottomGridData);
		
		Label patchVersionLabel = new Label(compBottom, SWT.NONE);
		patchVersionLabel.setText("补丁小版本号:");

		txtPatchVersion = new Text(compBottom, SWT.BORDER);
		txtPatchVersion.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		new Label(compBottom, SWT.NONE);
		
		Label epdPathLabel = new Label(compBottom, SWT.NONE);
		epdPathLabel.setText("补丁包输出路径:");

		Composite compBottomEpdFilePath = new Composite(compBottom, SWT.NONE);
		compBottomEpdFilePath.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		GridLayout epdPathLayout = new GridLayout();
		epdPathLayout.horizontalSpacing = 0;
		epdPathLayout.numColumns = 2;
		compBottomEpdFilePath.setLayout(epdPathLayout);
		
		txtEpdFilePath = new Text(compBottomEpdFilePath, SWT.BORDER);
		txtEpdFilePath.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true));
		
		Button button = new Button(compBottomEpdFilePath, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDia = new FileDialog(shell, SWT.MULTI);
				fileDia.setFilterNames(new String[] { "*.epd", "All Files (*.*)" });
				fileDia.setFilterExtensions(new String[] { "*.epd", "*.*" });
				File file = new File(txtEpdFilePath.getText());
				// The dialog opens in the folder of the current output file only when that path
				// names an existing file; otherwise it keeps the dialog's default folder.
				if (file.exists() && file.isFile()) {
					fileDia.setFilterPath(file.getParentFile().getAbsolutePath());
				}
				if (fileDia.open() == null) {
					return;
				}
				String filePath = fileDia.getFilterPath();
				String fileName = fileDia.getFileName();
				// The check ignores case, so "A.EPD" is kept as it is, while "patch" becomes
				// "patch.epd".
				if( !fileName.toLowerCase().endsWith(".epd") ){
					fileName += ".epd";
				}
				String outputFile = filePath + File.separator + fileName;
				txtEpdFilePath.setText(outputFile);
			}			
		});
		button.setLayoutData(new GridData(18, 18));
		button.setImage(SWTResourceManager.getImage(BuildEpdEditor.class, "/icons/common/folder-open.gif"));
		
		final Button btnBuild = new Button(compBottom, SWT.NONE);
		
		btnBuild.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				dialog.setText("提示");

				String epdDest = txtEpdFilePath.getText();
				// A path of only spaces counts as empty and stops the build before any file is
				// touched.
				if( epdDest.trim().equals("") ){
					dialog.setMessage("请选择补丁文件存放路径！");
					dialog.open();
					return;
				}
				
				File epdFile = new File(epdDest);
				try{
					// An existing output file is deleted only after the missing-source check and the
					// final confirmation, so stopping at either of them keeps the old file.
					if( epdFile.exists() ){

						MessageBox confirmBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
						confirmBox.setText("确认");
						confirmBox.setMessage("指定补丁输出文件已存在，确定要替换吗？");
						int rtn = confirmBox.open();
						if( rtn == SWT.CANCEL ){
							return;
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
					dialog.setMessage("操作指定补丁输出文件失败，请确认文件是否已被打开！");
					dialog.open();
					return;
				}
				// Each missing source row is already drawn in red by sortTable, so this message
				// only points the user to those rows.
				if( !isAllSrcFileExists ){
					dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);					
					dialog.setMessage("有源码文件在项目路径中未找到，请检查源码文件列表中红色标识的文件！");
					dialog.open();
					return;
				}
				MessageBox confirmBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
				confirmBox.setText("确认");
				confirmBox.setMessage("确认开始打包吗？");
				int rtn = confirmBox.open();
				if( rtn == SWT.CANCEL ){
					return; 
				}
				// 尝试删除指定的文件
				if( epdFile.exists() && !epdFile.delete() ){
					dialog.setMessage("指定补丁输出文件无法操作，请确认文件是否已被打开！");
					dialog.open();
					return;
				}
				// Sorting with column 0 keeps the builder's own order and only numbers the rows; a
				// null list from a failed build leaves the table empty.
				boolean result = buildEpd();
				sortTable(tblBuildFile, 0, destFileList);
				
				compTopRight.setVisible(true);
				((GridData)sashForm.getLayoutData()).exclude = false;
				// The sash must be laid out again so the newly shown right pane gets its share of
				// the width.
				sashForm.layout();
				StringBuffer sb = new StringBuffer();
				for( String msg : buildMsgList ){
					sb.append(msg + "\n");
				}
				// The suffix stays empty when the builder reported no errors, so the final dialog
				// shows only the done or failed text.
				String errMsg = "";
				if( errorMsgList.size() > 0 ){  
					sb.append("====================异常信息=======================\n");
					for( String msg : errorMsgList ){
						sb.append(msg + "\n");
					}
					errMsg = "有异常，请查看日志！"; 
				}
				txtLog.setText(sb.toString());
				// 写入配置
				writeConfig();
				// After a failed build the button is disabled, and nothing in this class enables
				// it again; the editor must be reopened to try another build.
				if( !result ){
					btnBuild.setEnabled(false);					
					dialog = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
					dialog.setMessage("打包出错！" + errMsg);
					dialog.open();
				}else{
					dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);					
					dialog.setMessage("打包完成！" + errMsg);
					dialog.open();
				}
			}		
		});
		btnBuild.setLayoutData(new GridData(80, 30));
		btnBuild.setText("打包");
		
		// 读取编辑器输入，保存编辑器各控件的值
		txtEpdFilePath.setText(input.getEpdFilePath());
		// 初始化源码文件列表视图
		initSourceFileTree();
		// 将配置写入EPD配置文件
		writeConfig();
	}

	/**
	 * Clears the table and fills it again from dataList, which holds FileInfo objects. Any column
	 * other than 0 first sorts dataList in place, so the list keeps the new order for later calls.
	 */
	private void sortTable(Table table, int colIdx, ArrayList dataList){
		table.removeAll();
		// 打包失败时还没有打包文件列表
		if( dataList == null ){
			return;
		}
		// Redraw is switched off only on this sorting path, while the switch back on at the end
		// runs on every path that reaches it.
		if( colIdx != 0 ){
			comparator.setColumn(colIdx);
			comparator.reverseDirection();
			table.setRedraw(false);
	        Collections.sort(dataList, comparator);        
		}
		// Row numbers start at 1 and follow the list order after sorting, not the position of each
		// file in the original input.
		int index = 1;
		TableItem item;		
		Iterator itr = dataList.iterator();
		FileInfo fileInfo;		
		while(itr.hasNext()){
			fileInfo = (FileInfo)itr.next();
			item = new TableItem(table, SWT.BORDER);
			item.setFont(0, SWTResourceManager.getFont("宋体", 10, SWT.NORMAL));
			item.setText(0, String.valueOf(index++));
			item.setText(1, fileInfo.getFileName());
			item.setText(2, fileInfo.getLastTime());
			// Rows whose file wasn't found are drawn in red, which the missing-source message
			// refers to.
			if( !fileInfo.isExists() ){
				item.setForeground(SWTResourceManager.getColor(0xFF, 0x00, 0x00));
			}
		}
		table.setRedraw(true);
	}
	
	/**
	 * Copies the file-path column (index 1) of every selected row to the system clipboard as plain
	 * text, with nothing copied when no row is selected.
	 */
	private void copySelectedTableItem(Table table){
		Clipboard clipboard = new Clipboard(Display.getDefault());
		if( table.getSelectionCount() <= 0 ){
			return;
		}
		TableItem first = table.getSelection()[0];
		if( first == null ){
			return;
		}
		StringBuffer sb = new StringBuffer();
		TableItem item;
		// Rows are joined with newlines and no newline follows the last row, so selecting three
		// rows gives three paths separated by two line breaks.
		for( int i = 0 ; i < table.getSelectionCount() ; i++ ){
			item = table.getSelection()[i];
			sb.append(item.getText(1));
			if( i < table.getSelectionCount() - 1 ){
				sb.append("\n");				
			}
		}		
		clipboard.setContents(new Object[] { sb.toString() }, new Transfer[] { TextTransfer.getInstance() });
	}

	/**
	 * Turns each entry of the input's source list into a FileInfo with its path, its last-modified
	 * time and whether it exists, then shows the list in its original order. It must run after
	 * tblSourceFile has been created.
	 */
	private void initSourceFileTree() {
		BuildEpdEditorInput input = (BuildEpdEditorInput) getEditorInput();
		 ArrayList list = input.getSrcFileList();
		 SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		for( Object object : list ){
			String path = String.valueOf(object);
			boolean fileExists = true;
			// Each entry is taken relative to the project directory, and anything that isn't an
			// existing regular file counts as missing.
			File file = new File(input.getEosProjectDir() + File.separator + path);
			if( file == null || !file.exists() || !file.isFile() ){
				fileExists = false;
			}else{  
				// 相对于所在项目路径进行重新设置
				try{
					path = file.getCanonicalPath();
					// Cuts the project directory and one separator off the canonical path: with
					// directory "/p/proj" (7 characters) and canonical path "/p/proj/src/A.java",
					// substring(8) gives "src/A.java".
					path = path.substring(input.getEosProjectDir().length() + 1);
				}catch(Exception e){
					e.printStackTrace();
					fileExists = false;
				}
			}
			if( !fileExists ){
				isAllSrcFileExists = false;
			}
			// File.lastModified returns 0L for a file that doesn't exist, so a missing file still
			// gets a row with a formatted time instead of a blank.
			Date date = new Date(file.lastModified());
			String dfStr = df.format(date);
			FileInfo fileInfo = new FileInfo(path, dfStr);
			fileInfo.setExists(fileExists);
			srcFileList.add(fileInfo);			
		}
		// Column 0 skips sorting, so the source table starts in the order the input lists the
		// files.
		sortTable(tblSourceFile, 0, srcFileList);
	}
	
	/**
	 * 执行打包操作
	 */
	private boolean buildEpd(){
		// Runs EpdBuilder inside a ProccessWin and returns true only when the window's
		// ProcessResult reports success. A successful build also stores the builder's packed-file
		// list in destFileList. The message lists are taken from the builder on both success and
		// failure, so the caller can show the log either way.
		BuildEpdEditorInput input = (BuildEpdEditorInput)getEditorInput();		
		// A failed build leaves no list, not the list of an earlier build whose file was replaced.
		destFileList = null;
		try{
			ProccessWin pw = new ProccessWin(shell, shell.getStyle());			
			EpdBuilder epdBuilder = new EpdBuilder(input.getEosProjectDir(), input.getSrcFileList(), 
					txtEpdFilePath.getText(), txtPatchVersion.getText());
	
			epdBuilder.setBuildAll(false);
			
			// The builder is handed to the progress window to run, and the result is read only
			// after open returns.
			pw.setProcess(epdBuilder, null);
			pw.open();
			ProcessResult result = pw.getProcessResult();
			
			// The message lists are replaced by the builder's lists, not appended to, also after a
			// failed build, so the log tab shows why it failed.
			buildMsgList = epdBuilder.getBuildMsgList();
			errorMsgList = epdBuilder.getErrorMsgList();
			if( !result.isSuccess() ){
				return false;
			}
			// Only a successful build supplies the packed-file list; on failure destFileList stays
			// null from the reset above.
			destFileList = epdBuilder.getZipFileList();
			
			System.out.println("补丁包生成完毕！");
			return true;
			
		}catch(Exception e){
			e.printStackTrace();
			// The text of the exception and each stack frame, one per line, is added to
			// buildMsgList, so it appears in the log tab before the error dialog.
			StackTraceElement[] traces = e.getStackTrace();
			StringBuffer sb = new StringBuffer(e.fillInStackTrace().toString() + "\n");
			for( int i = 0 ; i < traces.length ; i++ ){
				sb.append(traces[i].toString() + "\n");
			}
			buildMsgList.add(sb.toString());			
		}
		return false;
	}
	
	/**
	 * 将相关配置信息写入指定配置文件
	 * 
	 */
	private boolean writeConfig(){
		// Reads epd.properties from the configuration folder, replaces three keys and writes the
		// file back, so any other keys in the file are kept. It returns false on any exception,
		// and both callers ignore the result.
		try{
			String ptyPath = ConfigurationUtil.getConfigPath() + File.separator + "epd.properties";
	
			File file = new File(ptyPath);
			if( !file.exists() ){
				// A missing file is created empty first, so the load below reads an empty set of
				// properties instead of failing.
				file.createNewFile();
			}
			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			pty.load(fis);
			BuildEpdEditorInput input = (BuildEpdEditorInput)getEditorInput();
			pty.setProperty("sourceFilePath", input.getSourceFilePath());
			pty.setProperty("eosProjectDir", input.getEosProjectDir());
			// The output path is taken from the text field rather than the input, so after a build
			// the saved path is the one the user last entered or picked.
			pty.setProperty("epdFilePath", txtEpdFilePath.getText());
			
			fis.close();		
			FileOutputStream fos = new FileOutputStream(file);
			// The input stream is closed before the same file is opened for writing, and passing
			// null writes no comment line of our own to the file.
			pty.store(fos, null);		
			fos.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public void setFocus() {
	}
}
