/*
 * Orders FileInfo objects by one column: the file name compared case-insensitively, or the
 * last-modified time parsed as "yyyy/MM/dd HH:mm". Callers pick the column and the direction
 * before sorting, and the direction only flips the sign of each result.
 */
package com.peldelia.tools.rcp.editor;

import com.peldelia.tools.epd.model.FileInfo;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * 文件对比类
 */
class FileComparator implements Comparator {
	/** 文件名列 **/
	public static final int COL_FILE_NAME = 1;
	/** 文件最近修改时间列 **/
	public static final int COL_LAST_TIME = 2;
	/** 升序 **/
	public static final int ASCENDING = 0;
	/** 降序 **/
	public static final int DESCENDING = 1;
	
	/**
	 * -1 matches no case, so until setColumn is called every pair compares equal.
	 */
	private int column = -1;
	/**
	 * Starts descending, so every result is negated unless the direction is changed.
	 */
	private int direction = DESCENDING;

	/*
	 * (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object obj1, Object obj2) {
		int rc = 0;
		FileInfo p1 = (FileInfo) obj1;
		FileInfo p2 = (FileInfo) obj2;
		
		switch (this.column) {
		case COL_FILE_NAME :
			rc = p1.getFileName().toLowerCase().compareTo(
					p2.getFileName().toLowerCase());
			break;
		case COL_LAST_TIME:
			try {
				// If either time fails to parse, the stack trace is printed and rc stays 0, so
				// that pair compares equal.
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				rc = Long.compare(df.parse(p1.getLastTime()).getTime(), df.parse(p2.getLastTime()).getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		if (direction == DESCENDING) {
			rc = -rc;
		}
		
		return rc;
	}

	/**
	 * 设置列
	 * @param column 列
	 */
	public void setColumn(int column) {
		this.column = column;
	}

	/**
	 * 得到列
	 * @return 列
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * 设置方向
	 * @param direction 升序 或 降序
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * 设置反向排序
	 */
	public void reverseDirection() {
		// 1 - direction swaps 0 and 1, which works only while direction holds ASCENDING or
		// DESCENDING.
		direction = 1 - direction;
	}
}
