/*
 * Shows one statistics result as a read-only tree of labelled sections, with name and value rows,
 * and puts the startup time points in a text box below the tree. Call setStatResultInfo first,
 * then showStatData. showStatData builds the rows only while the tree is empty, so later calls
 * leave the existing rows as they are. The constructor creates a clipboard that is released when
 * the composite is disposed. It also adds a context menu that copies the selected rows as
 * tab-separated text. Every value row goes through setItemData, which shows the value "-1" as an
 * empty cell.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.ua.bean.StatResultInfo;
import com.peldelia.tools.base.ua.bean.StatResultUnionInfo;
import com.peldelia.tools.resource.SWTResourceManager;

import java.text.DecimalFormat;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class StatDataComposite extends Composite {

	/**
	 * Owned by this composite: created with the parent's display and released by the dispose
	 * listener, because SWT clipboards are not freed automatically.
	 */
	private Clipboard clipboard;

	/**
	 * Source of every value shown. If showStatData runs while this is still null, the first getter
	 * call throws NullPointerException.
	 */
	private StatResultInfo statResultInfo = null;
	private Text txtStartupTimePoint = null;
	private Tree treeStatData = null;

	public StatDataComposite(Composite parent, int style) {
		super(parent, style);

		clipboard = new Clipboard(this.getParent().getDisplay());
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clipboard.dispose();
			}
		});

		// Zero margins and spacing keep the tree and the group flush with each other and with the
		// composite's edges.
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		this.setLayout(gridLayout);

		// Layout data on the composite itself takes effect only if the parent uses a GridLayout.
		// The composite grabs all spare space and is indented 5 pixels.
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData2.horizontalIndent = 5;
		this.setLayoutData(gridData2);

		// MULTI lets several rows be selected so the copy action can export them together.
		// FULL_SELECTION highlights the whole row.
		treeStatData = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		treeStatData.setLinesVisible(true);

		GridData gridData_4 = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeStatData.setLayoutData(gridData_4);
		// The group has a fixed 50-pixel height hint and does not grab vertical space, so the tree
		// above it takes all remaining height.
		Group group = new Group(this, SWT.NONE);
		group.setText("系统重启时间点");
		GridData gridData_3 = new GridData(SWT.FILL, SWT.TOP, true, false);
		gridData_3.heightHint = 50;
		group.setLayoutData(gridData_3);
		GridLayout gridLayout2 = new GridLayout();
		group.setLayout(gridLayout2);

		txtStartupTimePoint = new Text(group, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY);
		txtStartupTimePoint.setBackground(SWTResourceManager.getColor(255, 255, 255));
		GridData gridData_5 = new GridData(SWT.FILL, SWT.FILL, true, true);
		txtStartupTimePoint.setLayoutData(gridData_5);

		// Column 0 holds only the bold section titles. Columns 1 and 2 hold the item name and
		// value written by setItemData.
		TreeColumn newColumnTreeColumn = new TreeColumn(treeStatData, SWT.NONE);
		newColumnTreeColumn.setWidth(100);

		TreeColumn newColumnTreeColumn_1 = new TreeColumn(treeStatData, SWT.NONE);
		newColumnTreeColumn_1.setAlignment(SWT.RIGHT);
		newColumnTreeColumn_1.setWidth(250);
		newColumnTreeColumn_1.setText("统计项");

		TreeColumn newColumnTreeColumn_2 = new TreeColumn(treeStatData, SWT.NONE);
		newColumnTreeColumn_2.setWidth(200);
		newColumnTreeColumn_2.setText("统计值");

		Menu menuTree = new Menu(treeStatData);
		treeStatData.setMenu(menuTree);

		MenuItem menuItem = new MenuItem(menuTree, SWT.NONE);
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				StringBuffer sb = new StringBuffer();
				// Each selected row becomes one line with its three columns separated by tabs. A
				// section title row copies as the title followed by two tabs and nothing else.
				for (int i = 0; i < treeStatData.getSelectionCount(); i++) {
					TreeItem item = treeStatData.getSelection()[i];
					sb.append(item.getText(0) + "\t" + item.getText(1) + "\t" + item.getText(2) + "\n");

				}
				// Replaces the clipboard with plain text. With nothing selected, an empty string
				// is placed on the clipboard.
				clipboard.setContents(new Object[] { sb.toString() }, new Transfer[] { TextTransfer.getInstance() });
			}
		});
		menuItem.setText("复制");
	}

	/**
	 * Builds the five sections from statResultInfo and expands each one. The early return makes
	 * repeat calls do nothing while items exist, so a new result is not shown unless the items are
	 * removed first.
	 */
	public void showStatData() {

		if (treeStatData.getItemCount() > 0)
			return;

		// Groups thousands and drops fractions, e.g. 1234567 becomes "1,234,567". A fractional
		// number is rounded by DecimalFormat's default HALF_EVEN mode.
		DecimalFormat df = new DecimalFormat("###,###");

		TreeItem it0 = new TreeItem(treeStatData, SWT.NONE);
		it0.setFont(0, SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		it0.setText("分析范围");

		TreeItem it03 = new TreeItem(it0, SWT.NONE);
		// String values pass through unchanged. Numbers formatted as -1 become "-1", and
		// setItemData then shows them as blank.
		setItemData(it03, "时长", statResultInfo.getRuntime());

		TreeItem it01 = new TreeItem(it0, SWT.NONE);
		setItemData(it01, "开始时间", statResultInfo.getBeginTime());

		TreeItem it02 = new TreeItem(it0, SWT.NONE);
		setItemData(it02, "结束时间", statResultInfo.getEndTime());

		TreeItem it04 = new TreeItem(it0, SWT.NONE);
		setItemData(it04, "时间点间隔(分)", df.format(statResultInfo.getIntervalTime()));

		TreeItem it05 = new TreeItem(it0, SWT.NONE);
		setItemData(it05, "执行超长时间(秒)", df.format(statResultInfo.getSlowReqTime()));

		it0.setExpanded(true);

		TreeItem it1 = new TreeItem(treeStatData, SWT.NONE);
		it1.setFont(0, SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		it1.setText("请求");

		String reqCountText = df.format(statResultInfo.getReqCount());
		// For a StatResultUnionInfo the rate is appended in parentheses after the count. A count
		// of -1 then reads "-1 (...)", which no longer equals "-1" and so is not blanked.
		if (statResultInfo instanceof StatResultUnionInfo) {
			reqCountText += (" (" + ((StatResultUnionInfo) statResultInfo).getReqRate() + ")");
		}

		TreeItem it11 = new TreeItem(it1, SWT.NONE);
		setItemData(it11, "请求总数", reqCountText);

		TreeItem it12 = new TreeItem(it1, SWT.NONE);
		// This value is not passed through the grouping formatter, so it keeps whatever digits
		// String.valueOf produces and has no thousands separators.
		setItemData(it12, "每秒平均的请求个数", String.valueOf(statResultInfo.getReqPerSec()));

		TreeItem it13 = new TreeItem(it1, SWT.NONE);
		setItemData(it13, "每秒最高并发请求数", df.format(statResultInfo.getReqMaxSec()));

		TreeItem it14 = new TreeItem(it1, SWT.NONE);
		setItemData(it14, "每秒最高并发时间点", statResultInfo.getReqMaxSecTime());

		TreeItem it17 = new TreeItem(it1, SWT.NONE);
		setItemData(it17, "请求量最高峰的个数", df.format(statResultInfo.getReqMaxInt()));

		TreeItem it18 = new TreeItem(it1, SWT.NONE);
		setItemData(it18, "请求量最高峰时间点", statResultInfo.getReqMaxIntTime());

		TreeItem it19 = new TreeItem(it1, SWT.NONE);
		setItemData(it19, "未执行完的请求个数", df.format(statResultInfo.getReqNotEnd()));

		TreeItem it15 = new TreeItem(it1, SWT.NONE);
		setItemData(it15, "执行异常的请求个数", df.format(statResultInfo.getReqException()));

		TreeItem it20 = new TreeItem(it1, SWT.NONE);
		setItemData(it20, "执行时间超长的请求个数", df.format(statResultInfo.getReqSlow()));

		TreeItem it16 = new TreeItem(it1, SWT.NONE);
		// Percentages arrive as strings and are shown exactly as returned.
		setItemData(it16, "执行时间超长请求百分比", statResultInfo.getReqSlowPer());

		it1.setExpanded(true);

		TreeItem it2 = new TreeItem(treeStatData, SWT.NONE);
		it2.setFont(0, SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		it2.setText("功能");

		TreeItem it21 = new TreeItem(it2, SWT.NONE);
		setItemData(it21, "功能总数", df.format(statResultInfo.getFuncCount()));

		TreeItem it22 = new TreeItem(it2, SWT.NONE);
		setItemData(it22, "请求执行时间超长的功能个数", df.format(statResultInfo.getFuncSlow()));

		TreeItem it23 = new TreeItem(it2, SWT.NONE);
		setItemData(it23, "请求执行时间超长功能百分比", statResultInfo.getFuncSlowPer());

		TreeItem it24 = new TreeItem(it2, SWT.NONE);
		setItemData(it24, "平均执行时间超长的功能个数", df.format(statResultInfo.getFuncSlowAvg()));

		TreeItem it25 = new TreeItem(it2, SWT.NONE);
		setItemData(it25, "平均执行时间超长功能百分比", statResultInfo.getFuncSlowAvgPer());

		it2.setExpanded(true);

		TreeItem it3 = new TreeItem(treeStatData, SWT.NONE);
		it3.setFont(0, SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		it3.setText("用户");

		String userCountText = df.format(statResultInfo.getUserCount());
		if (statResultInfo instanceof StatResultUnionInfo) {
			userCountText += (" (" + ((StatResultUnionInfo) statResultInfo).getUserRate() + ")");
		}

		TreeItem it31 = new TreeItem(it3, SWT.NONE);
		setItemData(it31, "用户总数", userCountText);

		TreeItem it32 = new TreeItem(it3, SWT.NONE);
		setItemData(it32, "用户访问最高峰的个数", df.format(statResultInfo.getUserMaxInt()));

		TreeItem it33 = new TreeItem(it3, SWT.NONE);
		setItemData(it33, "用户访问最高峰时间点", statResultInfo.getUserMaxIntTime());
		it3.setExpanded(true);

		TreeItem it4 = new TreeItem(treeStatData, SWT.NONE);
		it4.setFont(0, SWTResourceManager.getFont("宋体", 10, SWT.BOLD));
		it4.setText("JVM内存");

		TreeItem it41 = new TreeItem(it4, SWT.NONE);
		setItemData(it41, "总量最大值(byte)", df.format(statResultInfo.getMemMax()));

		TreeItem it42 = new TreeItem(it4, SWT.NONE);
		setItemData(it42, "空闲最低值(byte)", df.format(statResultInfo.getMemMin()));

		TreeItem it43 = new TreeItem(it4, SWT.NONE);
		setItemData(it43, "空闲最低值时间点", statResultInfo.getMemMinTime());

		it4.setExpanded(true);

		// Replaces any earlier text in the read-only box beneath the tree.
		txtStartupTimePoint.setText(statResultInfo.getStartupTime());
	}

	/**
	 * Writes the name into column 1 and the value into column 2 in blue, leaving column 0 empty. A
	 * value of exactly "-1" is shown as an empty cell. A null value throws NullPointerException at
	 * equals.
	 */
	private void setItemData(TreeItem item, String name, String value) {
		item.setText(1, name);
		item.setText(2, value.equals("-1") ? "" : value);
		item.setForeground(2, SWTResourceManager.getColor(0, 0, 255));
	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Only stores the reference; nothing is redrawn. Once rows exist, showStatData ignores the new
	 * result.
	 */
	public void setStatResultInfo(StatResultInfo statResultInfo) {
		this.statResultInfo = statResultInfo;
	}
}
