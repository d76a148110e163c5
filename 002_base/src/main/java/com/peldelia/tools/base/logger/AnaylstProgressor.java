/*
 * Static front for progress reporting that forwards every call to one shared Logger, a
 * SimpleLogger unless setLoggerInstance replaces it. Passing null to setLoggerInstance turns every
 * call into a no-op, and getLogMessage then returns an empty string. With the default logger, call
 * setMaxProcess before setMinProcess and addProcess, because setting the maximum resets the
 * current value.
 */
package com.peldelia.tools.base.logger;

/**
 * 静态的进度工具，用于统计/显示/输出当前分析进度
 */
public class AnaylstProgressor {
	private static Logger logger = new SimpleLogger();

	/**
	 * 设定logger实例
	 * 
	 * @param log
	 */
	public static void setLoggerInstance(Logger log) {
		logger = log;
	}

	/**
	 * 显示当前进度信息
	 * 
	 * @param msg
	 */
	public static void showMessage(String msg) {
		if (logger != null) {
			logger.log(msg);
		}
	}

	/**
	 * 累计当前进度
	 * 
	 * @param value
	 */
	public static void addProcess(int value) {
		if (logger != null) {
			logger.addProcess(value);
		}
	}

	/**
	 * 设定最小进度值
	 * 
	 * @param value
	 */
	public static void setMinProcess(int value) {
		if (logger != null) {
			logger.setMinProcess(value);
		}
	}

	/**
	 * 设定最大进度值
	 * 
	 * @param value
	 */
	public static void setMaxProcess(int value) {
		if (logger != null) {
			logger.setMaxProcess(value);
		}
	}

	/**
	 * 开始进度
	 */
	public static void startProgress() {
		if (logger != null) {
			logger.startProgress();
		}
	}

	/**
	 * 结束进度
	 */
	public static void endProgress() {
		if (logger != null) {
			logger.endProgress();
		}
	}
	
	/**
	 *    得到总共的日志信息
	 * @return
	 */
	public static String getLogMessage(){
		if (logger != null) {
			// With the default SimpleLogger this returns null, not an empty string.
			return logger.getLogMessage();
		}
		return "";
	}
}
