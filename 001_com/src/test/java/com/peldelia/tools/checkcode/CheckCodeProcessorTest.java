package com.peldelia.tools.checkcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckCodeProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), "prj/" + path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	private static final String CONTRIBUTION = "componentType=com.peldelia.component.contribution\n";

	/** 开始检查 as the window runs it: the project path and the result file, read back row by row. */
	@Test
	public void writesOneRowPerContributionAndTheTotal() throws Exception {
		write("a/src/.eos", CONTRIBUTION);
		write("a/src/biz/x.bizx", "");
		write("a/src/biz/deep/y.bizx", "");
		write("a/src/biz/f.flowx", "");
		write("a/src/biz/A.java", "");
		write("a/src/biz/d.datasetx", ""); // dataset and named SQL: not Java
		write("a/src/biz/q.namingsqlx", "");
		write("a/src/biz/readme.txt", "");
		write("a/src/top.bizx", ""); // directly in src: not counted
		write("a/src/META-INF/m.bizx", ""); // META-INF: not counted
		write("b/src/.eos", CONTRIBUTION);
		write("b/src/web/p.jsp", "");
		write("b/src/web/q.jsp", "");
		write("b/src/web/B.java", "");
		write("c/src/.eos", "componentType=other\n"); // not a contribution
		write("c/src/web/r.jsp", "");
		write("d/src/web/s.jsp", ""); // no .eos
		File out = new File(tmp.getRoot(), "check.xls");

		assertTrue(new CheckCodeProcessor().doProcess(
				new Object[] { new File(tmp.getRoot(), "prj").getPath(), out.getPath() }).isSuccess());

		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(out)).getSheetAt(0);
		assertEquals(3, sheet.getLastRowNum());
		// name, 页面流, 业务组件, 实体, JSP, Java, Bizlet, 工作流图, 复杂报表, 作者
		assertRow(sheet.getRow(1), "a", new int[] { 1, 2, 0, 0, 1, 0, 0, 0 }, "未知");
		assertRow(sheet.getRow(2), "b", new int[] { 0, 0, 0, 2, 1, 0, 0, 0 }, "未知");
		assertRow(sheet.getRow(3), "合计", new int[] { 1, 2, 0, 2, 2, 0, 0, 0 }, "未知");
	}

	private void assertRow(HSSFRow row, String name, int[] counts, String authors) {
		assertEquals(name, row.getCell((short) 0).getStringCellValue());
		for (int i = 0; i < counts.length; i++) {
			assertEquals(name + " col " + (i + 1), counts[i], (int) row.getCell((short) (i + 1)).getNumericCellValue());
		}
		assertEquals(authors, row.getCell((short) 9).getStringCellValue());
	}

	/** A .eos with no componentType fails the whole scan and writes no result file. */
	@Test
	public void scanWithoutComponentTypeFails() throws Exception {
		write("a/src/.eos", CONTRIBUTION);
		write("b/src/.eos", "name=b\n");
		File out = new File(tmp.getRoot(), "check.xls");

		assertFalse(new CheckCodeProcessor().doProcess(
				new Object[] { new File(tmp.getRoot(), "prj").getPath(), out.getPath() }).isSuccess());
		assertFalse(out.exists());
	}
}
