/*
 * Builds two exported analysis workbooks from generated logs with the helpers of
 * SysLogLocalJobTest, merges them with JoinReport.addReports and outputReport, and reads the
 * joined .xls back with POI. The first test checks the summary, interval, function, user and
 * slow-request sheets of the merge. It then calls outputReport again on the same JoinReport to
 * show the numbers do not grow. The second test corrupts one cell in a copy of a report and checks
 * that the whole copy is left out.
 */
package com.peldelia.tools.sys.join;

import static com.peldelia.tools.sys.analyst.SysLogLocalJobTest.export;
import static com.peldelia.tools.sys.analyst.SysLogLocalJobTest.line;
import static com.peldelia.tools.sys.analyst.SysLogLocalJobTest.writeLogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 合并分析报告：两个导出Excel的分析结果由addReports读入，outputReport写成一个工作簿（模板config/template2.xls）
 */
public class JoinReportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void joinsTwoExportedReports() throws Exception {
		// a: the two files of SysLogLocalJobTest; b: another server's log, a slow flowA of u4 and a quick flowB of u1
		export(tmp, writeLogs(tmp), "a.xls");
		// Report b is exported from this one file only.
		File other = new File(tmp.newFolder("server2"), "eos-sys.log");
		// flowA of u4 runs from 10:01:00.000 to 10:01:06.500, which is 6500 ms and over the 5 s
		// mark of the slow sheet. flowB of u1 runs 200 ms.
		Files.write(other.toPath(), (line("10:01:00.000", "s1", "P", "Begin", "flowA", "null", "u4")
				+ line("10:01:06.500", "s1", "P", "End", "flowA", "null", "u4")
				+ line("10:07:00.000", "s2", "P", "Begin", "flowB", "null", "u1")
				+ line("10:07:00.200", "s2", "P", "End", "flowB", "null", "u1")).getBytes(StandardCharsets.UTF_8));
		export(tmp, new File[] { other }, "b.xls");

		JoinReport join = new JoinReport();
		// Both file names are resolved against the temporary root given as the first argument.
		join.addReports(tmp.getRoot().getPath(), new String[] { "a.xls", "b.xls" });
		File joined = new File(tmp.getRoot(), "joined.xls");
		assertTrue(join.outputReport(joined.getPath()));

		HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(joined));
		// POI rows start at 0, so index 2 is the third row.
		HSSFRow all = book.getSheetAt(0).getRow(2); // 时间段, 时长, 用户, 功能, 请求, 执行超长的请求
		assertEquals("2024-03-12 10:00:00 ～ 2024-03-12 10:07:00", all.getCell((short) 0).getStringCellValue());
		assertEquals("7分", all.getCell((short) 3).getStringCellValue());
		assertEquals(4, (int) all.getCell((short) 4).getNumericCellValue());
		assertEquals(2, (int) all.getCell((short) 5).getNumericCellValue());
		// 7 requests are 5 from a, the count the second test sees when b is dropped, plus 2 from
		// b.
		assertEquals(7, (int) all.getCell((short) 6).getNumericCellValue());
		// 2 slow requests: one is a's 7000 ms flowA, the other is b's 6500 ms flowA.
		assertEquals(2, (int) all.getCell((short) 7).getNumericCellValue());

		HSSFRow chart = book.getSheetAt(1).getRow(1); // 10:03 of both
		assertEquals(4, (int) chart.getCell((short) 6).getNumericCellValue());
		assertEquals(3, (int) chart.getCell((short) 7).getNumericCellValue());

		// The count of 3 is a's 2 plus b's 1. The minimum of 1000 and the maximum of 7000 both
		// come from a.
		HSSFRow flowA = book.getSheetAt(2).getRow(1); // 请求, 最短, 最长, 平均 (a: 2 requests of 4000 on average, b: one of 6500)
		assertEquals("flowA", flowA.getCell((short) 0).getStringCellValue());
		assertEquals(3, (int) flowA.getCell((short) 1).getNumericCellValue());
		assertEquals(1000, (int) flowA.getCell((short) 2).getNumericCellValue());
		assertEquals(7000, (int) flowA.getCell((short) 3).getNumericCellValue());
		// The average is (2 × 4000 + 6500) / 3 = 14500 / 3 = 4833.3, which the int cast truncates
		// to 4833.
		assertEquals(4833, (int) flowA.getCell((short) 4).getNumericCellValue());

		HSSFRow u1 = book.getSheetAt(3).getRow(1);
		// u1 has 2 requests in a and 1 in b, the flowB of b.
		assertEquals("u1name", u1.getCell((short) 0).getStringCellValue());
		assertEquals(3, (int) u1.getCell((short) 1).getNumericCellValue());
		// The time is b's flowB Begin at 10:07:00. It is later than any time in a, and it is
		// written with a comma before the milliseconds.
		assertEquals("2024-03-12 10:07:00,000", u1.getCell((short) 3).getStringCellValue());

		HSSFSheet slow = book.getSheetAt(4); // flowA: 2 of its 3 requests over 5 s
		assertEquals("执行时间超过5秒的请求", slow.getRow(1).getCell((short) 0).getStringCellValue());
		// A last row index of 2 means no row follows flowA. flowB, at 200 ms, never appears on
		// this sheet.
		assertEquals(2, slow.getLastRowNum());
		assertEquals("flowA", slow.getRow(2).getCell((short) 0).getStringCellValue());
		assertEquals(2, (int) slow.getRow(2).getCell((short) 1).getNumericCellValue());
		// 2 of 3 requests is 66.666…, which is compared within 0.01.
		assertEquals(66.67, slow.getRow(2).getCell((short) 2).getNumericCellValue(), 0.01);
		assertEquals(7000, (int) slow.getRow(2).getCell((short) 3).getNumericCellValue());

		// a second output (e.g. after adding more reports) merges the files as read, not the first merge again
		File again = new File(tmp.getRoot(), "again.xls");
		// No reports are added between the two calls, so every value must equal the first output.
		// A value that grew here would mean the earlier merge was counted again.
		assertTrue(join.outputReport(again.getPath()));
		book = new HSSFWorkbook(new FileInputStream(again));
		assertEquals(4, (int) book.getSheetAt(1).getRow(1).getCell((short) 6).getNumericCellValue());
		assertEquals(3, (int) book.getSheetAt(2).getRow(1).getCell((short) 1).getNumericCellValue());
		assertEquals(3, (int) book.getSheetAt(3).getRow(1).getCell((short) 1).getNumericCellValue());
	}

	/** A file whose user list does not parse is left out whole: its function list is not merged either. */
	@Test
	public void leavesOutAFileThatFailsToParse() throws Exception {
		File a = export(tmp, writeLogs(tmp), "a.xls");
		HSSFWorkbook broken = new HSSFWorkbook(new FileInputStream(a));
		// The sheet stores full times such as 2024-03-12 10:07:00,000, so a bare 10:00 does not
		// parse as one.
		broken.getSheetAt(3).getRow(1).getCell((short) 2).setCellValue("10:00"); // 最早访问时间
		// try-with-resources closes the stream, so the file is complete before addReports reads
		// it.
		try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "b.xls"))) {
			broken.write(out);
		}

		JoinReport join = new JoinReport();
		join.addReports(tmp.getRoot().getPath(), new String[] { "a.xls", "b.xls" });
		File joined = new File(tmp.getRoot(), "joined.xls");
		assertTrue(join.outputReport(joined.getPath()));

		HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(joined));
		// b is a copy of a, so merging it would give 10 requests and 4 flowA requests. 5 and 2
		// mean that both its summary and its function list were dropped.
		assertEquals(5, (int) book.getSheetAt(0).getRow(2).getCell((short) 6).getNumericCellValue());
		assertEquals(2, (int) book.getSheetAt(2).getRow(1).getCell((short) 1).getNumericCellValue()); // flowA of a only
	}
}
