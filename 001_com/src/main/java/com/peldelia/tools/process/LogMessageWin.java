/*
 * Shows a block of text in a modal, read-only window with a single close button. The constructor
 * builds every widget at once, so setLogMessage can fill the text before open is called. open then
 * places and shows the shell and blocks in its own event loop until the user closes it.
 */
package com.peldelia.tools.process;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LogMessageWin extends Dialog {

	protected Object result;
	protected Shell shell;
	private Button btnClose = null;
	private Text txtLog;
	/**
	 * @wbp.parser.constructor
	 */
	public LogMessageWin(Shell parent, int style) {
		super(parent, style);
		createContents();
	}
	public LogMessageWin(Shell parent){
		this(parent, SWT.NONE);
	}

	/**
	 * Centres the shell horizontally on the primary monitor and puts it 30 pixels below the
	 * parent's top edge. For example, a 1920-wide monitor at x 0 and this 604-wide shell give x =
	 * (1920 - 604) / 2 = 658. Returns only after the shell is disposed.
	 */
	public Object open() {
		Monitor primary = Display.getDefault().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = getParent().getLocation().y + 30;
		shell.setLocation(x, y);
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	protected void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				// Closing is always allowed here, whether it comes from the button or the window
				// trim.
				event.doit = true;
			}
		});
		shell.setSize(604, 363);
		shell.setText("日志");
		
		btnClose = new Button(shell, SWT.NONE);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		btnClose.setText("关闭");
		btnClose.setBounds(242, 303, 89, 31);
		
		txtLog = new Text(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL	| SWT.MULTI | SWT.READ_ONLY);
		txtLog.setBounds(10, 10, 577, 287);
		
		// Tab order starts at the button rather than the read-only text.
		shell.setTabList(new Control[]{btnClose,txtLog});
	}
	
	public void setLogMessage(String logMessage){
		txtLog.setText(logMessage);
	}
	
}
