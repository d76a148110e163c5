/*
 * Adds a server by driving the widgets of the ServerConfigWin and 增加服务器 windows, then checks that
 * AnalystRemoteWin reads it back from server.properties in the config folder. Each window blocks
 * in open(), so the clicks are queued with asyncExec beforehand and run from the event loop while
 * the window waits. setUp saves any existing server.properties and deletes it so the test starts
 * without one. tearDown deletes the file the test wrote and restores the saved bytes.
 */
package com.peldelia.tools.sys.win;

import static org.junit.Assert.assertEquals;

import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.config.ServerConfigWin;
import com.peldelia.tools.config.ServerInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 服务器列表经server.properties往返：ServerConfigWin（增加，经ServerInput）关闭时写入，AnalystRemoteWin读出
 */
public class ServerListTest {
	private File file = new File(ConfigurationUtil.getConfigPath(), "server.properties");
	private byte[] saved;
	private Display display;
	private Shell shell;

	@Before
	public void setUp() throws Exception {
		// null records that no file existed, so tearDown leaves none behind instead of writing an
		// empty one.
		saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		file.delete();
		display = Display.getDefault();
		shell = new Shell(display);
	}

	@After
	public void tearDown() throws Exception {
		shell.dispose();
		file.delete();
		if (saved != null) {
			Files.write(file.toPath(), saved);
		}
	}

	@Test
	public void serverAddedInSettingsIsOfferedForAnalysis() {
		// This runnable runs from the event loop while ServerConfigWin.open below is waiting, so
		// the 服务器配置 window exists by then.
		display.asyncExec(() -> {
			Shell config = shellTitled("服务器配置");
			// This is queued before 增加 is pressed. Pressing 增加 opens the input window and holds
			// the outer runnable until that window closes, so this inner runnable is the one that
			// fills the window and presses 确定.
			display.asyncExec(() -> {
				Shell input = shellTitled("增加服务器");
				List<Control> texts = controls(input, Text.class);
				// The values go to the text fields in the order the depth-first controls search
				// finds them, which follows the window's child order.
				String[] values = { "srv1", "127.0.0.1", "8080", "app" };
				for (int i = 0; i < values.length; i++) {
					((Text) texts.get(i)).setText(values[i]);
				}
				press(input, "确定");
			});
			press(config, "增加");
			// Closing the config window ends its open(), so the test goes on to read the file.
			config.close();
		});
		new ServerConfigWin(shell, SWT.NONE).open();

		AnalystRemoteWin win = new AnalystRemoteWin(shell);
		win.createContents();
		ServerInfo si = win.serverMap.get("srv1");
		// The three fields are joined into one string, so a single assert compares them all.
		assertEquals("127.0.0.1|8080|app", si.getServerIP() + "|" + si.getServerPort() + "|" + si.getAppName());
	}

	private Shell shellTitled(String title) {
		for (Shell s : display.getShells()) {
			// Disposed shells are skipped before getText, which throws on a disposed widget.
			if (!s.isDisposed() && title.equals(s.getText())) {
				return s;
			}
		}
		throw new AssertionError("no window " + title);
	}

	private static void press(Composite parent, String text) {
		for (Control c : controls(parent, Button.class)) {
			if (text.equals(((Button) c).getText())) {
				// Selection is sent straight to the button's listeners, as a click would do,
				// without real input events.
				c.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static List<Control> controls(Composite parent, Class<?> type) {
		List<Control> found = new ArrayList<Control>();
		// The search is depth-first: each composite's descendants are listed right after it, so
		// the order follows the widget tree.
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(c);
			}
			if (c instanceof Composite) {
				found.addAll(controls((Composite) c, type));
			}
		}
		return found;
	}
}
