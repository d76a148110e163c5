/*
 * Builds an SWT window for browsing engine log files: the user picks one or more files, then two
 * progress-dialog jobs import and analyse them, and the resulting request map is drawn as a tree
 * whose children load only when a node is expanded. Selecting a tree node fills a caption/value
 * table and a text pane, pretty-printing values that begin with "<__root ". Shared fields link the
 * steps: logFileDir and fileNames from the dialog feed both jobs, logFileMap feeds the file-list
 * window, and reqList is kept so the analysis menu can redraw the tree. The last log directory is
 * read from config/engine.properties under the working directory on open and written back on exit.
 */
package com.peldelia.tools.engine.win;

import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.engine.analyst.EngineLogAnalyst;
import com.peldelia.tools.engine.analyst.EngineLogImport;
import com.peldelia.tools.engine.analyst.frame.LogInfo;
import com.peldelia.tools.engine.analyst.frame.RequestInfo;
import com.peldelia.tools.process.ProccessWin;
import com.peldelia.tools.resource.SWTResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class EngineLogWin {
	private Label lblMsg;
	private Text txtInfo;
	private SashForm sashForm;
	private Table table;
	private Tree tree;
	private Menu menuTree;
	private CoolBar coolBar;
	private Text txtSearch;
	private Label lblSearchHint;

	protected Shell shell;
	private LinkedHashMap allReqList = null;// 按导入日志排序的全部LOG
	/**
	 * Set from the import job only after it succeeds, so it stays null until the first successful
	 * import; showLogFileList checks for that null.
	 */
	private LinkedHashMap logFileMap = null;// 已导入的文件的日志列表
	private ArrayList filterReqList = null; // 当前过滤选择的日志列表。
	/**
	 * Starts empty, is replaced by the "logDir" property in readConfig, is updated by each file
	 * dialog, and is saved by writeConfig.
	 */
	private String logFileDir = "";
	private String[] fileNames = null;
	/**
	 * Request map from the analyst; showRequestList casts its keys to String request IDs and its
	 * values to RequestInfo.
	 */
	private HashMap reqList = null;

	/**
	 * Chooses the first tree column text: getDesc when true, getOperName when false; read both by
	 * switchName and by initTreeItem, so children loaded later follow the current setting.
	 */
	private boolean showDesc = false;

	/**
	 * Launch the application.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			EngineLogWin window = new EngineLogWin();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		Display display = Display.getDefault();
		// Widgets must exist before readConfig, because a failure dialog is parented to shell; on
		// failure the method returns before the shell opens and no event loop runs.
		createContents();

		boolean readConfig = readConfig();
		if (!readConfig) {
			MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			dialog.setText("提示");
			dialog.setMessage("读取配置文件失败！");
			dialog.open();
			return;
		}

		Monitor primary = Display.getDefault().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the shell on the primary monitor, e.g. a 1920-pixel-wide monitor and the
		// 670-pixel shell give x = (1920 - 670) / 2 = 625; maximizing follows, so this position
		// matters only once the window is restored.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);
		shell.setMaximized(true);

		shell.open();
		shell.layout();

		// Runs until the shell is disposed, though both the close handler and the exit menu end
		// the JVM with System.exit first.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}

		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {

		shell = new Shell();
		shell.setMinimumSize(new Point(670, 475));
		shell.addShellListener(new ShellAdapter() {
			// Saves the last directory before exiting; writeConfig's result is ignored, so a
			// failed save does not stop the exit.
			public void shellClosed(ShellEvent e) {
				writeConfig();
				e.doit = true;
				System.exit(0);
			}
		});
		shell.setImage(SWTResourceManager.getImage(EngineLogWin.class,
				"/icons/studio-medium16.gif"));

		shell.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The guard is needed because setSize below fires a resize before
				// createAnalystArea has created sashForm.
				if (sashForm == null)
					return;
				sashForm.setSize(EngineLogWin.this.shell.getSize().x - 30,
						EngineLogWin.this.shell.getSize().y - 100);
			}
		});

		shell.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		shell.setSize(670, 475);
		shell.setText("EOS引擎日志查看器 V6");
		shell.setLayout(new GridLayout(1, false));

		// The one-column GridLayout stacks children in creation order: cool bar, analysis sash,
		// then the status label.
		createMenu(shell);
		createToolbar(shell);
		createAnalystArea(shell);

		lblMsg = new Label(shell, SWT.BORDER);
		lblMsg.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		lblMsg.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		lblMsg.setText("未导入日志文件");

		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		lblMsg.setLayoutData(gridData);
		// Keyboard traversal is limited to the analysis area, skipping the cool bar and status
		// label.
		shell.setTabList(new Control[] { sashForm });
	}

	private void createMenu(final Decorations parent) {
		Menu menu = new Menu(parent, SWT.BAR);

		shell.setMenuBar(menu);

		MenuItem menuItem_3 = new MenuItem(menu, SWT.CASCADE);
		menuItem_3.setText("文件(&F)");

		Menu menu_1 = new Menu(menuItem_3);
		menuItem_3.setMenu(menu_1);

		MenuItem menuImport = new MenuItem(menu_1, SWT.NONE);
		menuImport.setImage(SWTResourceManager.getImage(EngineLogWin.class,
				"icons/import_wiz.gif"));
		menuImport.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				importLogFile();
			}
		});
		menuImport.setText("导入(&I)");

		new MenuItem(menu_1, SWT.SEPARATOR);

		MenuItem menuLogFiles = new MenuItem(menu_1, SWT.NONE);
		menuLogFiles.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showLogFileList();
			}
		});
		menuLogFiles.setText("查看导入日志文件(&V)");

		new MenuItem(menu_1, SWT.SEPARATOR);

		MenuItem menuExit = new MenuItem(menu_1, SWT.NONE);
		menuExit.addSelectionListener(new SelectionAdapter() {
			// Same save-then-exit path as the shell close handler.
			public void widgetSelected(SelectionEvent e) {
				writeConfig();
				e.doit = true;
				System.exit(0);
			}
		});
		menuExit.setText("退出(&X)");

		MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
		menuItem.setText("分析(&A)");

		Menu menu_2 = new Menu(menuItem);
		menuItem.setMenu(menu_2);

		MenuItem menuItem_1 = new MenuItem(menu_2, SWT.NONE);
		menuItem_1.addSelectionListener(new SelectionAdapter() {
			// Redraws the tree from the last analysed map; before any import reqList is null and
			// showRequestList does nothing.
			public void widgetSelected(SelectionEvent e) {
				showRequestList(reqList); // 显示LOG列表

			}
		});
		menuItem_1.setText("过滤(&L)");
	}

	private void createToolbar(final Composite parent) {

		coolBar = new CoolBar(shell, SWT.FLAT);
		coolBar.setLocation(0, 0);
		coolBar.setSize(1024, 30);
		CoolItem coolItem1 = new CoolItem(coolBar, SWT.FLAT);
		ToolBar toolBar = new ToolBar(coolBar, SWT.FLAT);
		ToolItem toolItem1 = new ToolItem(toolBar, SWT.FLAT);
		toolItem1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				importLogFile();
			}
		});
		toolItem1.setImage(SWTResourceManager.getImage(EngineLogWin.class,
				"icons/import_wiz.gif"));
		toolItem1.setToolTipText("导入日志文件...");
		toolBar.pack();
		Point size = toolBar.getSize();
		coolItem1.setControl(toolBar);
		// The cool item is sized from the packed toolbar so its single button is fully visible and
		// cannot be shrunk below it.
		coolItem1.setSize(coolItem1.computeSize(size.x, size.y));
		coolItem1.setMinimumSize(size);

	}

	private void createAnalystArea(Composite parent) {
		sashForm = new SashForm(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		sashForm.setLayoutData(gridData);

		createAnalystLeftArea(sashForm);
		createAnalystRightArea(sashForm);

		// Gives the tree side two thirds of the width and the detail side one third.
		sashForm.setWeights(new int[] { 2, 1 });
	}

	private void createAnalystLeftArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		tree = new Tree(composite, SWT.FULL_SELECTION | SWT.BORDER);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		tree.addTreeListener(new TreeAdapter() {
			public void treeExpanded(TreeEvent e) {
				// Swaps the placeholder child for real children the first time a node is expanded.
				TreeItem root = (TreeItem) e.item;
				expandNode(root);
			}
		});
		tree.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				if (tree.getSelection().length == 0)
					return;

				TreeItem selItem = tree.getSelection()[0];
				if (selItem == null)
					return;

				// The event carries display coordinates, so they are converted to tree coordinates
				// before the bounds test.
				Point pt = tree.toControl(e.x, e.y);
				// The context menu is attached, before it shows, only when it is asked for inside
				// the selected item's bounds; anywhere else it is removed.
				if (selItem.getBounds().contains(pt)) {// 右键
					tree.setMenu(menuTree);
				} else {
					tree.setMenu(null);
				}

			}

		});
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectNode((TreeItem) e.item);
			}
		});
		tree.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));

		menuTree = new Menu(tree);
		tree.setMenu(menuTree);
		final MenuItem menuItem_1 = new MenuItem(menuTree, SWT.CHECK);
		menuItem_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Relabels every loaded item recursively; children not yet loaded take the new
				// setting from initTreeItem when expanded.
				showDesc = menuItem_1.getSelection();
				int count = tree.getItemCount();
				for (int i = 0; i < count; i++) {
					TreeItem item = tree.getItem(i);
					switchName(item, showDesc);
				}
			}
		});
		menuItem_1.setText("切换名称");

		MenuItem menuItem = new MenuItem(menuTree, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tree.getSelectionCount() == 0)
					return;
				TreeItem root = tree.getSelection()[0];
				if (root == null)
					return;

				// Loads and expands the whole subtree below the selected item.
				expandedAll(root);
			}
		});
		menuItem.setText("全部展开");

		TreeColumn newColumnTreeColumn = new TreeColumn(tree, SWT.NONE);
		newColumnTreeColumn.setWidth(401);
		newColumnTreeColumn.setText("请求");

		TreeColumn newColumnTreeColumn_1 = new TreeColumn(tree, SWT.RIGHT);
		newColumnTreeColumn_1.setWidth(100);
		newColumnTreeColumn_1.setText("时间点");

		TreeColumn newColumnTreeColumn_2 = new TreeColumn(tree, SWT.RIGHT);
		newColumnTreeColumn_2.setWidth(85);
		newColumnTreeColumn_2.setText("执行时间(ms)");

		Group group = new Group(composite, SWT.NONE);
		group.setText("定位");
		group.setLayoutData(new GridData(SWT.FILL, 225, true, false));

		Label label_1_1 = new Label(group, SWT.NONE);
		label_1_1.setBounds(10, 22, 116, 12);
		label_1_1.setAlignment(SWT.RIGHT);
		label_1_1.setText("请求编号或逻辑名称");

		txtSearch = new Text(group, SWT.BORDER);
		txtSearch.setBounds(131, 19, 214, 20);

		Button btnSearch = new Button(group, SWT.NONE);
		btnSearch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only top-level items are searched, starting just after the selected one (at the
				// first with none selected), with no wraparound. A request matches by its exact ID
				// or by a name containing the keyword.
				String keyword = txtSearch.getText().trim();
				if (keyword.length() == 0)
					return;
				// With nothing selected index stays -1 so the scan starts at item 0; with 5 items
				// and item 4 selected, 4 + 1 == 5 and the search ends without changing the hint.
				int index = -1;
				if (tree.getSelectionCount() > 0)
					index = tree.indexOf(tree.getSelection()[0]);
				if (index + 1 == tree.getItemCount())
					return;

				boolean find = false;
				String caption;
				for (int i = index + 1; i < tree.getItemCount(); i++) {
					TreeItem treeItem = tree.getItem(i);
					caption = treeItem.getText();
					if (caption.indexOf(keyword) >= 0
							|| keyword.equals(((LogInfo) treeItem.getData()).getReqID())) {
						tree.setSelection(treeItem);
						find = true;
						break;
					}
				}
				// A match clears the hint; otherwise it shows "未找到" in red.
				lblSearchHint.setText(find ? "" : "未找到");
			}
		});
		btnSearch.setText("定位");
		btnSearch.setBounds(351, 17, 48, 22);

		lblSearchHint = new Label(group, SWT.NONE);
		lblSearchHint.setForeground(SWTResourceManager.getColor(255, 0, 0));
		lblSearchHint.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		lblSearchHint.setBounds(406, 22, 165, 12);
	}

	private void createAnalystRightArea(Composite parent) {
		Composite composite_1 = new Composite(parent, SWT.NONE);
		composite_1.setLayout(new GridLayout());

		SashForm sashForm_1 = new SashForm(composite_1, SWT.VERTICAL);
		sashForm_1
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Lists the caption/value pairs of the selected node; clicking a row shows its value below
		// via formatXML.
		table = new Table(sashForm_1, SWT.FULL_SELECTION | SWT.BORDER);

		TableColumn tcCaption = new TableColumn(table, SWT.NONE);
		tcCaption.setWidth(100);
		tcCaption.setText("项");

		TableColumn tcValue = new TableColumn(table, SWT.NONE);
		tcValue.setWidth(200);
		tcValue.setText("值");

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem tableItem = (TableItem) e.item;
				if (tableItem != null) {
					txtInfo.setText(formatXML(tableItem.getText(1)));
				} else
					txtInfo.setText("");
			}
		});

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		txtInfo = new Text(sashForm_1, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);

		sashForm_1.setWeights(new int[] { 1, 1 });

		// The later call wins, giving the table four fifths of the height and the text pane one
		// fifth.
		sashForm_1.setWeights(new int[] { 4, 1 });
	}

	private void importLogFile() {
		// Lets the user pick several files, then runs an import job and an analysis job in turn,
		// each in a progress window, and only after both succeed redraws the tree.
		FileDialog fileD = new FileDialog(shell, SWT.MULTI);
		fileD.setFilterNames(new String[] { "Log Files (eos-engine.log*)",
				"All Files (*.*)" });
		fileD.setFilterExtensions(new String[] { "eos-engine.log*", "*.*" });
		fileD.setFilterPath(logFileDir);

		if (fileD.open() == null)
			return;
		if (fileD.getFileNames().length == 0)
			return;

		// Remembered for the next dialog and for writeConfig on exit.
		logFileDir = fileD.getFilterPath();
		fileNames = fileD.getFileNames();

		// Views are cleared before validation, so a rejected selection also leaves the tree, table
		// and text empty.
		lblMsg.setText("未导入日志文件");
		// 清除控件上的内容
		tree.removeAll();
		txtInfo.setText("");
		table.removeAll();

		MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		dialog.setText("提示");

		try {
			// A single selected file is accepted under any name.
			if (fileNames.length > 1) {
				// 导入多个文件时，文件名必须为eos-engine.log*形式
				for (int i = 0; i < fileNames.length; i++) {
					// With more than one file selected, every name must start with
					// "eos-engine.log", otherwise nothing is imported.
					if (!fileNames[i].startsWith("eos-engine.log")) {
						dialog.setMessage("文件名必须为eos-engine.log*");
						dialog.open();
						return;
					}
				}
			} else if (fileNames.length == 0)
				return;

		} catch (Exception ee) {
			ee.printStackTrace();
			dialog.setMessage(ee.getMessage());
			dialog.open();
			return;
		}

		ProccessWin pw = new ProccessWin(shell, shell.getStyle());

		EngineLogImport logImport = new EngineLogImport();
		logImport.setFilePath(logFileDir);
		logImport.setFileNames(fileNames);
		pw.setProcess(logImport, null);
		pw.open();

		// The result is read right after open returns; on failure the method stops and logFileMap
		// keeps its previous value.
		ProcessResult rtn = pw.getProcessResult();
		if (!rtn.isSuccess())
			return;

		logFileMap = logImport.getLogFileMap();

		ProccessWin pw1 = new ProccessWin(shell, shell.getStyle());
		// The analysis job receives the same directory and names and works from them, not from the
		// import job's map.
		EngineLogAnalyst logAnalyst = new EngineLogAnalyst();
		logAnalyst.setLogFileDir(logFileDir);
		logAnalyst.setFileNames(fileNames);
		pw1.setProcess(logAnalyst, null);
		pw1.open();

		rtn = pw1.getProcessResult();
		if (!rtn.isSuccess())
			return;

		// The status text changes only after both jobs succeed, e.g. "从D:\logs导入日志文件 3 个".
		lblMsg.setText("从" + logFileDir + "导入日志文件 " + fileNames.length + " 个");
		reqList = logAnalyst.getRequestList();
		showRequestList(reqList); // 初次显示

	}

	private void showLogFileList() {
		if (logFileMap == null) {
			MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			dialog.setText("提示");
			dialog.setMessage("没有已导入的日志文件。");
			dialog.open();
			return;
		}

		LogFileWin fw = new LogFileWin(shell, shell.getStyle());
		fw.setLogFileMap(logFileMap);
		fw.show();
	}

	private void showRequestList(HashMap requestMap) {
		// Null before the first analysis, so the filter menu is harmless then.
		if (requestMap == null)
			return;

		tree.removeAll();
		
	    List prKeyList = Collections.synchronizedList(new ArrayList(requestMap.keySet()));
	    // Keys sort as strings, so request ID "10" comes before "9".
	    Collections.sort(prKeyList);
        
		Iterator iter1 = prKeyList.iterator();	
		while(iter1.hasNext()){
			String reqID = (String)iter1.next();
			RequestInfo ri=(RequestInfo)requestMap.get(reqID);
			// Requests whose isSuited is false are left out of the tree.
			if (!ri.isSuited())
				continue;

			TreeItem rootItem = new TreeItem(tree, SWT.NONE);
			initTreeItem(rootItem, ri.getRootNode());
		}
	}

	/**
	 * Recurses through loaded children; placeholder children carry no data and return at once.
	 */
	public void switchName(TreeItem item, boolean showDesc) {
		LogInfo li = (LogInfo) item.getData();
		if (li == null)
			return;

		String name = li.getOperName();

		if (showDesc) {
			item.setText(li.getDesc());
		} else {
			item.setText(name);
		}

		int count = item.getItemCount();
		for (int i = 0; i < count; i++) {
			TreeItem child = item.getItem(i);
			switchName(child, showDesc);
		}
	}

	public void expandNode(TreeItem root) {
		// Called on every expansion, so it must be safe to repeat.
		if (root == null)
			return;
		
		TreeItem[] items = root.getItems();  //获取请求下的所有日志元素
		for (int i = 0; i < items.length; i++) {  //遍历请求下的所有日志元素
			// A child with data means the real children are already loaded, so a second expansion
			// adds no duplicates; a data-less child is the placeholder from initTreeItem and is
			// disposed.
			if (items[i].getData() != null) //判断数据源是否为空
				return;
			items[i].dispose(); //重置加载
		}

		// 展开按钮所在的中间节点
		LogInfo li = (LogInfo) root.getData();
		if (li == null)
			return;

		// Each entry of the call list becomes one child, itself with a placeholder if it has
		// further calls.
		ArrayList subLog = li.getCallList();
		if (subLog == null)
			return;

		for (int i = 0; i < subLog.size(); i++) {
			LogInfo node = (LogInfo) subLog.get(i);

			TreeItem treeItem = new TreeItem(root, SWT.NONE);
			initTreeItem(treeItem, node);
		}

	}

	private void expandedAll(TreeItem rootItem) {
		// Load first so the placeholder is replaced before expanding; the loop then recurses into
		// every child that has items, so the whole subtree is built.
		expandNode(rootItem);
		rootItem.setExpanded(true);
		for (int i = 0; i < rootItem.getItemCount(); i++) {
			TreeItem item = rootItem.getItem(i);
			if (item.getItemCount() > 0)
				expandedAll(item);
		}
	}

	private void selectNode(TreeItem item) {
		// Cleared first so a null item or one without data leaves both views empty.
		table.removeAll();
		txtInfo.setText("");
		if (item == null)
			return;

		LogInfo reqNode = (LogInfo) item.getData();
		if (reqNode == null)
			return;

		// Rows follow the key order of the node's item map; i tracks the table row index for the
		// later selection.
		List prKeyList = Collections.synchronizedList(new ArrayList(reqNode
				.getLogItemList().keySet()));
		int i = 0;
		String itemValue;
		int otherIdx = -1;
		int selIdx = -1;
		Iterator iter1 = prKeyList.iterator();
		while (iter1.hasNext()) {
			String itemCaption = (String) iter1.next();
			itemValue = (String) reqNode.getLogItemList().get(itemCaption);
			// 格式化异常说明和调用堆栈信息
			if (itemCaption.equals(LogInfo.IDX_OPER_NAME)
					|| itemCaption.equals(LogInfo.IDX_CONTEXT)
					|| itemCaption.equals(LogInfo.IDX_EXCEPTION)) {
				otherIdx = i;
				// Breaks stack traces into lines, e.g. "Error at A.b(A.java:1) Caused by: X"
				// becomes "Error \r\n at A.b(A.java:1) \r\nCaused by: X".
				itemValue = itemValue.replaceAll("\\bat ", "\r\n at ");
				itemValue = itemValue
						.replaceAll("Caused by:", "\r\nCaused by:");
			}

			TableItem tableItem = new TableItem(table, SWT.BORDER);
			tableItem.setText(new String[] { itemCaption, itemValue });

			// The loop overwrites both indexes, so among matching rows the last one is chosen, and
			// selIdx is preferred over otherIdx.
			if (itemCaption.equals(LogInfo.IDX_CONTEXT)
					|| itemCaption.equals(LogInfo.IDX_EXCEPTION)
					|| itemCaption.equals("@sql")) {
				selIdx = i;
			}
			i++;
		}

		// 优先显示context，sql，exception，其它参数，什么都没有则为空
		if (selIdx < 0)
			selIdx = otherIdx;
		if (selIdx < 0) {
			txtInfo.setText("");
			return;
		}

		// selIdx was set from i during the loop above, so it is always a valid row index here.
		TableItem tableItem = table.getItem(selIdx);
		if (tableItem != null) {
			table.setSelection(selIdx);
			txtInfo.setText(formatXML(tableItem.getText(1)));
		} else
			txtInfo.setText("");
	}

	private void initTreeItem(TreeItem treeItem, LogInfo li) {
		if (li == null)
			return;

		treeItem.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));

		// 设置节点的图片
		Image img = SWTResourceManager.getImage(EngineLogWin.class, li
				.getImgSrc());
		treeItem.setImage(img);

		String caption = "[" + li.getTimePoint() + "]";
		if (treeItem.getParentItem() == null)
			caption += "[" + li.getReqID() + "]";

		// Groups thousands, e.g. a run time of 1234567 ms shows as "1,234,567".
		DecimalFormat decimalFormat = new DecimalFormat("###,###");

		// 根据showDesc显示描述或名称
		if (showDesc) {
			treeItem.setText(new String[] { li.getDesc(), li.getTimePoint(),
					decimalFormat.format(li.getRunTime()) });
		} else {
			treeItem.setText(new String[] { li.getOperName(), li.getTimePoint(),
					decimalFormat.format(li.getRunTime()) });
		}
		// The LogInfo on each item is what selection, search, renaming and expansion read;
		// placeholder items carry none.
		treeItem.setData(li);

		// 有子调用时添加占位节点，展开时再加载
		if (li.getCallList() != null && li.getCallList().size() > 0)
			new TreeItem(treeItem, SWT.NONE);
	}

	/**
	 * A missing file counts as success with the directory left empty; any read or parse exception
	 * returns false and open stops.
	 */
	private boolean readConfig() {
		try {
			String userDir = System.getProperty("user.dir");
			File file = new File(userDir + File.separator + "config"
					+ File.separator + "engine.properties");
			if (!file.exists())
				return true;

			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			pty.load(fis);

			String logDir = pty.getProperty("logDir");
			if (logDir != null)
				logFileDir = logDir;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Loads the existing properties first so other keys survive, then overwrites only "logDir";
	 * any exception, such as a missing config directory, is printed and false is returned.
	 */
	private boolean writeConfig() {
		try {
			String userDir = System.getProperty("user.dir");
			String ptyPath = userDir + File.separator + "config"
					+ File.separator + "engine.properties";
			File file = new File(ptyPath);
			if (!file.exists())
				file.createNewFile();

			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			pty.load(fis);

			pty.setProperty("logDir", logFileDir);
			fis.close();

			FileOutputStream fos = new FileOutputStream(file);
			pty.store(fos, null);
			fos.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Splits the millisecond difference into days, hours, minutes and seconds, dropping zero units
	 * and leftover milliseconds: 90061000 ms gives 90061 s, which is 1 day, 1 hour, 1 minute and 1
	 * second, shown as "1天1小时1分1秒"; under one second yields an empty string.
	 */
	public String time2String(Date bTime, Date eTime) {
		long timeInMillis = eTime.getTime() - bTime.getTime();

		int totalSeconds = (int) (timeInMillis / 1000);
		int nDay = (totalSeconds / (24 * 3600));
		int nHour = (totalSeconds - nDay * 24 * 3600) / 3600;
		int nMinute = (totalSeconds - nDay * 24 * 3600 - nHour * 3600) / 60;
		int nSecond = totalSeconds - nDay * 24 * 3600 - nHour * 3600 - nMinute
				* 60;

		StringBuffer sb = new StringBuffer("");
		if (nDay > 0)
			sb.append(nDay + "天");
		if (nHour > 0)
			sb.append(nHour + "小时");
		if (nMinute > 0)
			sb.append(nMinute + "分");
		if (nSecond > 0)
			sb.append(nSecond + "秒");

		return sb.toString();
	}
	
	/**
	 * Only values beginning "<__root " are parsed; external entities and external DTD loading are
	 * switched off on the reader, the document is pretty-printed with a GB2312 declaration, and on
	 * any parse or write error the original text is returned unchanged.
	 */
	public String formatXML(String xml){
		if(!xml.startsWith("<__root ")) return xml;

		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			StringReader in = new StringReader(xml); 
			Document doc = reader.read(in);

			OutputFormat formater = OutputFormat.createPrettyPrint();
			formater.setEncoding("GB2312");
			StringWriter out = new StringWriter(); 
			XMLWriter writer = new XMLWriter(out, formater);
			writer.write(doc);
			
			return out.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return xml;
	}
}
