/*
 * Modal dialog that gathers request filter criteria: request ID, request name, and optional
 * thresholds for run time in seconds and returned record count. show builds the widgets, centres
 * the window and runs its own event loop until the shell is disposed, so it blocks the caller. OK
 * validates any ticked threshold, stores the four values in filters and closes the shell. Cancel
 * sets filters to null and closes. The caller reads the outcome through getFilters after show
 * returns.
 */
package com.peldelia.tools.engine.win;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * <code>FilterWin.class</code> 〈请求过滤条件对话框〉
 *
 */
public final class FilterWin extends Dialog {
	
	private Group group;
	
	private Text txtRecordCount;
	private Text txtRunTime;
	private Text txtReqName;
	private Text txtReqID;
	
	private Display display;
	private Shell shell;
	private Composite bottom;

	private Rectangle clientArea;
	
	//如：请求编号,请求名称,执行时长,返回记录数;
	private String[] filters = null;
	
	public FilterWin (Shell parent, int style) {
		super (parent, style);
	}
	
	public void show () {
		
		display = Display.getDefault();
		clientArea = display.getClientArea();
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		shell.setSize(306, 307);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		shell.setLayout(gridLayout);
		shell.setText("过滤");

		Rectangle shellBounds = shell.getBounds();    
		// The dialog centres on the display's client area, not on the parent. With the fixed width
		// of 306, a client area 1920 pixels wide gives x = (1920 - 306) / 2 = 807.
		shell.setLocation((clientArea.width - shellBounds.width) / 2,     
				(clientArea.height - shellBounds.height) / 2 );

		group = new Group(shell,SWT.NONE );
		group.setText("过滤条件");
		GridData gridData = new GridData( SWT.FILL, SWT.FILL,true, true);
		gridData.heightHint = 196;
		group.setLayoutData(gridData);
		GridLayout groupLayout = new GridLayout();
		groupLayout.marginRight = 10;
		groupLayout.verticalSpacing = 10;
		groupLayout.marginLeft = 10;
		groupLayout.marginHeight = 20;
		// The group uses three columns. Text criteria use a label and a field spanning two
		// columns; thresholds use a checkbox, a field and a unit label.
		groupLayout.numColumns = 3;
		group.setLayout(groupLayout);


		Label labelReqID = new Label(group, SWT.NONE);
		labelReqID.setText("请求编号:");

		txtReqID = new Text(group, SWT.BORDER);
		GridData gridDataReqID = new GridData(SWT.LEFT, SWT.CENTER,true, false,2,1);
		gridDataReqID.widthHint = 152;
		txtReqID.setLayoutData(gridDataReqID);
		
		Label labelReqName = new Label(group, SWT.NONE);
		labelReqName.setText("请求名称:");

		txtReqName = new Text(group, SWT.BORDER);
		GridData gridDataReqName = new GridData(SWT.LEFT, SWT.CENTER,true, false,2,1);
		gridDataReqName.widthHint = 152;
		txtReqName.setLayoutData(gridDataReqName);		

		// Declared final so the OK listener can read the tick state when the button is pressed.
		final Button chkRunTime = new Button(group, SWT.CHECK);
		chkRunTime.setText("执行时长大于");

		txtRunTime = new Text(group, SWT.BORDER);
		GridData gridDataRunTime = new GridData();
		txtRunTime.setLayoutData(gridDataRunTime);
		
		Label labelSecond = new Label(group, SWT.NONE);
		labelSecond.setText("秒");
			
		
		final Button chkRecordCount = new Button(group, SWT.CHECK);
		chkRecordCount.setText("返回记录大于");

		txtRecordCount = new Text(group, SWT.BORDER);
		txtRecordCount.setLayoutData(new GridData());

		Label labelRecord = new Label(group, SWT.NONE);
		labelRecord.setText("条");
		
		init();

		bottom = new Composite(shell, SWT.NONE);

		GridLayout bottomLayout = new GridLayout();
		bottomLayout.numColumns = 2;
		bottom.setLayout(bottomLayout);    
		bottom.setLayoutData( new GridData( SWT.CENTER, SWT.CENTER, true, false) );

		Button btnOK = new Button(bottom,  SWT.NONE);
		GridData gridDataOK = new GridData( SWT.CENTER, SWT.CENTER, false, false);
		gridDataOK.widthHint = 80;
		btnOK.setLayoutData(gridDataOK);
		btnOK.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				
				MessageBox dialog =  new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
				dialog.setText("提示");
				
				// The text criteria are always taken after trimming and may be empty strings; only
				// the thresholds depend on their checkboxes.
				String reqID = txtReqID.getText().trim();
				String reqName = txtReqName.getText().trim();
				
				// Stays null when the box is unticked, so a null here in the result means no
				// run-time limit.
				String runTime = null;
				if(chkRunTime.getSelection()){
					runTime = txtRunTime.getText().trim();
					// The pattern accepts digits only, with at least one that is not 0. Empty text,
					// "0", signs, decimals and inner spaces are rejected.
					if(runTime!=null && !isNumeric(runTime)){
						dialog.setMessage("最请输入大于0的数字！");
						dialog.open();
						txtRunTime.setFocus();
						// Returning here keeps the dialog open with focus on the bad field, and
						// filters keeps its previous value.
						return;
					}
				}
				
				String recordCount = null;
				if(chkRecordCount.getSelection()){
					recordCount = txtRecordCount.getText().trim();
					if(recordCount!=null && !isNumeric(recordCount)){
						dialog.setMessage("最请输入大于0的数字！");
						dialog.open();
						txtRecordCount.setFocus();
						return;
					}
				}
				
				// The order is fixed: ID, name, run time, record count. Example: ID abc, an empty
				// name, run time ticked with 5 and records unticked gives {abc, "", 5, null}.
				filters = new String[]{reqID,reqName,runTime,recordCount};
				shell.close();
			}
		});
		btnOK.setText("确定");

		Button btnCancel = new Button(bottom, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				filters = null;
				shell.close();
			}
		});
		GridData gridDataCancel = new GridData( SWT.CENTER, SWT.CENTER, false, false);
		gridDataCancel.widthHint = 80;
		btnCancel.setLayoutData(gridDataCancel);
		btnCancel.setText("取消");

		// Tab traversal visits the button row before the criteria group.
		shell.setTabList(new Control[]{bottom,group});

		shell.open();
	
		// The loop keeps dispatching events until a button or the window frame closes the shell,
		// and only then does show return. Closing through the frame skips both listeners, so
		// filters keeps the value it held before.
		while (!shell.isDisposed()) {
			if (!display.isDisposed ()) {
				if (!display.readAndDispatch ()) display.sleep ();
			}
		}

	}

	private boolean isNumeric(String value){
		// The pattern is compiled on each call. Leading zeros pass, so 0010 is accepted and 000 is
		// not.
		Pattern pattern = Pattern.compile("[0-9]*[1-9][0-9]*"); 
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}
	
	private void init(){
		
	}

	public String[] getFilters() {
		return filters;
	}

	public void setFilters(String[] filters) {
		this.filters = filters;
	}
}
