/*
 * Checks that SysAnalystListWin returns no list when 确定 is pressed and refused, and the window is
 * then closed from its title bar. Two editors are offered, with slow request times of 3 and 5 in
 * their results. The window blocks in open(), so the actions are queued with asyncExec beforehand.
 */
package com.peldelia.tools.sysunion.win;

import static org.junit.Assert.assertNull;

import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.rcp.editor.UAMEditor;
import com.peldelia.tools.rcp.editor.UAMEditorInput;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * 选取窗口：确定被拒绝后从标题栏关闭，应与取消一样不返回列表
 */
public class SysAnalystListWinTest {

	/**
	 * The anonymous subclass's initializer block calls setInput, so the editor carries an input
	 * whose result has only its slow request time set.
	 */
	private static UAMEditor editor(int slowReqTime) {
		SysLogAnalystResult result = new SysLogAnalystResult();
		result.getAnalystStatResult().setSlowReqTime(slowReqTime);
		final UAMEditorInput input = new UAMEditorInput("r" + slowReqTime);
		input.setAnalystResult(result);
		return new UAMEditor() {
			{
				setInput(input);
			}
		};
	}

	@Test
	public void closingAfterRefusedOkGivesNull() {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		ArrayList<UAMEditor> editors = new ArrayList<UAMEditor>();
		editors.add(editor(3));
		editors.add(editor(5));
		final SysAnalystListWin win = new SysAnalystListWin(parent);
		win.setEditorList(editors);
		display.asyncExec(new Runnable() {
			public void run() {
				// Child index 2 of the shell is taken as the button bar, with 确定 first. A change
				// in the window's layout would shift these indexes.
				Control[] buttons = ((Composite) win.shell.getChildren()[2]).getChildren();
				// 确定被拒绝时弹出的提示框用Esc关闭
				display.timerExec(500, new Runnable() {
					// This runs after 500 ms, while the prompt from the refused press holds the
					// runnable inside notifyListeners. Posting Esc down and up through the display
					// closes the prompt, so the runnable can go on to close the window.
					public void run() {
						Event esc = new Event();
						esc.type = SWT.KeyDown;
						esc.keyCode = SWT.ESC;
						display.post(esc);
						esc.type = SWT.KeyUp;
						display.post(esc);
					}
				});
				((Button) buttons[0]).notifyListeners(SWT.Selection, new Event());
				// Closing the shell stands for closing from the title bar.
				win.shell.close();
			}
		});
		win.open();
		// null is the same result that 取消 gives.
		assertNull(win.getSelectList());
		parent.dispose();
	}
}
