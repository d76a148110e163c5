/*
 * Shows a finished log-analysis result, taken from a UAMEditorInput in init, as an editor with a
 * tree of views on the left and one shared display panel on the right. createPartControl builds
 * every view composite and two empty charts inside compShow, links each tree item to its control
 * through setData, fills the composites from the result and selects the root item. selectNode
 * hides every linked control, shows the chosen one and, for a chart, builds its time series from
 * the time-point list the first time it is chosen. A context menu on the tree writes the result to
 * an .xls file through ExcelUtil and can then open it. init must run before createPartControl,
 * because the latter reads uaAnalystResult directly.
 */
package com.peldelia.tools.rcp.editor;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.TimePointInfo;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;
import com.peldelia.tools.comm.FileUtil;
import com.peldelia.tools.resource.SWTResourceManager;
import com.peldelia.tools.sys.analyst.ExcelUtil;
import com.peldelia.tools.sys.composite.DetailReqComposite;
import com.peldelia.tools.sys.composite.ExceptionReqComposite;
import com.peldelia.tools.sys.composite.FuncReqComposite;
import com.peldelia.tools.sys.composite.NoEndReqComposite;
import com.peldelia.tools.sys.composite.SlowReqComposite;
import com.peldelia.tools.sys.composite.StatDataComposite;
import com.peldelia.tools.sys.composite.TimeStatDataComposite;
import com.peldelia.tools.sys.composite.UserReqCmposite;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.chart.swt.ChartComposite;
import org.jfree.ui.RectangleInsets;

public class UnionUAMEditor extends EditorPart {

	public static final String ID = "com.peldelia.tools.editor.UnionUAMEditor";

	private Tree treeLeft;
	protected Shell shell;
	/**
	 * Single-column panel that holds all view controls stacked; selectNode keeps one linked
	 * control visible and excludes the others from layout, so that one fills the panel.
	 */
	private Composite compShow;
	private Composite compAnayResult;
	private SashForm sashForm;

	/**
	 * The charts start with no dataset; selectNode attaches a dataset the first time the matching
	 * tree item is chosen and reuses it afterwards.
	 */
	private ChartComposite chartReq = null;
	private ChartComposite chartUser = null;
	private ChartComposite chartMem = null;
	private StatDataComposite statDataComposite = null;
	private SlowReqComposite slowReqComposite = null;
	private NoEndReqComposite noEndReqComposite = null;
	private FuncReqComposite funcReqComposite = null;
	private UserReqCmposite userReqCmposite = null;
	private TimeStatDataComposite timeStatDataComposite = null;
	private ExceptionReqComposite exceptionReqComposite = null;
	private DetailReqComposite detailReqComposite = null;
	private Label lblTab;

	/**
	 * Used as the starting folder of the export save dialog.
	 */
	private String logFilePath;
	private String logMessage = "";

	private UserAccessAnalystCond uaAnalystCond = null;
	/**
	 * Set once in init from the editor input and read by createPartControl, createChartSeries and
	 * the export, so it must be non-null before the controls are built.
	 */
	private SysLogAnalystResult uaAnalystResult = null;// 分析结果输出对象

	public UnionUAMEditor() {
		super();
	}

	/**
	 * The editor only displays results: isDirty always returns false and save-as is disallowed, so
	 * these save bodies stay empty.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Rejecting any other input type keeps the casts below from failing with a
		// ClassCastException.
		if (!(input instanceof UAMEditorInput)) {
			throw new PartInitException("UAMEditor.init expects a "
					+ "UAMEditorInput.  Actual input: " + input);
		}
		this.setSite(site);
		this.setInput(input);
		this.setPartName(input.getName());

		this.uaAnalystResult = ((UAMEditorInput) input).getAnalystResult();
		this.logMessage = ((UAMEditorInput) input).getLogMessage();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(final Composite parent) {

		// Kept as the parent of every dialog the export opens.
		this.shell = parent.getShell();
		compAnayResult = new Composite(parent, SWT.NONE);
		compAnayResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		compAnayResult.setLayout(layout);

		sashForm = new SashForm(compAnayResult, SWT.NONE);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// 左边树
		treeLeft = new Tree(sashForm, SWT.NONE);
		treeLeft.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TreeItem item = (TreeItem) event.item;
				selectNode(item);

			}
		});

		Composite compRight = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayoutRight = new GridLayout();
		gridLayoutRight.numColumns = 2;
		gridLayoutRight.verticalSpacing = 0;
		gridLayoutRight.marginWidth = 0;
		gridLayoutRight.marginHeight = 0;
		gridLayoutRight.horizontalSpacing = 0;
		compRight.setLayout(gridLayoutRight);
		compRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Vertical separator in the first column of compRight's two-column grid; compShow takes
		// the second column and all spare space.
		Label lblSeparatorMiddle = new Label(compRight, SWT.SEPARATOR);
		lblSeparatorMiddle.setLayoutData(new GridData(SWT.LEFT, SWT.FILL,
				false, true));

		compShow = new Composite(compRight, SWT.NONE);
		compShow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayoutShow = new GridLayout();
		gridLayoutShow.marginWidth = 0;
		compShow.setLayout(gridLayoutShow);

		// Caption that repeats the text of the selected tree item; selectNode updates it on every
		// selection.
		lblTab = new Label(compShow, SWT.NONE);
		lblTab.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		GridData lblTabData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		lblTabData.horizontalIndent = 10;
		lblTab.setLayoutData(lblTabData);

		Label lblSeparatorShow = new Label(compShow, SWT.SEPARATOR
				| SWT.HORIZONTAL);
		lblSeparatorShow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		// showHideAnalystArea casts each linked control's layout data to GridData, so every
		// control attached to a tree item needs GridData as its layout data.
		statDataComposite = new StatDataComposite(compShow, SWT.NONE);

		timeStatDataComposite = new TimeStatDataComposite(compShow, SWT.NONE);

		createStatChart();

		userReqCmposite = new UserReqCmposite(compShow, SWT.NONE);

		funcReqComposite = new FuncReqComposite(compShow, SWT.NONE);

		// Must run after the composites and charts exist, because each tree item stores a
		// reference to its control; built earlier, the items would carry null.
		createLeftTreeItem();

		// SashForm needs exactly one weight per child, so this runs once the tree and compRight
		// both exist; 1:4 gives the tree one fifth of the width.
		sashForm.setWeights(new int[] { 1, 4 });

		statDataComposite.setStatResultInfo(uaAnalystResult
				.getAnalystStatResult());
		timeStatDataComposite.setTimePointStatList(uaAnalystResult
				.getTimePointStatList());
		funcReqComposite.setFunctionMap(uaAnalystResult.getFunctionMap());
		userReqCmposite.setTotalUserMap(uaAnalystResult.getUserMap());

		// setSelection does not fire selection listeners, so selectNode is called directly to show
		// the root view when the editor opens.
		treeLeft.getTopItem().setExpanded(true);
		treeLeft.setSelection(treeLeft.getTopItem());
		selectNode(treeLeft.getTopItem());

		// Right-click menu on the tree with a single entry that runs the Excel export.
		Menu menu = new Menu(treeLeft);
		treeLeft.setMenu(menu);
		MenuItem exportMenuItem = new MenuItem(menu, SWT.NONE);
		exportMenuItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				exportAnalystResultToExcel();
			}

		});
		exportMenuItem.setText("导出Excel");

	}

	/**
	 * 创建曲线分析图形
	 */
	private void createStatChart() {

		// Both charts are built without a legend and without data; each keeps its space in
		// compShow until selectNode hides it.
		this.chartReq = new ChartComposite(compShow, SWT.NONE, this
				.createChart("访问量分析图", false), true);
		GridData reqChartData = new GridData(SWT.FILL, SWT.FILL, true, true);
		reqChartData.horizontalIndent = 5;
		this.chartReq.setLayoutData(reqChartData);

		GridData userChartData = new GridData(SWT.FILL, SWT.FILL, true, true);
		userChartData.horizontalIndent = 5;
		this.chartUser = new ChartComposite(compShow, SWT.NONE, this
				.createChart("用户量分析图", false), true);		
		this.chartUser.setLayoutData(userChartData);

	}

	private void createLeftTreeItem() {

		// The root is linked to statDataComposite and its five children to the other views;
		// showHideAnalystArea walks only root items and the root's direct children.
		TreeItem statResultItem = new TreeItem(treeLeft, SWT.NONE);
		statResultItem.setText("分析结果"); //$NON-NLS-1$
		statResultItem.setData(statDataComposite);

		TreeItem treeItemFuncList = new TreeItem(statResultItem, SWT.NONE);
		treeItemFuncList.setText("功能执行情况"); //$NON-NLS-1$
		treeItemFuncList.setData(this.funcReqComposite);

		TreeItem treeItemUserList = new TreeItem(statResultItem, SWT.NONE);
		treeItemUserList.setText("用户请求情况"); //$NON-NLS-1$
		treeItemUserList.setData(this.userReqCmposite);

		// 添加统计信息显示列表
		TreeItem timeStatItem = new TreeItem(statResultItem, SWT.NONE);
		timeStatItem.setText("间隔时间数据"); //$NON-NLS-1$
		timeStatItem.setData(timeStatDataComposite);

		// 添加图形分析列表
		TreeItem reqChartItem = new TreeItem(statResultItem, SWT.NONE);
		reqChartItem.setText("访问量分析图"); //$NON-NLS-1$
		reqChartItem.setData(chartReq);
		TreeItem userChartItem = new TreeItem(statResultItem, SWT.NONE);
		userChartItem.setText("用户量分析图"); //$NON-NLS-1$
		userChartItem.setData(chartUser);

	}

	/**
	 * 显示或隐藏所有分析结果区域
	 * 
	 * @param showAnayResult
	 */
	private void showHideAnalystArea(boolean showAnayResult) {

		// Root items are handled here and the children of the first root item (分析结果) in the
		// next loop. Deeper items would never be hidden. (getTopItem is not used: on GTK it can
		// return the selected child, whose children are none.)
		for (int i = 0; i < treeLeft.getItemCount(); i++) {
			TreeItem child = treeLeft.getItems()[i];
			Control control = (Control) child.getData();
			// setVisible alone would keep the control's cell in the grid; the exclude flag set
			// next removes it from layout, so hidden views take up no space.
			control.setVisible(showAnayResult);
			((GridData) control.getLayoutData()).exclude = !showAnayResult;
		}

		for (int i = 0; i < treeLeft.getItem(0).getItemCount(); i++) {
			TreeItem child = treeLeft.getItem(0).getItem(i);
			Control control = (Control) child.getData();
			control.setVisible(showAnayResult);
			((GridData) control.getLayoutData()).exclude = !showAnayResult;
		}

	}

	/**
	 * 根据左边分析结果树上选择的节点，对右边的分析结果进行相应的显示
	 * 
	 * @param item
	 */
	private void selectNode(TreeItem item) {

		// Hide everything first, then reveal only the chosen control and call compShow.layout() so
		// the grid is recomputed around that single view.
		this.showHideAnalystArea(false);

		Control control = (Control) item.getData();
		// An item without a linked control skips all view updates and only changes the caption.
		if (control != null) {
			control.setVisible(true);
			((GridData) control.getLayoutData()).exclude = false;
			compShow.layout();

			// 分析结果&&显示文本统计结果
			if (item.getText().equals("分析结果")) { //$NON-NLS-1$
				statDataComposite.showStatData();
			}

			// 分析结果->间隔时间数据
			else if (item.getText().equals("间隔时间数据")) { //$NON-NLS-1$
				timeStatDataComposite.showStatData();
			}

			// 分析结果->功能执行情况
			else if (item.getText().equals("功能执行情况")) { //$NON-NLS-1$
				funcReqComposite.showStatFunc();
			}

			// 分析结果->用户请求情况
			else if (item.getText().equals("用户请求情况")) { //$NON-NLS-1$
				userReqCmposite.showStatUser(true, true);
			}

			// 分析结果->未执行完的请求
			else if (item.getText().equals("未执行完的请求")) { //$NON-NLS-1$
				noEndReqComposite.showNoEndReq();
			}

			// 分析结果->执行超长的请求
			else if (item.getText().equals("执行超长的请求")) { //$NON-NLS-1$
				slowReqComposite.showSlowReq();
			}

			// 分析结果->执行异常的请求
			else if (item.getText().equals("执行异常的请求")) { //$NON-NLS-1$
				exceptionReqComposite.showExceptionReq();
			}

			// 访问量分析图XYDataset
			else if (item.getText().equals("访问量分析图")) { //$NON-NLS-1$

				// Once a dataset is attached, the chart is not rebuilt; this early return skips
				// the caption update at the end, so the caption is set here.
				if (chartReq.getChart().getXYPlot().getDataset() != null) {
					lblTab.setText(item.getText());
					return;
				}
				// For this label createChartSeries reads getReqCount from each time point, giving
				// one request-count point per time point.
				TimeSeries series1 = this.createChartSeries("请求量"); //$NON-NLS-1$

				final TimeSeriesCollection dataset = new TimeSeriesCollection();
				dataset.addSeries(series1);
				// Attaching the dataset makes JFreeChart redraw the plot with the new series.
				chartReq.getChart().getXYPlot().setDataset(dataset);

			}

			// 用户量分析图XYDataset
			else if (item.getText().equals("用户量分析图")) { //$NON-NLS-1$

				if (chartUser.getChart().getXYPlot().getDataset() != null) {
					lblTab.setText(item.getText());
					return;
				}
				TimeSeries series1 = this.createChartSeries("用户量"); //$NON-NLS-1$

				final TimeSeriesCollection dataset = new TimeSeriesCollection();
				dataset.addSeries(series1);
				chartUser.getChart().getXYPlot().setDataset(dataset);

			}

			// 内存变化分析图XYDataset
			else if (item.getText().equals("内存变化分析图")) { //$NON-NLS-1$

				if (chartMem.getChart().getXYPlot().getDataset() != null) {
					lblTab.setText(item.getText());
					return;
				}
				// Series order fixes colours: the first series added gets the blue stroke and the
				// second the red one, as set up in createChart.
				TimeSeries series1 = this.createChartSeries("空闲内存"); //$NON-NLS-1$
				TimeSeries series2 = this.createChartSeries("占用内存"); //$NON-NLS-1$

				final TimeSeriesCollection dataset = new TimeSeriesCollection();
				dataset.addSeries(series1);
				dataset.addSeries(series2);
				chartMem.getChart().getXYPlot().setDataset(dataset);

			}

			// 查看时间段详细请求
			else if (item.getText().equals("查看时间段详细请求")) { //$NON-NLS-1$
			}

		}
		// Reached by every path except the cached-chart returns, which set the caption themselves.
		String caption = item.getText();
		lblTab.setText(caption);

	}

	/**
	 * 创建Series
	 * 
	 * @param seriesType
	 * @return
	 */
	private TimeSeries createChartSeries(String seriesType) {

		// Each entry of the time-point list becomes one point of the series, in list order.
		ArrayList<TimePointInfo> list = uaAnalystResult.getTimePointStatList();

		TimeSeries series1 = new TimeSeries(seriesType);
		for (int i = 0; i < list.size(); i++) {
			TimePointInfo tp = list.get(i);

			// The key is read as hour and minute separated by ':'; a key without ':' makes
			// minute[1] throw ArrayIndexOutOfBoundsException, and non-digits make parseInt throw
			// NumberFormatException.
			String key = tp.getTimePoint();

			// Only the four known labels pick a field; any other label leaves the value empty, so
			// every point is added with a null value.
			String value = "";
			if (seriesType.equals("用户量"))
				value = String.valueOf(tp.getUserCount());
			else if (seriesType.equals("请求量"))
				value = String.valueOf(tp.getReqCount());
			else if (seriesType.equals("空闲内存"))
				value = String.valueOf(tp.getMemFree());
			else if (seriesType.equals("占用内存"))
				value = String.valueOf(tp.getMemUse());

			// Example: key "09:35" gives Hour 9 and Minute 35 on today's Day, so all points fall
			// on the current date and only the time of day matters.
			String[] minute = key.split(":");
			RegularTimePeriod t = new Minute(
					Integer.parseInt(minute[1]),
					new Hour(Integer.parseInt(minute[0]), new Day(new Date())));

			// A null value appears as a gap in the line; adding two points with the same hour and
			// minute makes TimeSeries.add throw a SeriesException.
			if (value.trim().length() == 0) {
				series1.add(t, null);
			} else {
				series1.add(t, Long.parseLong(value));
			}

		}

		return series1;
	}

	/**
	 * Creates a time series chart without data.
	 * 
	 * @param chartTitle
	 *            the chart title.
	 * @param crateLegend
	 *            whether to show a legend.
	 * 
	 * @return The chart.
	 */
	private JFreeChart createChart(String chartTitle, boolean crateLegend) {

		// Builds a time-axis chart with no dataset and empty axis labels, tooltips on and URLs
		// off; the dataset is set later by selectNode.
		final JFreeChart chart = ChartFactory.createTimeSeriesChart(chartTitle,
				"", "", null, crateLegend, // legend
				true, // tooltips
				false // urls
				);

		// 设置标题字体
		chart.getTitle().setFont(new Font("宋体", Font.BOLD, 14));

		// 设置图形背景颜色
		chart.setBackgroundPaint(Color.white);
		chart.setBorderVisible(true);
		chart.setBorderPaint(Color.BLACK);

		XYPlot plot = (XYPlot) chart.getPlot();
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.lightGray);
		plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));

		ValueAxis axis = plot.getRangeAxis();
		// A fixed width for the range axis, so the plot area does not shift as tick-label widths
		// change.
		axis.setFixedDimension(15.0);

		XYItemRenderer r = plot.getRenderer();
		// Only series indexes 0 and 1 are styled, which covers the two memory series; any further
		// series would use the renderer's default paint and stroke.
		r.setSeriesPaint(0, Color.blue);
		r.setSeriesPaint(1, Color.red);

		r.setSeriesStroke(0, new BasicStroke(2.0f));
		r.setSeriesStroke(1, new BasicStroke(2.0f));
		return chart;
	}

	/**
	 * 将分析结果导出到报表中
	 */
	private void exportAnalystResultToExcel() {
		// An unsuccessful analysis exports nothing and shows no message.
		if (!uaAnalystResult.isSuccess()) {
			return;
		}

		// This information box is reused for the failure messages while the old file is being
		// checked and deleted.
		MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION
				| SWT.OK);
		dialog.setText("提示");

		FileDialog fileDia = new FileDialog(shell, SWT.SAVE);// 生成保存文件
		fileDia.setFilterNames(new String[] {
				"Microsoft Office Excel 工作簿(*.xls)", "All Files (*.*)" });
		fileDia.setFilterExtensions(new String[] { "*.xls", "*.*" });
		fileDia.setFilterPath(this.logFilePath);
		fileDia.setFileName("分析结果.xls");
		// open returns null when the user cancels the dialog.
		if (fileDia.open() == null) { // 选定文件
			return;
		}

		// Folder and name are joined with the platform separator; for example, a folder of C:\logs
		// and a name of result.xls give C:\logs\result.xls.
		String filePath = fileDia.getFilterPath();
		String fileName = fileDia.getFileName();
		String outputFile = filePath + File.separator + fileName;

		// 输出到报表的文件不能被打开，也不能存在。
		try {
			File file = new File(outputFile);
			// An existing file is deleted before writing, and only after the user confirms; Cancel
			// ends the export without changes.
			if (file.exists()) {
				MessageBox replaceBox = new MessageBox(shell, SWT.ICON_QUESTION
						| SWT.OK | SWT.CANCEL);
				replaceBox.setText("确认");
				replaceBox.setMessage("指定分析结果输出文件已存在，确定要替换吗？");
				int rtn = replaceBox.open();
				if (rtn == SWT.CANCEL)
					return;
				boolean isDeleted = file.delete();
				// delete returns false when the file cannot be removed, and the export stops
				// before anything is written.
				if (!isDeleted) {
					dialog.setMessage("指定分析结果输出文件无法操作，请确认文件是否已被打开！");
					dialog.open();
					return;
				}
			}
		} catch (Exception ex) {
			// Any exception from checking or deleting the file, such as a SecurityException, ends
			// the export with a message instead of propagating.
			ex.printStackTrace();
			dialog.setMessage("操作指定分析结果输出文件失败，请确认文件是否已被打开！");
			dialog.open();
			return;
		}

		// Writes the whole result to the chosen path; a false return shows an error box and ends
		// the export.
		boolean rtn = ExcelUtil.writeAnalystResult2ExcelPOI(outputFile,
				this.uaAnalystResult);
		if (!rtn) {
			MessageBox err = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			err.setText("错误");
			err.setMessage("输出分析结果失败！");
			err.open();
			return;
		}

		// After a successful write, the user chooses whether to open the new file right away.
		MessageBox openBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES
				| SWT.NO);
		openBox.setText("确认");
		openBox.setMessage("输出分析结果完成，是否需要立即打开？");

		if (openBox.open() == SWT.NO)
			return;

		try {
			// 用系统关联的程序打开文件
			FileUtil.openFile(shell, outputFile);
		} catch (Exception ex) {
			// A failure to open the file is shown together with the exception text instead of
			// propagating.
			ex.printStackTrace();
			dialog = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			dialog.setText("错误");
			dialog.setMessage("打开文件失败！错误信息：" + ex.getMessage());

			dialog.open();
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Only the base-class cleanup runs; the widgets built in createPartControl are children of
		// the part's parent composite.
		super.dispose();
	}

}
