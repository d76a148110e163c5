/*
 * Modal dialog that lists imported log files in a three-column table: file name, first time and
 * last time. setLogFileMap must be called before show, because init reads the map while filling
 * the table. show builds the table and an OK button that closes the shell. It then fills the rows,
 * opens the window and blocks in its own event loop until the shell is disposed.
 */
package com.peldelia.tools.engine.win;

import com.peldelia.tools.engine.analyst.frame.LogFileInfo;
import com.peldelia.tools.resource.SWTResourceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 
 * <code>LogFileWin.class</code> 〈已导入日志文件列表对话框〉
 *
 */
public final class LogFileWin extends Dialog {

	private Table tblLogFile;
	
	private Display display;
	private Shell shell;
	private Composite bottom;

	private Rectangle clientArea;
	
	/**
	 * Keys must be Strings and values must be LogFileInfo, because init casts both. Rows follow
	 * sorted key order, not the map's insertion order.
	 */
	private LinkedHashMap logFileMap = null;
	
	public LogFileWin (Shell parent, int style) {
		super (parent, style);
	}
	
	public void show () {
		
		display = Display.getDefault();
		clientArea = display.getClientArea();
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		shell.setSize(608, 367);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		shell.setLayout(gridLayout);
		shell.setText("导入的日志文件");

		Rectangle shellBounds = shell.getBounds();    
		// Centred on the display's client area, based on the fixed 608 by 367 size.
		shell.setLocation((clientArea.width - shellBounds.width) / 2,     
				(clientArea.height - shellBounds.height) / 2 );

		tblLogFile = new Table(shell, SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		tblLogFile.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		tblLogFile.setLinesVisible(true);
		tblLogFile.setBounds(10, 10, 509, 177);
		tblLogFile.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NONE));
		tblLogFile.setHeaderVisible(true);
		// The column order fixes the cell indexes used in init: 0 is the file, 1 the first time
		// and 2 the last time.
		TableColumn newColumnTableColumn = new TableColumn(tblLogFile, SWT.NONE);
		newColumnTableColumn.setWidth(275);
		newColumnTableColumn.setText("日志文件");
		TableColumn newColumnTableColumnStart = new TableColumn(tblLogFile, SWT.NONE);
		newColumnTableColumnStart.setWidth(130);
		newColumnTableColumnStart.setText("开始时间");
		TableColumn newColumnTableColumnEnd = new TableColumn(tblLogFile, SWT.NONE);
		newColumnTableColumnEnd.setWidth(130);
		newColumnTableColumnEnd.setText("结束时间");
		
		bottom = new Composite(shell, SWT.NONE);

		GridLayout bottomLayout = new GridLayout();
		bottom.setLayout(bottomLayout);    
		bottom.setLayoutData( new GridData( SWT.CENTER, SWT.CENTER, false, false) );

		Button btnOK = new Button(bottom,  SWT.NONE);
		GridData gridDataOK = new GridData(80, SWT.DEFAULT);
		btnOK.setLayoutData(gridDataOK);
		btnOK.setText("确定");
		btnOK.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
		
		// Rows are added before open, so the table is already filled when the window first
		// appears.
		init();

		shell.open();
	
		while (!shell.isDisposed()) {
			if (!display.isDisposed ()) {
				if (!display.readAndDispatch ()) display.sleep ();
			}
		}
	}
	
	private void init(){
		
		// The pattern gives year-month-day, a hyphen, then hour:minute:second in 24-hour time.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		List prKeyList = Collections.synchronizedList(new ArrayList(this.logFileMap.keySet()));
        // Keys sort as strings, so a key "10" comes before "2".
        Collections.sort(prKeyList);
		for (Iterator iterator = prKeyList.iterator(); iterator.hasNext();){
        	
			String fileIndex = (String)iterator.next();
				
        	LogFileInfo log = (LogFileInfo)this.logFileMap.get(fileIndex);
			TableItem tItem = new TableItem(tblLogFile, SWT.BORDER);
			
        	tItem.setChecked(true);
        	// format accepts only a Date or a Number and throws IllegalArgumentException for
        	// anything else, so both time getters must return one of those.
        	String time = sf.format(log.getLastTime());
			tItem.setText(2, time);
			time = sf.format(log.getFirstTime());
			tItem.setText(1, time);
			tItem.setText(0,log.getLogFile());
        }
	}

	public LinkedHashMap getLogFileMap() {
		return logFileMap;
	}

	/**
	 * The caller's map itself is stored, not a copy, so changes made to it before show appear in
	 * the table.
	 */
	public void setLogFileMap(LinkedHashMap logFileMap) {
		this.logFileMap = logFileMap;
	}

}
