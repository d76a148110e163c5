package com.peldelia.tools.process;

import static org.junit.Assert.assertTrue;

import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.base.logger.SimpleLogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
		final boolean[] closed = { true };
		display.timerExec(500, new Runnable() {
			public void run() {
				// 确认框居中于进度窗口，“是”在其右半边；自中心向下逐点单击，直到点中“是”
				Rectangle b = win.shell.getBounds();
				final int x = b.x + b.width / 2 + 20;
				final int y0 = b.y + b.height / 2;
				for (int i = 0; i < 30; i++) {
					final int y = y0 + 6 * i;
					display.timerExec(500 + 100 * i, new Runnable() {
						public void run() {
							if (win.shell.isDisposed()) {
								return;
							}
							Event e = new Event();
							e.type = SWT.MouseMove;
							e.x = x;
							e.y = y;
							display.post(e);
							e = new Event();
							e.type = SWT.MouseDown;
							e.button = 1;
							display.post(e);
							e.type = SWT.MouseUp;
							display.post(e);
						}
					});
				}
				// 窗口关不掉时，用Esc关闭确认框后强制关闭，测试失败而不挂起
				display.timerExec(6000, new Runnable() {
					public void run() {
						if (!win.shell.isDisposed()) {
							closed[0] = false;
							Event esc = new Event();
							esc.type = SWT.KeyDown;
							esc.keyCode = SWT.ESC;
							display.post(esc);
							esc.type = SWT.KeyUp;
							display.post(esc);
							display.timerExec(500, new Runnable() {
								public void run() {
									win.shell.dispose();
								}
							});
						}
					}
				});
				win.shell.close();
			}
		});
		try {
			win.open();
		} finally {
			// open()装上的进度输出指向已关闭的窗口，恢复为控制台输出
			AnaylstProgressor.setLoggerInstance(new SimpleLogger());
			parent.dispose();
		}
		assertTrue(closed[0]);
	}
}
