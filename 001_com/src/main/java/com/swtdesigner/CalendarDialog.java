/*
 * Pops up a shell at a given screen position with a calendar and a short time field. When OK is
 * pressed, it formats the chosen day, hour and minute as a zero-padded "yyyy-MM-dd HH:mm:00"
 * string. open builds the widgets and blocks in the event loop until the shell is disposed,
 * mouseDown builds the string and closes the shell, and getDateText returns it afterwards.
 */
package com.swtdesigner;

import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * @see 用户弹出自定义的日期和时间选择框，日期支持直接选择，时间支持输入数字进行选择
 * 
 */
public class CalendarDialog extends Dialog implements MouseListener {

	/** 保存用户选择的日期和时间 */
	private String selectedDate;

	/** Shell级别的Display */
	private Display display;

	/** 对话框体 */
	private Shell dialog;

	/** 日期选择控件 */
	private DateTime calendar;
	/** 时间的日期部分 */
	private DateTime date;
	/** 时间的时间部分 */
	private DateTime time;

	public CalendarDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Returns an empty string until OK has been pressed.
	 */
	public String getDateText() {
		if (selectedDate == null)
			return "";
		return selectedDate;
	}

	public void open(int x, int y) {
		display = Display.getDefault();

		dialog = new Shell(getParent(), SWT.DIALOG_TRIM);
		dialog.setSize(370, 296);
		// setBounds replaces the preceding size, and pack below resizes again to fit the contents,
		// so only x and y last.
		dialog.setBounds(x, y, 230, 220);

		// Four columns: the calendar spans three and an empty label fills the fourth, so the date
		// field, time field and OK button share the second row.
		dialog.setLayout(new GridLayout(4, false));

		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		calendar = new DateTime(dialog, SWT.BORDER | SWT.CALENDAR);
		calendar.setLayoutData(data);

		new Label(dialog, SWT.NONE);

		date = new DateTime(dialog, SWT.DATE | SWT.SHORT);
		time = new DateTime(dialog, SWT.TIME | SWT.SHORT);

		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText(" OK ");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		ok.addMouseListener(this);
		// 默认按钮由键盘（回车、空格）触发时只有选择事件
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				mouseDown(null);
			}
		});

		// Makes Enter in the dialog trigger OK.
		dialog.setDefaultButton(ok);

		dialog.pack();
		dialog.open();

		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * Fires on a mouse press over OK, and when OK is selected from the keyboard. The date comes from the calendar widget and the hour and
	 * minute from the time widget.
	 */
	public void mouseDown(MouseEvent e) {
		// DateTime months are zero-based, hence the +1. Month index 2, day 5 and time 9:07 give
		// "-03-05 09:07:00" after the year.
		int month = calendar.getMonth() + 1;
		int day = calendar.getDay();
		int hours = time.getHours();
		int minutes = time.getMinutes();
		selectedDate = new StringBuilder(String.valueOf(calendar.getYear())).append("-").append(month < 10 ? "0" + month : month).append("-")
				.append(day < 10 ? "0" + day : day).append(" ").append(hours < 10 ? "0" + hours : hours).append(":")
				.append(minutes < 10 ? "0" + minutes : minutes).append(":00").toString();

		dialog.close();
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Disposes the shell if it is still alive; call it only after open, because dialog is null
	 * before that.
	 */
	public void dispose() {
		if (!dialog.isDisposed()) {
			dialog.dispose();
		}
	}
	
	public static void main(String[] args) {
		HashSet set=new HashSet();
		set.add("aa");
		set.add("aa");
		set.add("bb");
		set.add("aa");
		set.add("aa");
	}

}
