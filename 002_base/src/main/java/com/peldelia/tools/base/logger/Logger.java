package com.peldelia.tools.base.logger;

/**
 * Receives text messages and progress events. Progress is bounded by setMinProcess and
 * setMaxProcess and closed by endProgress.
 */
public interface Logger {

	/**
	 * 打印一条日志
	 * 
	 * @param msg
	 */
	public void log(String msg);
	
	/**
	 * 获取日志信息
	 * @return 
	 */
	public String getLogMessage();

	/**
	 * 累计当前进度
	 * 
	 * @param value
	 */
	public void addProcess(int value);

	/**
	 * Min and max give the range that addProcess values accumulate within.
	 */
	public void setMinProcess(int value);

	public void setMaxProcess(int value);

	public void startProgress();

	public void endProgress();

}
