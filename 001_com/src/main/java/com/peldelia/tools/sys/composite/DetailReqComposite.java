/*
 * Panel for browsing individual requests from the analysed logs. The user picks a day, a time
 * range and optional filters for request ID, function name and user ID, then presses the view
 * button. analystDetailReq checks the input, runs DetailReqAnalyst inside a ProccessWin and keeps
 * the returned row list. showDetailReq places that list and the log file map in a TreeData
 * attached to the tree; TreeUtil fills and pages the tree. setLogFileMap and initAnalystDate must
 * be called first, because the analysis reads the map and the selected combo item.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.base.ua.bean.DetailReqAnalystCond;
import com.peldelia.tools.base.ua.bean.DetailReqAnalystResult;
import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.process.ProccessWin;
import com.peldelia.tools.resource.SWTResourceManager;
import com.peldelia.tools.sys.analyst.DetailReqAnalyst;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 请求明细查看面板
 */
public class DetailReqComposite extends Composite {
	private Label label_2_1_1;
	private Label label_2_1;
	private Label label_2;
	private Button button;
	private Label label;
	private Text txtReqID;
	private Combo comboDate;
	private Text txtUserID;
	private Text txtFuncName;
	private Text textMsg;
	private Label lblPageNo;
	private Text txtEndTime;
	private Label lblHaveNo1;
	private Text txtBeginTime;
	
	private Tree tree;
	
	/**
	 * Supplied by the owner through setLogFileMap; it is passed to both the analysis condition and
	 * the TreeData.
	 */
	private TreeMap<Integer, LogFileInfo> logFileMap=null;
	/**
	 * Replaced by each successful analysis; null until then.
	 */
	private ArrayList<OneRowLogInfo> allReqList=null;
	
	/**
	 * 初始化分析日期
	 */
	public void initAnalystDate(Date maxDate,Date minDate){
		// Adds one combo entry per day from minDate up to maxDate, each inserted at index 0, so
		// the newest day comes first and is selected. Example: days 1 to 3 give the items 3, 2, 1
		// with 3 selected. Because the loop is do-while, equal dates still add one entry.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String endDate = sdf.format(maxDate);
		String temp;
		do{
			temp = sdf.format(minDate);
			comboDate.add(temp, 0);
			Calendar cTemp = Calendar.getInstance();
			cTemp.setTime(minDate);
			cTemp.add(Calendar.DATE, 1);
			minDate = cTemp.getTime();
		}while(!temp.equals(endDate));
		comboDate.select(0);
	}

	public void init(){
		// Clears the results and restores the full-day range; the selected date and the filter
		// fields keep their values.
		tree.removeAll();
		txtBeginTime.setText("00:00:00");
		txtEndTime.setText("23:59:59");
	}
	/**
	 * Create the composite.
	 */
	public DetailReqComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayoutData(gridData2);

		
		// The filter area has no layout, so every control below is placed with absolute bounds.
		// The heightHint of 58 fits its two rows, at y 5 and y 30.
		final Composite composite = new Composite(this, SWT.NONE);
		final GridData gridData_1 = new GridData(SWT.FILL ,  SWT.CENTER, true, false);
		gridData_1.heightHint = 58;
		composite.setLayoutData(gridData_1);
		
	    this.txtBeginTime = new Text(composite, SWT.BORDER);
		txtBeginTime.setText("00:00:00");
		txtBeginTime.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		txtBeginTime.setBounds(137, 5, 60, 20);
		this.lblHaveNo1 = new Label(composite, SWT.NONE);
		lblHaveNo1.setBounds(199, 9, 11, 12);
		lblHaveNo1.setText("～");
		this.txtEndTime = new Text(composite, SWT.BORDER);
		txtEndTime.setText("23:59:59");
		txtEndTime.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		txtEndTime.setBounds(213, 5, 60, 20);
		this.label = new Label(composite, SWT.NONE);
		label.setText("时间段:");
		label.setBounds(0, 9, 44, 12);
		this.button = new Button(composite, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// The old rows and the page label are cleared before the analysis, so a failed or
				// rejected run leaves an empty view.
				tree.removeAll();
				lblPageNo.setText("0/0");
				analystDetailReq();
			}
		});
		button.setText("查看");
		button.setBounds(582, 30, 48, 22);
		this.label_2 = new Label(composite, SWT.NONE);
		label_2.setBounds(0, 35, 44, 12);
		label_2.setText("功能名:");
		this.txtFuncName = new Text(composite, SWT.BORDER);
		txtFuncName.setBounds(50, 31, 223, 20);
		txtFuncName.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		this.label_2_1 = new Label(composite, SWT.NONE);
		label_2_1.setBounds(296, 35, 44, 12);
		label_2_1.setText("用户名:");
		this.txtUserID = new Text(composite, SWT.BORDER);
		txtUserID.setBounds(355, 31, 206, 20);
		txtUserID.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		comboDate = new Combo(composite, SWT.READ_ONLY);
		comboDate.setBounds(50, 5, 85, 20);
		comboDate.select(0);
		this.label_2_1_1 = new Label(composite, SWT.NONE);
		label_2_1_1.setBounds(296, 9, 54, 12);
		label_2_1_1.setText("请求编号:");
		this.txtReqID = new Text(composite, SWT.BORDER);
		txtReqID.setBounds(355, 5, 206, 20);
		txtReqID.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));

		// Sets the keyboard order: date, begin time, end time, request ID, function name, user ID,
		// and then the view button.
		composite.setTabList(new Control[]{comboDate, txtBeginTime, txtEndTime, txtReqID, txtFuncName, txtUserID, button, lblHaveNo1, label, label_2, label_2_1, label_2_1_1});
		tree = TreeUtil.createTree(this);
		
		// Shows the message of the selected row in the status text at the bottom, or clears it
		// when the row has no data or no message.
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) { 
				TreeItem sel= (TreeItem)e.item;
				if(sel==null ){
					textMsg.setText("");
					return;
				}
				OneRowLogInfo ui= (OneRowLogInfo) sel.getData();
				if(ui==null || ui.getMsg()==null){
					textMsg.setText("");
				}else{
					textMsg.setText(ui.getMsg());
				}
			}
		});
		
		// Four columns hold the status text, the page label and the previous and next buttons, in
		// that order.
		Composite compPageCond = new Composite(this, SWT.NONE);
		compPageCond.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		compPageCond.setLayout(gridLayout);
		
		textMsg = new Text(compPageCond, SWT.NONE);
		textMsg.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		textMsg.setText("一次只能查看1000个请求记录，一页显示100条");
		final GridData gridData_2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData_2.widthHint = 325;
		textMsg.setLayoutData(gridData_2);
		
		
		lblPageNo = new Label(compPageCond, SWT.NONE);
		final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 100;
		lblPageNo.setLayoutData(gridData);
		lblPageNo.setAlignment(SWT.RIGHT);
		lblPageNo.setText("0/0");

		Button btnPagePre = new Button(compPageCond, SWT.FLAT);
		btnPagePre.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				TreeUtil.showPrePage(tree);
			}
		});
		btnPagePre.setText("上一页");

		
		
		Button btnPageNext = new Button(compPageCond, SWT.FLAT);
		btnPageNext.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				TreeUtil.showNextPage(tree);
			}
		});
		btnPageNext.setLayoutData(new GridData());
		btnPageNext.setText("下一页");
		

	}
	
	private void analystDetailReq(){
		MessageBox dialog = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
		dialog.setText("提示");
		// Needs a selected combo item, so initAnalystDate must have filled the combo first.
		String analystDate = comboDate.getItem(comboDate.getSelectionIndex());
		String beginTime= txtBeginTime.getText().trim();
		String endTime=txtEndTime.getText().trim();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		// Adds the selected day in front of each time so the text matches the yyyy-MM-dd-HH:mm:ss
		// pattern.
		beginTime= analystDate+"-"+beginTime;
		endTime=analystDate+"-"+endTime;
		Date bTime=null,eTime=null;
		try{
			bTime= sf.parse(beginTime);
		}catch(Exception e){
			e.printStackTrace();
			dialog.setMessage("开始时间格式不正确，请重新输入！");
			txtBeginTime.setFocus();
			dialog.open();
			return;
		}
		try{
			eTime= sf.parse(endTime);
		}catch(Exception e){
			e.printStackTrace();
			dialog.setMessage("结束时间格式不正确，请重新输入！");
			txtEndTime.setFocus();
			dialog.open();
			return;
		}
		//判断开始时间要小于结束时间
		if(bTime.getTime()>= eTime.getTime()){
			dialog.setMessage("开始时间要小于结束时间，请重新输入！！");
			txtBeginTime.setFocus();
			dialog.open();
			return;
		}
		//判断输入时间段的合法性
		Calendar cTime= Calendar.getInstance();
		cTime.setTime(bTime);
		cTime.add(Calendar.DATE, 1);
		if(cTime.getTime().getTime()<eTime.getTime()){
			dialog.setMessage("请选择一天范围内的时间段，时间段过长输出的结果也多，可能会导致输出失败！");
			txtBeginTime.setFocus();
			dialog.open();
			return;
		}
		String reqid= txtReqID.getText().trim();
		String funName= txtFuncName.getText().trim();
		String userid=txtUserID.getText().trim();
		DetailReqAnalystCond analystCond= new DetailReqAnalystCond();
		analystCond.setLogFileMap(this.logFileMap);
		analystCond.setBeginTime(bTime);
		analystCond.setEndTime(eTime);
		// Empty filter fields are passed as null rather than as empty strings.
		analystCond.setReqID(reqid.equals("")?null:reqid);
		analystCond.setReqName(funName.equals("")?null:funName);
		analystCond.setUserid(userid.equals("")?null:userid);
		
		ProccessWin pw= new ProccessWin(getShell(), getShell().getStyle());
		pw.setProcess(new DetailReqAnalyst(), new Object[]{analystCond});
		pw.open();
		DetailReqAnalystResult analystResult=(DetailReqAnalystResult)pw.getProcessResult();
		// On failure the tree stays as the button handler cleared it.
		if(!analystResult.isSuccess()){
			return;
		}
		allReqList= 	analystResult.getAllReqList(); 
		showDetailReq();
	}

	/*
	 * 在Tree中显示请求明细
	 */
	public void showDetailReq() {
		// TreeData is built on first display and keeps the page label and message field it was
		// given then. Later calls replace the row list and the log file map, so the rows are
		// resolved against the files they were read from.
		if(tree.getData()==null){
			TreeData treeData= new TreeData();
			treeData.setDatalist(allReqList);
			treeData.setLogFileMap(this.logFileMap);
			treeData.setObjPageCond(lblPageNo);
			treeData.setObjTextMsg(textMsg);
			tree.setData(treeData);
		}else{
			((TreeData)tree.getData()).setDatalist(allReqList);
			((TreeData)tree.getData()).setLogFileMap(this.logFileMap);
		}
		// TreeUtil works only from the TreeData stored on the tree, so that data must be set
		// before this call.
		TreeUtil.flushTree(tree);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public TreeMap<Integer, LogFileInfo> getLogFileMap() {
		return logFileMap;
	}

	/**
	 * Takes effect for the next analysis and the next showDetailReq; rows already shown keep the
	 * map set earlier until showDetailReq runs again.
	 */
	public void setLogFileMap(TreeMap<Integer, LogFileInfo> logFileMap) {
		this.logFileMap = logFileMap;
	}
	
}
