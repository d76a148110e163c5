/*
 * Scans a project directory through Project and writes one spreadsheet sheet with, for each
 * component, its counts of page flows, business components, entities, JSPs, Java files, bizlets,
 * workflow diagrams and reports, plus its authors. doProcess builds the Project and calls
 * scanProjectFile. It then turns each Package into a row through toList and getColsFormat, and
 * ends with the project-wide total row. The result flag is false if either the scan or the file
 * write fails, and progress and errors are reported through AnaylstProgressor messages.
 */
package com.peldelia.tools.checkcode;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.checkcode.frame.Package;
import com.peldelia.tools.checkcode.frame.Project;
import com.peldelia.tools.comm.CellFormat;
import com.peldelia.tools.comm.ExcelOutput;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * @description : 本类主要实现对工程中的构件（pkg）进行扫描，
 * 并将扫描后的内容组装成一Project对象。
 * 
 */
public class CheckCodeProcessor extends ExcelOutput implements Processor {

	public boolean isAutoClose() {
		return false;
	}

	/**
	 * Expects args[0] as the project path and args[1] as the result file (.xls); fewer than two
	 * elements or non-String values throw. Succeeds when the scan succeeded and the file is written.
	 */
	public ProcessResult doProcess(Object[] args) {
		ProcessResult rtn = new ProcessResult();
		String projectPath = (String) args[0];
		String outputFile = (String) args[1];

		AnaylstProgressor.showMessage("开始检查...");

		AnaylstProgressor.showMessage("读取工程文件...");
		// A failed scan, for example on a path that is not a readable directory, returns false
		// before any workbook is created, so no output file is written.
		Project prj = new Project(projectPath);
		if (!prj.scanProjectFile()) {
			rtn.setSuccess(false);
			return rtn;
		}

		AnaylstProgressor.showMessage("输出检查结果：" + outputFile);
		try {
			setWorkbook(new HSSFWorkbook());
			HSSFSheet sheet = workbook.createSheet("代码检查");
			// These ten titles must stay in the same order as the ten values from Package.toList
			// and the ten formats from getColsFormat.
			writeExcelRow(sheet, 0, 0, new CellFormat(true), Arrays.asList(new String[] { "构件",
					"页面流", "业务组件", "实体", "JSP", "Java", "Bizlet", "工作流图", "复杂报表", "作者" }));
			// 每个构件一行（按构件名排序），最后一行为合计
			ArrayList pkgs = new ArrayList(new TreeMap(prj.getPkgList()).values());
			// Renames the project's shared total Package object, so the last row carries the total
			// caption.
			prj.getPkgAll().pkgName = "合计";
			pkgs.add(prj.getPkgAll());
			for (int i = 0; i < pkgs.size(); i++) {
				Package pkg = (Package) pkgs.get(i);
				// Data rows start at row 1 because row 0 holds the header; with components A and
				// B, rows 1 and 2 are A and B and row 3 is the total.
				writeExcelRow(sheet, 0, i + 1, pkg.getColsFormat(), pkg.toList());
			}
			FileOutputStream fos = new FileOutputStream(outputFile);
			workbook.write(fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			AnaylstProgressor.showMessage("输出检查结果失败：" + e.getMessage());
			rtn.setSuccess(false);
			return rtn;
		}

		AnaylstProgressor.showMessage("检查完成，共 " + prj.getPkgList().size() + " 个构件");
		rtn.setSuccess(true);
		return rtn;
	}

	private void dealWithBizDeepness(Project project) {
		AnaylstProgressor.endProgress();
	}

	private int getBizDeepness(String bizName, HashMap bizObjMap) {
		return 0;

	}

	private void calculateBizBeCall(Project project) {
		AnaylstProgressor.endProgress();
	}

	private boolean exitFlag = false;

	public void exit() {
		exitFlag = true;
	}

}
