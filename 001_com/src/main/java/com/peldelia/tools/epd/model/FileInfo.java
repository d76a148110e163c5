/*
 * Plain row holder for a file list: the name, a time string the caller has already formatted, and
 * an existence flag that stays true unless setExists(false) is called.
 */
package com.peldelia.tools.epd.model;

/**
 * 文件列表中的一行：文件名、最后修改时间和文件是否存在
 */
public class FileInfo {

	private String fileName;

	/**
	 * 已格式化的修改时间，格式由调用方决定（如"yyyy/MM/dd HH:mm"）
	 */
	private String lastTime;

	/**
	 * 未设置时视为存在
	 */
	private boolean exists = true;

	public FileInfo(String fileName, String lastTime) {
		this.fileName = fileName;
		this.lastTime = lastTime;
	}

	public String getFileName() {
		return fileName;
	}

	public String getLastTime() {
		return lastTime;
	}

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}
}
