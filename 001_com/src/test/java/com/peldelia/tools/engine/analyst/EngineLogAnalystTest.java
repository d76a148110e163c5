/*
 * Tests the engine-log pipeline end to end and in parts. Log text is built with entry and written
 * into a temporary folder. analyse runs EngineLogImport and then EngineLogAnalyst on the same
 * directory and names, and returns the request map keyed by reqID. The last two tests skip the
 * files and feed parsed LogInfo objects straight into a RequestInfo, whose sortListToTree nests
 * each call's entries under it; child walks that tree by position.
 */
package com.peldelia.tools.engine.analyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.tools.engine.analyst.frame.LogInfo;
import com.peldelia.tools.engine.analyst.frame.RequestInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 导入并分析引擎日志，与EngineLogAction的调用方式一致；以及它所依赖的日志条目解析和嵌套调用整理
 */
public class EngineLogAnalystTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 一条单行引擎日志 */
	public static String entry(String reqID, String time, String type, String operType, String qName, String extra) {
		// Fields are [@key][value] pairs between [@@] and [$$], ending with a newline; the date is
		// fixed, and extra is spliced in after qName.
		return "[@@][@reqID][" + reqID + "][@time][2024-05-06 " + time + "][@type][" + type + "][@operType][" + operType
				+ "][@qName][" + qName + "]" + extra + "[$$]\n";
	}

	File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** 与EngineLogAction一样：先EngineLogImport，再EngineLogAnalyst */
	public static HashMap analyse(File dir, String... names) {
		EngineLogImport logImport = new EngineLogImport();
		logImport.setFilePath(dir.getPath());
		logImport.setFileNames(names);
		assertTrue(logImport.doProcess(null).isSuccess());
		// The import must register every named file, so the map size equals the number of names.
		assertEquals(names.length, logImport.getLogFileMap().size());

		EngineLogAnalyst logAnalyst = new EngineLogAnalyst();
		logAnalyst.setLogFileDir(dir.getPath());
		logAnalyst.setFileNames(names);
		assertTrue(logAnalyst.doProcess(null).isSuccess());
		return logAnalyst.getRequestList();
	}

	static LogInfo child(LogInfo li, int i) {
		// getCallList is a raw list, hence the cast.
		return (LogInfo) li.getCallList().get(i);
	}

	@Test
	public void importsAndAnalysesTwoFiles() throws Exception {
		// eos-engine.log.1 is the older file; the request goes on in eos-engine.log
		write("eos-engine.log.1", entry("R1", "10:00:00.000", "_pageflow", "start", "com.demo.order", "")
				+ entry("R1", "10:00:00.100", "_pageflow", "invoke_service", "com.demo.save", "")
				+ entry("R1", "10:00:00.120", "_service", "start", "com.demo.save", "")
				+ entry("R1", "10:00:00.200", "_bizlogic", "start", "com.demo.saveBiz", ""));
		write("eos-engine.log", entry("R1", "10:00:01.000", "_bizlogic", "invoke_pojo", "com.demo.Dao.insert", "")
				+ entry("R1", "10:00:01.100", "_sql", "sql_execute", "", "[@sql][insert into t_order values(?)]")
				+ entry("R1", "10:00:01.500", "_bizlogic", "end", "com.demo.saveBiz", "")
				+ entry("R1", "10:00:01.600", "_service", "end", "com.demo.save", "")
				+ entry("R1", "10:00:02.000", "_pageflow", "end", "com.demo.order", ""));

		// Names are passed newest first, yet the tree below comes out in time order.
		HashMap reqList = analyse(tmp.getRoot(), "eos-engine.log", "eos-engine.log.1");
		RequestInfo ri = (RequestInfo) reqList.get("R1");
		LogInfo root = ri.getRootNode();
		assertEquals("com.demo.order", ri.getReqName());
		// The root's run time spans the first and last entries: 10:00:02.000 - 10:00:00.000 = 2000
		// ms.
		assertEquals(2000, root.getRunTime());
		// 开始、调用服务（含服务内的逻辑流）、结束
		assertEquals(3, root.getCallList().size());
		LogInfo service = child(root, 1);
		assertEquals("invoke_service", service.getOperType());
		// From invoke_service at 10:00:00.100 to the service end at 10:00:01.600 is 1500 ms; its
		// three children begin with the logic-flow start, so the service's own start entry is not
		// among them.
		assertEquals(1500, service.getRunTime());
		assertEquals(3, service.getCallList().size());
		assertEquals(LogInfo.TYPE_BIZ_START, child(service, 0).getReqType());
		// The SQL entry hangs under invoke_pojo, and its operation name is the statement from
		// [@sql].
		assertEquals("insert into t_order values(?)", child(child(service, 1), 0).getOperName());
		assertEquals(LogInfo.TYPE_BIZ_END, child(service, 2).getReqType());
		assertEquals(LogInfo.TYPE_FLOW_END, child(root, 2).getReqType());
	}

	@Test
	public void parsesEntries() throws Exception {
		write("engine.log", entry("A", "09:00:00.000", "_bizlogic", "start", "com.demo.a", "")
				+ "\n"
				// 多行日志：中间行不计入
				+ "[@@][@reqID][A][@time][2024-05-06 09:00:00.500][@type][_sql][@operType][res2sdo][@count][25]\n"
				+ "<row id=\"1\"/>\n"
				+ "[@qName][][$$]\n"
				+ "stray text [$$]\n"
				+ entry("A", "09:00:01.000", "_bizlogic", "invoke_pojo", "com.demo.A.check",
						"[@exception][java.lang.IllegalStateException: no stock]")
				+ "[@@][@time][2024-05-06 09:00:01.100][@type][_bizlogic][@operType][start][$$]\n"
				+ entry("A", "09:00:02.000", "_bizlogic", "end", "com.demo.a", ""));

		RequestInfo ri = (RequestInfo) analyse(tmp.getRoot(), "engine.log").get("A");
		List logs = ri.getRootNode().getCallList();
		// Four entries carry reqID A; the blank line, the stray [$$] line and the entry with no
		// reqID add nothing.
		assertEquals(4, logs.size());
		LogInfo sql = (LogInfo) logs.get(1);
		assertEquals(LogInfo.TYPE_DB, sql.getReqType());
		// The [@count] value lands in the description and raises the request's maximum record
		// count to 25.
		assertEquals("res2sdo count=25", sql.getDesc());
		assertEquals(25, ri.getMaxRecordCount());
		assertEquals("3", sql.getLogItemList().get("行号"));
		LogInfo ex = (LogInfo) logs.get(2);
		// An entry with [@exception] is typed exception instead of invoke_pojo, and it marks the
		// request as failed.
		assertEquals("exception", ex.getOperType());
		assertTrue(ex.isError() && ri.isError());
		// The time point keeps only the time of day, without the date.
		assertEquals("09:00:01.000", ex.getTimePoint());
		assertEquals(2000, ri.getRootNode().getRunTime());
	}

	@Test
	public void keepsSubflowEntriesAndCleansUpToTheFirstRequest() throws Exception {
		write("engine.log", entry("W", "12:00:00.000", "_pageflow", "start", "com.demo.flow", "")
				+ entry("W", "12:00:00.500", "_pageflow", "subpageflow", "com.demo.sub", "[@requestContext][<id>7</id>]")
				+ entry("W", "12:00:01.000", "_pageflow", "end", "com.demo.flow", ""));
		// Runs the analyst alone, with no import first.
		EngineLogAnalyst logAnalyst = new EngineLogAnalyst();
		logAnalyst.setLogFileDir(tmp.getRoot().getPath());
		logAnalyst.setFileNames(new String[] { "engine.log" });
		assertTrue(logAnalyst.doProcess(null).isSuccess());
		LogInfo root = ((RequestInfo) logAnalyst.getRequestList().get("W")).getRootNode();
		// 子页面流日志的类型为TYPE_FLOW(0)，也是有效日志
		assertEquals(3, root.getCallList().size());
		assertEquals("com.demo.sub", child(root, 1).getOperName());

		// Called after doProcess; the last log left is a WebDriver entry whose 输出数据 is the
		// subflow's [@requestContext] value.
		logAnalyst.cleanUpLogList();
		List logs = ((RequestInfo) logAnalyst.getRequestList().get("W")).getLogList();
		LogInfo webDriver = (LogInfo) logs.get(logs.size() - 1);
		assertEquals("WebDriver", webDriver.getOperType());
		assertEquals("<id>7</id>", webDriver.getLogItemList().get("输出数据"));
	}

	@Test
	public void keepsTheEntryAfterAnUnendedOne() throws Exception {
		// The second line opens an entry that never reaches [$$]; the complete entry after it is
		// still read.
		write("engine.log", entry("A", "09:00:00.000", "_bizlogic", "start", "com.demo.a", "")
				+ "[@@][@reqID][A][@time][2024-05-06 09:00:00.100][@type][_bizlogic][@operType][invoke_pojo]\n"
				+ entry("A", "09:00:00.200", "_bizlogic", "invoke_pojo", "com.demo.A.b", "")
				+ entry("A", "09:00:01.000", "_bizlogic", "end", "com.demo.a", ""));
		LogInfo root = ((RequestInfo) analyse(tmp.getRoot(), "engine.log").get("A")).getRootNode();
		// Three of the four entries become children, with the complete invoke_pojo at index 1.
		assertEquals(3, root.getCallList().size());
		assertEquals("com.demo.A.b", child(root, 1).getOperName());
	}

	@Test
	public void importsASmallFile() throws Exception {
		// One entry split over two lines makes up the whole file and still yields one request.
		write("engine.log", "[@@][@reqID][S][@time][2024-05-06 11:00:00.000][@type][_service][@operType][start]\n"
				+ "[@qName][com.demo.s][$$]\n");
		assertEquals(1, analyse(tmp.getRoot(), "engine.log").size());
	}

	@Test
	public void groupsNestedCalls() throws Exception {
		String[][] logs = {
				{ "_service", "start", "com.demo.pay" },
				{ "_bizlogic", "start", "com.demo.payBiz" },
				{ "_bizlogic", "subprocess", "com.demo.check" },
				{ "_bizlogic", "start", "com.demo.check" },
				{ "_bizlogic", "subprocess", "com.demo.limit" },
				{ "_bizlogic", "start", "com.demo.limit" },
				{ "_bizlogic", "end", "com.demo.limit" },
				{ "_bizlogic", "end", "com.demo.check" },
				{ "_bizlogic", "invoke_pojo", "com.demo.Pay.post" },
				{ "_sql", "sql_execute", "" },
				{ "_sql", "sql_param", "" },
				{ "_bizlogic", "end", "com.demo.payBiz" },
				{ "_service", "end", "com.demo.pay" } };
		RequestInfo ri = new RequestInfo();
		ri.setReqeustID("P");
		// Thirteen entries one second apart, from 11:00:00 to 11:00:12, so the root runs 12000 ms.
		for (int i = 0; i < logs.length; i++) {
			LogInfo li = new LogInfo();
			// trim drops the newline that entry appends before parseLog sees the text.
			assertTrue(li.parseLog(entry("P", String.format("11:00:%02d.000", i), logs[i][0], logs[i][1],
					logs[i][2], "").trim()));
			ri.addOneLog(li);
		}
		ri.sortListToTree();

		LogInfo root = ri.getRootNode();
		// The request takes the logic-flow name, not the service name com.demo.pay.
		assertEquals("com.demo.payBiz", ri.getReqName());
		assertEquals(12000, root.getRunTime());
		// 服务开始、逻辑流开始、子逻辑流、运算逻辑（含两条SQL）、逻辑流结束、服务结束
		assertEquals(6, root.getCallList().size());
		LogInfo check = child(root, 2);
		assertEquals("com.demo.check", check.getOperName());
		// check holds its start, the nested limit subprocess and its end; limit in turn holds its
		// own start and end.
		assertEquals(3, check.getCallList().size());
		LogInfo limit = child(check, 1);
		assertEquals(LogInfo.TYPE_BIZ, limit.getReqType());
		assertEquals(2, limit.getCallList().size());
		assertEquals(LogInfo.TYPE_BIZ_END, child(check, 2).getReqType());
		// Index 3 is invoke_pojo, with the sql_execute and sql_param entries under it.
		assertEquals(2, child(root, 3).getCallList().size());
	}

	@Test
	public void sortsARequestEndingWithAHandlerStart() throws Exception {
		String[][] logs = { { "_bizlogic", "start" }, { "_bizlogic", "invoke_pojo" }, { "_sql", "sql_execute" },
				{ "_bizlogic", "end" }, { "_handler", "start" } };
		RequestInfo ri = new RequestInfo();
		for (int i = 0; i < logs.length; i++) {
			LogInfo li = new LogInfo();
			// Seconds 0 to 4, and every entry shares the qName com.demo.h.
			assertTrue(li.parseLog(entry("H", "11:00:0" + i + ".000", logs[i][0], logs[i][1], "com.demo.h", "").trim()));
			ri.addOneLog(li);
		}
		ri.sortListToTree();
		// SQL日志并入运算逻辑
		assertEquals(4, ri.getRootNode().getCallList().size());
	}
}
