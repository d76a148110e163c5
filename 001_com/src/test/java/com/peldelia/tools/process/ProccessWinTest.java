/*
 * Opens a ProccessWin with no processor set and closes its shell from a timer, then answers the
 * abort confirmation by pressing a GTK button. The nested timers fire while open() runs its event
 * loop: the close starts at 500 ms, the confirmation is answered 1 s later, and at 4 s a shell
 * that is still open is disposed and the test is marked failed, so the test ends either way.
 */
package com.peldelia.tools.process;

import static org.junit.Assert.assertTrue;

import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.base.logger.SimpleLogger;
import com.peldelia.tools.rcp.editor.EngineLogFilterTest;

import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * 进度窗口：未设置处理器时，关闭并确认中止后窗口应能关闭
 */
public class ProccessWinTest {

	@Test
	public void confirmedCloseWithoutProcessorCloses() {
		final Display display = Display.getDefault();
		Shell parent = new Shell(display);
		final ProccessWin win = new ProccessWin(parent);
		// Only the 4 s timer clears this; it stays true if the window closed on its own.
		final boolean[] closed = { true };
		display.timerExec(500, () -> {
			// the confirmation blocks the close: press 是, the button after the focused 否
			display.timerExec(1000, () -> {
				try {
					long focus = GTK.gtk_window_get_focus(EngineLogFilterTest.openMessageBox(display));
					long buttons = GTK3.gtk_container_get_children(GTK.gtk_widget_get_parent(focus));
					GTK.gtk_widget_activate(OS.g_list_nth_data(buttons, 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			// a window that can't be closed fails the test instead of hanging it
			display.timerExec(4000, () -> {
				if (!win.shell.isDisposed()) {
					closed[0] = false;
					win.shell.dispose();
				}
			});
			win.shell.close();
		});
		try {
			// Blocks until the shell is disposed, running the timers above in the meantime.
			win.open();
		} finally {
			// open()装上的进度输出指向已关闭的窗口，恢复为控制台输出
			AnaylstProgressor.setLoggerInstance(new SimpleLogger());
			parent.dispose();
		}
		assertTrue(closed[0]);
	}
}
