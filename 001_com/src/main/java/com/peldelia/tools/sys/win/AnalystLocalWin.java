/*
 * A modal SWT dialog that gathers the settings for one analysis run: a day picked from a range the
 * caller supplies, an optional time window within that day, a chart interval, a minimum execution
 * time and a root-only flag. The caller sets minDate and maxDate before open, because
 * createContents fills the date list from them. open then blocks in the event loop until the shell
 * is disposed. The start button runs beginAnaylyst, which validates the inputs, writes them into
 * the string fields and closes the shell only when every check passes; the caller then reads
 * isCanAnaylyst and the getters.
 */
package com.peldelia.tools.sys.win;

import com.peldelia.tools.resource.SWTResourceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AnalystLocalWin extends Dialog {

	private Button chkOnlyRoot;
	private Text txtEndTime_1;
	private Label lblTimeSeparator;
	private Text txtBeginTime_1;
	private Button btnTime_1;
	private Combo comboDate_1;
	private Label label_5;
	private Composite composite;
	private Composite composite_1;
	private Label label_3;
	private Combo comboInterval;
	private Label lblInterval1;
	private Label label_2;
	private Label label_1;
	private Text txtRunTime;
	private Group group_1;
	protected Object result;
	protected Shell shell;
	/**
	 * Starts true, but open resets it to false, so once open returns it is true only if the start
	 * button passed every check in beginAnaylyst; cancel or the window frame leave it false.
	 */
	private boolean canAnaylyst =true;

	private String filePath=null;
	private String[] fileNames=null;
	/**
	 * Bounds of the selectable days; setAnalystDate advances minDate one day per entry, so after
	 * the dialog is built getMinDate returns the day after maxDate rather than the value that was
	 * set.
	 */
	private Date minDate;
	private Date maxDate;

	// 启动分析参数
	String beginTime = "";
	/**
	 * Together with beginTime, ends up as a yyyy-MM-dd date, a hyphen and an HH:mm:ss time; these
	 * fields are filled only by a successful beginAnaylyst.
	 */
	String endTime = "";
	String runTime = "";
	String interval = "";
	/**
	 * Copied from the root-only checkbox only when validation succeeds, otherwise it keeps its
	 * previous value.
	 */
	boolean onlyRoot=false;
	
	
	
	public boolean isOnlyRoot() {
		return onlyRoot;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getRunTime() {
		return runTime;
	}

	public void setRunTime(String runTime) {
		this.runTime = runTime;
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public AnalystLocalWin(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public AnalystLocalWin(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		// Must run before the centring below, because it creates the shell and gives it its fixed
		// size.
		createContents();
		Monitor primary = Display.getDefault().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();

		// Centres the fixed 321x420 shell on the primary monitor, not on the parent shell.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		shell.setLocation(x, y);
		shell.open();
		shell.layout();
		// Reset after the shell is shown, so a dialog closed without a successful start reports
		// false.
		this.canAnaylyst = false;
		Display display = getParent().getDisplay();
		// Blocks the caller until the shell is disposed by either button or the window frame.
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
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout());
		shell.setSize(321, 420);
		shell.setText("分析");

		composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group group = new Group(composite, SWT.NONE);
		group
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setText("日期时间");

		label_5 = new Label(group, SWT.NONE);
		// Controls inside both groups are placed with absolute setBounds, since the groups are
		// given no layout.
		label_5.setBounds(24, 35, 30, 12);
		label_5.setText("日期:");

		comboDate_1 = new Combo(group, SWT.READ_ONLY);
		comboDate_1.setBounds(97, 32, 143, 20);

		btnTime_1 = new Button(group, SWT.CHECK);
		// Enables both time fields only while the box is checked; when unchecked, beginAnaylyst
		// ignores their text and uses the whole day.
		btnTime_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				txtBeginTime_1.setEnabled(btnTime_1.getSelection());
				txtEndTime_1.setEnabled(btnTime_1.getSelection());
			}
		});

		btnTime_1.setBounds(24, 74, 70, 16);
		btnTime_1.setText("时间段");

		txtBeginTime_1 = new Text(group, SWT.BORDER);
		txtBeginTime_1.setBounds(97, 71, 60, 20);
		txtBeginTime_1.setText("00:00:00");
		txtBeginTime_1.setFont(SWTResourceManager.getFont("宋体", 9,
				SWT.NORMAL));
		txtBeginTime_1.setEnabled(false);

		lblTimeSeparator = new Label(group, SWT.NONE);
		lblTimeSeparator.setBounds(163, 74, 11, 12);
		lblTimeSeparator.setText("～");

		txtEndTime_1 = new Text(group, SWT.BORDER);
		txtEndTime_1.setBounds(180, 71, 60, 20);
		txtEndTime_1.setText("23:59:59");
		txtEndTime_1.setFont(SWTResourceManager.getFont("宋体", 9,
				SWT.NORMAL));
		txtEndTime_1.setEnabled(false);

		group_1 = new Group(composite, SWT.NONE);
		group_1
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group_1.setText("参数设置");

		txtRunTime = new Text(group_1, SWT.BORDER);
		txtRunTime.setText("5");
		txtRunTime.setFont(SWTResourceManager.getFont("宋体", 9,
				SWT.NORMAL));
		txtRunTime.setBounds(121, 78, 60, 20);

		label_1 = new Label(group_1, SWT.NONE);
		label_1.setFont(SWTResourceManager.getFont("宋体", 9,
				SWT.NORMAL));
		label_1.setBounds(22, 81, 96, 12);
		label_1.setText("列出执行时间超过:");

		label_2 = new Label(group_1, SWT.NONE);
		label_2.setFont(SWTResourceManager.getFont("宋体", 9,
				SWT.NORMAL));
		label_2.setBounds(187, 81, 48, 12);
		label_2.setText("秒的请求");

		lblInterval1 = new Label(group_1, SWT.NONE);
		lblInterval1.setFont(SWTResourceManager.getFont("宋体", 9,
				SWT.NORMAL));
		lblInterval1.setBounds(22, 42, 96, 12);
		lblInterval1.setText("分析图时间点间隔");

		comboInterval = new Combo(group_1, SWT.READ_ONLY);
		// Interval choices shown next to a minutes label; index 1 makes 3 the default, and
		// beginAnaylyst stores the selected text as it is.
		comboInterval.setItems(new String[] { "1", "3", "5", "10", "15", "20" });
		comboInterval.select(1);
		comboInterval.setBounds(121, 39, 60, 20);

		label_3 = new Label(group_1, SWT.NONE);
		label_3.setFont(SWTResourceManager.getFont("宋体", 9,
				SWT.NORMAL));
		label_3.setBounds(187, 42, 30, 12);
		label_3.setText("分钟");
		
		chkOnlyRoot = new Button(group_1, SWT.CHECK);
		chkOnlyRoot.setText("只记录请求开始结束时间点");
		chkOnlyRoot.setBounds(22, 117, 227, 16);
		// Keyboard traversal inside the settings group follows this order rather than creation
		// order.
		group_1.setTabList(new Control[] { lblInterval1, comboInterval,
				label_3, label_1, txtRunTime, label_2, chkOnlyRoot});

		composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 15;
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite_1.setLayout(gridLayout);

		Button button_1 = new Button(composite_1, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Closes only when validation passes, so a failed check leaves the dialog open
				// with focus on the offending field.
				canAnaylyst=beginAnaylyst();
				if(canAnaylyst)
					shell.close();
			}
		});
		GridData gridData_1 = new GridData(SWT.RIGHT, SWT.CENTER, false,false);
		gridData_1.widthHint = 80;
		button_1.setLayoutData(gridData_1);
		button_1.setText("开始分析");
				
		Button button = new Button(composite_1, SWT.NONE);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gridData.widthHint = 80;
		button.setLayoutData(gridData);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
		button.setText("取消");
		// Puts the button row ahead of the input area in keyboard traversal.
		shell.setTabList(new Control[] { composite_1, composite });
		
		
		// 初始化下拉框中提供选择的分析日期
		setAnalystDate();
	}

	/**
	 * 将可以分析的日期放到下拉选中
	 * 
	 */
	public void setAnalystDate(){
		// Each day is inserted at index 0, so the list ends newest first and select(0) picks
		// maxDate's day; for days D to D+2 the list reads D+2, D+1, D. The loop compares formatted
		// strings, so the time of day in either bound does not matter, and it adds at least one
		// entry.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String endDate=sdf.format(maxDate);
		String temp;
		do{
			temp=sdf.format(minDate);
			comboDate_1.add(temp, 0);
			Calendar cTemp=Calendar.getInstance();
			cTemp.setTime(minDate);
			cTemp.add(Calendar.DAY_OF_MONTH, 1);
			minDate=cTemp.getTime();
		}while(! temp.equals(endDate));
		comboDate_1.select(0);
	}
	
	/**
	 * 点击Button按钮
	 * 
	 */
	private boolean beginAnaylyst(){
		MessageBox dialog = new MessageBox(shell, SWT.OK
				| SWT.ICON_INFORMATION);
		dialog.setText("提示");
		this.beginTime = txtBeginTime_1.getText().trim();
		this.endTime = txtEndTime_1.getText().trim();
		this.runTime = txtRunTime.getText().trim();
		// The read-only date list is filled and its first entry selected by setAnalystDate, so a
		// selection exists here.
		String aDate=comboDate_1.getItem(comboDate_1.getSelectionIndex());
		if(aDate==null||aDate.equals("")){
			dialog.setMessage("日期不能为空！");
			dialog.open();
			return false;
		}
		if (btnTime_1.getSelection()) {
			// The parser is lenient by default: each text becomes a time on the epoch day in the
			// default time zone, and hours above 23 roll into the following day.
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
			Date bTime;
			try {
				bTime = sf.parse(this.beginTime);
			} catch (Exception e) {
				e.printStackTrace();
				dialog.setMessage("开始时间格式不正确，请重新输入！");
				this.txtBeginTime_1.setFocus();
				dialog.open();
				return false;
			}
			Date eTime;
			try {
				eTime = sf.parse(this.endTime);
			} catch (Exception e) {
				e.printStackTrace();
				dialog.setMessage("结束时间格式不正确，请重新输入！");
				this.txtEndTime_1.setFocus();
				dialog.open();
				return false;
			}
			// Equal begin and end times count as an empty window and are rejected.
			if (bTime.getTime() >= eTime.getTime()) {
				dialog.setMessage("开始时间要小于结束时间，请重新输入！！");
				this.txtBeginTime_1.setFocus();
				dialog.open();
				return false;
			}
			
			// Rejects windows longer than one day, which only lenient input can produce: begin
			// 00:00:00 and end 30:00:00 put the end 30 hours after the begin, past begin plus 24
			// hours.
			Calendar cTime=Calendar.getInstance();
			cTime.setTime(bTime);
			cTime.add(Calendar.DAY_OF_MONTH, 1);
			
			if(cTime.getTime().getTime() < eTime.getTime() ){
				dialog
						.setMessage("请选择一天范围内的时间段，时间段过长输出的结果也多，可能会导致输出失败！");
				this.txtBeginTime_1.setFocus();
				dialog.open();
				return false;
			}
			// Joins the selected date and the trimmed time text with a hyphen, keeping the time
			// exactly as typed.
			this.beginTime = aDate+"-"+this.beginTime;
			this.endTime = aDate+"-"+this.endTime;
		} else {
			// Without a window the whole selected day is used.
			this.beginTime = aDate+"-"+"00:00:00";
			this.endTime = aDate+"-"+"23:59:59";
		}
		// Must come before the isNumeric test, because the pattern [0-9]* also matches an empty
		// string.
		if (this.runTime.length() == 0) {
			dialog.setMessage("未指定最短执行时间，请输入！");
			dialog.open();
			this.txtRunTime.setFocus();
			return false;
		}
		// More than nine digits may not fit an int.
		if (!isNumeric(this.runTime) || this.runTime.length() > 9) {
			dialog.setMessage("请输入正确的最短执行时间！");
			dialog.open();
			this.txtRunTime.setFocus();
			return false;
		}
		// Values 0 and 1 are rejected; 2 is the smallest accepted run time, and the nine-digit cap
		// above keeps parseInt within int range.
		if (Integer.parseInt(this.runTime) < 2) {
			dialog.setMessage("请指定最短执行时间大于2秒，否则过多的分析数据可能会导致输出出错！");
			dialog.open();
			this.txtRunTime.setFocus();
			return false;
		}
		// Stored as the combo text, for example 3 when the default is kept.
		this.interval = comboInterval.getItem(comboInterval
				.getSelectionIndex());
		this.onlyRoot=this.chkOnlyRoot.getSelection();
		return true;
	}
	private boolean isNumeric(String value) {
		// Matches only ASCII digits; a sign, space or decimal point fails, while the empty string
		// passes.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(value);
		return isNum.matches();
	}

	/**
	 * Before open it returns the initial true; after open it reflects whether the start button
	 * succeeded.
	 */
	public boolean isCanAnaylyst() {
		return canAnaylyst;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Date getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	public Date getMinDate() {
		return minDate;
	}

	/**
	 * Both bounds must be set before open, since setAnalystDate formats them while the contents
	 * are built.
	 */
	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}
	
}
