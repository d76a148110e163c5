/*
 * Shows a modal dialog that lists the given editors' analysis results as checked table rows and
 * lets the user pick at least two of them to merge. The caller passes editors through
 * setEditorList and then calls open, which builds the widgets, centers the shell and runs the
 * event loop until the shell is disposed. The confirm handler stores the checked results in
 * selectList only when at least two are checked and all of them share one slow-request time. The
 * cancel handler clears selectList. After open returns, getSelectList yields the chosen results or
 * null.
 */
package com.peldelia.tools.sysunion.win;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.rcp.editor.UAMEditor;
import com.peldelia.tools.rcp.editor.UAMEditorInput;
import com.peldelia.tools.resource.SWTResourceManager;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 合并系统性能分析结果-选取系统性能分析结果窗口
 */
public class SysAnalystListWin extends Dialog {

	private Label label;
	private Composite composite_2;

	private Table table;
	protected Object result;
	protected Shell shell;
	/**
	 * Editors whose titles and analysis results fill the table. This must be set before open,
	 * because createContents walks it without a null check.
	 */
	private ArrayList<UAMEditor> editorList;
	/** 选中需要合并的分析结果列表 */
	private ArrayList<SysLogAnalystResult> selectList = null;

	public SysAnalystListWin(Shell parent, int style) {
		super(parent, style);
	}

	public SysAnalystListWin(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		createContents();

		Monitor primary = Display.getDefault().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Centers the shell on the primary monitor. For a monitor at x 0 that is 1920 wide, the
		// 294-pixel shell lands at x (1920 - 294) / 2 = 813.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		shell.setLocation(x, y);
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		// Blocks here and dispatches events until a button handler or the title-bar close disposes
		// the shell; the caller then reads the outcome through getSelectList.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout());
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				// Lets the title-bar close go ahead, which leaves selectList null.
				event.doit = true;
			}
		});
		shell.setSize(294, 328);
		shell.setText("选择需要合并的系统性能分析结果");

		label = new Label(shell, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		label.setText("系统性能分析结果列表:");

		table = new Table(shell, SWT.MULTI | SWT.FULL_SELECTION | SWT.CHECK | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		table.setLinesVisible(true);

		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		newColumnTableColumn.setText("分析结果");
		newColumnTableColumn.setWidth(219);

		composite_2 = new Composite(shell, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		gridLayout_1.horizontalSpacing = 30;
		gridLayout_1.makeColumnsEqualWidth = true;
		composite_2.setLayout(gridLayout_1);

		Button button_1 = new Button(composite_2, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The checked rows are gathered in a local list and handed over only when they pass
				// the checks below, so a rejected attempt leaves selectList null.
				ArrayList<SysLogAnalystResult> checkedList = new ArrayList<SysLogAnalystResult>();
				TableItem[] items = table.getItems();
				// The sentinel -1 means no checked row has been seen yet, and the first checked
				// row fixes the slow-request time that later checked rows must match. With times
				// 5, 5 and 8, the third row shows an error and the handler returns with nothing
				// stored.
				int duration = -1;
				for (int i = 0; i < items.length; i++) {
					if (items[i].getChecked()) {
						SysLogAnalystResult analystResult = (SysLogAnalystResult) items[i].getData();
						if (duration < 0) {
							duration = analystResult.getAnalystStatResult().getSlowReqTime();
						} else {
							if (duration != analystResult.getAnalystStatResult().getSlowReqTime()) {
								MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
								dialog.setText("提示");
								dialog.setMessage("合并的分析结果设定的执行超长时间必须一致！");
								dialog.open();
								return;
							}
						}
						checkedList.add(analystResult);
					}
				}

				// Zero or one checked row is rejected, because a merge needs at least two.
				if (checkedList.size() <= 1) {
					MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
					dialog.setText("提示");
					dialog.setMessage("至少选择两个以上的系统性能分析结果！");
					dialog.open();
					return;
				}
				selectList = checkedList;
				shell.close();
			}
		});
		GridData gridData_1 = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gridData_1.widthHint = 80;
		button_1.setLayoutData(gridData_1);
		button_1.setText("确定");

		Button button = new Button(composite_2, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectList = null;
				shell.close();
			}
		});
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gridData.widthHint = 80;
		button.setLayoutData(gridData);
		button.setText("取消");

		for (int i = 0; i < editorList.size(); i++) {
			UAMEditor editor = editorList.get(i);
			// Inserting at index 0 puts each new row on top, so rows appear in reverse editorList
			// order. Every row starts checked and carries the editor input's analysis result as
			// data for the confirm handler.
			TableItem tItem = new TableItem(table, SWT.BORDER, 0);
			tItem.setText(0, editor.getTitle());
			tItem.setChecked(true);
			tItem.setData(((UAMEditorInput) editor.getEditorInput()).getAnalystResult());
		}

		// Tab traversal starts at the button row, then moves to the label and the table.
		shell.setTabList(new Control[] { composite_2, label, table });
	}

	public void setEditorList(ArrayList<UAMEditor> editorList) {
		this.editorList = editorList;
	}

	/**
	 * 用户选定系统性能分析结果列表
	 */
	public ArrayList<SysLogAnalystResult> getSelectList() {
		// Null after cancel or a title-bar close; otherwise two or more checked results that share
		// one slow-request time.
		return selectList;
	}
}
