/*
 * Lists the users of a map in an SWT table, 100 rows per page in sorted key order, with previous
 * and next buttons and a right-click item that copies the selected rows. setTotalUserMap must be
 * called before showStatUser, which reads the current page back from the label text "page/total"
 * and refills the table. The clipboard is created in the constructor and released when the
 * composite is disposed.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.ua.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 用户请求信息子页面
 * 
 */
public class UserReqCmposite extends Composite {

    /**
     * Owned by this composite and released by the dispose listener registered in the constructor.
     */
    private Clipboard clipboard;
    
    /**
     * 用户映射表
     */
    private HashMap<String, UserInfo> totalUserMap = null;
    
    /**
     * 用户信息列表的Table页面
     */
    private Table tblUserList = null;
    
    /**
     * 每个页面包含的条数
     */
    private static int PAGE_COUNT = 100;
    
    /**
     * Shows "current/total". showStatUser parses the number before the slash as the current page,
     * so this text is the only record of paging state.
     */
    private Label lblPageNo;
    

    /**
     * 初始化
     */
    public void init() {
	// Only clears the rows. A later showStatUser(true, true) sees an empty table, resets to "0/0"
	// and shows page 1.
	tblUserList.removeAll();
    }

    /**
     * Create the composite
     * 
     * @param parent
     * @param style
     */
    public UserReqCmposite(Composite parent, int style) {
	super(parent, style);
	clipboard = new Clipboard(getParent().getDisplay());
	addDisposeListener(new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			clipboard.dispose();
		}
	});
	GridLayout gridLayout = new GridLayout();
	gridLayout.verticalSpacing = 0;
	gridLayout.marginWidth = 0;
	gridLayout.marginHeight = 0;
	gridLayout.horizontalSpacing = 0;
	setLayout(gridLayout);
	GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
	layoutData.horizontalIndent = 5;
	setLayoutData(layoutData);

	// SWT.MULTI lets several rows be selected, so the copy menu can export them together.
	tblUserList = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
	tblUserList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	tblUserList.setLinesVisible(true);
	tblUserList.setHeaderVisible(true);

	// setText(String[]) fills the columns by index, so the order of the strings from
	// UserInfo.toStrings must match the order of these columns.
	TableColumn userIdColumn = new TableColumn(tblUserList, SWT.NONE);
	userIdColumn.setWidth(166);
	userIdColumn.setText("用户ID");

	TableColumn reqIpColumn = new TableColumn(tblUserList, SWT.NONE);
	reqIpColumn.setWidth(166);
	reqIpColumn.setText("请求IP");

	TableColumn reqCountColumn = new TableColumn(tblUserList, SWT.RIGHT);
	reqCountColumn.setWidth(85);
	reqCountColumn.setText("访问请求次数");

	TableColumn earlyTimeColumn = new TableColumn(tblUserList, SWT.RIGHT);
	earlyTimeColumn.setWidth(184);
	earlyTimeColumn.setText("最早访问时间");

	TableColumn lateTimeColumn = new TableColumn(tblUserList, SWT.RIGHT);
	lateTimeColumn.setWidth(175);
	lateTimeColumn.setText("最晚访问时间");
	
	Composite compPageCond = new Composite(this, SWT.NONE);
	compPageCond.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	GridLayout gridLayout5 = new GridLayout();
	gridLayout5.numColumns = 3;
	compPageCond.setLayout(gridLayout5);

	lblPageNo = new Label(compPageCond, SWT.NONE);
	GridData gd_lblPageNo = new GridData(SWT.FILL, SWT.CENTER, true, false);
	gd_lblPageNo.widthHint = 100;
	lblPageNo.setLayoutData(gd_lblPageNo);
	lblPageNo.setAlignment(SWT.RIGHT);
	lblPageNo.setText("0/0");

	Button btnPagePre = new Button(compPageCond, SWT.FLAT);
	btnPagePre.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		// Steps back one page from the label's page number. On page 1 the decrement reaches 0 and
		// nothing changes.
		showStatUser(false,false);
	    }
	});
	btnPagePre.setText("上一页");

	Button btnPageNext = new Button(compPageCond, SWT.FLAT);
	btnPageNext.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		// Steps forward one page. On the last page the increment passes totalPages and nothing
		// changes.
		showStatUser(false,true);
	    }
	});
	btnPageNext.setLayoutData(new GridData());
	btnPageNext.setText("下一页");
	
	
	
	//右键菜单
    	Menu menuTree = new Menu(tblUserList);
    	tblUserList.setMenu(menuTree);
    	MenuItem menuItem = new MenuItem(menuTree, SWT.NONE);
    	menuItem.addSelectionListener(new SelectionAdapter() {
    	    public void widgetSelected(SelectionEvent e) {
    		StringBuffer sb = new StringBuffer();
    		// Each selected row becomes one line with every cell followed by a tab. For example,
    		// two rows of five columns give two lines of five tab-ended fields.
    		for(int i=0;i<tblUserList.getSelectionCount();i++){
    		    TableItem item = tblUserList.getSelection()[i];
    		    for(int j=0;j<tblUserList.getColumnCount();j++){
    			sb.append(item.getText(j)+"\t");
    		    }
    		    sb.append("\n");
    		}
		clipboard.setContents(new Object[] {sb.toString()}, new Transfer[] {TextTransfer.getInstance()});
    	    }
    	});
    	menuItem.setText("复制");
    	//-----------------结束----------------------
    	
    	
    	
    }
    
    
    /**
     * 编辑某页时的浏览用户数据
     * @param selNode
     * @param nextPage
     */
    public void showStatUser(boolean selNode,boolean nextPage){
	String pageCond = lblPageNo.getText();
	// With selNode set, the table is filled only when it is empty, starting from "0/0". A nextPage
	// of true then lands on page 1; false gives -1 and returns.
	if(selNode){
	    if(tblUserList.getItemCount()>0)
		return;
	    pageCond = "0/0";
	}
	// Sorting the keys keeps the page contents stable between calls. A null totalUserMap fails
	// here.
	List keyList = Collections.synchronizedList(new ArrayList(totalUserMap.keySet()));
	Collections.sort(keyList);
	// Ceiling division: 250 keys give 2 full pages plus a remainder of 50, so 3 pages.
	int totalPages = keyList.size() / PAGE_COUNT;
	int remainder = keyList.size() % PAGE_COUNT;
	if (remainder > 0)
	    totalPages++;
	
	int begin=0;
	int pageNo=1;
	
	String[] page = pageCond.split("/");
	pageNo = Integer.parseInt(page[0]);
	
	
	// An out-of-range step returns before touching the label or the rows, so the view stays as it
	// was.
	if(nextPage){
	    if(++pageNo>totalPages){ return; }
	}else{
	    if(--pageNo<=0){ return; }
	}
	
	// Page 2 starts at key index 100.
	begin = (pageNo-1) * PAGE_COUNT;
	
	
	lblPageNo.setText(pageNo+"/"+totalPages);
	
	tblUserList.removeAll();
	// Stops at the end of the keys as well, so the last page can be short; with 250 keys, page 3
	// shows indexes 200 to 249.
	for(int i=begin,j=0;i<keyList.size() && j<PAGE_COUNT;i++,j++){
	    String key = (String)keyList.get(i);
	    UserInfo userInfo = totalUserMap.get(key);
	    
	    TableItem item = new TableItem(tblUserList, SWT.BORDER);
	    item.setText(userInfo.toStrings());
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose() {
	super.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass() {
    }

    /**
     * @return the totalUserMap
     */
    public HashMap<String, UserInfo> getTotalUserMap() {
        return totalUserMap;
    }

    /**
     * @param totalUserMap the totalUserMap to set
     */
    public void setTotalUserMap(HashMap<String, UserInfo> totalUserMap) {
        // showStatUser reads this map on every call, so changes to it appear at the next page
        // turn.
        this.totalUserMap = totalUserMap;
    }

}
