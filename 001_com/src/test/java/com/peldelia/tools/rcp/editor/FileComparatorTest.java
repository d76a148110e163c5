package com.peldelia.tools.rcp.editor;

import static org.junit.Assert.assertEquals;

import com.peldelia.tools.epd.model.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FileComparatorTest {

	/**
	 * The editor's first click on 修改日期 sorts ascending; rows sharing a minute must compare equal or
	 * the sort of 32 or more rows breaks the comparator contract.
	 */
	@Test
	public void sortsManyRowsSharingAMinute() {
		List<FileInfo> rows = new ArrayList<FileInfo>();
		for (int i = 0; i < 40; i++) {
			rows.add(new FileInfo("f" + i, "2024/01/01 10:0" + (i * 2 % 3)));
		}
		FileComparator comparator = new FileComparator();
		comparator.setColumn(FileComparator.COL_LAST_TIME);
		comparator.reverseDirection();
		Collections.sort(rows, comparator);
		assertEquals("2024/01/01 10:00", rows.get(0).getLastTime());
		assertEquals("2024/01/01 10:02", rows.get(39).getLastTime());
	}
}
