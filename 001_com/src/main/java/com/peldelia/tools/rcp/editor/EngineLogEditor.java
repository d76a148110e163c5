/*
 * Shows request logs from an EngineLogEditorInput as a lazily loaded tree on the left, and the
 * selected node's log items as a table plus a text pane on the right. createPartControl builds the
 * widgets and calls showRequestList with the input's stored filters. Each tree item keeps a
 * LogInfo as its data. initTreeItem gives every node that has calls one empty placeholder child,
 * which expandNode swaps for real children on first expansion. Selecting a node fills the table
 * through selectNode, and XML values are pretty-printed by formatXML. The context menu expands a
 * subtree, switches the name column, filters again and lists the imported log files.
 */
package com.peldelia.tools.rcp.editor;

import com.peldelia.tools.engine.analyst.frame.LogInfo;
import com.peldelia.tools.engine.analyst.frame.RequestInfo;
import com.peldelia.tools.engine.analyst.frame.RequestNode;
import com.peldelia.tools.engine.win.FilterWin;
import com.peldelia.tools.engine.win.LogFileWin;
import com.peldelia.tools.resource.SWTResourceManager;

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

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class EngineLogEditor extends EditorPart {

	public static final String ID = "com.peldelia.tools.editor.EngineLogEditor";

	/**
	 * Groups thousands and drops decimals, so 1234567 becomes "1,234,567"; it is static and shared
	 * by every editor instance.
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("###,###");

	private Shell shell;

	/**
	 * Chooses the first column's text: getDesc when true, getOperName when false. The check menu
	 * item sets it, and initTreeItem reads it for items it creates later.
	 */
	private boolean showDesc = false;

	Tree tree;

	Table table;

	Menu menuTree;

	Text txtSearch;

	Text txtInfo;

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Rejecting every other input type is what lets the rest of the class cast
		// getEditorInput() to EngineLogEditorInput without checks.
		if (!(input instanceof EngineLogEditorInput)) {
			throw new PartInitException(
					"EOSLogEditor.init expects a EOSLogEditorInput.  Actual input: "
							+ input);
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	/**
	 * The editor is a read-only viewer: it never reports changes, and doSave and doSaveAs do
	 * nothing.
	 */
	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(Composite parent) {
		shell = parent.getShell();

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		SashForm sashForm = new SashForm(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		sashForm.setLayoutData(gridData);

		Composite composite = new Composite(sashForm, SWT.NONE);
		composite.setLayout(new GridLayout());

		tree = new Tree(composite, SWT.FULL_SELECTION | SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		tree.setHeaderVisible(true);

		// 点击展开子事件
		tree.addTreeListener(new TreeAdapter() {
			// Children are built only when a node is opened; expandNode replaces the placeholder
			// that initTreeItem added.
			public void treeExpanded(TreeEvent e) {
				TreeItem root = (TreeItem) e.item;
				expandNode(root);
			}
		});

		// 鼠标右键事件
		tree.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {
				// Without a selection the handler returns and leaves the current menu setting
				// unchanged.
				if (tree.getSelection().length == 0) {
					return;
				}
				TreeItem selItem = tree.getSelection()[0];
				if (selItem == null) {
					return;
				}

				Point pt = tree.toControl(e.x, e.y);
				// The menu is attached, before it shows, only when it is asked for inside the
				// selected item's bounds; anywhere else it is detached, so no menu appears.
				if (selItem.getBounds().contains(pt)) {
					tree.setMenu(menuTree);
				} else {
					tree.setMenu(null);
				}
			}
		});

		// The menu is attached here at first; menuDetected then attaches or detaches it each time
		// a menu is requested.
		menuTree = new Menu(tree);
		tree.setMenu(menuTree);

		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectNode((TreeItem) e.item);
			}
		});

		tree.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		tree.removeAll();

		MenuItem menuItem = new MenuItem(menuTree, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (tree.getSelection().length == 0) {
					return;
				}
				TreeItem root = tree.getSelection()[0];
				if (root == null) {
					return;
				}

				// Loads and opens the whole subtree under the selected item, not only its direct
				// children.
				expandedAll(root);
			}
		});
		menuItem.setText("全部展开");

		MenuItem menuItem_0 = new MenuItem(menuTree, SWT.CHECK);
		menuItem_0.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showDesc = menuItem_0.getSelection();
				// Only top-level items are visited here; switchName recurses into every child that
				// is already loaded.
				int count = tree.getItemCount();
				for (int i = 0; i < count; i++) {
					TreeItem item = tree.getItem(i);
					switchName(item, showDesc);
				}
			}
		});
		menuItem_0.setText("切换名称");
		new MenuItem(menuTree, SWT.SEPARATOR);

		MenuItem menuItem_1 = new MenuItem(menuTree, SWT.NONE);
		menuItem_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The boolean result is ignored; when the dialog yields no filters the tree stays
				// as it was.
				filterAnalystResult();
			}
		});
		menuItem_1.setText("重新过滤");

		MenuItem menuItem_2 = new MenuItem(menuTree, SWT.NONE);
		menuItem_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showLogFileList();
			}
		});
		menuItem_2.setText("日志文件");

		// The column order must match the three-element text arrays set in initTreeItem and
		// switchName: name, run time, time point.
		TreeColumn newColumnTreeColumn = new TreeColumn(tree, SWT.NONE);
		newColumnTreeColumn.setWidth(401);
		newColumnTreeColumn.setText("请求");

		TreeColumn newColumnTreeColumn_2 = new TreeColumn(tree, SWT.RIGHT);
		newColumnTreeColumn_2.setWidth(85);
		newColumnTreeColumn_2.setText("执行时间(ms)");

		TreeColumn newColumnTreeColumn_1 = new TreeColumn(tree, SWT.NONE);
		newColumnTreeColumn_1.setWidth(100);
		newColumnTreeColumn_1.setText("时间点");

		Composite composite_1 = new Composite(sashForm, SWT.NONE);
		composite_1.setLayout(new GridLayout());

		SashForm sashForm_1 = new SashForm(composite_1, SWT.VERTICAL);
		sashForm_1.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		table = new Table(sashForm_1, SWT.FULL_SELECTION | SWT.BORDER);

		TableColumn tcCaption = new TableColumn(table, SWT.NONE);
		tcCaption.setWidth(100);
		tcCaption.setText("项");

		TableColumn tcValue = new TableColumn(table, SWT.NONE);
		tcValue.setWidth(200);
		tcValue.setText("值");

		// 检测控件大小变化
		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
			}
		});

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem tableItem = (TableItem) e.item;
				if (tableItem != null) {
					// Column 1 holds the value, so the text pane shows the selected row's value,
					// pretty-printed when it is XML.
					txtInfo.setText(formatXML(tableItem.getText(1)));
				} else {
					txtInfo.setText("");
				}
			}
		});

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		txtInfo = new Text(sashForm_1, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// The table and text pane split the right side equally, and the tree takes 3 of 5 parts of
		// the width.
		sashForm_1.setWeights(new int[] { 1, 1 });
		sashForm.setWeights(new int[] { 3, 2 });

		// The stored filters need at least four entries, because showRequestList reads indexes 0
		// to 3.
		showRequestList(((EngineLogEditorInput) getEditorInput())
				.getRequestList(), ((EngineLogEditorInput) getEditorInput())
				.getFilters());
	}

	private void showLogFileList() {
		LinkedHashMap logFileMap = ((EngineLogEditorInput) getEditorInput())
				.getLogFileMap();

		// A missing map produces an information message and no window.
		if (logFileMap == null) {
			MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			dialog.setText("提示");
			dialog.setMessage("没有已导入的日志文件。");
			dialog.open();
			return;
		}

		LogFileWin win = new LogFileWin(shell, shell.getStyle());
		win.setLogFileMap(logFileMap);
		win.show();
	}

	private boolean filterAnalystResult() {
		// Reads the filters from FilterWin after show() returns. A null result means no new
		// filter, so the method returns false and the tree is not rebuilt; otherwise the tree is
		// rebuilt from the input's request list.
		FilterWin win = new FilterWin(shell, shell.getStyle());
		win.show();
		String[] filters = win.getFilters();
		if (filters == null) {
			return false;
		}
		showRequestList(((EngineLogEditorInput) getEditorInput())
				.getRequestList(), filters);
		return true;
	}

	public void expandNode(TreeItem root) {
		if (root == null) {
			return;
		}
		// 先清空子节点
		TreeItem[] items = root.getItems();
		// A child without data is the placeholder, so it is disposed. A child with data means the
		// node is already loaded, so the method returns, and opening it again does not add
		// duplicates.
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() != null) {
				return;
			}
			items[i].dispose();
		}

		LogInfo li = (LogInfo) root.getData();
		if (li == null) {
			return;
		}

		ArrayList subLog = li.getCallList();
		if (subLog == null) {
			return;
		}

		// Each call becomes a child through initTreeItem, which may give that child its own
		// placeholder.
		for (int i = 0; i < subLog.size(); i++) {
			LogInfo node = (LogInfo) subLog.get(i);

			TreeItem treeItem = new TreeItem(root, SWT.NONE);
			initTreeItem(treeItem, node);
		}
	}

	private void expandedAll(TreeItem rootItem) {
		// expandNode runs first so the children exist before the item is opened. After that, only
		// children that have items (a placeholder) are recursed into, so the recursion stops at
		// nodes without calls.
		expandNode(rootItem);
		rootItem.setExpanded(true);
		for (int i = 0; i < rootItem.getItemCount(); i++) {
			TreeItem item = rootItem.getItem(i);
			if (item.getItemCount() > 0) {
				expandedAll(item);
			}
		}
	}

	private void selectNode(TreeItem item) {
		// The table and text are cleared first, so a null item or one without data leaves both
		// empty.
		table.removeAll();
		txtInfo.setText("");

		if (item == null) {
			return;
		}

		LogInfo logInfo = (LogInfo) item.getData();
		if (logInfo == null) {
			return;
		}

		// Sorting the keys fixes the row order, and i tracks each key's row index so it can be
		// selected later.
		List prKeyList = Collections.synchronizedList(new ArrayList(logInfo
				.getLogItemList().keySet()));
		Collections.sort(prKeyList);

		int i = 0;
		int otherIdx = -1;
		int selIdx = -1;
		for (Iterator iter = prKeyList.iterator(); iter.hasNext();) {
			String itemCaption = (String) iter.next();
			String itemValue = (String) logInfo.getLogItemList().get(itemCaption);
			if (itemCaption.equals("@other")) {
				// "@other" is kept only as a fallback row, used when none of the preferred keys
				// below is present.
				otherIdx = i;

				// Splits stack-trace text onto separate lines before each frame and each cause; "at"
				// must begin a word, so words ending in "at" stay whole.
				itemValue = itemValue.replaceAll("\\bat ", "\r\n at ");
				itemValue = itemValue.replaceAll("Caused by:",
						"\r\nCaused by:");
			}

			TableItem tableItem = new TableItem(table, SWT.BORDER);
			tableItem.setText(new String[] { itemCaption, itemValue });
			// Only the first preferred key in sorted order is selected. Sorted order is @context,
			// @pageflowContext, @requestContext, @result, @sql, so with @result and @sql both
			// present, @result is chosen.
			if ((itemCaption.equals("@context")
					|| itemCaption.equals("@pageflowContext")
					|| itemCaption.equals("@sql")
					|| itemCaption.equals("@result") || itemCaption
					.equals("@requestContext"))
					&& (selIdx < 0)) {
				selIdx = i;
			}
			i++;
		}
		if (selIdx < 0) {
			selIdx = otherIdx;
		}

		if (selIdx < 0) {
			txtInfo.setText("");
			return;
		}

		// selIdx is a row index recorded in the loop above, so it is within the table's range.
		TableItem tableItem = table.getItem(selIdx);
		if (tableItem != null) {
			table.setSelection(selIdx);
			txtInfo.setText(formatXML(tableItem.getText(1)));
		} else {
			txtInfo.setText("");
		}
	}

	/**
	 * Fills one tree item from a LogInfo and marks it for lazy loading when it has calls.
	 */
	private void initTreeItem(TreeItem treeItem, LogInfo li) {
		if (li == null) {
			return;
		}

		treeItem.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));

		Image img = SWTResourceManager.getImage(EngineLogEditor.class, li
				.getImgSrc());
		treeItem.setImage(img);

		String caption = "[" + li.getTimePoint() + "]";

		// 根节点
		if (treeItem.getParentItem() == null) {
			caption += "[" + li.getReqID() + "]";
		}

		// Only top-level items show a run time, for example 1234567 shown as "1,234,567"; child
		// rows leave that column empty.
		boolean isRoot = (treeItem.getParentItem() == null);
		String col1 = showDesc ? li.getDesc() : li.getOperName();
		String col2 = isRoot ? decimalFormat.format(li.getRunTime()) : "";
		String col3 = li.getTimePoint();
		treeItem.setText(new String[] { col1, col2, col3 });

		// The LogInfo stored as data is what expandNode, selectNode and switchName read later.
		treeItem.setData(li);

		if ((li.getCallList() != null) && (li.getCallList().size() > 0)) {
			// This empty child makes the expand arrow appear; expandNode recognises it by its null
			// data.
			new TreeItem(treeItem, SWT.NONE);
		}
	}

	private TreeItem createChildItem(TreeItem rootItem, RequestNode node) {

		LogInfo eoslog = node.getBeginLog();
		TreeItem childItem = new TreeItem(rootItem, SWT.NONE);
		childItem.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));

		childItem.setImage(SWTResourceManager.getImage(EngineLogEditor.class,
				eoslog.getImgSrc()));

		String time = eoslog.getReqTime();
		if (time != null) {
			time = time.substring(11);
		} else {
			time = "";
		}
		childItem.setText(time + "  " + eoslog.getOperName());
		childItem.setData(node);
		if ((node.getSubLog() != null) && (node.getSubLog().size() > 0)) {
			new TreeItem(childItem, SWT.NONE); // for lazy load
		}

		return childItem;
	}

	/**
	 * The filters are read by position: 0 is an exact request ID, 1 is a substring of the request
	 * name, 2 is a minimum run time in seconds, 3 is a minimum record count. An empty string turns
	 * a filter off, and so does null for 2 and 3.
	 */
	private void showRequestList(HashMap reqList, String[] filters) {
		if (reqList == null) {
			return;
		}

		tree.removeAll();

		List prKeyList = Collections.synchronizedList(new ArrayList(reqList
				.keySet()));
		Collections.sort(prKeyList);

		String logicName = filters[1];
		String logiReqID = filters[0];
		// Text that is not a number makes Integer.parseInt throw NumberFormatException, which is
		// not caught here.
		int runTime = (filters[2] == null || filters[2].equals("") ? 0 : Integer.parseInt(filters[2]));
		int recordCount = (filters[3] == null || filters[3].equals("") ? 0 : Integer
				.parseInt(filters[3]));

		for (Iterator iter = prKeyList.iterator(); iter.hasNext();) {
			String reqID = (String) iter.next();
			RequestInfo ri = (RequestInfo) reqList.get(reqID);
			// Requests whose isSuited() is false are dropped before any user filter is checked.
			if (!ri.isSuited()) {
				continue;
			}

			LogInfo li = ri.getRootNode();
			if ((!logicName.equals("")) && (ri.getReqName().indexOf(logicName) < 0)) {
				continue;
			}

			if ((!logiReqID.equals("")) && (!ri.getReqeustID().equals(logiReqID))) {
				continue;
			}

			// The seconds value is multiplied by 1000 before it is compared. With 2 the limit is
			// 2000, so a root run time of 1500 is skipped and 2000 is kept.
			if ((runTime > 0) && (runTime * 1000 > li.getRunTime())) {
				continue;
			}

			if ((recordCount > 0) && (recordCount > ri.getMaxRecordCount())) {
				continue;
			}

			TreeItem rootItem = new TreeItem(tree, SWT.NONE);
			initTreeItem(rootItem, li);
		}
	}

	/**
	 * Breaks the difference into whole days, hours, minutes and seconds and omits the parts that
	 * are zero. For 3,723,000 ms: 3723 s gives 1小时2分3秒. Fractions of a second are dropped, and a
	 * zero difference yields an empty string.
	 */
	public String time2String(Date bTime, Date eTime) {
		long timeInMillis = eTime.getTime() - bTime.getTime();
		int totalSeconds = (int) (timeInMillis / 1000);
		int nDay = totalSeconds / (60 * 60 * 24);
		int nHour = (totalSeconds - nDay * 24 * 60 * 60) / (60 * 60);
		int nMinute = (totalSeconds - nDay * 24 * 60 * 60 - nHour * 60 * 60)
				/ 60;
		int nSecond = totalSeconds - nDay * 24 * 60 * 60 - nHour * 60 * 60
				- nMinute * 60;

		StringBuffer sb = new StringBuffer("");
		if (nDay > 0) {
			sb.append(nDay + "天");
		}
		if (nHour > 0) {
			sb.append(nHour + "小时");
		}
		if (nMinute > 0) {
			sb.append(nMinute + "分");
		}
		if (nSecond > 0) {
			sb.append(nSecond + "秒");
		}

		return sb.toString();
	}

	// format xml
	public String formatXML(String str) {
		// str must not be null. Only values beginning with "<__root " are parsed; all other text
		// is returned unchanged.
		if (!str.startsWith("<__root ")) {
			return str;
		}

		try {
			SAXReader reader = new SAXReader();
			// These three features turn off external general entities, external parameter entities
			// and external DTD loading while the value is parsed.
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			reader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			StringReader in = new StringReader(str);
			Document doc = reader.read(in);
			OutputFormat formater = OutputFormat.createPrettyPrint();
			StringWriter out = new StringWriter();
			XMLWriter writer = new XMLWriter(out, formater);
			writer.write(doc);
			String result = out.toString();

			// The pretty-printed output starts with an XML declaration; cutting at the first
			// "<__root " removes everything before the root element.
			int index = result.indexOf("<__root ");
			return result.substring(index);

		} catch (Exception e) {
			// On any parse or write error the stack trace is printed and the original text is
			// returned.
			e.printStackTrace();
			return str;
		}
	}

	// 名称切换
	public void switchName(TreeItem item, boolean showDesc) {
		// Placeholder children have no data, so the recursion stops at them.
		LogInfo li = (LogInfo) item.getData();
		if (li == null) {
			return;
		}

		if (showDesc) {
			item.setText(new String[] { li.getDesc(),
					decimalFormat.format(li.getRunTime()), li.getTimePoint() });
		} else {
			item.setText(new String[] { li.getOperName(),
					decimalFormat.format(li.getRunTime()), li.getTimePoint() });
		}

		int count = item.getItemCount();
		for (int i = 0; i < count; i++) {
			TreeItem child = item.getItem(i);
			switchName(child, showDesc);
		}
	}

	public void setFocus() {
	}

	public void dispose() {
		super.dispose();
	}
}
