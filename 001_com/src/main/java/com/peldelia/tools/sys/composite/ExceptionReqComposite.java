/*
 * Displays log request rows of type OneRowLogInfo in a paged tree, with a filter panel above and a
 * message field, page label and previous/next buttons below. The tree's content is held in a
 * TreeData object attached to the tree with setData. showExceptionReq creates that object once,
 * from the all-requests list and the log file map. Afterwards the popup menu's radio items swap in
 * one of the three warning lists and rebuild the tree through TreeUtil. Selecting a row copies its
 * message into the text field.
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ExceptionReqComposite extends Composite {
	
	private Text textMsg;	   
	private Label lblPageNo;

	/**
	 * Backing lists for the four radio menu items. Each list is read only when its item is
	 * clicked, so a list set through its setter after construction is still picked up then.
	 */
	private ArrayList<OneRowLogInfo> exceptionReqList = null ;
	private ArrayList<OneRowLogInfo> warnSqlReqList = null ;
	private ArrayList<OneRowLogInfo> warnBizletReqList = null ;
	private ArrayList<OneRowLogInfo> warnResultSetReqList = null ;
    
	/**
	 * Kept only for callers through the getters and setters; nothing in this class reads them.
	 */
	String beginTime = "" ;
	String endTime = "" ;
	
	// 与UI资源有关的
	private Tree treeExceptionReq = null;             // 异常请求列表
	/**
	 * Passed into the TreeData once, on the first showExceptionReq call.
	 */
	private TreeMap<Integer,LogFileInfo> logFileMap = null ;
	
    /**
     * Removes the tree rows but leaves the attached TreeData in place, so a later showExceptionReq
     * or menu click rebuilds from that same TreeData.
     */
    public void init() {
    	this.treeExceptionReq.removeAll();
    }

	public ExceptionReqComposite(Composite parent, int style) {
		super(parent, style);
		
		// One column with no spacing or margins, so the filter panel, tree and bottom bar stack
		// vertically.
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		setLayout(gridLayout);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData2.horizontalIndent = 5;
		setLayoutData(gridData2);

	    // 过滤条件面板
		ReqFilterCondComposite filterComposite = new ReqFilterCondComposite(this, SWT.NONE);
		// Fixed 40 pixel height; only the tree grabs extra vertical space.
		GridData gridData_1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData_1.heightHint = 40;
		filterComposite.setLayoutData(gridData_1);
		
	    // 请求列表
	    treeExceptionReq = TreeUtil.createTree(this);                   
		// e.item can be null, and then the message field is cleared; rows whose data is not a
		// OneRowLogInfo with a message also clear it. textMsg is assigned further down, which
		// works because this listener only runs after construction.
		treeExceptionReq.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem sel = (TreeItem) e.item ;
				if ( null == sel ) {
					textMsg.setText("");
					return ;
				}
				OneRowLogInfo ui = (OneRowLogInfo) sel.getData() ;  
		    	if ( null != ui && null != ui.getMsg() ) {
		    		textMsg.setText( ui.getMsg() );
		    	} else {
		    		textMsg.setText("");
		    	}
			}
		});

		filterComposite.setTree(treeExceptionReq);		
		
		// Appends to the menu the tree already carries, taken as set up by TreeUtil.createTree;
		// the separator keeps these entries apart from the existing ones.
		Menu menuTree = treeExceptionReq.getMenu();
		new MenuItem(menuTree, SWT.SEPARATOR);
		
        // Each radio item assumes showExceptionReq has already attached TreeData to the tree,
        // since it casts getData and replaces its list. Clearing the rows before flushTree makes
        // the tree refill from the new list instead of adding to the old rows.
        MenuItem menuItem1 = new MenuItem(menuTree, SWT.RADIO);
        menuItem1.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
    	    	TreeData treeData = (TreeData) treeExceptionReq.getData();
      			treeData.setDatalist(exceptionReqList);
     			treeExceptionReq.removeAll();        // 清除所有的树节点
    			TreeUtil.flushTree(treeExceptionReq);  // 重新插入节点
        	}
        });
        // Selected at start because showExceptionReq begins with the all-requests list.
        menuItem1.setSelection(true);
        menuItem1.setText("全部显示");
		
        MenuItem menuItem2 = new MenuItem(menuTree, SWT.RADIO);
        menuItem2.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
    	    	TreeData treeData = (TreeData) treeExceptionReq.getData();
      			treeData.setDatalist(warnSqlReqList);
				treeExceptionReq.removeAll();        // 清除所有的树节点
				TreeUtil.flushTree(treeExceptionReq);  // 重新插入节点
        	}
        });
        menuItem2.setText("只显示超长SQL");
        
        MenuItem menuItem3 = new MenuItem(menuTree, SWT.RADIO);
        menuItem3.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
    	    	TreeData treeData = (TreeData) treeExceptionReq.getData();
      			treeData.setDatalist(warnBizletReqList);
				treeExceptionReq.removeAll();        // 清除所有的树节点
				TreeUtil.flushTree(treeExceptionReq);  // 重新插入节点
        	}
        });
        menuItem3.setText("只显示超长运算逻辑");

        MenuItem menuItem4 = new MenuItem(menuTree, SWT.RADIO);
        menuItem4.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
    	    	TreeData treeData = (TreeData) treeExceptionReq.getData();
      			treeData.setDatalist(warnResultSetReqList);
				treeExceptionReq.removeAll();        // 清除所有的树节点
				TreeUtil.flushTree(treeExceptionReq);  // 重新插入节点
        	}
        });
        menuItem4.setText("只显示查询返回超大结果集");
		
        Composite compPageCond = new Composite(this, SWT.NONE);
        compPageCond.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gridLayout_1 = new GridLayout();
        // Four cells in one row: message field, page label, previous button and next button.
        gridLayout_1.numColumns = 4;
        compPageCond.setLayout(gridLayout_1);
         
        textMsg = new Text(compPageCond, SWT.NONE);
        textMsg.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        GridData gridData_2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData_2.widthHint = 325;
        textMsg.setLayoutData(gridData_2);
            
        lblPageNo = new Label(compPageCond, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.widthHint = 60;
        lblPageNo.setLayoutData(gridData);
        lblPageNo.setAlignment(SWT.RIGHT);
        // Starting text before any page is shown; the label object is later handed to TreeData.
        lblPageNo.setText("0/0");
  
   	  	Button btnPagePre = new Button(compPageCond, SWT.FLAT);
   	  	btnPagePre.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		TreeUtil.showPrePage(treeExceptionReq);
        	}
        });
   	  	btnPagePre.setText("上一页");

   	  	Button btnPageNext = new Button(compPageCond, SWT.FLAT);
   	  	btnPageNext.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		TreeUtil.showNextPage(treeExceptionReq);
        	}
        });
   	  	btnPageNext.setLayoutData(new GridData());
   	  	btnPageNext.setText("下一页");
	
	}
	
    /**
     * Builds the TreeData only on the first call; later calls keep it. A list set afterwards
     * reaches the tree only through the radio menu items, which push the current field into it,
     * and a new log file map does not reach it. Every call ends with flushTree drawing from
     * whatever list TreeData holds.
     */
    public void showExceptionReq() {    	
        if ( null == this.treeExceptionReq.getData() ) {    		
        	TreeData treeData = new TreeData();  // 请求数据
    		treeData.setDatalist(this.exceptionReqList);
    		treeData.setLogFileMap(this.logFileMap);
    		treeData.setObjPageCond( lblPageNo );
    		treeData.setObjTextMsg(this.textMsg);
      		this.treeExceptionReq.setData(treeData);   		
    	}
   	  	
		TreeUtil.flushTree(this.treeExceptionReq);        
   	  	
    }
	
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public ArrayList<OneRowLogInfo> getExceptionReqList() {
		return exceptionReqList;
	}

	public void setExceptionReqList(ArrayList<OneRowLogInfo> exceptionReqList) {
		this.exceptionReqList = exceptionReqList;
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

	public ArrayList<OneRowLogInfo> getWarnBizletReqList() {
		return warnBizletReqList;
	}

	public void setWarnBizletReqList(ArrayList<OneRowLogInfo> warnBizletReqList) {
		this.warnBizletReqList = warnBizletReqList;
	}

	public ArrayList<OneRowLogInfo> getWarnResultSetReqList() {
		return warnResultSetReqList;
	}

	public void setWarnResultSetReqList(ArrayList<OneRowLogInfo> warnResultSetReqList) {
		this.warnResultSetReqList = warnResultSetReqList;
	}

	public ArrayList<OneRowLogInfo> getWarnSqlReqList() {
		return warnSqlReqList;
	}

	public void setWarnSqlReqList(ArrayList<OneRowLogInfo> warnSqlReqList) {
		this.warnSqlReqList = warnSqlReqList;
	}

	public TreeMap<Integer, LogFileInfo> getLogFileMap() {
		return logFileMap;
	}

	public void setLogFileMap(TreeMap<Integer, LogFileInfo> logFileMap) {
		this.logFileMap = logFileMap;
	}

}
