/*
 * A JFace dialog that edits the date in a given Text field through a month grid. The constructor
 * parses the field's text into year, zero-based month and day, and falls back to today.
 * createContents builds a month combo, a year field with + and - labels, and a seven-column table
 * whose cells fillDayCell rebuilds whenever month or year changes. Hovering a filled cell tints it
 * yellow, and moving the pointer resets it to white. Clicking a filled cell writes "yyyy-M-d" back
 * to the Text, sets the return code to OK and closes the dialog.
 */
package com.swtdesigner;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * @see 用户弹出自定义的日期选择框
 * 
 */
public class DatepickerDialog extends Dialog {

	private Text date;
	private Table table;
	private TableItem selectedTableItem;

	private String[] months = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
	/**
	 * Day counts per month. handleLeapYearCondition rewrites February's entry, and each instance
	 * holds its own array.
	 */
	private int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private String[] days = { "日", "一", "二", "三", "四", "五", "六" };

	/** 当前选定的年、月、日 */
	private int year, month, day;

	protected DatepickerDialog(Shell parentShell) {
		super(parentShell);
	}

	public DatepickerDialog(Shell shell, Text date) {
		this(shell);
		this.date = date;
		init();
	}

	private void init() {
		String dateStr = date.getText();
		// Accepts the unpadded "yyyy-M-d" form that the MouseDown listener writes back, with a
		// month from 1 to 12. Month is stored zero-based.
		if (Pattern.matches("^\\d{4}-(0?[1-9]|1[0-2])-\\d{1,2}$", dateStr)) {
			String[] parts = dateStr.split("-");
			year = Integer.parseInt(parts[0]);
			month = Integer.parseInt(parts[1]) - 1;
			day = Integer.parseInt(parts[2]);
		} else {
			// Any text that does not match the pattern, including empty text, starts from the
			// current date.
			year = Calendar.getInstance().get(Calendar.YEAR);
			month = Calendar.getInstance().get(Calendar.MONTH);
			day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		}
	}

	protected Control createContents(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		createYearMonthComposite(parent);
		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Columns must exist before fillDayCell runs, because it writes one cell per column.
		createColumns();
		fillDayCell();
		addTableListeners();

		return parent;
	}

	/**
	 * 根据当前的月份和年份填充day cell
	 */
	private void fillDayCell() {
		// Old rows are disposed first so that repeated calls replace the grid instead of stacking
		// rows.
		for (TableItem item : table.getItems()) {
			item.dispose();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, 1);
		// 找到该月第一天为本星期的第几天
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int d = 0; // 日期
		// Six rows cover every month layout. If the first day's DAY_OF_WEEK is 4 (Sunday is 1),
		// the first row skips columns 0 to 2, so "1" lands under the fourth header. Once d reaches
		// the month's length, the remaining cells stay empty.
		for (int i = 0; i <= 5; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			int n = table.getColumnCount();
			for (int j = 0; j < n; j++) {
				if (d == 0 && j < dayOfWeek - 1)
					continue;
				if (d >= daysOfMonth[month])
					continue;
				item.setText(j, String.valueOf(++d));
				// The selected day is blue, which wins over the red used for the first and last
				// columns. day is not reset on a month or year change, so the same day number is
				// highlighted in whichever month is shown.
				if (d == day) {
					Color blue = getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);
					item.setForeground(j, blue);
				} else {
					if (j == 0 || j == n - 1) {
						Color red = getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
						item.setForeground(j, red);
					}
				}
			}
		}
	}

	private void createYearMonthComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(4, false);
		gl.horizontalSpacing = 15;
		composite.setLayout(gl);
		final Combo monthCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		monthCombo.setItems(months);
		// The combo index equals the zero-based month.
		monthCombo.select(month);
		monthCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				month = monthCombo.getSelectionIndex();
				fillDayCell();
			}
		});
		final Text yearText = new Text(composite, SWT.BORDER);
		yearText.setText(year + "");
		// Sets February before the first fillDayCell call in createContents.
		handleLeapYearCondition();
		// 输入的年份（四位数字）同样重新填充日期
		yearText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Only a four-digit entry triggers a rebuild. Partial input while typing is
				// ignored, and year keeps its last value.
				if (Pattern.matches("^\\d{4}$", yearText.getText())) {
					year = Integer.parseInt(yearText.getText());
					handleLeapYearCondition();
					fillDayCell();
				}
			}
		});
		Label plus = new Label(composite, SWT.NONE);
		plus.setText(" + ");
		plus.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// setText also fires the modify listener, which repeats the leap-year and fill
				// steps for four-digit years.
				yearText.setText(String.valueOf(++year));
				handleLeapYearCondition();
				fillDayCell();
			}
		});
		Label minus = new Label(composite, SWT.NONE);
		minus.setText(" - ");
		minus.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				yearText.setText(String.valueOf(--year));
				handleLeapYearCondition();
				fillDayCell();
			}
		});
	}

	private void handleLeapYearCondition() {
		if (isLeapYear()) {
			daysOfMonth[1] = 29;
		} else {
			daysOfMonth[1] = 28;
		}
	}

	private void addTableListeners() {
		table.addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				Point pt = new Point(event.x, event.y);
				// selectedTableItem is shared with getSelectedColumn, so it must be assigned
				// before that call.
				selectedTableItem = table.getItem(pt);
				if (selectedTableItem == null) {
					return;
				}
				int column = getSelectedColumn(pt);
				String text = selectedTableItem.getText(column);
				if (text != null && !text.trim().equals("")) {
					Color yellow = getShell().getDisplay().getSystemColor(SWT.COLOR_YELLOW);
					selectedTableItem.setBackground(column, yellow);
				}
			}
		});
		table.addListener(SWT.MouseMove, new Listener() {
			public void handleEvent(Event event) {
				Point pt = new Point(event.x, event.y);
				selectedTableItem = table.getItem(pt);
				if (selectedTableItem == null) {
					return;
				}
				Color white = getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE);
				// Any pointer movement resets the cell under the pointer to white, which undoes
				// the hover tint.
				selectedTableItem.setBackground(getSelectedColumn(pt), white);
			}
		});
		table.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				Point pt = new Point(event.x, event.y);
				selectedTableItem = table.getItem(pt);
				if (selectedTableItem == null) {
					return;
				}
				String dayText = selectedTableItem.getText(getSelectedColumn(pt));
				// 空白单元格不对应任何日期
				if (dayText == null || dayText.trim().equals("")) {
					return;
				}

				// The month is written one-based and unpadded, a form that init's pattern accepts
				// the next time the dialog opens.
				date.setText(year + "-" + (month + 1) + "-" + dayText);

				setReturnCode(Dialog.OK);
				close();
			}
		});
	}

	private boolean isLeapYear() {
		// A year divisible by 100 is a leap year only if it is also divisible by 400.
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the first column whose cell bounds contain pt, or 0 when none does. It reads
	 * selectedTableItem, so callers set that field first.
	 */
	private int getSelectedColumn(Point pt) {
		int column = 0;
		int n = table.getColumnCount();
		for (int i = 0; i < n; i++) {
			Rectangle rect = selectedTableItem.getBounds(i);
			if (rect.contains(pt)) {
				column = i;
				break;
			}
		}
		return column;
	}

	/**
	 * Creates one right-aligned column per weekday name with Sunday first, which matches the
	 * Calendar.DAY_OF_WEEK order that fillDayCell relies on.
	 */
	private TableColumn[] createColumns() {
		TableColumn[] columns = new TableColumn[days.length];
		int n = columns.length;
		for (int i = 0; i < n; i++) {
			columns[i] = new TableColumn(table, SWT.RIGHT);
			columns[i].setText(days[i]);
			columns[i].pack();
		}
		return columns;
	}

}
