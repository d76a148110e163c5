/*
 * Shows requests that have no recorded end. A filter bar sits on top, a tree of OneRowLogInfo rows
 * fills the middle, and a bottom bar holds a message field, a page label and previous/next
 * buttons. Callers hand over the row list and the log file map through the setters and then call
 * showNoEndReq. That call wraps them, with the page label and message field, in one TreeData
 * attached to the tree, and passes the tree to TreeUtil.flushTree. The filter bar and the paging
 * buttons reach the rows only through that TreeData on the tree, and selecting a row copies its
 * message into the bottom field.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.base.ua.bean.OneRowLogInfo;

import java.util.ArrayList;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class NoEndReqComposite extends Composite {

    private Label lblPageNo = null;
    private Tree treeNoEndReqList = null;
    private Text textMsg;
    /**
     * Read only when showNoEndReq first builds the TreeData, so it must be set before that first
     * call.
     */
    private TreeMap<Integer, LogFileInfo> logFileMap = null;

    private ArrayList<OneRowLogInfo> noEndRequestList = null;

    /**
     * Clears the rows and resets the page label, but the TreeData stays attached to the tree, so
     * the next showNoEndReq reuses it instead of building one from the current setter values.
     */
    public void init() {
        treeNoEndReqList.removeAll();
        lblPageNo.setText("0/0");
    }

    public NoEndReqComposite(Composite parent, int style) {
        super(parent, style);
        // Zero margins and spacing keep the filter bar, tree and bottom bar flush against each
        // other and against the parent.
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        setLayout(gridLayout);

        GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData2.horizontalIndent = 5;
        setLayoutData(gridData2);

        // Created first, so it takes the top row of the one-column grid; its filterTree returns at
        // once until setTree below gives it this panel's tree.
        ReqFilterCondComposite filterComposite = new ReqFilterCondComposite(this, SWT.NONE);
        GridData gridData_1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData_1.heightHint = 40;
        filterComposite.setLayoutData(gridData_1);

        treeNoEndReqList = TreeUtil.createTree(this);
        // textMsg is still null at this point, but the listener reads the field only when a row is
        // selected, and by then the constructor has assigned it.
        treeNoEndReqList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TreeItem sel = (TreeItem) e.item;
                // A missing item, a row with no attached data, or a row without a message all
                // clear the field, so no text from a previous selection is left behind.
                if (sel == null) {
                    textMsg.setText("");
                    return;
                }
                OneRowLogInfo ui = (OneRowLogInfo) sel.getData();
                if ((ui == null) || (ui.getMsg() == null)) {
                    textMsg.setText("");
                    return;
                }
                textMsg.setText(ui.getMsg());
            }
        });
        filterComposite.setTree(treeNoEndReqList);

        Composite compPageCond = new Composite(this, SWT.NONE);
        compPageCond.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Four columns, filled in creation order: message field, page label, previous button, next
        // button.
        compPageCond.setLayout(new GridLayout(4, false));

        textMsg = new Text(compPageCond, SWT.NONE);
        textMsg.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        GridData gridData_2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData_2.widthHint = 325;
        textMsg.setLayoutData(gridData_2);

        lblPageNo = new Label(compPageCond, 1024);
        lblPageNo.setText("0/0");
        lblPageNo.setAlignment(SWT.RIGHT);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.widthHint = 100;
        lblPageNo.setLayoutData(gridData);

        Button btnNoEndPagePre = new Button(compPageCond, SWT.FLAT);
        btnNoEndPagePre.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                TreeUtil.showPrePage(treeNoEndReqList);
            }
        });
        btnNoEndPagePre.setText("上一页");

        Button btnNoEndPageNext = new Button(compPageCond, SWT.FLAT);
        btnNoEndPageNext.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                TreeUtil.showNextPage(treeNoEndReqList);
            }
        });
        btnNoEndPageNext.setLayoutData(new GridData());
        btnNoEndPageNext.setText("下一页");

    }

    public void showNoEndReq() {
        // The TreeData is built only on the first call, and later calls skip this block. A list or
        // map set afterwards is therefore never handed to the tree here.
        if (treeNoEndReqList.getData() == null) {
            TreeData treeData = new TreeData();
            treeData.setDatalist(noEndRequestList);
            treeData.setLogFileMap(logFileMap);
            treeData.setObjPageCond(lblPageNo);
            treeData.setObjTextMsg(textMsg);
            treeNoEndReqList.setData(treeData);
        }

        // Runs on every call, whether or not the TreeData was just built.
        TreeUtil.flushTree(treeNoEndReqList);

    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * An empty body replaces SWT's subclass check, so the check raises nothing for this class.
     */
    protected void checkSubclass() {
    }

    String beginTime = "";
    String endTime = "";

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

    public ArrayList<OneRowLogInfo> getNoEndRequestList() {
        return noEndRequestList;
    }

    public void setNoEndRequestList(ArrayList<OneRowLogInfo> noEndRequestList) {
        this.noEndRequestList = noEndRequestList;
    }

    public TreeMap<Integer, LogFileInfo> getLogFileMap() {
        return logFileMap;
    }

    public void setLogFileMap(TreeMap<Integer, LogFileInfo> logFileMap) {
        this.logFileMap = logFileMap;
    }
}
