/*
 * Imports the two sample logs from SysLogLocalJobTest, then lists the detailed requests for the
 * whole of 2024-03-12 with request id, function name and user filters, each of them off when null.
 * The import result is kept in a field, so the calls within one test share a single import.
 */
package com.peldelia.tools.sys.analyst;

import static org.junit.Assert.assertEquals;

import com.peldelia.tools.base.ua.bean.DetailReqAnalystCond;
import com.peldelia.tools.base.ua.bean.DetailReqAnalystResult;
import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.base.ua6.analyst.SysLogImportProcessor;
import com.peldelia.tools.base.ua6.bean.SysLogImportResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 查看时间段详细请求：DetailReqComposite按导入结果和过滤条件调用DetailReqAnalyst
 */
public class DetailReqAnalystTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SysLogImportResult imported;

	private ArrayList<OneRowLogInfo> detail(String reqID, String reqName, String userid) throws Exception {
		if (imported == null) {
			// Imported on first use; JUnit makes a new instance for each test, so each test
			// imports again.
			imported = (SysLogImportResult) new SysLogImportProcessor().doProcess(SysLogLocalJobTest.writeLogs(tmp));
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		DetailReqAnalystCond cond = new DetailReqAnalystCond();
		cond.setLogFileMap(imported.getLogList());
		cond.setBeginTime(sf.parse("2024-03-12-00:00:00"));
		cond.setEndTime(sf.parse("2024-03-12-23:59:59"));
		cond.setReqID(reqID);
		cond.setReqName(reqName);
		cond.setUserid(userid);
		DetailReqAnalystResult result = (DetailReqAnalystResult) new DetailReqAnalyst().doProcess(new Object[] { cond });
		return result.getAllReqList();
	}

	@Test
	public void listsEachRequestOnceOverTwoFiles() throws Exception {
		ArrayList<OneRowLogInfo> all = detail(null, null, null);
		// Five requests, r1 to r5 across both files, each listed once even though r1 has nested
		// lines, from r1 first to r5 last.
		assertEquals(5, all.size());
		assertEquals("r1", all.get(0).getReqId());
		assertEquals("r5", all.get(4).getReqId());
	}

	@Test
	public void filtersByRequestFunctionAndUser() throws Exception {
		assertEquals("r2", detail("r2", null, null).get(0).getReqId());
		assertEquals(1, detail("r2", null, null).size());
		// flowB is run by r3 and r5.
		assertEquals(2, detail(null, "flowB", null).size());
		ArrayList<OneRowLogInfo> u3 = detail(null, null, "u3");
		// Only r4, on flowC, belongs to u3.
		assertEquals(1, u3.size());
		assertEquals("flowC", u3.get(0).getFuncName());
	}
}
