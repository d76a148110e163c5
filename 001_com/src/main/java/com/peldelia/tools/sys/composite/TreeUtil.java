/*
 * Builds and drives an SWT tree that lists log rows (OneRowLogInfo) 50 top-level rows per page,
 * with column sorting, optional grouping by function name, and a context menu for copying cells,
 * showing the source log file and expanding subtrees. All per-tree state lives in the TreeData
 * attached with setData: the row lists, the shared comparator, the display flags, the message Text
 * and the page Label. The current page is held only as that Label's text, which reflushTree parses
 * and rewrites. The TreeData should be attached through createTree before flushTree fills the
 * first page. Children are built lazily: each row with a non-empty call list gets one empty
 * placeholder item, and expandTreeNode replaces it with real items on expansion.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.base.ua6.analyst.util.OneRowLogUtil_v6;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;
import com.peldelia.tools.resource.SWTResourceManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class TreeUtil {

    /**
     * Number of top-level rows per page; reflushTree uses it both to count pages and to find the
     * first row of a page.
     */
    private static int PAGE_COUNT = 50;

    /**
     * Flags for reflushTree: step back one page, rebuild the current page from the label, or step
     * forward one page.
     */
    public static int PAGE_PRE = -1;

    public static int PAGE_RENEW = 0;

    public static int PAGE_NEXT = 1;

    public TreeUtil() {
    }

    public static Tree createTree(Composite parent) {
        return createTree(parent, null);
    }

    public static Tree createTree(Composite parent, final TreeData treeData) {
        // One clipboard per tree, shared by the three copy actions below and released by the
        // dispose listener together with the tree.
        final Clipboard clipboard = new Clipboard(parent.getParent().getDisplay());
        final Tree tree = new Tree(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        tree.setData(treeData);
        tree.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                clipboard.dispose();
            }
        });

        tree.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Shows the message of the selected row in the Text held by TreeData; a
                // placeholder item carries no data, so str stays "" and the Text is cleared.
                TreeItem sel = (TreeItem) e.item;
                Text textMsg = (Text) ((TreeData) sel.getParent().getData()).getObjTextMsg();
                String str = "";
                if (sel != null) {
                    OneRowLogInfo ui = (OneRowLogInfo) sel.getData();
                    if (ui != null) {
                        str = ui.getMsg();
                    }
                }
                if (str != null) {
                    try {
                        textMsg.setText(str);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
        // Children are created only when a node is opened, so only expanded branches exist as
        // widgets.
        tree.addTreeListener(new TreeAdapter() {
            public void treeExpanded(TreeEvent e) {
                TreeItem root = (TreeItem) e.item;
                TreeUtil.expandTreeNode(root);
            }
        });
        tree.addTreeListener(new TreeAdapter() {
            public void treeCollapsed(TreeEvent e) {
                TreeItem root = (TreeItem) e.item;
                try {
                    int count = root.getItemCount();
                    // Above 200 children, the children are thrown away on collapse and a single
                    // placeholder is put back, so the node keeps its + sign and the next expansion
                    // rebuilds them through expandTreeNode, which only rebuilds when no child has
                    // data.
                    if (count > 200) {

                        root.removeAll();
                        OneRowLogInfo ua = (OneRowLogInfo) root.getData();
                        // 设置+号
                        if (ua != null && ua.getCallList() != null && ua.getCallList().size() > 0) {
                            new TreeItem(root, SWT.NULL);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        tree.setLinesVisible(true);
        tree.setHeaderVisible(true);
        tree.setToolTipText("");

        // 请求名称
        final TreeColumn nameColumn = new TreeColumn(tree, SWT.NULL);
        nameColumn.setWidth(300);
        nameColumn.setText("请求名称");
        nameColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                sortColumn((TreeColumn) event.getSource(), ReqComparator.COL_FUNC_NAME);
            }
        });
        // 耗时
        TreeColumn costColumn = new TreeColumn(tree, SWT.RIGHT);
        costColumn.setWidth(60);
        costColumn.setText("耗时(ms)");
        costColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                sortColumn((TreeColumn) event.getSource(), ReqComparator.COL_RUN_TIME);
            }
        });
        // 请求编号
        TreeColumn reqIdColumn = new TreeColumn(tree, SWT.NULL);
        reqIdColumn.setWidth(90);
        reqIdColumn.setText("请求编号");
        reqIdColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                sortColumn((TreeColumn) event.getSource(), ReqComparator.COL_REQ_ID);
            }
        });
        // 请求用户
        TreeColumn userColumn = new TreeColumn(tree, SWT.NULL);
        userColumn.setWidth(80);
        userColumn.setText("请求用户");
        userColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                sortColumn((TreeColumn) event.getSource(), ReqComparator.COL_REQ_USER);
            }
        });
        // 记录时间
        final TreeColumn timeColumn = new TreeColumn(tree, SWT.NULL);
        timeColumn.setWidth(85);
        timeColumn.setText("记录时间");
        timeColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                sortColumn((TreeColumn) event.getSource(), ReqComparator.COL_REQ_TIME);
            }
        });
        // 空闲内存
        TreeColumn memFreeColumn = new TreeColumn(tree, SWT.RIGHT);
        memFreeColumn.setWidth(90);
        memFreeColumn.setText("空闲内存");
        // 最大内存
        TreeColumn memMaxColumn = new TreeColumn(tree, SWT.RIGHT);
        memMaxColumn.setWidth(90);
        memMaxColumn.setText("最大内存");
        // 备注
        TreeColumn remarkColumn = new TreeColumn(tree, SWT.NULL);
        remarkColumn.setWidth(180);
        remarkColumn.setText("备注");
        remarkColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                sortColumn((TreeColumn) event.getSource(), ReqComparator.COL_REMARKS);
            }
        });

        Menu menuTree = new Menu(tree);
        tree.setMenu(menuTree);
        // 复制行
        MenuItem copyRowItem = new MenuItem(menuTree, SWT.NONE);
        // Copies every selected row as one line, each cell followed by a tab (the last cell too)
        // and lines joined by newlines with none after the last; two selected rows of 8 columns
        // give two lines of 8 tab-terminated cells.
        copyRowItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (tree.getSelectionCount() == 0) {
                    return;
                }
                TreeItem root = tree.getSelection()[0];
                if (root == null) {
                    return;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < tree.getSelectionCount(); i++) {
                    TreeItem item = tree.getSelection()[i];
                    for (int j = 0; j < tree.getColumnCount(); j++) {
                        sb.append(item.getText(j) + "\t");
                    }
                    if (i < tree.getSelectionCount() - 1) {
                        sb.append("\n");
                    }
                }

                clipboard.setContents(new Object[] {sb.toString()}, new Transfer[] {TextTransfer.getInstance()});

            }
        });
        copyRowItem.setText("复制选择行");

        // 复制名称
        MenuItem copyNameItem = new MenuItem(menuTree, SWT.NONE);
        // Copies column 0 of each selected row, one per line, as currently shown, so the text is
        // short or full depending on the full-name toggle.
        copyNameItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (tree.getSelectionCount() == 0) {
                    return;
                }
                TreeItem root = tree.getSelection()[0];
                if (root == null) {
                    return;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < tree.getSelectionCount(); i++) {
                    TreeItem item = tree.getSelection()[i];
                    sb.append(item.getText(0));
                    if (i < tree.getSelectionCount() - 1) {
                        sb.append("\n");
                    }
                }

                clipboard.setContents(new Object[] {sb.toString()}, new Transfer[] {TextTransfer.getInstance()});
            }
        });
        copyNameItem.setText("复制功能名");

        // 复制请求编号
        MenuItem copyReqIdItem = new MenuItem(menuTree, SWT.NONE);
        // Copies column 2 of each selected row; child rows leave that column blank in
        // initTreeItem, so they contribute empty lines.
        copyReqIdItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (tree.getSelectionCount() == 0) {
                    return;
                }
                TreeItem root = tree.getSelection()[0];
                if (root == null) {
                    return;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < tree.getSelectionCount(); i++) {
                    TreeItem item = tree.getSelection()[i];
                    sb.append(item.getText(2));
                    if (i < tree.getSelectionCount() - 1) {
                        sb.append("\n");
                    }
                }
                clipboard.setContents(new Object[] {sb.toString()}, new Transfer[] {TextTransfer.getInstance()});
            }
        });
        copyReqIdItem.setText("复制请求编号");

        new MenuItem(menuTree, SWT.SEPARATOR);

        // 显示功能全名
        final MenuItem showDescItem = new MenuItem(menuTree, SWT.CHECK);
        // Rewrites column 0 of every created item through switchName, then stores the flag in
        // TreeData so items built later by initTreeItem follow the same setting.
        showDescItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean showDesc = showDescItem.getSelection();
                int count = tree.getItemCount();
                for (int i = 0; i < count; i++) {
                    TreeItem item = tree.getItem(i);
                    switchName(item, showDesc);
                }

                TreeData treeData = (TreeData) tree.getData();
                treeData.setShowFuncDesc(showDesc);
            }
        });
        showDescItem.setSelection(true);
        showDescItem.setText("显示功能全名");

        new MenuItem(menuTree, SWT.SEPARATOR);

        final MenuItem groupItem = new MenuItem(menuTree, SWT.CHECK);
        // The tree is emptied first because flushTree ends in reflushTree with selNode true, which
        // returns at once when the tree still has items.
        groupItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                boolean isGroup = groupItem.getSelection();
                TreeData treeData = (TreeData) tree.getData();
                treeData.setGroup(isGroup);
                tree.removeAll();
                flushTree(tree);
            }
        });
        groupItem.setSelection(false);
        groupItem.setText("按功能名分组");

        new MenuItem(menuTree, SWT.SEPARATOR);

        // 显示所在日志文件和行数
        MenuItem logAddrItem = new MenuItem(menuTree, SWT.NONE);
        // Only the first selected item is used, even with a multiple selection.
        logAddrItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (tree.getSelectionCount() == 0) {
                    return;
                }
                TreeItem root = tree.getSelection()[0];
                if (root == null) {
                    return;
                }
                showLogAddr(root, tree);
            }
        });
        logAddrItem.setText("所在日志文件(行)");

        new MenuItem(menuTree, SWT.SEPARATOR);

        // 全部展开
        MenuItem expandAllItem = new MenuItem(menuTree, SWT.NONE);
        // Expands the whole subtree under the first selected item, creating every descendant item
        // on the way.
        expandAllItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (tree.getSelectionCount() == 0) {
                    return;
                }

                TreeItem root = tree.getSelection()[0];
                if (root == null) {
                    return;
                }

                expandedAll(root);

            }
        });
        expandAllItem.setText("全部展开");

        return tree;

    }

    /**
     * Both paging calls keep the current sort and only move the page number read from the label;
     * at the first or last page they change nothing.
     */
    public static void showNextPage(Tree tree) {
        reflushTree(tree, false, PAGE_NEXT);
    }

    public static void showPrePage(Tree tree) {
        reflushTree(tree, false, PAGE_PRE);
    }

    /**
     * Rebuilds the active list from scratch: always resets the comparator to ascending, sorts the
     * grouped or plain list, then shows page 1; the caller must empty the tree first or the redraw
     * step is skipped.
     */
    public static void flushTree(Tree tree) {
        try {
            TreeData treeData = (TreeData) tree.getData();
            // 重置排序方向
            treeData.getComparator().setDirection(ReqComparator.ASCENDING);
            if (treeData.isGroup()) {
                // The group list is rebuilt from the plain list on each call, so group nodes
                // always reflect the current rows.
                ArrayList<OneRowLogInfo> groupDatalist = groupDatalist(treeData.getDatalist());
                treeData.setGroupDatalist(groupDatalist);
                // Group nodes are ordered by name, and plain rows by record time.
                treeData.getComparator().setColumn(ReqComparator.COL_FUNC_NAME);
                Collections.sort(treeData.getGroupDatalist(), treeData.getComparator());
            } else {
                treeData.getComparator().setColumn(ReqComparator.COL_REQ_TIME);
                Collections.sort(treeData.getDatalist(), treeData.getComparator());
            }

            reflushTree(tree, true, PAGE_RENEW);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicking the column already used for sorting flips the direction; clicking another column
     * switches the comparator to it. The active list is then re-sorted in place and the page
     * number shown in the label is redrawn with the new order.
     */
    public static void sortColumn(TreeColumn treeColumn, int col) {
        try {
            TreeData treeData = (TreeData) treeColumn.getParent().getData();
            if (treeData.getComparator().getColumn() == col) {// 执行的是同一排序
                treeData.getComparator().reverseDirection();
            } else {
                treeData.getComparator().setColumn(col);
            }
            ArrayList<OneRowLogInfo> datalist = null;
            if (treeData.isGroup()) {
                datalist = treeData.getGroupDatalist();
            } else {
                datalist = treeData.getDatalist();
            }
            Collections.sort(datalist, treeData.getComparator());
            reflushTree(treeColumn.getParent(), false, PAGE_RENEW);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws one page of the active list (group nodes when grouping is on, plain rows otherwise).
     * The page number comes from the label text, is moved by flag, and the label is rewritten as
     * "共N条,p/c页".
     */
    public static void reflushTree(Tree tree, boolean selNode, int flag) {
        TreeData treeData = (TreeData) tree.getData();
        ArrayList<OneRowLogInfo> datalist = null;
        if (treeData.isGroup()) {
            datalist = treeData.getGroupDatalist();
        } else {
            datalist = treeData.getDatalist();
        }
        String pageCond = ((Label) treeData.getObjPageCond()).getText();
        // selNode marks a fresh fill: it only runs on an empty tree and forces page 1, or page 0
        // when the list is empty.
        if (selNode) {
            if (tree.getItemCount() > 0) {
                return;
            }
            // 默认按记录时间排序
            if (treeData.getComparator().getColumn() < 0) {
                treeData.getComparator().setColumn(ReqComparator.COL_REQ_TIME);
                treeData.getComparator().reverseDirection();
                try {
                    Collections.sort(datalist, treeData.getComparator());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (datalist.size() > 0) {
                pageCond = "1/0";
            } else {
                pageCond = "0/0";
            }
        }

        // Ceiling division: 120 rows give 2 full pages with remainder 20, so pageCount is 3.
        int pageCount = datalist.size() / PAGE_COUNT;
        int remainder = datalist.size() % PAGE_COUNT;
        if (remainder > 0) {
            pageCount++;
        }
        int begin = -1;
        int pageNo = -1;
        // A label such as "共120条,2/3页" is cut down to "2/3"; the fresh-fill strings "1/0" and
        // "0/0" have no comma and are split directly.
        if (pageCond.indexOf(",") > 0) {
            pageCond = pageCond.substring(pageCond.indexOf(",") + 1, pageCond.indexOf("页"));
        }
        String[] page = pageCond.split("/");
        pageNo = Integer.parseInt(page[0]);
        // Stepping past the last page or before page 1 returns before the label or tree is
        // touched. From "2/3" with PAGE_NEXT, pageNo becomes 3, which is not above 3, so page 3 is
        // shown.
        if (flag == PAGE_NEXT) {
            if (++pageNo > pageCount) {
                return;
            }
        } else if (flag == PAGE_PRE) {
            if (--pageNo <= 0) {
                return;
            }
        }
        ((Label) treeData.getObjPageCond()).setText("共" + datalist.size() + "条," + pageNo + "/" + pageCount
                                                    + "页");
        ((Text) treeData.getObjTextMsg()).setText("");
        // For page 3 this gives begin 100, so rows 100 to 119 are shown. For an empty list pageNo
        // is 0 and begin is -50, so the method stops after writing "共0条,0/0页" to the label,
        // without clearing the tree.
        begin = (pageNo - 1) * PAGE_COUNT;
        if (begin < 0) {
            return;
        }

        tree.setRedraw(false);
        try {
            tree.removeAll();
            int j = 0;
            // Fills at most PAGE_COUNT top-level items starting at begin. Redraw is off meanwhile so
            // the tree is not repainted for each item, and is turned back on even when a row throws.
            for (int i = begin; i < datalist.size() && j < PAGE_COUNT; i++, j++) {
                OneRowLogInfo root = datalist.get(i);
                TreeItem item = new TreeItem(tree, SWT.BORDER);
                initTreeItem(item, root);
            }
        } finally {
            tree.setRedraw(true);
        }
    }

    /**
     * Fills one item's eight columns from a row and stores the row as the item's data. The name is
     * shortened unless TreeData asks for full names. Runtime uses grouping separators, so 1234567
     * shows as "1,234,567", and a negative runtime shows blank.
     */
    public static void initTreeItem(TreeItem treeItem, OneRowLogInfo ua) {
        TreeData treeData = (TreeData) treeItem.getParent().getData();
        boolean showDesc = treeData.isShowFuncDesc();
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss,SSS");
        // The icon is chosen from request type and status and loaded relative to
        // DetailReqComposite.
        String imgSrc = OneRowLogUtil_v6.getImgSrc(ua.getReqType(), ua.getStatus());
        treeItem.setImage(SWTResourceManager.getImage(DetailReqComposite.class, imgSrc));
        String actionName = ua.getFuncName();
        if (!showDesc) {
            actionName = getShortName(actionName);
        }
        String userstr = ua.getUserId();
        // With a user name the cell reads "id[name]"; otherwise it is the id alone.
        if (ua.getUserName() != null) {
            userstr = ua.getUserId().concat("[").concat(ua.getUserName()).concat("]");
        }
        // Request id and user are filled only for top-level items. The time and both memory cells
        // depend on getReqTime: when it is set, getMemFree and getMemMax must hold decimal
        // integers, because Long.parseLong throws NumberFormatException on anything else.
        treeItem.setText(new String[] {actionName,
                                       ua.getRuntime() >= 0 ? decimalFormat.format(ua.getRuntime()) : "",
                                       treeItem.getParentItem() == null ? ua.getReqId() : "",
                                       treeItem.getParentItem() == null ? userstr : "",
                                       ua.getReqTime() == null ? "" : sf.format(ua.getReqTime()),
                                       ua.getReqTime() == null ? "" : decimalFormat.format(Long.parseLong(ua.getMemFree())),
                                       ua.getReqTime() == null ? "" : decimalFormat.format(Long.parseLong(ua.getMemMax())),
                                       ua.getRemarks() == null || ua.getRemarks().equals("") ? "" : ua.getRemarks()});
        treeItem.setData(ua);
        // 设置+号
        if (ua.getCallList() != null && ua.getCallList().size() > 0) {
            new TreeItem(treeItem, SWT.NULL);
        }
    }

    /**
     * 展开树的节点
     * 
     * @param root 需要展开的节点
     */
    public static void expandTreeNode(TreeItem root) {
        // A child that carries data means the node was already filled, so nothing is rebuilt.
        // Children without data are placeholders and are disposed before the real children are
        // added from the row's call list.
        if (root == null) {
            return;
        }
        TreeItem[] items = root.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getData() != null) {
                // 已经展开过了
                return;
            }

            items[i].dispose();
        }

        // Each call in the list becomes one child via initTreeItem, which in turn gives it its own
        // placeholder when it has calls, so each expansion builds only one level.
        ArrayList<OneRowLogInfo> callList = ((OneRowLogInfo) root.getData()).getCallList();
        if (callList == null) {
            return;
        }

        for (int i = 0; i < callList.size(); i++) {
            OneRowLogInfo ua = callList.get(i);
            TreeItem treeItem = new TreeItem(root, SWT.NULL);
            initTreeItem(treeItem, ua);
        }
    }

    /**
     * Looks up the row's source file by its log-file number in TreeData's map and shows the path
     * in a message box, followed by "(row)" when a row number of 0 or more is known, e.g.
     * "path(1532)". Rows without data or without a mapped file show nothing.
     */
    public static void showLogAddr(TreeItem item, Tree tree) {
        OneRowLogInfo ua = (OneRowLogInfo) item.getData();
        if (ua == null) {
            return;
        }

        TreeData treeData = (TreeData) tree.getData();

        LogFileInfo log = treeData.getLogFileMap().get(ua.getLogFileNum());
        if (log == null) {
            return;
        }

        String msg = log.getFilePath();
        if (ua.getRowid() > -1) {
            msg = msg.concat("(" + ua.getRowid() + ")");
        }

        MessageBox dialog = new MessageBox(tree.getShell(), SWT.ICON_INFORMATION | SWT.OK);
        dialog.setText("提示");
        dialog.setMessage(msg);
        dialog.open();
    }

    /**
     * 展开该节点下的所有子节点
     */
    public static void expandedAll(TreeItem rootItem) {
        // expandTreeNode is called directly because setExpanded in SWT does not send an expand
        // event, so the listener in createTree would not build the children.
        expandTreeNode(rootItem);
        rootItem.setExpanded(true);
        for (int i = 0; i < rootItem.getItemCount(); i++) {
            TreeItem item = rootItem.getItem(i);
            // Only children that themselves have items (a placeholder, meaning a non-empty call
            // list) are descended into; the recursion ends at leaves.
            if (item.getItemCount() > 0) {
                expandedAll(item);
            }
        }
    }

    /**
     * Rewrites column 0 of an item and all of its already created descendants. Placeholders have
     * no data, so the recursion stops there without changing them.
     */
    public static void switchName(TreeItem item, boolean showDesc) {
        OneRowLogInfo ua = (OneRowLogInfo) item.getData();
        if (ua == null) {
            return;
        }
        String actionName = ua.getFuncName();
        if (showDesc) {
            item.setText(actionName);
        } else {
            actionName = getShortName(actionName);
            item.setText(actionName);
        }

        int count = item.getItemCount();
        for (int i = 0; i < count; i++) {
            TreeItem child = item.getItem(i);
            switchName(child, showDesc);
        }
    }

    /**
     * 获取功能名的简称，去掉包路径部分
     */
    public static String getShortName(String actionName) {
        // The cut point is the start of ".flow", or else of ".biz", or else the end of the name.
        // The package part before it is dropped, while a leading "(n)" count prefix, as on group
        // nodes, is kept.
        int idx1 = actionName.indexOf(".flow");
        if (idx1 < 0) {
            idx1 = actionName.indexOf(".biz");
        }
        if (idx1 < 0) {
            idx1 = actionName.length();
        }
        // Worked case: "(3)com.app.Order.flow.save" has idx1 16. act is "(3)com.app.Orde", so idx2
        // is 10, and idx3 is 3 just past ")". The result is "(3)" plus "Order.flow.save". Without
        // a marker, "com.app.Order" gives "Order". An empty name has idx1 0 and is returned
        // unchanged.
        if (idx1 > 0) {
            String act = actionName.substring(0, idx1 - 1);
            int idx2 = act.lastIndexOf(".");
            int idx3 = actionName.indexOf(")");
            idx3 = idx3 > 0 ? idx3 + 1 : 0;
            actionName = actionName.substring(0, idx3).concat(actionName.substring(Math.max(idx2 + 1, idx3)));
        }
        return actionName;
    }

    /**
     * Groups rows by exact function name into synthetic OneRowLogInfo_v6 nodes. Each node is named
     * "(count)name", takes the first member's request type and the largest runtime in the group,
     * and has the members as its call list, so expanding a group shows its rows. Rows named X with
     * runtimes 5, 40 and 12 give "(3)X" with runtime 40.
     */
    private static ArrayList<OneRowLogInfo> groupDatalist(ArrayList<OneRowLogInfo> datalist) {
        ArrayList<OneRowLogInfo> resultList = new ArrayList<OneRowLogInfo>();
        HashMap<String, ArrayList<OneRowLogInfo>> groupMap = new HashMap<String, ArrayList<OneRowLogInfo>>();
        HashMap<String, Long> maxRuntimeMap = new HashMap<String, Long>();

        Iterator<OneRowLogInfo> iterator = datalist.iterator();

        while (iterator.hasNext()) {
            OneRowLogInfo oneRowLogInfo = iterator.next();
            ArrayList<OneRowLogInfo> existGroup = groupMap.get(oneRowLogInfo.getFuncName());
            if (existGroup == null) {
                ArrayList<OneRowLogInfo> grouplist = new ArrayList<OneRowLogInfo>();
                grouplist.add(oneRowLogInfo);
                groupMap.put(oneRowLogInfo.getFuncName(), grouplist);
                maxRuntimeMap.put(oneRowLogInfo.getFuncName(), oneRowLogInfo.getRuntime());
            } else {
                existGroup.add(oneRowLogInfo);

                // The map always holds a value here, because it is filled on the same branch that
                // creates the group.
                long runtime = maxRuntimeMap.get(oneRowLogInfo.getFuncName());

                if (runtime < oneRowLogInfo.getRuntime()) {
                    maxRuntimeMap.put(oneRowLogInfo.getFuncName(), oneRowLogInfo.getRuntime());
                }
            }
        }

        // Result order follows HashMap iteration and is not meaningful; flushTree sorts the list
        // right after.
        Iterator<String> iterator1 = groupMap.keySet().iterator();

        while (iterator1.hasNext()) {
            String key = iterator1.next();
            ArrayList<OneRowLogInfo> grouplist = groupMap.get(key);
            int size = grouplist.size();
            String funcName = grouplist.get(0).getFuncName();
            int reqType = grouplist.get(0).getReqType();
            OneRowLogInfo_v6 groupNode = new OneRowLogInfo_v6();
            groupNode.setFuncName("(" + size + ")" + funcName);
            groupNode.setCallList(grouplist);
            groupNode.setReqType(reqType);
            groupNode.setRuntime(maxRuntimeMap.get(key));
            resultList.add(groupNode);
        }
        return resultList;
    }

}
