/*
 * Analyses two sample logs with the helpers of SysLogAnalystProcessorTest, merges the results with
 * UnionSysAnalystResultProcessor, and checks the merged totals and peaks. The user, function and
 * interval data of the inputs are dumped before the merges and after each one. The dumps must
 * match, including when the same result is passed twice.
 */
package com.peldelia.tools.base.ua6.analyst;

import static com.peldelia.tools.base.ua6.analyst.SysLogAnalystProcessorTest.analyse;
import static com.peldelia.tools.base.ua6.analyst.SysLogAnalystProcessorTest.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.tools.base.ua.bean.FuncInfoImpl;
import com.peldelia.tools.base.ua.bean.StatResultInfo;
import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.TimePointInfo;
import com.peldelia.tools.base.ua.bean.UserInfo;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 合并两个系统日志分析结果，与UnionSysAnalystResultAction的调用方式一致
 */
public class UnionSysAnalystResultProcessorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The results are taken in argument order, so index i of all four lists belongs to the same
	 * result. The processor gets its input through setters, is run with doProcess(null), and the
	 * merged result is read with getAnalystResult.
	 */
	private static SysLogAnalystResult merge(SysLogAnalystResult... selectList) {
		ArrayList<StatResultInfo> listAnalystResult = new ArrayList<StatResultInfo>();
		ArrayList<FuncInfoImpl[]> listFuncInfo = new ArrayList<FuncInfoImpl[]>();
		ArrayList<UserInfo[]> listUserInfo = new ArrayList<UserInfo[]>();
		ArrayList<TimePointInfo[]> listTimePointInfo = new ArrayList<TimePointInfo[]>();
		for (SysLogAnalystResult r : selectList) {
			listAnalystResult.add(r.getAnalystStatResult());
			listFuncInfo.add(r.getFunctionMap().values().toArray(new FuncInfoImpl[0]));
			listUserInfo.add(r.getUserMap().values().toArray(new UserInfo[0]));
			listTimePointInfo.add(r.getTimePointStatList().toArray(new TimePointInfo[0]));
		}
		UnionSysAnalystResultProcessor processor = new UnionSysAnalystResultProcessor();
		processor.setAnalystResultList(listAnalystResult);
		processor.setListFuncInfo(listFuncInfo);
		processor.setListUserInfo(listUserInfo);
		processor.setListTimePointInfo(listTimePointInfo);
		processor.doProcess(null);
		return processor.getAnalystResult();
	}

	/** 分析结果中合并时可能被改动的部分：用户、功能及其用户、时间段 */
	private static String dump(SysLogAnalystResult r) {
		StringBuilder sb = new StringBuilder();
		// The before and after dumps are built in map iteration order, which stays the same
		// between calls as long as the maps are not changed.
		for (UserInfo u : r.getUserMap().values())
			sb.append(u.getUserId() + " " + u.getReqCount() + " " + u.getEarlyTime() + " " + u.getLateTime() + "\n");
		for (FuncInfoImpl f : r.getFunctionMap().values())
			sb.append(f.getFuncName() + " " + f.getReqCount() + " " + f.getUserSet() + "\n");
		for (TimePointInfo t : r.getTimePointStatList())
			sb.append(t.getTimePoint() + " " + t.getReqCount() + " " + t.getUserCount() + "\n");
		return sb.toString();
	}

	@Test
	public void mergesTwoAnalysesAndLeavesThemUnchanged() throws Exception {
		// a holds r1 (flowA, u1, 1000 ms), r2 (flowA, u2, 7000 ms, slow), r3 (flowB, u1) and r4
		// (flowA, u1, at 10:05). b holds r1 (flowA, u3, 2000 ms) and r2 (flowC, u1).
		SysLogAnalystResult a = analyse(tmp, line("10:00:00.000", "r1", "P", "Begin", "flowA", "null", "u1")
				+ line("10:00:01.000", "r1", "P", "End", "flowA", "null", "u1")
				+ line("10:00:02.000", "r2", "P", "Begin", "flowA", "null", "u2")
				+ line("10:00:09.000", "r2", "P", "End", "flowA", "null", "u2")
				+ line("10:00:10.000", "r3", "P", "Begin", "flowB", "null", "u1")
				+ line("10:00:11.000", "r3", "P", "End", "flowB", "null", "u1")
				+ line("10:05:00.000", "r4", "P", "Begin", "flowA", "null", "u1")
				+ line("10:05:01.000", "r4", "P", "End", "flowA", "null", "u1"));
		// b reuses the request IDs r1 and r2, and the totals below still add up both files.
		SysLogAnalystResult b = analyse(tmp, line("10:05:10.000", "r1", "P", "Begin", "flowA", "null", "u3")
				+ line("10:05:12.000", "r1", "P", "End", "flowA", "null", "u3")
				+ line("10:07:00.000", "r2", "P", "Begin", "flowC", "null", "u1")
				+ line("10:07:01.000", "r2", "P", "End", "flowC", "null", "u1"));
		String before = dump(a) + dump(b);

		SysLogAnalystResult u = merge(a, b);
		assertTrue(u.isSuccess());
		StatResultInfo stat = u.getAnalystStatResult();
		// The 6 requests are a's 4 plus b's 2. The 1 slow request is a's r2. The 3 users are u1,
		// u2 and u3.
		assertEquals(6, stat.getReqCount());
		assertEquals(1, stat.getReqSlow());
		assertEquals(3, stat.getUserCount());
		// u1 has r1, r3 and r4 in a plus r2 in b, which is 4.
		assertEquals(4, u.getUserMap().get("u1").getReqCount());
		// flowA has 3 requests in a plus 1 in b, which is 4, from u1, u2 and u3.
		assertEquals(4, u.getFunctionMap().get("flowA").getReqCount());
		assertEquals(3, u.getFunctionMap().get("flowA").getUserCount());
		// 访问量最高的时间段只在第一个分析结果中
		assertEquals(3, stat.getReqMaxInt());
		// The merged time uses an ASCII tilde, where a single analysis gives a full-width ～.
		assertEquals("10:00~10:01", stat.getReqMaxIntTime());
		assertEquals(2, stat.getUserMaxInt());
		assertEquals("10:00~10:01", stat.getUserMaxIntTime());
		// The merge must not have changed any user, function or interval of a or b.
		assertEquals(before, dump(a) + dump(b));

		// 再合并一次，b的时间段在合并中被累加两次，仍不能改动b
		merge(a, b, b);
		// The result of the triple merge is not checked; only a and b afterwards.
		assertEquals(before, dump(a) + dump(b));
	}
}
