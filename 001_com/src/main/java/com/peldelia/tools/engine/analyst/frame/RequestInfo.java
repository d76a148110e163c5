/*
 * Collects the log entries of one request in arrival order, then reshapes them into a tree under a
 * synthetic root entry. Each addOneLog call appends one entry and updates running state:
 * connection counts, the largest record count, the last time point, the error flag, and which of
 * the flow, service, business and DB levels have appeared, along with the first name seen at each
 * level. After every entry is added, sortListToTree picks the request name and root type from the
 * highest level present and builds a summary map. It then regroups the list in place by moving
 * entries into the call lists of their owners. recordBizSubNode builds a separate RequestNode tree
 * by walking the list from a begin entry.
 */
package com.peldelia.tools.engine.analyst.frame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Stack;

/**
 * 
 * <code>RequestInfo.class</code> 〈请求分析〉
 *
 */
public class RequestInfo {

	//请求编号
	private String reqeustID = "";
	//开始时间
	private String beginTime = "";
	//结束时间
	private String endTime = "";
	//请求名称
	private String reqName = "null";
	
	/**
	 * These hold the first operation name seen at each level. The string "null" marks a name not
	 * yet taken, so a later entry replaces it only while the field still holds that string.
	 */
	private String rootFlowName = "null";
	private String rootSrvName = "null";
	private String rootBizName = "null";
	
	//是否有错
	private boolean error = false;
	//请求日志列表
	private ArrayList logList = new ArrayList();
	//日志树
	private ArrayList logTreeList = new ArrayList();
	
	/**
	 * Each flag is set once any entry of the matching type arrives and is never cleared. Flow
	 * ranks above service, service above business, and business above DB.
	 */
	private boolean flowLevel = false;
	private boolean serviceLevel = false;
	private boolean bizlogicLevel = false;
	private boolean dblogicLevel = false;
    
    private RequestNode reqNode = new RequestNode();
    private LogInfo rootNode = null;//主请求信息

    /**
     * These are running totals over every added entry. maxRecordCount stays 0 when no entry
     * reports records, and then the summary leaves out its record line.
     */
    private int connCreateCount = 0;
    private int connCloseCount = 0;
    private int maxRecordCount = 0;
    
	public RequestNode getReqNode(){
    	return reqNode;
    }
	
	/**
	 * Call this in arrival order and before sortListToTree, because the regrouping removes entries
	 * from this same list.
	 */
	public void addOneLog(LogInfo oneLog)
	{
		
		// The position is the index the entry takes in the list, so it records arrival order. For
		// example, the third entry added gets 2 and keeps it after regrouping moves it.
		oneLog.setPos(logList.size());
		logList.add(oneLog);
		
		if(oneLog.isConnCreate())
        	this.connCreateCount ++;
		if(oneLog.isConnClose()) 
        	this.connCloseCount ++;
		
        if(oneLog.getRecordCount()>this.maxRecordCount){
        	this.maxRecordCount = oneLog.getRecordCount();
        }
		
        int type = oneLog.getReqType();
        
		if(type==LogInfo.TYPE_FLOW_START || type==LogInfo.TYPE_FLOW_END){
			this.flowLevel = true;
			if(this.rootFlowName.equals("null"))//记录最先记录的flow名
				this.rootFlowName = oneLog.getOperName();
		}
		if(type==LogInfo.TYPE_SERVICE){
			this.serviceLevel = true;
			if(this.rootSrvName.equals("null"))//记录最先记录的service名
				this.rootSrvName = oneLog.getOperName();
		}
		if(type==LogInfo.TYPE_BIZ_START || type==LogInfo.TYPE_BIZ_END){
			this.bizlogicLevel = true;
			if(this.rootBizName.equals("null")) //记录最先记录的op名
				this.rootBizName = oneLog.getOperName();
		}
		// DB entries keep no first name; the request is simply named DB when no higher level is
		// present.
		this.dblogicLevel |= type==LogInfo.TYPE_DB;
	
		// This is overwritten on every call, so endTime ends as the time point of the last entry
		// added. beginTime is set only through its setter.
		this.endTime = oneLog.getTimePoint();

		
		// Once any entry is in error, the whole request stays flagged.
		this.error |= oneLog.isError();
	}
	
	/**
	 * 按照请求次序的关联整理。
	 * @param stack
	 */
	private void arrangeByRequestOrder(Stack stack){
		//配对相邻的开始(20)和结束(21)日志
		for(int i=0; i<this.logList.size(); i++){
			LogInfo start = (LogInfo)logList.get(i);
			if(start.getReqType()==LogInfo.TYPE_HANDLER_START && i+1<this.logList.size()){
				
				// The log right after a 20 is taken as its partner. If it is a 21 it is removed
				// and i steps back, so the scan resumes just after the start. A 20 that is the
				// last log has no partner.
				LogInfo end = (LogInfo)logList.get(++i);
				
				if(end.getReqType()==LogInfo.TYPE_HANDLER_END){
					start.setEnd(end);
					this.logList.remove(i--);
				}
			}
		}
		
		//将紧随10类日志之后的连续12类日志并入该日志
		for(int i=0; i<this.logList.size(); i++){
			// A DB entry is absorbed only when the entry right before it is a BIZLET. DB entries
			// at index 0 or after any other type stay where they are.
			LogInfo li = (LogInfo)logList.get(i);
			if(li.getReqType()==LogInfo.TYPE_DB){
				
				LogInfo preLi = i>0 ? (LogInfo)logList.get(i-1) : null;
				
				if(preLi!=null && preLi.getReqType()==LogInfo.TYPE_BIZLET){
					int idx = i;
					while(idx<logList.size()){
						li = (LogInfo)logList.get(idx);
						if(li.getReqType()!=LogInfo.TYPE_DB)
							break;
						preLi.getCallList().add(li);
						// Removing at idx shifts the next entry into idx, so idx never advances
						// and the loop takes the whole run of consecutive DB entries.
						this.logList.remove(idx);
					}
					// i is left on the first non-DB entry after the run, and the loop's increment
					// steps past it. Example: BIZLET, DB, DB, VIEW becomes BIZLET, VIEW, with both
					// DB entries in the BIZLET's call list.
					i = idx;
				}
			}
		}
		
		//配对子业务逻辑块和上一层的配对
		for(int i=this.logList.size()-1; i>0; i--){
			LogInfo subBiz = (LogInfo)logList.get(i);
			if(subBiz.getReqType()==LogInfo.TYPE_BIZ && !subBiz.isError()){
				for(int j=i+1; j<logList.size();j++){
					LogInfo li = (LogInfo)logList.get(j);
					// Every following entry, up to and including the first TYPE_BIZ_END, moves
					// into the block; with no such end, the block takes everything to the end of
					// the list. Blocks whose entry is in error stay flat.
					subBiz.getCallList().add(li);
					this.logList.remove(j--);
					if(li.getReqType()==LogInfo.TYPE_BIZ_END)
						break;
				}
			}
		}

		//8类日志收集其后的日志，直到9类日志作为结束
		for(int i=this.logList.size()-1; i>0; i--){
			LogInfo subBiz = (LogInfo)logList.get(i);
			if(subBiz.getReqType()==LogInfo.TYPE_SERVICE_START  && !subBiz.isError()){
				
				// When the entry just before a service start has operType invoke_service, that
				// entry becomes the collector, and the service-start entry itself is removed; i
				// then points at the collector.
				LogInfo preLi = (LogInfo)logList.get(i-1);
				
				if(preLi!=null && 
						preLi.getOperType().equals("invoke_service")
					){
					subBiz = preLi;
					this.logList.remove(i--);
				}
				
				int idx = i+1;
				while(idx<logList.size()){
					LogInfo li = (LogInfo)logList.get(idx);
					
					// Each following entry is removed. The first TYPE_SERVICE_END becomes the
					// collector's end entry, and the entries before it go into its call list.
					this.logList.remove(idx);
					
					if(li.getReqType()==LogInfo.TYPE_SERVICE_END){
						subBiz.setEnd(li);
						break;
					}else
						subBiz.getCallList().add(li);
				}
			}
		}
		// What remains at top level becomes the root's call list. It is the same list object this
		// class holds, so logList now reads as the regrouped top level.
		this.rootNode.setCallList(this.logList);
	}
	
	/**
	 * 将日志列表整理为树状结构。
	 */
	public void sortListToTree() {
		
		// The highest level present names the request. For example, if only service and DB entries
		// arrived, the name is the first service name.
		if(this.flowLevel)
			this.reqName = this.rootFlowName;
		else if(this.serviceLevel)
			this.reqName = this.rootSrvName;
		else if(this.bizlogicLevel)
			this.reqName = this.rootBizName;
		else if(this.dblogicLevel)
			this.reqName = "DB";
		
		// With no recognized level, rootNode stays null, reqName stays "null" and the list is
		// untouched; isSuited checks the same condition.
		if(!this.flowLevel && !this.serviceLevel && !this.bizlogicLevel && !this.dblogicLevel)
			return;
		//主请求信息
		this.rootNode = new LogInfo ();
		this.rootNode.setOperName(reqName);
		// Read before arrangeByRequestOrder regroups the list, so these are the first and last logs in arrival
		// order.
		this.rootNode.setReqTime(((LogInfo)logList.get(0)).getReqTime());
		this.rootNode.setEnd( ((LogInfo)logList.get(logList.size()-1)) );
		
		this.rootNode.setDesc(reqName);
		this.rootNode.setReqID(this.reqeustID);
		this.rootNode.setTimePoint(this.beginTime);
		this.rootNode.setError(error);
		
		if (this.flowLevel){
			this.rootNode.setReqType(LogInfo.TYPE_FLOW);
		}else if(this.serviceLevel){
			this.rootNode.setReqType(LogInfo.TYPE_SERVICE);
		}else if(this.bizlogicLevel){
			this.rootNode.setReqType(LogInfo.TYPE_BIZ);
		}else if(this.dblogicLevel){
			this.rootNode.setReqType(LogInfo.TYPE_DB);
		}

		// LinkedHashMap keeps insertion order, so the numbered summary lines stay in sequence. The
		// duration is read from the root after its request time and end entry are set above.
		LinkedHashMap logItemList = new LinkedHashMap ();
		logItemList.put("1、请求编号", this.getReqeustID());
		logItemList.put("2、请求逻辑", this.getReqName());
		logItemList.put("3、开始时间", this.getBeginTime());
		logItemList.put("4、结束时间", this.getEndTime());
		logItemList.put("5、时长", Long.toString(this.rootNode.getRunTime()));
		logItemList.put("6、创建连接数", this.connCreateCount+"");
		logItemList.put("7、创关闭接数", this.connCloseCount+"");
		// The record line appears only when some entry reported more than zero records.
		if(this.maxRecordCount>0)
			logItemList.put("8、最大返回记录数", this.maxRecordCount+"");
		this.rootNode.setLogItemList(logItemList);		
		
		Stack s = new Stack ();
		s.push(this.rootNode);
		try {
			// If arrangeByRequestOrder throws partway, the partly regrouped list is attached as it stands, and
			// some logs may already be nested.
			this.arrangeByRequestOrder(s);
		} catch (Exception e){
			// The failure is printed, not rethrown, so callers still get a root node whenever a
			// level is present.
			e.printStackTrace();
			this.rootNode.setCallList(this.logList);
		}
	}

	/**
	 * 是否可以作为一个请求
	 * @return
	 */
	public boolean isSuited(){
		// True exactly when sortListToTree would build a root node.
		if(flowLevel || serviceLevel || bizlogicLevel || this.dblogicLevel)
			return true;
		return false;
	}
	
	public String getReqImgSrc(){
		return "";
	}
	
	/**
	 * @param parentNode
	 * @param index 为开始时的位置
	 * @return 业务请求结束时（同名END）在请求列表中的位置
	 * @throws Exception
	 */
	public int recordBizSubNode(RequestNode parentNode, int index) throws Exception
	{
		// index is the position of parentNode's begin entry, and scanning starts at the next
		// entry. The parent's operType is the name its matching end must carry.
		String mName = parentNode.getBeginLog().getOperType();
		ArrayList subLog = new ArrayList();
		// Each call attaches a fresh child list, replacing any list the parent already had.
		parentNode.setSubLog(subLog);
		RequestNode lastNode = null;
		for(index = (index+1); index < logList.size();index++){
		
			LogInfo nextLog = (LogInfo)logList.get(index);
			String nextMName = nextLog.getOperType();
			
			// Any entry other than BIZLET, VIEW or DB ends the scan, and its index is returned
			// below without that entry being consumed.
			if(nextLog.getReqType() != LogInfo.TYPE_BIZLET 
					&& nextLog.getReqType() != LogInfo.TYPE_VIEW
					&& nextLog.getReqType() != LogInfo.TYPE_DB) 
								break;
			
			else if(nextLog.isBegin() || nextLog.isEnd()){
				// An end with the parent's operType closes the block, and its index is returned.
				// An end with any other name reaches the exception below.
				if (nextMName.equals(mName) && nextLog.isEnd()) 
				{
					LogInfo prevLog = (LogInfo)logList.get(index-1);
					// This applies when the closing entry is a BIZLET end whose @position item is
					// "end" and the previous entry is a VIEW with operType "end". The closer's
					// @other item is then copied onto that VIEW entry as @other1, and its @consume
					// item is copied as @consume. Both paths return the same index.
					if(prevLog.getOperType().equals("end") && prevLog.getReqType()==LogInfo.TYPE_VIEW){
						String position = (String)(nextLog.getLogItemList().get("@position"));
						if(position.equals("end") && nextLog.getReqType()==LogInfo.TYPE_BIZLET){
							prevLog.getLogItemList().put("@other1",nextLog.getLogItemList().get("@other"));
							prevLog.getLogItemList().put("@consume",nextLog.getLogItemList().get("@consume"));
							return index;
						}
							
					}
					return index;
				}
				else if (nextLog.isBegin())
				{
					RequestNode childNode = new RequestNode();
					childNode.setBeginLog(nextLog);
					// The recursive call returns the index of the child's own end entry, so the
					// loop resumes right after it.
					index = recordBizSubNode(childNode, index);
					subLog.add(childNode);
					lastNode = childNode;
				}
				else 
				{
					throw new Exception("未知的状态。");
				}
			}else if(nextLog.getReqType() == LogInfo.TYPE_DB){//DBOP
				// A plain DB entry hangs under the most recent sibling node, whose child list is
				// created on demand. A DB entry that arrives before any sibling is skipped.
				if(lastNode==null)
					continue;
				ArrayList pNodeSubLog = lastNode.getSubLog();
				if(pNodeSubLog==null){
					pNodeSubLog = new ArrayList();
					lastNode.setSubLog(pNodeSubLog);
				}
				RequestNode node = new RequestNode();
				node.setBeginLog(nextLog);
				pNodeSubLog.add(node);
			}
			else 
			{
				// Any other entry becomes a leaf sibling and the new target for the DB entries
				// that follow.
				RequestNode node = new RequestNode();
				node.setBeginLog(nextLog);
				subLog.add(node);
				lastNode = node;
			}
		
		}
		
		// This is reached both after the break above, returning the stopping entry's index, and
		// when the list runs out with no matching end, returning the list size.
		return index;
	}

	@Override
	public String toString(){
		StringBuffer sbLog = new StringBuffer ();
		
		// Entries print in the list's current order, so after sortListToTree only the regrouped
		// top level shows.
		for(int i=0; i<logList.size();i++){
			LogInfo log = (LogInfo)logList.get(i);
			sbLog.append(log.toString()+ "\r\n");
		}
		
		return sbLog.toString();
	}
	
	/**
	 * This returns the held list itself, so changes made through it also change what
	 * sortListToTree regroups.
	 */
	public ArrayList getLogList() {
		return logList;
	}

	public void setLogList(ArrayList logList) {
		this.logList = logList;
	}
	
	public boolean isBizlogicLevel() {
		return bizlogicLevel;
	}

	public boolean isServiceLevel() {
		return serviceLevel;
	}

	public boolean isWebdriverLevel() {
		return flowLevel;
	}

	public String getReqeustID() {
		return reqeustID;
	}

	public void setReqeustID(String reqeustID) {
		this.reqeustID = reqeustID;
	}
	
	public ArrayList getLogTreeList() {
		return logTreeList;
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
	
	/**
	 * @return If has error return true, or return false
	 */
	public boolean isError() {
		return error;
	}
	
	public String getReqName() {
		return reqName;
	}

	public LogInfo getRootNode() {
		return rootNode;
	}	
	public void setRootNode(LogInfo rootNode) {
		this.rootNode = rootNode;
	}
	public int getConnCloseCount() {
		return connCloseCount;
	}
	public int getConnCreateCount() {
		return connCreateCount;
	}
	public int getMaxRecordCount() {
		return maxRecordCount;
	}
	public void setMaxRecordCount(int maxRecordCount) {
		this.maxRecordCount = maxRecordCount;
	}

}
