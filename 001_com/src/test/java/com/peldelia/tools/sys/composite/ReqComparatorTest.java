/*
 * Checks that ReqComparator sorts 100 rows in descending order, first by run time and then by
 * request time, when many rows share the same value. One comparator instance is reused for both
 * sorts, and setColumn switches its key between them.
 */
package com.peldelia.tools.sys.composite;

import static org.junit.Assert.assertTrue;

import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import org.junit.Test;

/**
 * 请求树按耗时、记录时间排序（TreeUtil.sortColumn/flushTree），列表长且有相等的值
 */
public class ReqComparatorTest {

	@Test
	public void sortsLongListsWithEqualValues() {
		ArrayList<OneRowLogInfo> rows = new ArrayList<OneRowLogInfo>();
		// The fixed seed 1 makes the data repeatable. nextInt(5) gives only five distinct values
		// per key, so about 20 rows share each value, which is the case the sort must handle.
		Random random = new Random(1);
		for (int i = 0; i < 100; i++) {
			OneRowLogInfo_v6 row = new OneRowLogInfo_v6();
			row.setRuntime(random.nextInt(5));
			row.setReqTime(new Date(1000L * random.nextInt(5)));
			rows.add(row);
		}
		ReqComparator comparator = new ReqComparator();
		comparator.setColumn(ReqComparator.COL_RUN_TIME);
		Collections.sort(rows, comparator);
		for (int i = 1; i < rows.size(); i++) {
			// The check uses >= and not >, so equal neighbours pass and only descending order is
			// required.
			assertTrue(rows.get(i - 1).getRuntime() >= rows.get(i).getRuntime());
		}
		comparator.setColumn(ReqComparator.COL_REQ_TIME);
		Collections.sort(rows, comparator);
		for (int i = 1; i < rows.size(); i++) {
			// The rows enter this second sort already ordered by run time, so request time must
			// reorder them on its own.
			assertTrue(rows.get(i - 1).getReqTime().getTime() >= rows.get(i).getReqTime().getTime());
		}
	}
}
