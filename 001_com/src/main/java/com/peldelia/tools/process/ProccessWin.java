/*
 * Runs a Processor on a background Eclipse job while a modal dialog shows its messages, a progress
 * bar and a detail log that can be shown or hidden. open builds the widgets, routes
 * AnaylstProgressor output to this dialog through a WinLogger, starts the work and then pumps UI
 * events until the shell is disposed. The job and the UI loop share processResult, canClose and
 * exitFlag: the job sets canClose when it ends, and the loop and the close listener read these
 * flags to decide whether the dialog may close. setProcess, setShowDetailMsg and setLogMessage
 * take effect only if called before open.
 */
package com.peldelia.tools.process;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProccessWin extends Dialog {

	private ProgressBar progressBar;
	private Label label;
	private Button btnShowHideMsg;
	private Text txtLog;
	protected Object result;
	protected Shell shell;
	private Button btnClose = null;
	private Processor processor = null;
	private Object[] args = null;

	private ProcessResult processResult = null;
	/**
	 * Becomes true only after the job has stored a result or a failure and re-enabled the button;
	 * until then every close request is vetoed.
	 */
	private boolean canClose = false;
	private boolean showDetailMsg = false;
	private int minValue = 0;
	private int maxValue = 100;
	private Thread thread = null;
	/**
	 * Set once the user confirms the abort; the event loop then keeps asking to close until
	 * canClose lets it.
	 */
	private boolean exitFlag = false;
	private String logMessage = "";

	public void setProcess(Processor newProcessor, Object[] newArgs) {
		this.processor = newProcessor;
		this.args = newArgs;
	}

	/**
	 * @wbp.parser.constructor
	 */
	public ProccessWin(Shell parent, int style) {
		super(parent, style);
	}

	public ProccessWin(Shell parent) {
		this(parent, SWT.NONE);
	}

	public long getMaxValue() {
		return maxValue;
	}

	/**
	 * The bar is created by createContents, which open calls, so the progress setters and
	 * startProgress and endProgress work only after open has run.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		progressBar.setMaximum(maxValue);
	}

	public long getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		progressBar.setMinimum(this.minValue);
	}

	public void startProgress() {
		progressBar.setSelection(minValue);
		progressBar.setVisible(true);
	}

	public void endProgress() {
		progressBar.setSelection(maxValue);
		progressBar.setVisible(false);
	}

	public void addProgress(int value) {
		// Adds an increment to the current selection, e.g. selection 40 plus 15 gives 55.
		value += progressBar.getSelection();
		progressBar.setSelection(value);
	}

	public void addMsg(String msg) {
		label.setText(msg);
		// The label keeps only the latest message, while the detail text keeps every message, one
		// per line.
		txtLog.append(msg + "\r\n");
	}

	public String getLogMessage() {
		return logMessage;
	}

	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

	public Object open() {
		createContents();
		Monitor primary = Display.getDefault().getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = getParent().getLocation().y + 30;
		shell.setLocation(x, y);
		shell.open();
		shell.layout();
		
		// Installed before the worker starts so that every message the processor logs reaches this
		// dialog.
		AnaylstProgressor.setLoggerInstance(new WinLogger(this));
		// The thread only calls doProcess, which schedules a job and returns; with no processor
		// nothing runs.
		thread = new Thread() {
			@Override
			public void run() {
				if (processor != null) {
					doProcess();
				}
			}
		};
		thread.start();

		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			// Checked once per dispatched event. A successful result closes the dialog when the
			// processor asks for auto-close, and a confirmed abort keeps calling close, which the
			// listener vetoes until the job has set canClose.
			if ((canClose && (processResult != null
					&& processResult.isSuccess() && processor.isAutoClose()))||exitFlag) {
				shell.close();
			}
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
				// While work is unfinished the close is always vetoed. The first request asks for
				// confirmation, and after a yes exitFlag suppresses further prompts.
				if (!canClose) {
					if(!exitFlag){
						MessageBox messageBox = new MessageBox(shell, SWT.YES
								| SWT.NO | SWT.ICON_QUESTION);
						messageBox.setText("确认");
						messageBox.setMessage("操作进行中，是否中止退出？");
						if (messageBox.open() == SWT.YES) {
							if (processor != null) {
								processor.exit();
							} else {
								// No job runs without a processor, so nothing else would let it close.
								canClose = true;
							}
							exitFlag = true;
						}
					}
					event.doit = false;
				} else{
					// Captures the detail text so that getLogMessage can still return it after the
					// shell is disposed.
					logMessage = txtLog.getText();
					event.doit = true;
				}
			}
		});
		shell.setSize(603, 138);
		shell.setText("进度");

		btnClose = new Button(shell, SWT.NONE);
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		btnClose.setText("取消");
		btnClose.setBounds(498, 75, 89, 20);

		txtLog = new Text(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.MULTI | SWT.READ_ONLY);
		txtLog.setBounds(10, 121, 577, 226);
		txtLog.setText(logMessage);

		btnShowHideMsg = new Button(shell, SWT.NONE);
		btnShowHideMsg.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String caption = btnShowHideMsg.getText();
				// A caption ending in ">>" means the log is collapsed, so a click expands it, and
				// the other caption collapses it.
				showHideDetailMsg(caption.equals("详细信息 >>"));
			}
		});
		btnShowHideMsg.setBounds(405, 75, 89, 20);
		// Applies the flag from setShowDetailMsg, so that flag must be set before open.
		this.showHideDetailMsg(this.showDetailMsg);

		progressBar = new ProgressBar(shell, SWT.SMOOTH);
		progressBar.setVisible(false);
		progressBar.setSelection(91);
		progressBar.setBounds(10, 39, 577, 18);
		
		label = new Label(shell, SWT.NONE);
		label.setText("消息:");
		label.setBounds(10, 21, 577, 12);

		shell.setTabList(new Control[] { label, progressBar, btnShowHideMsg,
				btnClose, txtLog });

	}

	public void setShowDetailMsg(boolean showDetailMsg) {
		this.showDetailMsg = showDetailMsg;
	}

	private void showHideDetailMsg(boolean showDetailMsg) {
		if (!showDetailMsg) {
			btnShowHideMsg.setText("详细信息 >>");
			// The log text starts at y 121, so only the 382-pixel height shows it.
			shell.setSize(shell.getSize().x, 138);
		} else {
			btnShowHideMsg.setText("详细信息 <<");
			shell.setSize(shell.getSize().x, 382);
		}
	}

	void doProcess() {
		Job job = new Job("My First Job") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					processResult = processor.doProcess(args);
				} catch (Exception e) {
					e.printStackTrace();
					// A failure must still leave a non-null result, so the catch creates one if
					// needed and marks it unsuccessful.
					if (processResult == null) {
						processResult = new ProcessResult();
					}
					processResult.setSuccess(false);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							if (!Display.getDefault().isDisposed()) {					
								btnClose.setEnabled(true);			
								btnClose.setFocus();
								label.setText("出现异常，中止操作！");
								endProgress();
							}
						}
					});
					
				}
				// Runs after both success and failure. syncExec blocks the job until the button is
				// enabled, and only then is canClose set, so the loop cannot close the dialog
				// before the UI has been updated.
				Display.getDefault().syncExec(new Runnable() {	 
					public void run() {
						btnClose.setEnabled(true);
						btnClose.setFocus();
					}
				});
				canClose = true;
				return Status.OK_STATUS;
			}
		};
		job.setPriority(Job.SHORT);
		job.schedule();
	}

	public ProcessResult getProcessResult() {
		return processResult;
	}

	public void setProcessResult(ProcessResult processResult) {
		this.processResult = processResult;
	}

}
