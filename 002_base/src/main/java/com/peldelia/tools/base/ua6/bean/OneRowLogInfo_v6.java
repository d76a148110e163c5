/*
 * Models one parsed row of a v6 log and extends the shared row bean with constant codes and three
 * warning flags. The IDX_ constants give each field's position in a row, from the timestamp at 0
 * to the extension at 13. Most categories have a plain, a begin and an end type code, while bizlet
 * and SQL each have a single code. isEnd combines the inherited begin flag with reqType, and
 * getImgSrc passes reqType and 0 to the v6 util.
 */
package com.peldelia.tools.base.ua6.bean;

import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.base.ua6.analyst.util.OneRowLogUtil_v6;

public class OneRowLogInfo_v6  extends OneRowLogInfo{
	
	public static int IDX_TIMESTAMP =0;	//时间戳
	public static int IDX_REQ_ID=1;		//请求ID
	public static int IDX_LEVEL=2;		//Level
	public static int IDX_TYPE=3;		//Type
	public static int IDX_NAME=4;		//Name
	public static int IDX_ALIAS_NAME=5;	//AliasName
	public static int IDX_PARENT=6;		//Parent Name
	public static int IDX_IP=7;			//IP
	public static int IDX_USERID=8;		//UserID
	public static int IDX_USERNAME=9;	//UserName
	public static int IDX_ALL_MEM=10;	//AllMem
	public static int IDX_FREE_MEM=11;	//FreeMem
	public static int IDX_CONTEXT=12;	//Context Msg
	public static int IDX_EXTEND=13;	//extend


	/**
	 * Begin and end markers.
	 */
	public static int BEGIN=1;
	public static int END=2;
	
	/**
	 * Status codes; RequestInfo_v6 compares a row's status with EXCEPTION to detect a failed view
	 * end.
	 */
	public static int SUCCESS=0;
	public static int RUN=1;
	public static int EXCEPTION=2;
	
	/**
	 * Each category except bizlet (21) and SQL (22) has a plain code followed by begin and end
	 * codes, so begin is always plain plus one.
	 */
	public static int TYPE_FLOW=0;
	public static int TYPE_FLOW_BEGIN=1;
	public static int TYPE_FLOW_END=2;
	public static int TYPE_TIMER=3;
	public static int TYPE_TIMER_BEGIN=4;
	public static int TYPE_TIMER_END=5;
	public static int TYPE_BIZ=6;
	public static int TYPE_BIZ_BEGIN=7;
	public static int TYPE_BIZ_END=8;
	public static int TYPE_SPRING=9;
	public static int TYPE_SPRING_BEGIN=10;
	public static int TYPE_SPRING_END=11;
	public static int TYPE_SERVICE=12;
	public static int TYPE_SERVICE_BEGIN=13;
	public static int TYPE_SERVICE_END=14;
	public static int TYPE_WS=15;
	public static int TYPE_WS_BEGIN=16;
	public static int TYPE_WS_END=17;
	public static int TYPE_VIEW=18;
	public static int TYPE_VIEW_BEGIN=19;
	public static int TYPE_VIEW_END=20;
	public static int TYPE_BIZLET=21;
	public static int TYPE_SQL=22;
	
	/**
	 * Warning flags start false and change only through their setters.
	 */
	private boolean slowSql = false;
	private boolean slowBizlet = false;
	private boolean bigResult = false;
	/**
	 * A row is an end only if it is not a begin and its type is neither SQL nor bizlet, because
	 * those types never come in pairs; a non-begin row with reqType 22 returns false.
	 */
	public boolean isEnd(){
		if(!begin && (reqType != TYPE_SQL) && (reqType != TYPE_BIZLET))
			return true;
		else 
			return false;
	}
	
	public boolean isSlowBizlet() {
		return slowBizlet;
	}
	public void setSlowBizlet(boolean warn_bizlet) {
		this.slowBizlet = warn_bizlet;
	}
	public boolean isBigResult() {
		return bigResult;
	}
	public void setBigResult(boolean warn_result_set) {
		this.bigResult = warn_result_set;
	}
	public boolean isSlowSql() {
		return slowSql;
	}
	public void setSlowSql(boolean warn_sql) {
		this.slowSql = warn_sql;
	}	
	@Override
	public String getImgSrc(){
		return OneRowLogUtil_v6.getImgSrc(reqType, 0);
	}
}
