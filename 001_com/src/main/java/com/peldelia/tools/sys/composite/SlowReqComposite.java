/*
 * Shows slow requests, built the same way as the no-end-request panel: a filter bar, a tree
 * created by TreeUtil, and a bottom bar with a message field, a page label and previous/next
 * buttons. setSlowReqList and setLogFileMap must be called before the first showSlowReq. That call
 * bundles them, with the label and the message field, into the TreeData attached to the tree, then
 * calls TreeUtil.flushTree. The filter bar and the paging buttons reach the rows only through that
 * TreeData, and selecting a row shows its message below the tree.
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

public class SlowReqComposite extends Composite {

    private Label lblPageNo;
    private Text textMsg;

    /**
     * Removes only the rows. The page label keeps its text and the TreeData stays on the tree, so
     * the next showSlowReq reuses it and ignores any list set since.
     */
    public void init() {
        treeSlowReq.removeAll();
    }

    public SlowReqComposite(Composite parent, int style) {
        super(parent, style);
        // Zero margins and spacing keep the three rows flush against each other and against the
        // parent.
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        setLayout(gridLayout);

        GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData2.horizontalIndent = 5;
        setLayoutData(gridData2);

        // Top row of the one-column grid; its filterTree does nothing until setTree below supplies
        // the tree.
        ReqFilterCondComposite filterComposite = new ReqFilterCondComposite(this, SWT.NONE);
        GridData gridData_1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData_1.heightHint = 40;
        filterComposite.setLayoutData(gridData_1);

        treeSlowReq = TreeUtil.createTree(this);
        // textMsg is assigned further down the constructor; the listener reads the field only when
        // a row is selected, after construction has finished.
        treeSlowReq.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                TreeItem sel = (TreeItem) e.item;
                if (sel == null) {
                    textMsg.setText("");
                    return;
                }

                OneRowLogInfo ui = (OneRowLogInfo) sel.getData();
                // A row without data or without a message clears the field rather than leaving
                // text from an earlier selection.
                if ((ui == null) || (ui.getMsg() == null)) {
                    textMsg.setText("");
                    return;
                }
                textMsg.setText(ui.getMsg());

            }
        });
        filterComposite.setTree(treeSlowReq);

        Composite compPageCond = new Composite(this, SWT.NONE);
        compPageCond.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.numColumns = 4;
        // Four columns, matching the four widgets created below in order: message field, page
        // label, previous button, next button.
        compPageCond.setLayout(gridLayout_1);

        textMsg = new Text(compPageCond, SWT.NONE);
        textMsg.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        GridData gridData_2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData_2.widthHint = 325;
        textMsg.setLayoutData(gridData_2);

        lblPageNo = new Label(compPageCond, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.widthHint = 100;
        lblPageNo.setLayoutData(gridData);
        lblPageNo.setAlignment(SWT.RIGHT);
        lblPageNo.setText("0/0");

        Button btnPagePre = new Button(compPageCond, SWT.FLAT);
        btnPagePre.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                TreeUtil.showPrePage(treeSlowReq);
            }
        });
        btnPagePre.setText("上一页");

        Button btnPageNext = new Button(compPageCond, SWT.FLAT);
        btnPageNext.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                TreeUtil.showNextPage(treeSlowReq);
            }
        });
        btnPageNext.setText("下一页");

    }

    public void showSlowReq() {

        // The TreeData is built only while the tree has no data, that is, on the first call; later
        // calls keep the list and map captured then.
        if (treeSlowReq.getData() == null) {
            TreeData treeData = new TreeData();
            treeData.setDatalist(slowReqList);
            treeData.setLogFileMap(logFileMap);
            treeData.setObjPageCond(lblPageNo);
            treeData.setObjTextMsg(textMsg);
            treeSlowReq.setData(treeData);
        }

        // Runs on every call, after the TreeData is attached.
        TreeUtil.flushTree(treeSlowReq);
    }

    /**
     * Read only when showSlowReq first builds the TreeData. The filter bar swaps its own lists
     * into the TreeData and leaves this field unchanged.
     */
    private ArrayList<OneRowLogInfo> slowReqList = null;

    @Override
    public void dispose() {
        super.dispose();
    }

    protected void checkSubclass() {
    }

    public void setSlowReqList(ArrayList<OneRowLogInfo> slowReqList) {
        this.slowReqList = slowReqList;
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

    /**
     * Its null initializer runs right after super(...) and before the rest of the constructor
     * body, so the tree assigned in the constructor is not overwritten, even though this field is
     * declared further down.
     */
    private Tree treeSlowReq = null;

    /**
     * Passed into the TreeData on the first showSlowReq only, so it must be set before that call.
     */
    private TreeMap<Integer, LogFileInfo> logFileMap = null;

    public TreeMap<Integer, LogFileInfo> getLogFileMap() {
        return logFileMap;
    }

    public void setLogFileMap(TreeMap<Integer, LogFileInfo> logFileMap) {
        this.logFileMap = logFileMap;
    }
}
