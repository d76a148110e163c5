package com.peldelia.tools.comm;

import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * The workbook must be set before any write, since the cell writes create their styles and font from
 * it.
 */
public class ExcelOutput {

	protected HSSFWorkbook workbook;
	
	protected HSSFFont font = null;
	
	/** The styles made from the workbook, one for each title flag and alignment. */
	private HashMap styles = new HashMap();
	
	/**
	 * Existing rows and cells are reused. A size mismatch only warns: 3 formats and 5 values write
	 * 3 cells.
	 */
	protected void writeExcelRow(HSSFSheet sheet, int colOffset, int row, List formats, List datas )
	{
		HSSFRow excelRow = sheet.getRow(row);
		if (excelRow == null)  {
			excelRow = sheet.createRow(row);
		}
		if (formats.size() != datas.size()) {
			System.out.println("warning: format list <> data list !");
		}
		for (int i=0;i< formats.size() && i< datas.size() ;i++ )
		{
			CellFormat format = (CellFormat)formats.get(i);
			String data = (String)datas.get(i);

			HSSFCell cell = excelRow.getCell((short)(colOffset + i));
			if (cell == null)
			{
				cell = excelRow.createCell((short)(colOffset + i));
			}
			
			writeExcelCell(cell, format, data);
		}
	}
	
	/**
	 * Applies the same format to every value, starting at colOffset.
	 */
	protected void writeExcelRow(HSSFSheet sheet, int colOffset, int row, CellFormat format, List datas )
	{
		HSSFRow excelRow = sheet.getRow(row);
		if (excelRow == null)  {
			excelRow = sheet.createRow(row);
		}
		for (int i=0;i< datas.size();i++ )
		{
			String data = (String)datas.get(i);

			HSSFCell cell = excelRow.getCell((short)(colOffset + i));
			if (cell == null)
			{
				cell = excelRow.createCell((short)(colOffset + i));
			}
			
			writeExcelCell(cell, format, data);
		}
	}
	
	/**
	 * Writes downwards from rowOffset, one format per value; extra entries in the longer list are
	 * ignored.
	 */
	protected void writeExcelCol(HSSFSheet sheet, int col, int rowOffset, List formats, List datas )
	{
		if (formats.size() != datas.size()) {
			System.out.println("warning: format list <> data list !");
		}
		for (int i=0;i< formats.size() && i< datas.size() ;i++ )
		{
			CellFormat format = (CellFormat)formats.get(i);
			String data = (String)datas.get(i);
			int row = rowOffset + i;

			writeExcelCell(sheet, col, row, format, data);
		}
	}
	
	protected void writeExcelCol(HSSFSheet sheet, int col, int rowOffset, CellFormat format, List datas )
	{
		for (int i=0;i< datas.size();i++ )
		{
			String data = (String)datas.get(i);
			int row = rowOffset + i;

			writeExcelCell(sheet, col, row, format, data);
		}
	}	
	
	protected void writeExcelCell(HSSFSheet sheet, int col, int row, CellFormat format, String data)
	{
		HSSFRow excelRow = sheet.getRow(row);
		if(excelRow==null){
			excelRow=sheet.createRow((short)row);
		}
		HSSFCell cell = excelRow.getCell((short)col);
		if(cell==null){
			cell = excelRow.createCell((short)col);
		}
		writeExcelCell(cell, format, data);
	}
	
	protected void writeExcelCell(HSSFCell cell, CellFormat format, String data) 
	{
		// One font per instance, created on first use and shared by every style this object makes.
		if (font == null) {
			font = workbook.createFont();
            font.setFontName("宋体");
            font.setFontHeightInPoints((short)9);
		}
		
		// Cells of the same title flag and alignment share one style, made for the first of them: a
		// workbook holds at most 4000 styles.
		String styleKey = format.isTitle() + "," + format.getAlign();
		HSSFCellStyle cellStyle = (HSSFCellStyle) styles.get(styleKey);
		boolean isMade = cellStyle != null;
		if (isMade) {
			cell.setCellStyle(cellStyle);
		}
		if (format.isTitle() && !isMade) {
			// A title cell that is also aligned gets the alignment on its title style, so it keeps
			// its borders and fill.
			cellStyle = workbook.createCellStyle();
            cellStyle.setBorderBottom(HSSFCellStyle.BORDER_DOUBLE);
            cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyle.setBorderTop(HSSFCellStyle.BORDER_DOUBLE);
            cellStyle.setFillForegroundColor(HSSFColor.LIGHT_YELLOW.index);
            cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            cellStyle.setFont(font);
			cell.setCellStyle(cellStyle);
		}
		
		// Non-general values outside left, center and right still get a style, but alignment is
		// left unchanged.
		if (format.getAlign() != CellFormat.ALIGN_GENERAL && !isMade) {
			if (cellStyle == null) {
				cellStyle = workbook.createCellStyle();
			}
		    switch (format.getAlign()) {
		       case CellFormat.ALIGN_LEFT: 
		    		   cellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT); 
		    		   break;
		       case CellFormat.ALIGN_CENTER: 
		    		   cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); 
		    		   break;
		       case CellFormat.ALIGN_RIGHT: 
		    		   cellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		    		   break;
		    }
            cellStyle.setFont(font);
			cell.setCellStyle(cellStyle);
		}
		if (cellStyle != null && !isMade) {
			styles.put(styleKey, cellStyle);
		}
		
		// Styling happens before this check so blank cells still get borders and alignment. Null
		// data throws here.
		if (data.trim().length() == 0) {
			return;
		}
		
		if (format.getCellValueType() == CellFormat.TYPE_NUMERIC) {
			// Non-numeric text throws NumberFormatException.
			cell.setCellValue(Double.parseDouble(data)); 
		} else {
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			cell.setEncoding(HSSFCell.ENCODING_UTF_16);	
			cell.setCellValue(data);		
		}
	}

	public HSSFWorkbook getWorkbook() {
		return workbook;
	}

	public void setWorkbook(HSSFWorkbook workbook) {
		this.workbook = workbook;
		// The font and styles belong to the workbook they were made from.
		font = null;
		styles.clear();
	}

}
