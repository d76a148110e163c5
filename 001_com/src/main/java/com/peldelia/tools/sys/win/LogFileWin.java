/*
 * Modal SWT dialog that lists log files read-only in a three-column table of path, first time and
 * last time, with a single close button. The caller must hand in the map through setLogFileMap()
 * before calling open(). createContents() builds the widgets and fills the table from that map.
 * open() then centres the shell and runs the event loop until the shell is closed.
 */
package com.peldelia.tools.sys.win;

import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.resource.SWTResourceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class LogFileWin extends Dialog {
    private Label label_1;
    private Label label;
    private Composite composite_2;
    private Table table;
    
    protected Object result;
    protected Shell shell;

    /**
     * Must be set before open(), because createContents() reads its key set without a null check.
     * Keys decide row order, with the lowest key at the top.
     */
    private TreeMap<Integer, LogFileInfo> logFileMap = null;
    
    /**
     * Create the dialog.
     * @param parent
     * @param style
     */
    public LogFileWin(Shell parent, int style) {
        super(parent, style);

    }

    /**
     * Create the dialog.
     * @param parent
     */
    public LogFileWin(Shell parent) {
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
	    // Centres on the primary monitor: a 534x297 shell on a 1920x1080 monitor at 0,0 lands at x
	    // = 1386/2 = 693 and y = 783/2 = 391.
	    int x = bounds.x + (bounds.width - rect.width) / 2;
	    int y = bounds.y + (bounds.height - rect.height) / 2;
	    shell.setLocation(x, y);
        /*---------------------*/
        
        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // The call stays here until the close button or the close box disposes the shell.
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
        shell.setSize(534, 297);
        shell.setText("导入的日志文件");
        
         label = new Label(shell, SWT.NONE);
        label.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
        label.setText("选择的日志文件列表:");
        table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
        newColumnTableColumn.setWidth(219);
        newColumnTableColumn.setText("日志文件");
         TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
        newColumnTableColumn_1.setWidth(130);
        newColumnTableColumn_1.setText("开始时间");
                TableColumn newColumnTableColumn_2 = new TableColumn(table, SWT.NONE);
        newColumnTableColumn_2.setWidth(130);
        newColumnTableColumn_2.setText("结束时间");
                
          label_1 = new Label(shell, SWT.NONE);
          // The note is created hidden, and nothing here makes it visible.
          label_1.setVisible(false);
         label_1.setForeground(SWTResourceManager.getColor(255, 0, 0));
         label_1.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
         label_1.setText("(*)注意:开始时间≥上一个日志文件的结束时间、结束时间≤下一个日志文件的开始时间");
        
         composite_2 = new Composite(shell, SWT.NONE);
        composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.horizontalSpacing = 30;
        gridLayout_1.makeColumnsEqualWidth = true;
        composite_2.setLayout(gridLayout_1);
        Button button = new Button(composite_2, SWT.NONE);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gridData.widthHint = 80;
        button.setLayoutData(gridData);
        button.setText("关闭");
        // Tab order starts at the close button, then the label, table and note.
        shell.setTabList(new Control[]{composite_2, label, table, label_1});
        
        // Formats both times as date, dash, then a 24-hour time.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        ArrayList<Integer> keyList = new ArrayList<Integer>(logFileMap.keySet());
        // Walking keys from highest to lowest and inserting each row at index 0 leaves the table
        // in ascending key order. For keys 1, 2, 3, row 3 is added first, then 2 above it, then 1
        // on top.
        for(int i = keyList.size() - 1;i >= 0;i--){
            int logIdx = keyList.get(i);
            LogFileInfo logFileInfo = logFileMap.get(logIdx);
            // A key mapped to null is skipped, so no blank row appears.
            if(logFileInfo != null) {
                TableItem tItem = new TableItem(table, SWT.BORDER, 0);
                // Column 0 is the path, 1 the first time and 2 the last time; the order of these
                // setText calls does not affect the result.
                tItem.setText(2, sf.format(logFileInfo.getLastTime()));
                tItem.setText(1, sf.format(logFileInfo.getFirstTime()));
                tItem.setText(0, logFileInfo.getFilePath());
            }
        }
    }

    public TreeMap<Integer, LogFileInfo> getLogFileMap() {
        return logFileMap;
    }

    public void setLogFileMap(TreeMap<Integer, LogFileInfo> logFileMap) {
        this.logFileMap = logFileMap;
    }
    
}
