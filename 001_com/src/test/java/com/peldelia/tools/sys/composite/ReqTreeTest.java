/*
 * Exercises two tree display paths on a real SWT shell. The first is TreeUtil.flushTree filling a
 * tree from a TreeData that holds one row. The second is DetailReqComposite.showDetailReq called
 * twice with different log file maps. setUp creates a fresh Shell for each test and tearDown
 * disposes it, and the widgets the tests create are children of that shell.
 */
package com.peldelia.tools.sys.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.peldelia.tools.base.common.bean.LogFileInfo;
import com.peldelia.tools.base.ua.bean.OneRowLogInfo;
import com.peldelia.tools.base.ua6.bean.OneRowLogInfo_v6;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 请求树的显示：TreeUtil.flushTree填充一页，DetailReqComposite.showDetailReq（查看时间段详细请求）
 */
public class ReqTreeTest {
	private Shell shell;

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** A row whose free memory field is empty (a log line "[2097152K][]") must not leave the tree with redraw off. */
	@Test
	public void rowWithEmptyMemoryLeavesTreeRedrawing() throws Exception {
		OneRowLogInfo_v6 row = new OneRowLogInfo_v6();
		row.setFuncName("flowA");
		row.setReqId("r1");
		row.setUserId("u1");
		row.setReqTime(new Date());
		row.setMemMax("2097152000");
		// The empty free-memory string is the case under test. The max-memory value is a plain
		// number, so only the free field is empty.
		row.setMemFree("");
		ArrayList<OneRowLogInfo> rows = new ArrayList<OneRowLogInfo>();
		rows.add(row);
		Tree tree = TreeUtil.createTree(new Composite(shell, SWT.NONE));
		TreeData treeData = new TreeData();
		treeData.setDatalist(rows);
		treeData.setObjPageCond(new Label(shell, SWT.NONE));
		treeData.setObjTextMsg(new Text(shell, SWT.NONE));
		// flushTree receives only the tree, so the rows, the page label and the message text can
		// only reach it through the data attached here.
		tree.setData(treeData);

		TreeUtil.flushTree(tree);

		// SWT keeps the setRedraw(false) nesting in Control.drawCount and has no getter for it.
		Field drawCount = Control.class.getDeclaredField("drawCount");
		// drawCount is not public, so reflection must make it accessible.
		drawCount.setAccessible(true);
		// A count of 0 means each setRedraw(false) was matched by setRedraw(true), so the tree
		// redraws again.
		assertEquals(0, drawCount.getInt(tree));
	}

	/** A second 查看 after setLogFileMap resolves the rows against the new log files. */
	@Test
	public void laterQueryUsesNewLogFileMap() {
		DetailReqComposite composite = new DetailReqComposite(shell, SWT.NONE);
		// The first query runs with an empty map, so the second call is the one being checked.
		composite.setLogFileMap(new TreeMap<Integer, LogFileInfo>());
		composite.showDetailReq();
		TreeMap<Integer, LogFileInfo> newFiles = new TreeMap<Integer, LogFileInfo>();
		composite.setLogFileMap(newFiles);
		composite.showDetailReq();

		Tree tree = null;
		// Only the composite's direct children are scanned. If there are several trees the last
		// one wins; if there is none, tree stays null and the assertion throws a
		// NullPointerException.
		for (Control child : composite.getChildren()) {
			if (child instanceof Tree) {
				tree = (Tree) child;
			}
		}
		// assertSame is used instead of assertEquals because both maps are empty TreeMaps and
		// would compare equal. Only identity shows that the second map reached the tree's data.
		assertSame(newFiles, ((TreeData) tree.getData()).getLogFileMap());
	}
}
