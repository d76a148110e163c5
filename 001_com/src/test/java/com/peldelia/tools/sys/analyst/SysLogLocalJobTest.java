/*
 * Writes two sys log files, imports them with SysLogImportProcessor, analyses them with
 * SysLogAnalystProcessor over 2024-03-12, and writes the result to an .xls workbook with
 * ExcelUtil. POI then reads the sheets back so the figures can be checked. writeLogs, analyse and
 * line are public static, so the other sys analyst tests reuse the same data and pipeline. analyse
 * must put the import's log list and its min and max times on the condition before the analyst
 * runs.
 */
package com.peldelia.tools.sys.analyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;
import com.peldelia.tools.base.ua6.analyst.SysLogAnalystProcessor;
import com.peldelia.tools.base.ua6.analyst.SysLogImportProcessor;
import com.peldelia.tools.base.ua6.bean.SysLogImportResult;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 本地系统性能分析：导入、分析、导出Excel，按SysLogLocalAction和UAMEditor的调用方式连接
 */
public class SysLogLocalJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static String line(String time, String reqId, String level, String type, String name, String parent, String user) {
		return "[2024-03-12 " + time + "][" + reqId + "][" + level + "][" + type + "][" + name + "][][" + parent
				+ "][127.0.0.1][" + user + "][" + user + "name][2097152K][1048576K][]\n";
	}

	/** Two files: a nested request, a slow one, an exception, one with no end and one in the newer file. */
	public static File[] writeLogs(TemporaryFolder tmp) throws Exception {
		// In the older file, r1 runs flowA for 1 s with bizX nested under it, r2 runs flowA for 7
		// s and r3 on flowB ends with Exception.
		File older = tmp.newFile("eos-sys.log.1");
		Files.write(older.toPath(), (line("10:00:00.000", "r1", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:00.100", "r1", "B", "Begin", "bizX", "flowA", "u1")
				+ line("10:00:00.500", "r1", "B", "End", "bizX", "flowA", "u1")
				+ line("10:00:01.000", "r1", "P", "End", "flowA", "null", "u1")
				+ line("10:00:02.000", "r2", "P", "Begin", "flowA", "null", "u2")
				+ line("10:00:09.000", "r2", "P", "End", "flowA", "null", "u2")
				+ line("10:00:10.000", "r3", "P", "Begin", "flowB", "null", "u1")
				+ line("10:00:11.000", "r3", "P", "Exception", "flowB", "null", "u1")).getBytes(StandardCharsets.UTF_8));
		// In the newer file, r4 on flowC never ends and r5 runs flowB for 1 s.
		File newer = tmp.newFile("eos-sys.log");
		Files.write(newer.toPath(), (line("10:05:00.000", "r4", "P", "Begin", "flowC", "null", "u3")
				+ line("10:05:01.000", "r5", "P", "Begin", "flowB", "null", "u2")
				+ line("10:05:02.000", "r5", "P", "End", "flowB", "null", "u2")).getBytes(StandardCharsets.UTF_8));
		return new File[] { newer, older };
	}

	/** Import, analysis and 导出Excel of the logs for 2024-03-12 (slow: over 5 s), as the action and the editor call them. */
	public static File export(TemporaryFolder tmp, File[] logs, String xlsName) throws Exception {
		File xls = new File(tmp.getRoot(), xlsName);
		assertTrue(ExcelUtil.writeAnalystResult2ExcelPOI(xls.getPath(), analyse(logs)));
		return xls;
	}

	/** Import and analysis of the logs for 2024-03-12 (3-minute interval, slow: over 5 s), as the action joins them. */
	public static SysLogAnalystResult analyse(File[] logs) throws Exception {
		SysLogImportResult importResult = (SysLogImportResult) new SysLogImportProcessor().doProcess(logs);
		// The import yields one log entry per input file.
		assertEquals(logs.length, importResult.getLogList().size());

		UserAccessAnalystCond cond = new UserAccessAnalystCond();
		cond.setLogFileMap(importResult.getLogList());
		cond.setMaxLogFileTime(importResult.getMaxTime());
		cond.setMinLogFileTime(importResult.getMinTime());
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		cond.setBeginTime(sf.parse("2024-03-12-00:00:00"));
		cond.setEndTime(sf.parse("2024-03-12-23:59:59"));
		cond.setIntervalTime(3);
		cond.setSlowReqTime(5);
		SysLogAnalystResult result = (SysLogAnalystResult) new SysLogAnalystProcessor().doProcess(new Object[] { cond });
		assertTrue(result.isSuccess());
		return result;
	}

	@Test
	public void importsAnalysesAndExportsTwoFiles() throws Exception {
		File xls = export(tmp, writeLogs(tmp), "分析结果.xls");
		HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls));
		HSSFSheet stat = book.getSheetAt(0);
		assertEquals("全局统计", book.getSheetName(0));
		// The first and last log times: r1's begin in the older file and r5's end in the newer
		// one.
		assertEquals("2024-03-12 10:00:00,000", stat.getRow(1).getCell((short) 1).getStringCellValue());
		assertEquals("2024-03-12 10:05:02,000", stat.getRow(1).getCell((short) 3).getStringCellValue());
		// All five requests are counted, r1 to r5.
		assertEquals(5, (int) stat.getRow(4).getCell((short) 1).getNumericCellValue()); // 请求总数
		assertEquals(1, (int) stat.getRow(6).getCell((short) 1).getNumericCellValue()); // 未执行完
		assertEquals(1, (int) stat.getRow(7).getCell((short) 1).getNumericCellValue()); // 执行异常
		// Only r2, at 7 s, runs longer than 5 s.
		assertEquals(1, (int) stat.getRow(8).getCell((short) 1).getNumericCellValue()); // 执行超长
		assertEquals(2, (int) stat.getRow(11).getCell((short) 1).getNumericCellValue()); // 功能总数, flowC never ended
		// The users are u1, u2 and u3.
		assertEquals(3, (int) stat.getRow(14).getCell((short) 1).getNumericCellValue()); // 用户总数

		HSSFSheet chart = book.getSheetAt(1);
		assertEquals("10:03", chart.getRow(1).getCell((short) 5).getStringCellValue());
		assertEquals(3, (int) chart.getRow(1).getCell((short) 6).getNumericCellValue());

		HSSFSheet funcs = book.getSheetAt(2);
		// getLastRowNum is zero-based, so 2 is a header row plus flowA and flowB, and 3 below is a
		// header row plus the three users.
		assertEquals(2, funcs.getLastRowNum());
		HSSFSheet users = book.getSheetAt(3);
		assertEquals(3, users.getLastRowNum());

		HSSFSheet notEnd = book.getSheetAt(4);
		// r4 is the one request that never ended.
		assertEquals("r4", notEnd.getRow(1).getCell((short) 3).getStringCellValue());

		HSSFSheet slow = book.getSheetAt(5);
		assertEquals("(列表中为执行时间超过5秒的请求,共1个)", slow.getRow(1).getCell((short) 0).getStringCellValue());
		assertEquals("r2", slow.getRow(3).getCell((short) 3).getStringCellValue());
		// r2 ran from 10:00:02 to 10:00:09, which is 7000 ms.
		assertEquals(7000, (int) slow.getRow(4).getCell((short) 8).getNumericCellValue());
	}

	/** A workbook that cannot be written (the disk is full) is not reported as written. */
	@Test
	public void failsWhenTheFileCannotBeWritten() throws Exception {
		// On Linux /dev/full opens for writing but every write fails for lack of space, so the
		// writer must return false.
		assertFalse(ExcelUtil.writeAnalystResult2ExcelPOI("/dev/full", analyse(writeLogs(tmp))));
	}
}
