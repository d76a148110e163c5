/*
 * Eclipse RCP entry point. start sets up the tool configuration, then runs the workbench on a new
 * display until it closes, and turns a restart request into EXIT_RESTART. stop closes a running
 * workbench from another thread.
 */
package com.peldelia.tools.rcp.app;

import com.peldelia.tools.base.config.ToolsConfig;
import com.peldelia.tools.config.ToolsConfigUtil;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		// 002_base的参数取自tools.properties
		ToolsConfig.initParam(ToolsConfigUtil.param);
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART)
				return IApplication.EXIT_RESTART;
			return IApplication.EXIT_OK;
		} finally {
			// Disposed on every exit path, including an exception from the workbench.
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// The workbench must be closed on the UI thread; the isDisposed check covers a display
		// that is already gone.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}
}
