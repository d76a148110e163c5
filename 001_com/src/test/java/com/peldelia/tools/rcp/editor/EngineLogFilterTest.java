/*
 * Checks the filter window and the engine log editor on a live SWT display. shown builds an
 * EngineLogEditorInput from an analysed request map and four filters, creates the editor's
 * controls in a throwaway composite, and reads back the request ids of the tree's top-level items.
 * The window test drives FilterWin from an asyncExec queued before show(), which runs inside
 * show's event loop. openMessageBox reads the GTK handle of the modal MessageBox through
 * reflection so that a timer can press its button.
 */
package com.peldelia.tools.rcp.editor;

import static com.peldelia.tools.engine.analyst.EngineLogAnalystTest.entry;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.tools.engine.analyst.EngineLogAnalystTest;
import com.peldelia.tools.engine.analyst.frame.LogInfo;
import com.peldelia.tools.engine.win.FilterWin;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 过滤窗口的输入检查，以及引擎日志分析编辑器按过滤条件显示的请求
 */
public class EngineLogFilterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so each test gets its own shell, which close
	 * disposes.
	 */
	Display display = Display.getDefault();
	Shell shell = new Shell(display);

	@After
	public void close() {
		shell.dispose();
	}

	/**
	 * The filters are, in order, request id, name substring, minimum run time in seconds and
	 * minimum record count, as the cases below show.
	 */
	String shown(HashMap reqList, String... filters) {
		EngineLogEditorInput input = new EngineLogEditorInput("(1)引擎日志分析");
		input.setRequestList(reqList);
		input.setFilters(filters);
		// The instance initializer of the anonymous subclass sets the input directly, since
		// EditorPart.setInput is protected and the editor has no site here.
		EngineLogEditor editor = new EngineLogEditor() {
			{
				setInput(input);
			}
		};
		Composite parent = new Composite(shell, SWT.NONE);
		editor.createPartControl(parent);
		String ids = "";
		for (TreeItem item : editor.tree.getItems()) {
			ids += ((LogInfo) item.getData()).getReqID() + " ";
		}
		parent.dispose();
		return ids.trim();
	}

	@Test
	public void editorShowsTheRequestsTheFilterAsksFor() throws Exception {
		// R1 runs 3.5 s, R2 0.5 s with a 30-record SQL result and R3 0.2 s; R1 and R3 both have
		// names containing "order".
		String text = entry("R1", "10:00:00.000", "_pageflow", "start", "com.demo.order", "")
				+ entry("R1", "10:00:03.500", "_pageflow", "end", "com.demo.order", "")
				+ entry("R2", "10:00:01.000", "_bizlogic", "start", "com.demo.pay", "")
				+ entry("R2", "10:00:01.100", "_sql", "res2sdo", "", "[@count][30]")
				+ entry("R2", "10:00:01.500", "_bizlogic", "end", "com.demo.pay", "")
				+ entry("R3", "10:00:02.000", "_pageflow", "start", "com.demo.order.list", "")
				+ entry("R3", "10:00:02.200", "_pageflow", "end", "com.demo.order.list", "");
		File dir = tmp.getRoot();
		Files.write(new File(dir, "engine.log").toPath(), text.getBytes(StandardCharsets.UTF_8));
		HashMap reqList = EngineLogAnalystTest.analyse(dir, "engine.log");

		assertEquals("R1 R2 R3", shown(reqList, "", "", null, null));
		assertEquals("R2", shown(reqList, "R2", "", null, null));
		assertEquals("R1 R3", shown(reqList, "", "order", null, null));
		// With a run-time filter of 3, only R1 at 3.5 s is shown.
		assertEquals("R1", shown(reqList, "", "", "3", null));
		// With a record-count filter of 10, only R2, with 30 records, is shown.
		assertEquals("R2", shown(reqList, "", "", null, "10"));
		// an empty run-time or record-count filter is off, like null
		assertEquals("R1 R2 R3", shown(reqList, "", "", "", ""));
	}

	@Test
	public void filterWindowRefusesAnEmptyTickedField() {
		FilterWin win = new FilterWin(shell, SWT.NONE);
		boolean[] refused = { false };
		display.asyncExec(() -> {
			// show() has opened its shell by the time this runs, so the filter shell is the
			// display's last shell.
			Shell filterShell = display.getShells()[display.getShells().length - 1];
			// Fields are found by position: the first child composite holds the inputs and the
			// second the buttons; field 4 is a check box and field 5 its text.
			Control[] fields = ((Composite) filterShell.getChildren()[0]).getChildren();
			Button ok = (Button) ((Composite) filterShell.getChildren()[1]).getChildren()[0];
			((Button) fields[4]).setSelection(true);
			// the message box blocks the OK button's listener: press its focused button
			display.timerExec(1000, () -> {
				try {
					refused[0] = GTK.gtk_widget_activate(GTK.gtk_window_get_focus(openMessageBox(display)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			// The first OK, with the ticked field empty, opens the message box and returns once
			// the timer has pressed it; the second OK, after a value is entered, is expected to
			// close the window.
			ok.notifyListeners(SWT.Selection, new Event());
			((Text) fields[5]).setText("3");
			ok.notifyListeners(SWT.Selection, new Event());
		});
		win.show();
		// True only if a message box opened and its focused button was activated.
		assertTrue(refused[0]);
		// Only the ticked field, the third filter, carries its value.
		assertArrayEquals(new String[] { "", "", "3", null }, win.getFilters());
	}

	/** The GTK window of the message box that is open on display. */
	public static long openMessageBox(Display display) throws Exception {
		// Relies on two private SWT fields: Display's open modal dialog and the MessageBox's
		// native handle, which getLong reads as a long.
		Field modal = Display.class.getDeclaredField("modalDialog");
		modal.setAccessible(true);
		Field handle = MessageBox.class.getDeclaredField("handle");
		handle.setAccessible(true);
		return handle.getLong(modal.get(display));
	}
}
