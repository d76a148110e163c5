/*
 * Modal SWT dialog that collects the settings for one analysis run: a server, a day with an
 * optional time window, a chart interval in minutes, a minimum run time in seconds and a flag. The
 * server choices come from the ServerList entry of server.properties in the configuration path.
 * open() builds the widgets, centres the shell and blocks in the event loop until the shell is
 * disposed. The start button calls beginAnaylyst(), which validates the input, stores the results
 * in fields and closes the dialog only on success. After open() returns, callers check
 * isCanAnaylyst() and then read the getters.
 */
package com.peldelia.tools.sys.win;

import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.config.ServerConfigWin;
import com.peldelia.tools.config.ServerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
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
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import com.peldelia.tools.resource.SWTResourceManager;

public class AnalystRemoteWin extends Dialog {
    private Button chkOnlyRoot;
    private Label lblDate;
    private Combo comboServer;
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
    private DateTime dtDate;
    
    protected Object result;
    protected Shell shell;
    /**
     * open() sets this to false once the shell is shown, and only a successful start-button press
     * sets it back to true. After open() returns, it therefore tells the caller whether the dialog
     * ended through the start button rather than cancel or the close box.
     */
    private boolean canAnaylyst = true;
    private String filePath = null;
    private String[] fileNames = null;
    private Date minDate;
    private Date maxDate;
    
    /**
     * Looked up in serverMap by beginAnaylyst() using the selected combo text; stays null until an
     * attempt gets past the server check.
     */
    ServerInfo srvInfo = null;
    
    /*选择的目标日期，格式为yyyy-MM-dd*/
    String date = "";
    
    /**
     * After a successful run, beginTime and endTime hold strings of the form date + "-" +
     * HH:mm:ss. A failed attempt can leave beginTime, endTime and runTime holding raw field text,
     * so read them only when isCanAnaylyst() is true.
     */
    String beginTime = "";
    String endTime = "";
    String runTime = "";
    String interval = "";
    boolean onlyRoot = false;

    /**
     * Keyed by server name, which is also the combo item text, so the selected item maps straight
     * back to its ServerInfo.
     */
    HashMap<String, ServerInfo> serverMap = new HashMap<String, ServerInfo>();
    
    public String getDate() {
        return date;
    }

    public ServerInfo getSrvInfo() {
        return srvInfo;
    }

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
     * @param parent
     * @param style
     */
    public AnalystRemoteWin(Shell parent, int style) {
        super(parent, style);
    }

    /**
     * Create the dialog.
     * @param parent
     */
    public AnalystRemoteWin(Shell parent) {
        this(parent, SWT.NONE);
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Object open() {
        createContents();
        
        /*---设置窗口居中-----*/
        Monitor primary = Display.getDefault().getPrimaryMonitor();
	    Rectangle bounds = primary.getBounds();
	    Rectangle rect = shell.getBounds();
	    // Centres on the primary monitor with integer division: for a 1920x1080 monitor at 0,0 and
	    // the 321x405 shell, x = (1920-321)/2 = 799 and y = (1080-405)/2 = 337.
	    int x = bounds.x + (bounds.width - rect.width) / 2;
	    int y = bounds.y + (bounds.height - rect.height) / 2;
	    shell.setLocation(x, y);
        /*---------------------*/
        
        shell.open();
        shell.layout();
        canAnaylyst = false;
        Display display = getParent().getDisplay();
        // Standard SWT modal loop: the call stays here dispatching events until a button or the
        // close box disposes the shell.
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
        shell.setSize(321, 405);
        shell.setText("分析");
        
        
        
        // Only shell, composite and composite_1 get a GridLayout; the two groups have none, so
        // their children are placed by the setBounds calls below.
        composite = new Composite(shell, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
         
        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        label_5 = new Label(group, SWT.NONE);
        label_5.setBounds(24, 35, 53, 12);
        label_5.setText("服务器:");
        
         comboServer = new Combo(group, SWT.READ_ONLY);
        comboServer.setBounds(97, 32, 143, 20);
        
        
        
        lblDate = new Label(group, SWT.NONE);
        lblDate.setBounds(24, 74, 39, 12);
        lblDate.setText("日期:");
        Button btnServerSetting = new Button(group, SWT.NONE);
        btnServerSetting.addSelectionListener(new SelectionAdapter() {
        	
        	/**
        	 * 服务器设置
        	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
        	 */
            @Override
            public void widgetSelected(SelectionEvent e) {
            	ServerConfigWin win = new ServerConfigWin(shell, shell.getStyle());
            	win.open();
            	// Reloads the server list after the settings dialog returns. The combo and map are
            	// rebuilt, and the selection moves back to the first item.
            	resetServerComboBox();
            }
        });
        btnServerSetting.setText("设置");
        btnServerSetting.setBounds(244, 30, 41, 22);
        
         dtDate = new DateTime(group, SWT.BORDER | SWT.DROP_DOWN | SWT.LONG);
        dtDate.setBounds(97, 72, 143, 23);
                
        btnTime_1 = new Button(group, SWT.CHECK);
        btnTime_1.addSelectionListener(new SelectionAdapter() {
        	
        	/**
        	 * 设置时间段可用
        	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
        	 */
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both time fields follow the checkbox. When it is off, beginAnaylyst() ignores
                // their text and uses the whole day.
                txtBeginTime_1.setEnabled(btnTime_1.getSelection());
                txtEndTime_1.setEnabled(btnTime_1.getSelection());              
            }
        });
        btnTime_1.setText("时间段");
        btnTime_1.setBounds(24, 113, 70, 16);
        
        txtBeginTime_1 = new Text(group, SWT.BORDER);
        txtBeginTime_1.setText("00:00:00");
        txtBeginTime_1.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
        txtBeginTime_1.setEnabled(false);
        txtBeginTime_1.setBounds(97, 110, 60, 20);
        
        label = new Label(group, SWT.NONE);
        label.setText("～");
        label.setBounds(163, 113, 11, 12);
                
        txtEndTime_1 = new Text(group, SWT.BORDER);
        txtEndTime_1.setText("23:59:59");
        txtEndTime_1.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
        txtEndTime_1.setEnabled(false);
        txtEndTime_1.setBounds(180, 110, 60, 20);
        
        
        
         
        group_1 = new Group(composite, SWT.NONE);
        group_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        group_1.setText("参数设置");
        
         txtRunTime = new Text(group_1, SWT.BORDER);
        txtRunTime.setText("5");
        txtRunTime.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
        txtRunTime.setBounds(121, 78, 60, 20);
        
         label_1 = new Label(group_1, SWT.NONE);
        label_1.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
        label_1.setBounds(22, 81, 96, 12);
        label_1.setText("列出执行时间超过:");
        
         label_2 = new Label(group_1, SWT.NONE);
        label_2.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
        label_2.setBounds(187, 81, 48, 12);
        label_2.setText("秒的请求");
        
        
        lblInterval1 = new Label(group_1, SWT.NONE);
        lblInterval1.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
        lblInterval1.setBounds(22, 42, 96, 12);
        lblInterval1.setText("分析图时间点间隔");
        
        comboInterval = new Combo(group_1, SWT.READ_ONLY);
        // Values are minutes. Index 1 preselects "3", and because the combo is read-only a
        // selection exists when beginAnaylyst() reads its index.
        comboInterval.setItems(new String[] {"1", "3", "5", "10", "15", "20"});
        comboInterval.select(1);
        comboInterval.setBounds(121, 39, 60, 20);
        
         label_3 = new Label(group_1, SWT.NONE);
        label_3.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
        label_3.setBounds(187, 42, 30, 12);
        label_3.setText("分钟");
        
       
        
        
        
        
        
         chkOnlyRoot = new Button(group_1, SWT.CHECK);
        chkOnlyRoot.setText("只记录请求开始结束时间点");
        chkOnlyRoot.setBounds(22, 117, 227, 16);
        
        group_1.setTabList(new Control[]{lblInterval1, comboInterval, label_3, label_1, txtRunTime, label_2, chkOnlyRoot});
       
        
        composite_1 = new Composite(shell, SWT.NONE);
        composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 15;
        gridLayout.makeColumnsEqualWidth = true;
        gridLayout.numColumns = 2;
        composite_1.setLayout(gridLayout);
        Button button_1 = new Button(composite_1, SWT.NONE);
        button_1.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The dialog stays open on a validation failure so the user can correct the field
                // beginAnaylyst() focused; only a true result closes it.
                canAnaylyst = beginAnaylyst();
                if(canAnaylyst){
                    shell.close();
                }               
            }
        });
        GridData gridData_1 = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gridData_1.widthHint = 80;
        button_1.setLayoutData(gridData_1);
        button_1.setText("开始分析");
        
        Button button = new Button(composite_1, SWT.NONE);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gridData.widthHint = 80;
        button.setLayoutData(gridData);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        button.setText("取消");
        shell.setTabList(new Control[]{composite_1, composite});
        
        // Runs last, after comboServer exists, so the dialog opens with the saved servers already
        // listed.
        resetServerComboBox();
    }
    
    /**
     * 重置服务器Combox
     */
	public void resetServerComboBox() {
    	try{
	    	// Clearing both first keeps combo and map in step when this is called again from the
	    	// settings button.
	    	comboServer.removeAll();
	    	serverMap.clear();
	        String userDir = ConfigurationUtil.getConfigPath();
	        File file = new File(userDir + File.separator +  "server.properties");
	        // With no file the combo stays empty, and beginAnaylyst() later refuses to start with
	        // the server prompt.
	        if(!file.exists()) {
	            return;
	        }
	        
	        FileInputStream fis = new FileInputStream(file);
	        Properties pty = new Properties();
	        try {
	            pty.load(fis);
	        } finally {
	            fis.close();
	        }
	        
	        String serverList = pty.getProperty("ServerList");
	        if(serverList != null) {
	        	
	            // ServerList is a comma-separated list of entries. Each entry has six
	            // pipe-separated fields, passed in order to the ServerInfo constructor.
	            String[] servers = serverList.split("\\,");       
	            for (int i = 0; i < servers.length; i++) {
	                String server = servers[i];
	                String[] srv = server.split("\\|");
	                
	                // Entries with any other field count are skipped. split drops trailing empty
	                // strings, so an entry whose last field is empty yields fewer than six parts
	                // and is skipped too.
	                if(srv.length == 6) {
	                    ServerInfo si = new ServerInfo(srv[0], srv[1], srv[2], srv[3], srv[4], srv[5]);
	                    // Inserting at index 0 reverses file order, so select(0) below picks the
	                    // last valid entry of ServerList. A repeated name appears twice in the
	                    // combo, while the map keeps the later ServerInfo.
	                    comboServer.add(si.getServerName(), 0);
	                    serverMap.put(si.getServerName(), si);
	                }
	            }
	            
	            if(comboServer.getItemCount() > 0) {
	                comboServer.select(0);
	            }
	        }
    	}catch(Exception e) {
    		// A read or parse failure is only printed, leaving any entries already added before it
    		// in place.
    		e.printStackTrace();
    	}
    }
    
    /**
     * Created in createContents(); the checkbox chooses between the typed time window and the
     * whole day.
     */
    private Button btnTime_1;
    private Text txtBeginTime_1;
    private Label label;
    private Text txtEndTime_1;
    
    /**
     * 开始分析
     */
	private boolean beginAnaylyst(){
    	// One message box is reused for every validation message. Each failure shows it, usually
    	// focuses the offending field, and returns false without closing the dialog.
    	MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        dialog.setText("提示");
    	beginTime = txtBeginTime_1.getText().trim();
    	endTime   = txtEndTime_1.getText().trim();
    	runTime   = txtRunTime.getText().trim();
    	// -1 when nothing is selected, for example an empty server list; that maps to null and the
    	// server prompt.
    	int serverIdx = comboServer.getSelectionIndex();
    	String serverName = serverIdx >= 0 ? comboServer.getItem(serverIdx) : null;
    	if(serverName == null || serverName.equals("")) {
    		dialog.setMessage("请选择服务器！");
    		dialog.open();
    		return false;
    	}
    	
    	srvInfo = serverMap.get(serverName);
    	
    	if(runTime.length() == 0){
    		dialog.setMessage("未指定最短执行时间，请输入！");
    		dialog.open();
    		txtRunTime.setFocus();
    		return false;
    	}
    	
    	// Digits only, so a sign, a space or a decimal point is rejected here rather than by
    	// parseInt; more than nine digits may not fit an int.
    	if(!isNumeric(runTime) || runTime.length() > 9){
    	    dialog.setMessage("请输入正确的最短执行时间！");
            dialog.open();
    	    txtRunTime.setFocus();
    	    return false;
    	}
    	
    	//最短执行时间过小，则会导致过多的数据返回，可能会导致输出出错，所以最短执行时间小于2则制止执行分析操作
    	if(Integer.parseInt(runTime) < 2){
    	    dialog.setMessage("请指定最短执行时间大于2秒，否则过多的分析数据可能会导致输出出错！");
    	    dialog.open();
    	    txtRunTime.setFocus();
    	    return false;
    	}

        SimpleDateFormat sf;
		// DateTime months are zero-based, hence +1. Month and day are zero-padded, so month index
		// 2 and day 7 give "-03-07".
		int month = (dtDate.getMonth() + 1);
		int day = dtDate.getDay();

		date = dtDate.getYear() + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0"+ day : day);
        
    	if (btnTime_1.getSelection()) {
    		// SimpleDateFormat is lenient by default and parses from the start of the text. So
    		// "25:00:00" is accepted as one hour into the next day, and characters after the
    		// seconds are ignored.
    		sf = new SimpleDateFormat("HH:mm:ss");
    		
    		Date bTime;
    		try{
    			bTime = sf.parse(beginTime);
    		}catch(Exception e) {
    			e.printStackTrace();
    			dialog.setMessage("开始时间格式不正确，请重新输入！");
    			txtBeginTime_1.setFocus();
    			dialog.open();
    			return false;
    		}
    		
    		Date eTime;
    		try{
    			eTime = sf.parse(endTime);
    		}catch(Exception e) {
    			e.printStackTrace();
    			dialog.setMessage("结束时间格式不正确，请重新输入！");
    			txtEndTime_1.setFocus();
    			dialog.open();
    			return false;
    		}
    		
    		// Both times are parsed onto the same base day, so this rejects an end equal to or
    		// before the begin.
    		if(bTime.getTime() >= eTime.getTime()) {
    			dialog.setMessage("开始时间要小于结束时间，请重新输入！！");
    			txtBeginTime_1.setFocus();
    			dialog.open();
    			return false;
    		}
    		
    		// Only lenient overflow can trip this check. With begin "00:00:00" and end "25:00:00",
    		// begin plus one day is 24:00, which is earlier than the end, so the window is
    		// refused.
    		Calendar cTime = Calendar.getInstance();
    		cTime.setTime(bTime);
    		cTime.add(Calendar.DATE, 1);
    		if(cTime.getTime().getTime() < eTime.getTime()){
    			dialog.setMessage("请选择一天范围内的时间段，时间段过长输出的结果也多，可能会导致输出失败！");
    			txtBeginTime_1.setFocus();
    			dialog.open();
    			return false;
    		}
    		
    		// The text is kept as typed, not reformatted, so "9:5:0" passes parsing and becomes
    		// date + "-9:5:0".
    		beginTime =  date + "-" + beginTime;
    		endTime   =  date + "-" + endTime;
    	}else{
    		beginTime =  date + "-" + "00:00:00";
    		endTime   =  date + "-" + "23:59:59";
    	}

    	// Stores the item text, such as "3", not a number.
    	interval = comboInterval.getItem(comboInterval.getSelectionIndex());
    	onlyRoot = chkOnlyRoot.getSelection();
    	
    	return true;
    }
    
    /**
     * 判断字符串是否为数字
     * @param str
     * @return
     */
    private boolean isNumeric(String str){  
	    // "[0-9]*" also matches the empty string, so emptiness has to be checked before this call,
	    // as beginAnaylyst() does. Any sign, space or other character fails.
	    Pattern pattern = Pattern.compile("[0-9]*");  
	    Matcher isNum = pattern.matcher(str);  
	    return isNum.matches();
	}  
    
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
    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
