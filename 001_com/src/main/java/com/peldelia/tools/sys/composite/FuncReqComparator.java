/*
 * Orders FuncInfoImpl entries for the function statistics table by one chosen column, ascending or
 * descending. The caller sets the column and either sets or flips the direction before each sort.
 * compare reads both fields on every call.
 */
package com.peldelia.tools.sys.composite;

import com.peldelia.tools.base.ua.bean.FuncInfoImpl;

import java.util.Comparator;

class FuncReqComparator implements Comparator<Object> {   
     
	/**
	 * Column keys, in the same order as the headers FuncReqComposite creates.
	 */
	public static final int COL_FUNC_NAME = 0 ;
	public static final int COL_REQ_COUNT = 1 ;
	public static final int COL_USER_COUNT = 2 ;
	
	public static final int COL_SLOW_COUNT    = 3 ;
	public static final int COL_SLOW_PERCENT  = 4 ;
	public static final int COL_MIN_RUNTIME    = 5 ;
	public static final int COL_MAX_RUNTIME   = 6 ;
	public static final int COL_AVG_RUNTIME    = 7 ;

	
	/**
	 * Direction flags; reverseDirection depends on them being exactly 0 and 1.
	 */
	public static final int ASCENDING  = 0;   
	public static final int DESCENDING = 1;   
	 	 
    private int column;   
    private int direction;   
	 
    /**
     * Both arguments must be FuncInfoImpl or the cast throws. Numeric columns yield -1, 0 or 1 by
     * explicit comparison rather than by subtraction.
     */
    public int compare(Object obj1, Object obj2) {    	   	
    	int rc = 0 ;
    	
    	FuncInfoImpl p1 = (FuncInfoImpl) obj1;    
    	FuncInfoImpl p2 = (FuncInfoImpl) obj2;
    	 
    	switch(column) {   
	    	case COL_FUNC_NAME:
	    	    // Name order ignores case because both names are lowercased first.
	    	    rc = p1.getFuncName().toLowerCase().compareTo(p2.getFuncName().toLowerCase()) ;
	    	    break;     	    	  	
	    	case COL_REQ_COUNT:  
	    		rc = (p1.getReqCount() < p2.getReqCount()) ? -1 : ((p1.getReqCount() > p2.getReqCount()) ? 1 : 0);
    	    	break; 
	    	case COL_USER_COUNT:
	    	    rc = (p1.getUserSet().size() < p2.getUserSet().size()) ? -1 : ((p1.getUserSet().size() > p2.getUserSet().size()) ? 1 : 0);
	    	    break;    	
	    	case COL_SLOW_COUNT:  
	    		rc = (p1.getSlowReqCount() < p2.getSlowReqCount()) ? -1 : ((p1.getSlowReqCount() > p2.getSlowReqCount()) ? 1 : 0);
    	    	break; 
	    	case COL_SLOW_PERCENT:  
	    		rc = (p1.getSlowReqPer() < p2.getSlowReqPer()) ? -1 : ((p1.getSlowReqPer() > p2.getSlowReqPer()) ? 1 : 0);
    	    	break; 
    	    case COL_MIN_RUNTIME:  
	    		rc = (p1.getRuntimeMin() < p2.getRuntimeMin()) ? -1 : ((p1.getRuntimeMin() > p2.getRuntimeMin()) ? 1 : 0);
    	    	break;
    	    case COL_MAX_RUNTIME:  
	    		rc = (p1.getRuntimeMax() < p2.getRuntimeMax()) ? -1 : ((p1.getRuntimeMax() > p2.getRuntimeMax()) ? 1 : 0);
    	    	break;
    	    case COL_AVG_RUNTIME:  
	    		rc = (p1.getRuntimeAvg() < p2.getRuntimeAvg()) ? -1 : ((p1.getRuntimeAvg() > p2.getRuntimeAvg()) ? 1 : 0);
    	    	break;
      	    	
	    	// An unknown column makes every pair equal, so the sort leaves the order as it found
	    	// it.
	    	default: 
	    		break;
	    }  
	              
	    // Descending simply negates the ascending result.
	    if (direction == DESCENDING) {   
	        rc = -rc;   
	    }   
	    
	    return rc;
    }
    
    public void setColumn(int column) {   
        this.column = column;   
    }   
  
    public void setDirection(int direction) {   
        this.direction = direction;   
    }  
    
    /**
     * Flips 0 to 1 and 1 to 0. A field left at its default of 0 starts as ASCENDING, so the first
     * flip gives DESCENDING.
     */
    public void reverseDirection() {
    	 this.direction = 1 - this.direction ;
    }
    
}
