/*
 * Lists per-function request statistics from a map of FuncInfoImpl in a sortable table. Clicking a
 * header sets that column on the shared FuncReqComparator, flips its direction and rebuilds every
 * row from the map's values; showStatFunc does the first fill. A popup menu copies the selected
 * rows to the clipboard as tab-separated text. It also toggles the first column between full
 * function names and shortened ones, using the name kept in each row's data. The map must be set
 * with setFunctionMap before any fill.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.ua.bean.FuncInfoImpl;
import com.peldelia.tools.base.ua6.analyst.util.OneRowLogUtil_v6;
import com.peldelia.tools.resource.SWTResourceManager;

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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FuncReqComposite extends Composite {

	private Clipboard clipboard ;
	/**
	 * Shared by all header clicks, so its direction carries over from one click to the next, even
	 * across columns.
	 */
	private FuncReqComparator comparator;
	/**
	 * Current name mode; fillTable reads it so that rebuilt rows match the check menu item.
	 */
	private boolean showFuncDesc = true;

	/**
	 * Read afresh on every fill, so a new map shows up on the next header click. If it is null,
	 * fillTable's catch prints the NullPointerException and the table is left as it is.
	 */
	private HashMap<String, FuncInfoImpl> functionMap = null ; 
	
	public void setFunctionMap(HashMap<String, FuncInfoImpl> functionMap) {
		this.functionMap = functionMap;
	}

	private Table tblFuncList = null;             // 功能耗时信息列表
 
    /**
     * Emptying the table also lets the next showStatFunc call fill it again.
     */
    public void init() {
    	this.tblFuncList.removeAll();
    }

	public FuncReqComposite(Composite parent, int style) {
		super(parent, style);
		this.comparator = new FuncReqComparator() ;
		
		// The clipboard holds native resources, so it is released when this composite is disposed.
		this.clipboard = new Clipboard(getParent().getDisplay());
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
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData2.horizontalIndent = 5;
		setLayoutData(gridData2);

		// MULTI selection lets the copy item take several rows at once.
		tblFuncList = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tblFuncList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tblFuncList.setLinesVisible(true);
		tblFuncList.setHeaderVisible(true);

        // Header order follows the comparator's column constants, 0 through 7; each header click
        // sorts by its own key.
        final TableColumn newColumnTableColumn_5 = new TableColumn(tblFuncList, SWT.NONE);
        newColumnTableColumn_5.setWidth(289);
        newColumnTableColumn_5.setText("功能");
        newColumnTableColumn_5.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		sortTable( FuncReqComparator.COL_FUNC_NAME ) ;
        	}
        });
 
        final TableColumn newColumnTableColumn_6 = new TableColumn(tblFuncList, SWT.RIGHT);
        newColumnTableColumn_6.setWidth(72);
        newColumnTableColumn_6.setText("总请求次数");
        newColumnTableColumn_6.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		sortTable( FuncReqComparator.COL_REQ_COUNT ) ;
        	}
        });
        
        final TableColumn newColumnTableColumn_16 = new TableColumn(tblFuncList, SWT.RIGHT);
        newColumnTableColumn_16.setWidth(72);
        newColumnTableColumn_16.setText("使用用户数");
        newColumnTableColumn_16.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		sortTable( FuncReqComparator.COL_USER_COUNT ) ;
        	}
        });

        final TableColumn newColumnTableColumn_7 = new TableColumn(tblFuncList, SWT.RIGHT);
        newColumnTableColumn_7.setWidth(85);
        newColumnTableColumn_7.setText("超长请求次数");
        newColumnTableColumn_7.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		sortTable( FuncReqComparator.COL_SLOW_COUNT ) ;
        	}
        });

        final TableColumn newColumnTableColumn_8 = new TableColumn(tblFuncList, SWT.RIGHT);
        newColumnTableColumn_8.setWidth(85);
        newColumnTableColumn_8.setText("超长请求比率");
        newColumnTableColumn_8.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		sortTable( FuncReqComparator.COL_SLOW_PERCENT ) ;
        	}
        });

        final TableColumn newColumnTableColumn_9 = new TableColumn(tblFuncList, SWT.RIGHT);
        newColumnTableColumn_9.setWidth(85);
        newColumnTableColumn_9.setText("最短执行时间");
        newColumnTableColumn_9.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		sortTable( FuncReqComparator.COL_MIN_RUNTIME ) ;
        	}
        });
        
        final TableColumn newColumnTableColumn_10 = new TableColumn(tblFuncList, SWT.RIGHT);
        newColumnTableColumn_10.setWidth(85);
        newColumnTableColumn_10.setText("最长执行时间");
        newColumnTableColumn_10.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		sortTable( FuncReqComparator.COL_MAX_RUNTIME ) ;
        	}
        });
        
        final TableColumn newColumnTableColumn_11 = new TableColumn(tblFuncList, SWT.RIGHT);
        newColumnTableColumn_11.setWidth(85);
        newColumnTableColumn_11.setText("平均执行时间");
        newColumnTableColumn_11.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		sortTable( FuncReqComparator.COL_AVG_RUNTIME ) ;
        	}
        });
       
        Menu menuTree = new Menu(tblFuncList);
        tblFuncList.setMenu(menuTree);
        MenuItem menuItem = new MenuItem(menuTree, SWT.NONE);
        
        menuItem.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
          		StringBuffer sb = new StringBuffer() ;
        		// Each selected row becomes one line: every column's text followed by a tab, so
        		// each line ends with a tab before the newline.
        		for ( int i = 0 ; i < tblFuncList.getSelectionCount() ; i++ ) {
        			TableItem item = tblFuncList.getSelection()[i] ;
        			for ( int j = 0 ; j < tblFuncList.getColumnCount() ; j++ ) {
         				sb.append( item.getText(j) + "\t" ); 
        			}
        			sb.append( "\n" );
        		}
        		clipboard.setContents(new Object[] { sb.toString()},
    				new Transfer[] { TextTransfer.getInstance() });
         	}
        });
        menuItem.setText("复制");
        
        new MenuItem(menuTree, SWT.SEPARATOR);
           
        // Starts checked to match showFuncDesc being true. Toggling updates the field first, then
        // rewrites the first column of existing rows in place without re-sorting.
        final MenuItem menuItem_1 = new MenuItem(menuTree, SWT.CHECK);
        menuItem_1.setSelection(true);
        menuItem_1.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		boolean showDesc = menuItem_1.getSelection() ;
        		showFuncDesc = showDesc;
             	int count = tblFuncList.getItemCount();
             	for ( int i = 0 ; i < count ; i++ ) {
             		TableItem item = tblFuncList.getItem(i) ;
             		switchName( item, showDesc );
             	}
        	}
        });
        menuItem_1.setText("显示功能全名");
	
	}
	
    /**
     * Fills only when the table is empty, so repeated calls keep the user's current sort.
     */
    public void showStatFunc() {
    	if ( this.tblFuncList.getItemCount() > 0 ) {
    		return ;
    	}
    	
    	// Setting DESCENDING before sortTable flips it makes the first fill sort by name
    	// ascending: 1 becomes 1 - 1 = 0.
    	this.comparator.setDirection(FuncReqComparator.DESCENDING);
    	this.sortTable( FuncReqComparator.COL_FUNC_NAME ) ;

    }
    
    
    /**
     * The direction flips on every call. Clicking the same header twice toggles between ascending
     * and descending, and clicking another header sorts it opposite to the previous direction.
     */
    private void sortTable( int colIdx ) {
	   	this.comparator.setColumn( colIdx ) ;
    	this.comparator.reverseDirection();  	
    	fillTable( this.tblFuncList );
    }
    
    private void fillTable( Table table ) {
 	   try {
 		    // Sorting a copy of the values leaves the map itself untouched.
 		    ArrayList<FuncInfoImpl> totalFuncList = new ArrayList<FuncInfoImpl>( this.functionMap.values() ) ;
 	    
 	    	// Redraw is suspended while rows are removed and re-added, which avoids a repaint per
 	    	// row.
 	    	table.setRedraw(false) ;
 	    	table.removeAll();
 	    	
 	    	Collections.sort(totalFuncList, this.comparator );    	

 	    	Iterator<FuncInfoImpl> itr = totalFuncList.iterator() ;
	    	while( itr.hasNext() ) {
	    		FuncInfoImpl pi = itr.next() ;
	    		String imgSrc = null ;
		    	// A negative type index means the row gets no icon.
		    	int idx = OneRowLogUtil_v6.parseRequestType(pi.getFuncType(), false, true);
				if ( idx >= 0 ) {
					imgSrc = OneRowLogUtil_v6.getImgSrc(idx, 0);
				}

	    		TableItem item = new TableItem( table, SWT.BORDER );
	    		
	    	    if ( null != imgSrc ) {	  		    
		    	    item.setImage( SWTResourceManager.getImage(FuncReqComposite.class, imgSrc) );
	    	    }
	    	    
	    	    // toStrings supplies the cell texts. The raw function name goes into the row data,
	    	    // which switchName later reads to rebuild the first column.
	    	    item.setText( pi.toStrings() );
	    	    item.setData( pi.getFuncName() );
	    	    // New rows carry full names, so short mode is applied after they are created.
	    	    if ( !showFuncDesc ) {
	    	    	switchName( item, false );
	    	    }
	    	}	     
	    	
	    	table.setRedraw(true) ;
  	   } catch ( Exception e ) {
  		   e.printStackTrace() ;
  	   }
	}    

    /**
     * Rewrites only the first column of a row, from its stored full name; rows without data are
     * skipped.
     */
    public void switchName( TableItem item, boolean showDesc ) {
  		String actionName = (String) item.getData() ;
  		if ( null == actionName ) {
  			return ;
  		}
  		if ( showDesc ) {
  			item.setText(actionName);
  		} else {  			
    		// Looks for ".flow" and falls back to ".biz". If neither is found, or the match is at
    		// the very start, the text stays unchanged.
    		int idx1 = actionName.indexOf(".flow");  
    		if ( idx1 < 0 ) {
    			idx1 = actionName.indexOf(".biz");
    		}
    		if ( idx1 > 0 ) {
    			// Cutting one character before the suffix and then taking everything after the
    			// last dot keeps the last segment plus the suffix. For "a.b.Cde.flow", idx1 is 7,
    			// act is "a.b.Cd", its last dot is at 3, and the text becomes "Cde.flow". With no
    			// dot, idx2 is -1 and the whole name is kept.
    			String act = actionName.substring(0,idx1-1) ;
    			int idx2 = act.lastIndexOf(".");
    			actionName = actionName.substring(idx2+1);
      			item.setText(actionName);
    		}
    	}    
    }  
   
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
