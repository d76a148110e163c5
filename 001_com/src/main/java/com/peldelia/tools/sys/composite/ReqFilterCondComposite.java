/*
 * Filter bar that narrows the rows shown in the tree given by setTree. No layout is set on this
 * composite, so each field and the button sit at fixed pixel bounds. The button runs filterTree,
 * which works on the TreeData the tree carries. It keeps the full row list in oldList while a
 * filter is active, swaps a filtered list into the TreeData, and puts the full list back when all
 * three fields are cleared.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.resource.SWTResourceManager;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class ReqFilterCondComposite extends Composite {

    private Button button;
    private Label label_2;
    private Text txtFuncName;
    private Label label_2_1;
    private Text txtUserID;
    private Label label_2_1_1;
    private Text txtReqID;

    private Tree tree = null;

    public Tree getTree() {
        return tree;
    }

    public void setTree(Tree tree) {
        this.tree = tree;
    }

    // 过滤期间保存未过滤的完整列表
    private ArrayList<OneRowLogInfo> oldList = null;

    public void filterTree() {
        if (tree == null) {
            return;
        }

        String reqid = txtReqID.getText().trim();
        String funName = txtFuncName.getText().trim();
        String userid = txtUserID.getText().trim();

        TreeData treeData = (TreeData) tree.getData();
        ArrayList<OneRowLogInfo> list = treeData.getDatalist();
        // An empty list with nothing saved leaves nothing to filter. With a saved list the filter
        // still runs, because the current list may be empty only because the last filter matched
        // nothing.
        if ((list == null) || (list.size() == 0)) {
            if (oldList == null) {
                return;
            }
        }

        if (oldList == null) {
            oldList = list;
        }

        // With all fields empty, the saved list goes back into the TreeData and is then forgotten,
        // so the next filter saves whatever list the TreeData holds at that time.
        if (reqid.equals("") && funName.equals("") && userid.equals("")) {
            treeData.setDatalist(oldList);
            tree.removeAll();
            TreeUtil.flushTree(tree);
            oldList = null;
            return;
        }

        ArrayList<OneRowLogInfo> newList = new ArrayList<OneRowLogInfo>();
        for (int i = 0; i < oldList.size(); i++) {
            OneRowLogInfo log = oldList.get(i);
            // The fields combine with AND, and each is a case-sensitive substring test: "adm"
            // matches user "admin" but not "Admin".
            if (!funName.equals("") && (log.getFuncName().indexOf(funName) < 0))
                continue;
            if (!userid.equals("") && (log.getUserId().indexOf(userid) < 0))
                continue;
            if (!reqid.equals("") && (log.getReqId().indexOf(reqid) < 0))
                continue;

            newList.add(log);
        }
        treeData.setDatalist(newList);
        tree.removeAll();
        TreeUtil.flushTree(tree);
    }

    public ReqFilterCondComposite(Composite parent, int style) {
        super(parent, style);

        button = new Button(this, SWT.NONE);
        button.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                filterTree();
            }

        });
        button.setText("过滤");
        button.setBounds(648, 4, 48, 22);

        label_2 = new Label(this, SWT.NONE);
        label_2.setBounds(10, 9, 44, 12);
        label_2.setText("功能名:");

        txtFuncName = new Text(this, SWT.BORDER);
        txtFuncName.setBounds(60, 6, 135, 20);
        txtFuncName.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));

        label_2_1 = new Label(this, SWT.NONE);
        label_2_1.setBounds(439, 9, 44, 12);
        label_2_1.setText("用户名:");

        txtUserID = new Text(this, SWT.BORDER);
        txtUserID.setBounds(489, 6, 135, 20);
        txtUserID.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));

        label_2_1_1 = new Label(this, SWT.NONE);
        // Created after the user-name field but placed to its left, at x=221, between the
        // function-name and user-name fields.
        label_2_1_1.setBounds(221, 9, 54, 12);
        label_2_1_1.setText("请求编号:");

        txtReqID = new Text(this, SWT.BORDER);
        txtReqID.setBounds(281, 6, 135, 20);
        txtReqID.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));

    }

    protected void checkSubclass() {
    }
}
