/*
 * Shows the result of a user-access log analysis as an Eclipse editor part. init reads the
 * analysis condition, the analysis result and the log text from a UAMEditorInput.
 * createPartControl then builds a tree on the left and a display area on the right. Each tree item
 * stores, as its data, the control it shows, and selectNode hides every such control before
 * showing the one for the picked item. The three charts get their data only the first time they
 * are picked. With no result, only the detailed-request view and the log-file menu entry are
 * built.
 */
package com.peldelia.tools.rcp.editor;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.TimePointInfo;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;
import com.peldelia.tools.comm.FileUtil;
import com.peldelia.tools.process.LogMessageWin;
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
import com.peldelia.tools.sys.win.LogFileWin;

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

public class UAMEditor extends EditorPart {
	public static final String ID = "com.peldelia.tools.editor.UAMEditor"; //$NON-NLS-1$
	/**
	 * Navigation tree. Each item's data is the Control shown for it, and selectNode relies on that
	 * link.
	 */
	private Tree treeLeft;
	
	protected Shell shell;
	
	/**
	 * Holds every view stacked in one grid column, with the tab label and separator on top. The
	 * exclude flags decide which view takes up space.
	 */
	private Composite compShow;
	private Composite compAnayResult;
	private SashForm sashForm;
	
	/**
	 * These stay null when there is no analysis result. Only the detailed-request view below is
	 * always created.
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
	 * Used only as the starting directory of the export save dialog.
	 */
	private String logFilePath;
	/**
	 * Filled by init from the editor input. createPartControl reads the condition without a null
	 * check, so the input must supply one. The result may be null.
	 */
	private UserAccessAnalystCond uaAnalystCond = null;
	private SysLogAnalystResult uaAnalystResult = null;
	private String logMessage = "";

	/**
	 * Nothing is saved: isDirty always returns false and Save As is not allowed.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The casts below need this exact input type, so any other input is rejected before the
		// site is set.
		if (!(input instanceof UAMEditorInput))
			throw new PartInitException(
					"UAMEditor.init expects a UAMEditorInput.  Actual input: " + input); //$NON-NLS-1$

		setSite(site);
		setInput(input);
		setPartName(input.getName());
		
		// Read once here. createPartControl, which the workbench calls after init, builds the
		// whole view from these three values.
		uaAnalystCond = ((UAMEditorInput)input).getAnalystCond();
		uaAnalystResult = ((UAMEditorInput)input).getAnalystResult();
		logMessage = ((UAMEditorInput)input).getLogMessage();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Order matters. The views must exist before createLeftTreeItem stores them in the tree. Their
	 * data is fed after that. The first item is selected last, so there is something to show.
	 */
	public void createPartControl(Composite parent) {
		shell = parent.getShell();
		
		// Parent: composite
		compAnayResult = new Composite(parent, SWT.NONE);
		compAnayResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		compAnayResult.setLayout(gridLayout);
		
		// top composite
		sashForm = new SashForm(compAnayResult, SWT.NONE);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// 左边树状列表
		treeLeft = new Tree(sashForm, SWT.NONE);
		// Routes every click in the tree to selectNode with the clicked item, which swaps the
		// visible view.
		treeLeft.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				TreeItem item = (TreeItem)event.item;
				selectNode(item);
			}
		});
		
		// 右边区域
		Composite compRight = new Composite(sashForm, SWT.NONE);
		GridLayout gridLayoutRight = new GridLayout();
		gridLayoutRight.numColumns = 2;
		gridLayoutRight.verticalSpacing = 0;
		gridLayoutRight.marginWidth = 0;
		gridLayoutRight.marginHeight = 0;
		gridLayoutRight.horizontalSpacing = 0;
		compRight.setLayout(gridLayoutRight);
		compRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// 中间分隔
		Label lblSeparatorMiddle = new Label(compRight, SWT.SEPARATOR);
		lblSeparatorMiddle.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
		
		// 显示区域
		compShow = new Composite(compRight, SWT.NONE);
		compShow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayoutShow = new GridLayout();
		gridLayoutShow.marginWidth = 0;
		compShow.setLayout(gridLayoutShow);
		
		// Tab
		lblTab = new Label(compShow, SWT.NONE);
		lblTab.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		GridData gridDataTab = new GridData(SWT.FILL,SWT.CENTER, true, false);
		gridDataTab.horizontalIndent = 10;
		lblTab.setLayoutData(gridDataTab);
		Label lblSeparatorShow = new Label(compShow, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblSeparatorShow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// 创建区域数据
		if(uaAnalystResult!=null){
			statDataComposite = new StatDataComposite(compShow, SWT.NONE);
			timeStatDataComposite = new TimeStatDataComposite(compShow, SWT.NONE);
			// chart 分析图
			createStatChart();
			slowReqComposite = new SlowReqComposite(compShow, SWT.NONE);
			noEndReqComposite = new NoEndReqComposite(compShow, SWT.NONE);
			userReqCmposite = new UserReqCmposite(compShow, SWT.NONE);
			funcReqComposite = new FuncReqComposite(compShow, SWT.NONE);
			exceptionReqComposite = new ExceptionReqComposite(compShow, SWT.NONE);
		}
		// The detailed-request view is built even without a result, so the tree always has at
		// least this one item.
		detailReqComposite = new DetailReqComposite(compShow, SWT.NONE);
		// 创建树节点
		createLeftTreeItem();
		
		// The tree gets one fifth of the width and the view area gets four fifths.
		sashForm.setWeights(new int[] { 1, 4 });// 设置间距比例
		
		// Data is handed to the views only after the tree exists. The same log file map from the
		// condition goes to each view that takes one.
		if(uaAnalystResult!=null){
			statDataComposite.setStatResultInfo(uaAnalystResult.getAnalystStatResult());
			timeStatDataComposite.setTimePointStatList(uaAnalystResult.getTimePointStatList());
			funcReqComposite.setFunctionMap(uaAnalystResult.getFunctionMap());
			userReqCmposite.setTotalUserMap(uaAnalystResult.getUserMap());
			noEndReqComposite.setNoEndRequestList(uaAnalystResult.getNotEndRequestList());
			noEndReqComposite.setLogFileMap(uaAnalystCond.getLogFileMap());
			slowReqComposite.setSlowReqList(uaAnalystResult.getSlowRequestList());
			slowReqComposite.setLogFileMap(uaAnalystCond.getLogFileMap());
			exceptionReqComposite.setExceptionReqList(uaAnalystResult.getExceptionRequestList());
			exceptionReqComposite.setWarnSqlReqList(uaAnalystResult.getWarnSqlReqList());
			exceptionReqComposite.setWarnBizletReqList(uaAnalystResult.getWarnBizletReqList());
			exceptionReqComposite.setWarnResultSetReqList(uaAnalystResult.getWarnResultSetReqList());
			exceptionReqComposite.setLogFileMap(uaAnalystCond.getLogFileMap());
		}
		// The condition's maximum log time is passed first and the minimum second.
		detailReqComposite.setLogFileMap(uaAnalystCond.getLogFileMap());
		detailReqComposite.initAnalystDate(uaAnalystCond.getMaxLogFileTime(), uaAnalystCond.getMinLogFileTime());
		
		// Tree默认展开上节点
		treeLeft.getTopItem().setExpanded(true);
		// 默认选中顶部节点
		treeLeft.setSelection(treeLeft.getTopItem());
		// Setting the selection in code fires no selection event, so selectNode is called directly
		// to show the first view and set the tab label.
		selectNode(treeLeft.getTopItem());
		
		// menu
		Menu menu = new Menu(treeLeft);
		treeLeft.setMenu(menu);
		// Export and the analysis log viewer depend on a result. The log-file entry below is
		// always added.
		if(uaAnalystResult!=null){
			MenuItem menuItemExport = new MenuItem(menu, SWT.NONE);
			menuItemExport.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					exportAnalystResultToExcel();
				}
			});
			menuItemExport.setText("导出Excel");
			
			// 分隔
			new MenuItem(menu, SWT.SEPARATOR);
			
			// 分析日志
			MenuItem menuItemAnalystLog = new MenuItem(menu, SWT.NONE);
			menuItemAnalystLog.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Shows the log text captured from the editor input in init.
					LogMessageWin win = new LogMessageWin(shell, shell.getStyle());
					win.setLogMessage(logMessage);
					win.open();
				}
			});
			menuItemAnalystLog.setText("查看分析日志");
			
			// 分隔
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		// 日志文件
		MenuItem menuItemLogFile = new MenuItem(menu, SWT.NONE);
		menuItemLogFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				LogFileWin win = new LogFileWin(shell, shell.getStyle());
				win.setLogFileMap(uaAnalystCond.getLogFileMap());
				win.open();
			}
		});
		menuItemLogFile.setText("日志文件");
	}
	
	/**
	 * Creates the three chart widgets with empty plots. selectNode uses the missing dataset to
	 * detect the first display. Only the memory chart, the one with two series, gets a legend.
	 */
	private void createStatChart(){
		// Request chart
		chartReq = new ChartComposite(compShow, SWT.NONE, createChart("访问量分析图", false), true);
		GridData gridDataReq = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridDataReq.horizontalIndent = 5;
		chartReq.setLayoutData(gridDataReq);
		
		// User chart
		GridData gridDataUser = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridDataUser.horizontalIndent = 5;
		chartUser = new ChartComposite(compShow, SWT.NONE, createChart("用户量分析图", false), true);
		chartUser.setLayoutData(gridDataUser);
		
		// Mem chart
		GridData gridDataMem = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridDataMem.horizontalIndent = 5;
		chartMem = new ChartComposite(compShow, SWT.NONE, createChart("内存变化分析图", true), true);
		chartMem.setLayoutData(gridDataMem);
		
	}
	
	// 初始化左树节点列表
	private void createLeftTreeItem(){
		if(uaAnalystResult!=null){
			// New Item
			TreeItem statResultItem = new TreeItem(treeLeft, SWT.NONE);
			statResultItem.setText("分析结果");
			// body
			statResultItem.setData(statDataComposite);
			
			// New Item
			TreeItem treeItemFuncList = new TreeItem(statResultItem, SWT.NONE);
			treeItemFuncList.setText("功能执行情况");
			// body
			treeItemFuncList.setData(funcReqComposite);
			
			// New Item
			TreeItem treeItemUserList = new TreeItem(statResultItem, SWT.NONE);
			treeItemUserList.setText("用户请求情况");
			// body
			treeItemUserList.setData(userReqCmposite);
			
			// New Item
			TreeItem timeDataItem = new TreeItem(statResultItem, SWT.NONE);
			timeDataItem.setText("间隔时间数据");
			// body
			timeDataItem.setData(timeStatDataComposite);
			
			// New Item Req
			TreeItem reqChartItem = new TreeItem(statResultItem, SWT.NONE);
			reqChartItem.setText("访问量分析图");
			// body
			reqChartItem.setData(chartReq);
			
			// New Item User
			TreeItem userChartItem = new TreeItem(statResultItem, SWT.NONE);
			userChartItem.setText("用户量分析图");
			// body
			userChartItem.setData(chartUser);
			
			// New Item Mem
			TreeItem memChartItem = new TreeItem(statResultItem, SWT.NONE);
			memChartItem.setText("内存变化分析图");
			// body
			memChartItem.setData(chartMem);
			
			// New Item
			TreeItem treeItemNoEndReqList = new TreeItem(statResultItem, SWT.NONE);
			treeItemNoEndReqList.setText("未执行完的请求");
			// body
			treeItemNoEndReqList.setData(noEndReqComposite);
			
			// New Item
			TreeItem exceptionItem = new TreeItem(statResultItem, SWT.NONE);
			exceptionItem.setText("执行异常的请求");
			// body
			exceptionItem.setData(exceptionReqComposite);
			
			// New Item
			TreeItem slowItem = new TreeItem(statResultItem, SWT.NONE);
			slowItem.setText("执行超长的请求");
			// body
			slowItem.setData(slowReqComposite);
		}
		
		// New Item
		TreeItem treeItemDetail = new TreeItem(treeLeft, SWT.NONE);
		treeItemDetail.setText("查看时间段详细请求");
		// body
		treeItemDetail.setData(detailReqComposite);
	}
	
	// 显示或隐藏各节点对应的区域部件
	private void showHideAnalystArea(boolean showAnayResult){
		// Hides every top-level view and excludes it from the layout so it takes no space. The
		// cast assumes each control carries GridData layout data.
		for(int i=0; i<treeLeft.getItemCount(); i++){
			TreeItem child = treeLeft.getItems()[i];
			Control control = (Control)child.getData();
			
			control.setVisible(showAnayResult);
			((GridData)control.getLayoutData()).exclude = !showAnayResult;
		}
		
		// The first item, not getTopItem(): on GTK that returns the selected item.
		int itemCount = treeLeft.getItem(0).getItemCount();
		for(int i=0; i<itemCount; i++){
			TreeItem child = treeLeft.getItem(0).getItem(i);
			Control control = (Control)child.getData();
			
			control.setVisible(showAnayResult);
			((GridData)control.getLayoutData()).exclude = !showAnayResult;
		}
	}
	
	// 按类型显示区域部件
	private void selectNode(TreeItem item){
		// Any exception raised while building or showing a view is caught below and reported in a
		// message box instead of escaping the event handler.
		try {
			showHideAnalystArea(false);
			
			// Every view is hidden first, then only this item's control is made visible and put
			// back into the layout.
			Control control = (Control)item.getData();
			if(control!=null){
				control.setVisible(true);
				((GridData)control.getLayoutData()).exclude = false;
				// Lays out compShow again so the changed exclude flags take effect at once.
				compShow.layout();
				
				// Dispatches on the item text, which must equal the text set in
				// createLeftTreeItem, to tell the view to display its data.
				if(item.getText().equals("分析结果")){
					statDataComposite.showStatData();
				} else if(item.getText().equals("间隔时间数据")){
					timeStatDataComposite.showStatData();
				} else if(item.getText().equals("功能执行情况")){
					funcReqComposite.showStatFunc();
				} else if(item.getText().equals("用户请求情况")){
					userReqCmposite.showStatUser(true, true);
				}else if(item.getText().equals("未执行完的请求")){
					noEndReqComposite.showNoEndReq();
				} else if(item.getText().equals("执行超长的请求")){
					slowReqComposite.showSlowReq();
				}  else if(item.getText().equals("执行异常的请求")){
					exceptionReqComposite.showExceptionReq();
				} else if(item.getText().equals("访问量分析图")){
					// 数据只在首次显示时加载
					if(chartReq.getChart().getXYPlot().getDataset()==null){
						// The series is built from the time point list, wrapped in a collection
						// and stored on the plot. Because of that, later selections skip this
						// branch.
						TimeSeries series = createChartSeries("请求量");
						final TimeSeriesCollection dataset = new TimeSeriesCollection();
						dataset.addSeries(series);
						
						chartReq.getChart().getXYPlot().setDataset(dataset);
					}
				} else if(item.getText().equals("用户量分析图")){
					if(chartUser.getChart().getXYPlot().getDataset()==null){
						TimeSeries series = createChartSeries("用户量");
						final TimeSeriesCollection dataset = new TimeSeriesCollection();
						dataset.addSeries(series);
						
						chartUser.getChart().getXYPlot().setDataset(dataset);
					}
				} else if(item.getText().equals("内存变化分析图")){
					if(chartMem.getChart().getXYPlot().getDataset()==null){
						// Free memory and used memory become series 0 and series 1, which
						// createChart paints blue and red.
						TimeSeries series1 = createChartSeries("空闲内存");
						TimeSeries series2 = createChartSeries("占用内存");
						final TimeSeriesCollection dataset = new TimeSeriesCollection();
						dataset.addSeries(series1);
						dataset.addSeries(series2);
						
						chartMem.getChart().getXYPlot().setDataset(dataset);
					}
				} else if(item.getText().equals("查看时间段详细请求")){
				}
			}
			
			// The tab label is updated even when the item has no control.
			String caption = item.getText();
			lblTab.setText(caption);
		}catch(Exception e){
			MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			dialog.setText("提示");
			dialog.setMessage(e.getMessage());
			dialog.open();			
		}
	}
	
	// 创建数据分析图的时间序列
	private TimeSeries createChartSeries(String seriesName){
		// Builds one data point per TimePointInfo, keyed by its "H:M" time point on the day of the
		// condition's begin time. Example: "09:05" with a request count of 12 gives Minute(5,
		// Hour(9, that day)) = 12. A count of 0 becomes a gap. An unknown series name leaves every
		// point empty.
		ArrayList<TimePointInfo> list = uaAnalystResult.getTimePointStatList();
		TimeSeries series = new TimeSeries(seriesName);
		for(int i=0; i<list.size(); i++){
			TimePointInfo tp = list.get(i);
			String key = tp.getTimePoint();
			String value = "";
			
			if(seriesName.equals("用户量")){
				// Each count is turned into text here and parsed back below. An empty string marks
				// a zero value.
				value = tp.getUserCount()==0 ? "" : String.valueOf(tp.getUserCount());
			} else if(seriesName.equals("请求量")){
				value = tp.getReqCount()==0 ? "" : String.valueOf(tp.getReqCount());
			} else if(seriesName.equals("空闲内存")){
				value = tp.getMemFree()==0 ? "" : String.valueOf(tp.getMemFree());
			} else if(seriesName.equals("占用内存")){
				value = tp.getMemUse()==0 ? "" : String.valueOf(tp.getMemUse());
			}
			
			// 更改时间为日期,同时加入计算内容
			String[] minute = key.split(":");
			// The key must split into hour and minute numbers. Otherwise parsing throws, and
			// selectNode's catch reports it. A repeated key also makes the add below throw.
			RegularTimePeriod period = new Minute(Integer.parseInt(minute[1]), 
					new Hour(Integer.parseInt(minute[0]), 
							new Day(new Date(uaAnalystCond.getBeginTime().getTime()))));
					
			// A null value leaves a break in the plotted line instead of dropping it to zero.
			if(value.trim().length()==0){
				series.add(period, null);
			} else {
				series.add(period, Long.parseLong(value));
			}
		}
		
		return series;
	}
	
	// 创建Chart
	private JFreeChart createChart(String chartTitle, boolean createLegend){
		// The dataset is null on purpose so selectNode can fill it later. Tooltips are on and URLs
		// are off. The legend shows only when the caller asks for one.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(
				chartTitle, 
				"",	// 时间
				"",	// 数量
				null,
				createLegend,
				true,
		        false);
		
		chart.getTitle().setFont(new Font("宋体", Font.BOLD, 14));
		chart.setBackgroundPaint(Color.white);
		chart.setBorderVisible(true);
        chart.setBorderPaint(Color.BLACK);
        
        XYPlot plot = (XYPlot)chart.getPlot();
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.lightGray);
        
        plot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
        // Gives the range axis a fixed width of 15.
        plot.getRangeAxis().setFixedDimension(15D);
        
        XYItemRenderer renderer = plot.getRenderer();
        // Colors and strokes are set by series index. Single-series charts use only index 0.
        renderer.setSeriesPaint(0, Color.blue);
        renderer.setSeriesPaint(1, Color.red);
        renderer.setSeriesStroke(0, new BasicStroke(2F));
        renderer.setSeriesStroke(1, new BasicStroke(2F));
        
        return chart;
	}
	
	// 将分析结果导出到Excel
	private void exportAnalystResultToExcel(){
		// Reachable only from the menu item created when a result exists. If the analysis did not
		// succeed, it returns without any message.
		if(!uaAnalystResult.isSuccess()){
			return;
		}
		
		// This box is reused for the error messages below. Each error sets its own text before it
		// is opened.
		MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		dialog.setText("提示");
		
		FileDialog fileDia = new FileDialog(shell, SWT.SAVE);
		fileDia.setFilterNames(new String[] { "Microsoft Office Excel 工作簿(*.xls)", "All Files (*.*)" });
		fileDia.setFilterExtensions(new String[] { "*.xls", "*.*" }); // 搜索的类型
		fileDia.setFilterPath(logFilePath); // 打开文件的目录
		fileDia.setFileName("分析结果.xls"); // 默认的文件名
		
		// open returns null when the user cancels, and then nothing is written.
		String outputFile = fileDia.open();
		if(outputFile == null)
			return;
		
		// The output path is rebuilt from the chosen folder and file name. For example, folder
		// "dir" and the default name give "dir" + separator + "分析结果.xls".
		String filePath = fileDia.getFilterPath();
		String fileName = fileDia.getFileName();
		outputFile = filePath + File.separator + fileName;
		
		try {
			File file = new File(outputFile);
			// An existing file is deleted before writing, only after the user confirms. If the
			// delete fails, the export stops with a message.
			if(file.exists()){
				MessageBox confirmMessageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
				confirmMessageBox.setText("确认");
				confirmMessageBox.setMessage("指定分析结果输出文件已存在，确定要替换吗？");
				int rtn = confirmMessageBox.open();
				if(rtn == SWT.CANCEL)
					return;
				
				if(!file.delete()){
					dialog.setMessage("指定分析结果输出文件无法操作，请确认文件是否已被打开！");
					dialog.open();
					return;
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
			dialog.setMessage("操作指定分析结果输出文件失败，请确认文件是否已被打开！");
			dialog.open();
			return;
		}
		
		// 导出分析结果
		boolean rtn = ExcelUtil.writeAnalystResult2ExcelPOI(outputFile, uaAnalystResult);
		if(!rtn){
			MessageBox err = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			err.setText("错误");
			err.setMessage("输出分析结果失败！");
			err.open();
			return;
		}
		
		// 显示
		MessageBox openBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		openBox.setText("确认");
		openBox.setMessage("输出分析结果完成，是否需要立即打开？");
		// Choosing No leaves the file written but unopened.
		if(openBox.open() == SWT.NO)
			return;
				
		try {
			// 用系统关联的程序打开文件
			FileUtil.openFile(shell, outputFile);
		} catch (Exception e) {
			e.printStackTrace();
			// A new error-style box replaces the reused information box so that the icon matches
			// the failure.
			dialog = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			dialog.setText("错误");
			dialog.setMessage("打开文件失败！错误信息：" + e.getMessage());
			dialog.open();
		}
	}
	
	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
