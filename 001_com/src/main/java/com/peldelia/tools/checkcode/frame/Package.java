/*
 * Holds one component's file counts and author names and renders them as one spreadsheet row.
 * Project fills the counters during a scan, and toList and getColsFormat return matching
 * ten-column value and format lists.
 */
package com.peldelia.tools.checkcode.frame;

import com.peldelia.tools.comm.CellFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * 构件
 */

public class Package {
	public String pkgName = "";// 构件名

	public int pageflowCount = 0;// 页面流数量

	public int bizCount = 0;// 业务组件数量

	public int datasetCount = 0;// 数据集组件数量

	public int namingsqlCount = 0;// sql组件数量

	public int javaCount = 0;// java类数量

	public int jspCount = 0;// jsp页面数量

	public int bizletCount = 0;// bizlet组件数量

	public int wfgCount = 0;// 工作流图数量

	public int entDataCount = 0;// 实体类数量

	public int ettDataCount = 0;// 临时实体类数量

	public int ensDataCount = 0;// 实体集类数量

	public int reportCount = 0;// 复杂报表数量

	/**
	 * Author names for this component; being a set, a repeated name is kept once, and toList sorts
	 * them.
	 */
	public HashSet authorList = new HashSet();

	/**
	 * Sums nine counters; dataset, named SQL and bizlet counts are left out.
	 */
	public int getSumAll() {
		return pageflowCount + bizCount + javaCount + jspCount + wfgCount + entDataCount
				+ ettDataCount + ensDataCount + reportCount;
	}

	public ArrayList toList() {
		ArrayList list = new ArrayList(12);
		list.add(pkgName);
		list.add(Integer.toString(pageflowCount));
		list.add(Integer.toString(bizCount));
		// The entity column merges three counters; for example, 2 entities, 1 entity set and 3
		// temporary entities give "6".
		list.add(Integer.toString(entDataCount + ensDataCount + ettDataCount));
		list.add(Integer.toString(jspCount));
		list.add(Integer.toString(javaCount));
		list.add(Integer.toString(bizletCount));
		list.add(Integer.toString(wfgCount));
		list.add(Integer.toString(reportCount));
		StringBuffer sb = new StringBuffer();
		ArrayList keys = new ArrayList(authorList);
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			sb.append((String) keys.get(i) + "、");
		}
		String authors = sb.toString();
		// With no authors the buffer is empty, so the placeholder gets its own trailing separator
		// for the cut below to remove; two authors b and a come out as "a、b".
		if (authors.trim().length() == 0)
			authors = "未知、";
		list.add(authors.substring(0, authors.length() - 1));
		return list;
	}

	public ArrayList getColsFormat() {
		// Built lazily once and cached in a static field, so every Package shares the same list:
		// text for the name and author columns, numeric for the eight counts.
		if (colsFormat == null) {
			CellFormat textFormat = new CellFormat();
			CellFormat numberFormat = new CellFormat();
			numberFormat.setCellValueType(CellFormat.TYPE_NUMERIC);
			ArrayList fmCols = new ArrayList();
			fmCols.add(textFormat);
			fmCols.add(numberFormat);
			fmCols.add(numberFormat);
			fmCols.add(numberFormat);
			fmCols.add(numberFormat);
			fmCols.add(numberFormat);
			fmCols.add(numberFormat);
			fmCols.add(numberFormat);
			fmCols.add(numberFormat);
			fmCols.add(textFormat);
			colsFormat = fmCols;
		}
		return colsFormat;
	}

	private static ArrayList colsFormat = null;

}
