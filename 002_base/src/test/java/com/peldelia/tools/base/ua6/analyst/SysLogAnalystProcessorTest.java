/*
 * Writes sample system logs to temporary files, imports them with SysLogImportProcessor and
 * analyses them with SysLogAnalystProcessor. The analysis covers the whole of 2024-03-12 with an
 * interval of 1 and a slow mark of 5. The tests then check counts, peaks, intervals and reported
 * problems. line and analyse are static and package-visible, and
 * UnionSysAnalystResultProcessorTest imports them for its own data. One test switches the line
 * layout through the is_60LA system property and clears it in finally, so the other tests keep the
 * default layout.
 */
package com.peldelia.tools.base.ua6.analyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldelia.tools.base.ua.bean.FuncInfoImpl;
import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;
import com.peldelia.tools.base.ua6.bean.SysLogImportResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 导入并分析系统日志，与SysLogLocalAction的调用方式一致
 */
public class SysLogAnalystProcessorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String line(String time, String reqId, String level, String type, String name, String parent, String user) {
		return "[2024-03-12 " + time + "][" + reqId + "][" + level + "][" + type + "][" + name + "][][" + parent
				+ "][127.0.0.1][" + user + "][" + user + "name][2097152K][1048576K][]\n";
	}

	static SysLogAnalystResult analyse(TemporaryFolder tmp, String text) throws Exception {
		// newFolder gives each call its own folder, so several analyses in one test do not
		// overwrite each other's eos-sys.log.
		File log = new File(tmp.newFolder(), "eos-sys.log");
		Files.write(log.toPath(), text.getBytes(StandardCharsets.UTF_8));

		SysLogImportResult importResult = (SysLogImportResult) new SysLogImportProcessor()
				.doProcess(new File[] { log });
		assertTrue(importResult.isSuccess());
		// The one file written must give exactly one entry in the log list.
		assertEquals(1, importResult.getLogList().size());

		UserAccessAnalystCond cond = new UserAccessAnalystCond();
		cond.setLogFileMap(importResult.getLogList());
		cond.setMaxLogFileTime(importResult.getMaxTime());
		cond.setMinLogFileTime(importResult.getMinTime());
		// The whole day is covered, so every sample line falls within the range.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		cond.setBeginTime(sf.parse("2024-03-12-00:00:00"));
		cond.setEndTime(sf.parse("2024-03-12-23:59:59"));
		// Judging by labels such as 10:00～10:01, an interval of 1 is one minute.
		cond.setIntervalTime(1);
		// With a slow mark of 5, a run of 7000 ms counts as slow and one of 1000 ms does not.
		cond.setSlowReqTime(5);
		return (SysLogAnalystResult) new SysLogAnalystProcessor().doProcess(new Object[] { cond });
	}

	@Test
	public void importsAndAnalysesOneDay() throws Exception {
		SysLogAnalystResult result = analyse(tmp, line("10:00:00.000", "r1", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:00.200", "r1", "B", "Begin", "bizX", "flowA", "u1")
				+ line("10:00:00.600", "r1", "B", "End", "bizX", "flowA", "u1")
				+ line("10:00:01.000", "r1", "P", "End", "flowA", "null", "u1")
				+ line("10:00:02.000", "r2", "P", "Begin", "flowA", "null", "u2")
				+ line("10:00:09.000", "r2", "P", "End", "flowA", "null", "u2")
				+ line("10:00:10.000", "r3", "P", "Begin", "flowB", "null", "u1")
				+ line("10:00:11.000", "r3", "P", "Exception", "flowB", "null", "u1")
				+ line("10:00:12.000", "r4", "P", "Begin", "flowC", "null", "u1"));

		assertTrue(result.isSuccess());
		FuncInfoImpl flowA = result.getFunctionMap().get("flowA");
		// r1 runs from 10:00:00.000 to 10:00:01.000, which is 1000 ms. r2 runs from 10:00:02.000
		// to 10:00:09.000, which is 7000 ms, so only r2 is slow.
		assertEquals(2, flowA.getReqCount());
		assertEquals(1000, flowA.getRuntimeMin());
		assertEquals(7000, flowA.getRuntimeMax());
		assertEquals(1, flowA.getSlowReqCount());
		// bizX is logged with level B and parent flowA inside r1, and it gets no entry of its own.
		assertNull(result.getFunctionMap().get("bizX"));
		// The 4 requests are r1 to r4. The bizX lines belong to r1 and add none.
		assertEquals(4, result.getAnalystStatResult().getReqCount());
		assertEquals(2, result.getUserMap().size());
		assertEquals(1, result.getSlowRequestList().size());
		// r3 ends with an Exception line instead of End.
		assertEquals(1, result.getExceptionRequestList().size());
		// r4 has only a Begin line.
		assertEquals(1, result.getNotEndRequestList().size());
		assertEquals("flowC", result.getNotEndRequestList().get(0).getFuncName());
	}

	@Test
	public void reportsALateLineOfAnEndedRequestWithItsFile() throws Exception {
		SysLogAnalystResult result = analyse(tmp, line("10:00:00.000", "r1", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:01.000", "r1", "P", "End", "flowA", "null", "u1")
				+ line("10:00:02.000", "r2", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:08.000", "r2", "P", "End", "flowA", "null", "u1")
				+ line("10:00:09.000", "r3", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:15.000", "r3", "P", "End", "flowA", "null", "u1")
				+ line("10:00:16.000", "r1", "P", "End", "flowA", "null", "u1"));

		// The only folder in the temporary root is the one analyse created, so listFiles()[0] is
		// that folder.
		String path = new File(tmp.getRoot().listFiles()[0], "eos-sys.log").getAbsolutePath();
		assertEquals("请求编号:r1,文件：" + path + ",行号：7", result.getAnalystExceptionList().get(0));
	}

	@Test
	public void ratesTheLastIntervalForThePeaks() throws Exception {
		// r1 and r2 fall in 09:59, giving 2 requests from 1 user. r3 to r5 fall in 10:00, giving 3
		// requests from u1, u2 and u3. Both peaks of 3 come from the last interval, so that
		// interval must be counted.
		SysLogAnalystResult result = analyse(tmp, line("09:59:10.000", "r1", "P", "Begin", "flowA", "null", "u1")
				+ line("09:59:20.000", "r2", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:10.000", "r3", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:20.000", "r4", "P", "Begin", "flowA", "null", "u2")
				+ line("10:00:30.000", "r5", "P", "Begin", "flowA", "null", "u3"));

		assertEquals(3, result.getAnalystStatResult().getReqMaxInt());
		assertEquals("10:00～10:01", result.getAnalystStatResult().getReqMaxIntTime());
		assertEquals(3, result.getAnalystStatResult().getUserMaxInt());
		assertEquals("10:00～10:01", result.getAnalystStatResult().getUserMaxIntTime());
	}

	@Test
	public void keepsTheFirstIntervalWhenItIsTheOnlyOne() throws Exception {
		// All three lines fall in 10:00. That single interval is labelled by its end, 10:01, and
		// holds r1 and r2 from u1 and u2.
		SysLogAnalystResult result = analyse(tmp, line("10:00:00.000", "r1", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:10.000", "r1", "P", "End", "flowA", "null", "u1")
				+ line("10:00:20.000", "r2", "P", "Begin", "flowA", "null", "u2"));

		assertEquals(1, result.getTimePointStatList().size());
		assertEquals("10:01", result.getTimePointStatList().get(0).getTimePoint());
		assertEquals(2, result.getTimePointStatList().get(0).getReqCount());
		assertEquals(2, result.getTimePointStatList().get(0).getUserCount());
	}

	@Test
	public void importsAFileOfOneRecord() throws Exception {
		// A file with a single Begin line still imports and counts one request.
		SysLogAnalystResult result = analyse(tmp, line("10:00:00.000", "r1", "P", "Begin", "flowA", "null", "u1"));

		assertEquals(1, result.getAnalystStatResult().getReqCount());
	}

	@Test
	public void importsWhenTheHighestFileHasNoRecords() throws Exception {
		File dir = tmp.newFolder();
		// .1 and .2 hold records, with .2 at earlier times (09:00) than .1. .3 holds none.
		File[] logs = { new File(dir, "eos-sys.log.1"), new File(dir, "eos-sys.log.2"), new File(dir, "eos-sys.log.3") };
		Files.write(logs[0].toPath(), (line("10:00:00.000", "r1", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:01.000", "r1", "P", "End", "flowA", "null", "u1")
				+ line("10:00:02.000", "r2", "P", "Begin", "flowA", "null", "u1")).getBytes(StandardCharsets.UTF_8));
		Files.write(logs[1].toPath(), (line("09:00:00.000", "r3", "P", "Begin", "flowA", "null", "u1")
				+ line("09:00:01.000", "r3", "P", "End", "flowA", "null", "u1")
				+ line("09:00:02.000", "r4", "P", "Begin", "flowA", "null", "u1")).getBytes(StandardCharsets.UTF_8));
		Files.write(logs[2].toPath(), "no records\n".getBytes(StandardCharsets.UTF_8));

		SysLogImportResult importResult = (SysLogImportResult) new SysLogImportProcessor().doProcess(logs);
		assertTrue(importResult.isSuccess());
		// The two keys 1 and 2 match the suffixes of the two files with records. The import
		// succeeds without the record-less file.
		assertEquals("[1, 2]", importResult.getLogList().keySet().toString());
	}

	@Test
	public void marksExceptionsInThe60LALayout() throws Exception {
		// The property is set before analyse, so both import and analysis see the 60LA layout.
		// finally clears it even when an assertion fails.
		System.setProperty("is_60LA", "true");
		try {
			// This layout writes a comma before the milliseconds.
			SysLogAnalystResult result = analyse(tmp, line60("10:00:00,000", "r1", "Begin", "flowA")
					+ line60("10:00:01,000", "r1", "End", "flowA")
					+ line60("10:00:02,000", "r2", "Begin", "flowB")
					+ line60("10:00:03,000", "r2", "Exception", "flowB"));

			// r1 and r2 make 2 requests. r2's Exception line makes flowB the one exception
			// request.
			assertEquals(2, result.getAnalystStatResult().getReqCount());
			assertEquals(1, result.getExceptionRequestList().size());
			assertEquals("flowB", result.getExceptionRequestList().get(0).getFuncName());
		} finally {
			System.clearProperty("is_60LA");
		}
	}

	/** 60LA: type before level, a field after the user name and one before the message. */
	private static String line60(String time, String reqId, String type, String name) {
		// Every line has level P, parent null and user u1.
		return "[2024-03-12 " + time + "][" + reqId + "][" + type + "][P][" + name
				+ "][][null][127.0.0.1][u1][u1name][][2097152K][1048576K][][]\n";
	}
}
