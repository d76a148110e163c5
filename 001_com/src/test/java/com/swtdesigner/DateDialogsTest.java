/*
 * Drives CalendarDialog and DatepickerDialog through their widgets and checks the date each
 * returns or writes. Each dialog blocks in open(), so the widget actions are queued with asyncExec
 * first and run from the dialog's event loop. shell.getShells()[0] finds the dialog as the first
 * child shell of the test shell. JUnit builds a new instance for each test, so each test gets its
 * own shell, which is disposed afterwards.
 */
package com.swtdesigner;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * 通过控件操作两个日期对话框，取回所选的日期
 */
public class DateDialogsTest {
	private Display display = Display.getDefault();
	private Shell shell = new Shell(display);

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void calendarDialogGivesTheChosenDateAndTime() {
		CalendarDialog dialog = new CalendarDialog(shell);
		// DateTime months start at zero, so setDate(2024, 1, 29) means February 29. That date is
		// valid because 2024 is a leap year.
		display.asyncExec(() -> {
			// the calendar shown first (top left), the time field and OK (the last two)
			Control[] controls = shell.getShells()[0].getChildren();
			((DateTime) controls[0]).setDate(2024, 1, 29);
			((DateTime) controls[controls.length - 2]).setTime(9, 5, 0);
			((Button) controls[controls.length - 1]).notifyListeners(SWT.MouseDown, new Event());
		});
		dialog.open(10, 10);
		// The time set as 9, 5, 0 comes back zero-padded as 09:05:00.
		assertEquals("2024-02-29 09:05:00", dialog.getDateText());
	}

	@Test
	public void datepickerWritesTheClickedDay() {
		Text text = new Text(shell, SWT.BORDER);
		// The starting text puts the picker on February 2024, and the first-week cells checked
		// below depend on that month.
		text.setText("2024-2-10");
		DatepickerDialog dialog = new DatepickerDialog(shell, text);
		display.asyncExec(() -> {
			Table table = (Table) shell.getShells()[0].getChildren()[1];
			// 2024年2月1日是星期四，第一行第六列是2日
			TableItem firstWeek = table.getItem(0);
			assertEquals("2", firstWeek.getText(5));
			click(table, firstWeek.getBounds(5));
		});
		dialog.open();
		// Only the day changes, and it is written without zero padding, like the starting text.
		assertEquals("2024-2-2", text.getText());
	}

	@Test
	public void datepickerTakesTheTypedYear() {
		Text text = new Text(shell, SWT.BORDER);
		text.setText("2024-2-10");
		DatepickerDialog dialog = new DatepickerDialog(shell, text);
		display.asyncExec(() -> {
			// Child 0 of the dialog is a composite whose second child is the year field. Child 1
			// is the day table.
			Control[] children = shell.getShells()[0].getChildren();
			((Text) ((Composite) children[0]).getChildren()[1]).setText("2025");
			// 2025年2月1日是星期六：第一行第七列
			Table table = (Table) children[1];
			// The click is queued again instead of run here, so the events raised by the year
			// change are handled before it.
			display.asyncExec(() -> click(table, table.getItem(0).getBounds(6)));
		});
		dialog.open();
		assertEquals("2025-2-1", text.getText());
	}

	private static void click(Table table, Rectangle cell) {
		Event click = new Event();
		// The click lands at the centre of the cell. For a cell at x 100 with width 40, x is 120.
		click.x = cell.x + cell.width / 2;
		click.y = cell.y + cell.height / 2;
		table.notifyListeners(SWT.MouseDown, click);
	}
}
