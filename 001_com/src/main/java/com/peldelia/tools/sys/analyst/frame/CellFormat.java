/*
 * Carries the display settings for one report cell: whether it is a subtitle, whether its value is
 * treated as text or as a number, and how it is aligned. A new instance starts as a non-title text
 * cell with general alignment.
 */
package com.peldelia.tools.sys.analyst.frame;

public class CellFormat {
	private boolean title= false;
	/**
	 * Holds TYPE_STRING or TYPE_NUMERIC; the setter accepts any int without checking it.
	 */
	private int cellValueType= TYPE_STRING;
	public static int TYPE_STRING= 0;
	public static int TYPE_NUMERIC= 1;
	
	/**
	 * Holds one of the ALIGN_* codes, from ALIGN_GENERAL (0) to ALIGN_RIGHT (3); the setter does
	 * not check the range.
	 */
	private int align= ALIGN_GENERAL;
	public static final int ALIGN_GENERAL= 0;
	public static final int ALIGN_LEFT= 1;
	public static final int ALIGN_CENTER= 2;
	public static final int ALIGN_RIGHT= 3;

	
	/**
	 * 当前单元格是否是小标题
	 */
	public boolean isTitle() {
		return title;
	}
	public CellFormat(boolean isTitle){
		title= isTitle;
	}
	public CellFormat(){
		
	}
	
	/**
	 * 设置当前单元格是小标题还是表头
	 * @param isTitle true 是小标题,false 表头
	 */
	public void setTitle(boolean isTitle) {
		this.title = isTitle;
	}

	public int getCellValueType() {
		return cellValueType;
	}

	public void setCellValueType(int cellType) {
		this.cellValueType = cellType;
	}
	public int getAlign() {
		return align;
	}
	public void setAlign(int align) {
		this.align = align;
	}
}
