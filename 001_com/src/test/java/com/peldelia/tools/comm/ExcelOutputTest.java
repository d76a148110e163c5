/*
 * Drives ExcelOutput.writeExcelCell with one shared CellFormat on a fresh HSSF workbook, then
 * checks the style count and the alignment of the last written cell.
 */
package com.peldelia.tools.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * 按单元格格式写入工作簿：代码分析的检查结果这样输出
 */
public class ExcelOutputTest {

	/** Five thousand right-aligned cells stay within the 4000 styles a workbook holds. */
	@Test
	public void alignedCellsShareOneStyle() {
		ExcelOutput out = new ExcelOutput();
		out.setWorkbook(new HSSFWorkbook());
		HSSFSheet sheet = out.getWorkbook().createSheet("s");
		CellFormat right = new CellFormat();
		right.setAlign(CellFormat.ALIGN_RIGHT);
		for (int row = 0; row < 5000; row++) {
			// Column 0, rows 0 to 4999, all with the same format object.
			out.writeExcelCell(sheet, 0, row, right, "x");
		}
		assertTrue(out.getWorkbook().getNumCellStyles() < 4000);
		// Row 4999 is the last one written, so its style shows that the shared style still carries
		// right alignment.
		assertEquals(HSSFCellStyle.ALIGN_RIGHT, sheet.getRow(4999).getCell((short) 0).getCellStyle().getAlignment());
	}
}
