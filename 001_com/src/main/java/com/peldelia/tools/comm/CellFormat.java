/*
 * Carries one cell's formatting choices for the Excel writer: a title flag, a value type and an
 * alignment, all mutable through setters.
 */
package com.peldelia.tools.comm;

public class CellFormat {
	
	private boolean title = false; 
	
	/**
	 * A new instance is a non-title string cell with general alignment; the setters accept any int
	 * without checking it against these constants.
	 */
	private int cellValueType = TYPE_STRING;
	public static int TYPE_STRING = 0;
	public static int TYPE_NUMERIC = 1;

	private int align = ALIGN_GENERAL;
    
    public static final int ALIGN_GENERAL = 0x0;
    public static final int ALIGN_LEFT = 0x1;
    public static final int ALIGN_CENTER = 0x2;
    public static final int ALIGN_RIGHT = 0x3;
	
	public boolean isTitle() {
		return title;
	}

	public CellFormat(boolean title){
		this.title = title;
	}
	
	public CellFormat(){
		
	}
	
	public void setTitle(boolean title) {
		this.title = title;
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
