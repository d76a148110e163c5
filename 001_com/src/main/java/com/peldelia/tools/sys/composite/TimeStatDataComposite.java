/*
 * Lists per-time-point statistics in a six-column table, one row per TimePointInfo in the list set
 * through setTimePointStatList. showStatData fills the table only while it is empty, so call init
 * to clear it before showing a different list. Zero counts and zero memory values appear as blank
 * cells, and other numbers use thousands grouping. A context menu copies the selected rows to a
 * clipboard that this composite creates and releases when it is disposed.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.ua.bean.TimePointInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 按时间点统计的数据
 * 
 *
 */
public class TimeStatDataComposite extends Composite {

	/**
	 * Created with the parent's display and released in the dispose listener, because SWT
	 * clipboards must be disposed explicitly.
	 */
	private Clipboard clipboard;

	//	时间点统计信息
	private ArrayList<TimePointInfo> timePointStatList = null;

	/**
	 * Stores the reference only. Nothing is shown until showStatData runs, and a table that
	 * already has rows keeps them until init clears it.
	 */
	public void setTimePointStatList(ArrayList<TimePointInfo> timePointInfoList) {
		this.timePointStatList = timePointInfoList;
	}

	/**
	 * Its six columns must stay in the same order as the array built in showStatData and the
	 * column count of 6 in the copy loop.
	 */
	private Table tblList;

	public TimeStatDataComposite(Composite parent, int style) {
		super(parent, style);

		clipboard = new Clipboard(this.getParent().getDisplay());
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clipboard.dispose();
			}
		});

		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		this.setLayout(gridLayout);

		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData2.horizontalIndent = 5;
		this.setLayoutData(gridData2);

		// MULTI allows several rows to be copied at once. Unlike the tree view, header titles are
		// visible here.
		this.tblList = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		this.tblList.setLinesVisible(true);
		this.tblList.setHeaderVisible(true);

		GridData gridData_4 = new GridData(SWT.FILL, SWT.FILL, true, true);
		tblList.setLayoutData(gridData_4);

		TableColumn newColumnTableColumn_5 = new TableColumn(tblList, SWT.NONE);
		newColumnTableColumn_5.setWidth(100);
		newColumnTableColumn_5.setText("时间点");

		// SWT.RIGHT right-aligns the numeric columns so grouped digits line up.
		TableColumn newColumnTableColumn_6 = new TableColumn(tblList, SWT.RIGHT);
		newColumnTableColumn_6.setWidth(85);
		newColumnTableColumn_6.setText("请求量");

		TableColumn newColumnTableColumn_7 = new TableColumn(tblList, SWT.RIGHT);
		newColumnTableColumn_7.setWidth(85);
		newColumnTableColumn_7.setText("用户量");

		TableColumn newColumnTableColumn_8 = new TableColumn(tblList, SWT.RIGHT);
		newColumnTableColumn_8.setWidth(100);
		newColumnTableColumn_8.setText("空闲内存");

		TableColumn newColumnTableColumn_9 = new TableColumn(tblList, SWT.RIGHT);
		newColumnTableColumn_9.setWidth(100);
		newColumnTableColumn_9.setText("占用内存");

		TableColumn newColumnTableColumn_10 = new TableColumn(tblList, SWT.RIGHT);
		newColumnTableColumn_10.setWidth(100);
		newColumnTableColumn_10.setText("最大内存");

		Menu menuTree = new Menu(tblList);
		tblList.setMenu(menuTree);

		MenuItem menuItem = new MenuItem(menuTree, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < tblList.getSelectionCount(); i++) {
					TableItem item = tblList.getSelection()[i];
					// Copies exactly six columns, each followed by a space, so every line ends
					// with a trailing space before the newline. Adding a column means changing
					// this bound.
					for (int j = 0; j < 6; j++) {
						sb.append(item.getText(j) + " ");
					}
					sb.append("\n");
				}
				clipboard.setContents(new Object[] { sb.toString() }, new Transfer[] { TextTransfer.getInstance() });
			}
		});
		menuItem.setText("复制");
	}

	/**
	 * Clears every row so the next showStatData call rebuilds the table from the current list.
	 */
	public void init() {
		this.tblList.removeAll();
	}

	public void showStatData() {

		// Repeat calls do nothing while rows exist. timePointStatList must already be set, or
		// size() throws NullPointerException.
		if (this.tblList.getItemCount() > 0)
			return;

		TimePointInfo timePointInfo;
		DecimalFormat decimalFormat = new DecimalFormat("###,###");

		for (int i = 0; i < this.timePointStatList.size(); i++) {

			timePointInfo = this.timePointStatList.get(i);

			String time = timePointInfo.getTimePoint();
			// A zero is shown as an empty cell rather than "0", e.g. 0 gives "" and 15000 gives
			// "15,000". Negative values are still formatted.
			String reqCount = (timePointInfo.getReqCount() == 0)
					? ""
					: decimalFormat.format(timePointInfo.getReqCount());
			String userCount = (timePointInfo.getUserCount() == 0)
					? ""
					: decimalFormat.format(timePointInfo.getUserCount());

			String freeMem = (timePointInfo.getMemFree() == 0) ? "" : decimalFormat.format(timePointInfo.getMemFree());

			String useMem = (timePointInfo.getMemUse() == 0) ? "" : decimalFormat.format(timePointInfo.getMemUse());

			String maxMem = (timePointInfo.getMemMax() == 0) ? "" : decimalFormat.format(timePointInfo.getMemMax());

			// Rows are appended in list order. The array order below must match the column order
			// defined in the constructor.
			TableItem item = new TableItem(this.tblList, SWT.BORDER);
			item.setText(new String[] { time, reqCount, userCount, freeMem, useMem, maxMem });
		}
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
