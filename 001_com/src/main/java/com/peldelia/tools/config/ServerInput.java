/*
 * Modal dialog that adds or edits one server entry. The caller sets the name table, the entry and
 * the edit flag, then calls open. open builds the widgets through createContents, centres the
 * shell on its parent and runs the event loop until the shell is disposed. The 确定 listener trims
 * and checks each field, refuses a non-numeric port and a name already in the table, then stores a
 * new ServerInfo and closes, and getSrvInfo reads it afterwards. The setters must come before
 * open, because createContents reads the flag and the entry only once.
 */
package com.peldelia.tools.config;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 服务器增加/编辑对话框。open() blocks until the shell is disposed; getSrvInfo then gives the new
 * entry, or null when the dialog was cancelled or closed.
 */
public class ServerInput extends Dialog {
	protected Shell shell;
	private Text txtName;
	private Text txtIP;
	private Text txtPort;
	private Text txtAppName;

	/* Server name to ServerInfo, used only to refuse a duplicate name. */
	private Hashtable htServerList = new Hashtable();
	/* The entry being edited; its fields fill the texts when editFlag is set. */
	private ServerInfo srvInfo = null;
	private boolean editFlag = false;
	/* Set only by a 确定 click that passes the checks. */
	private ServerInfo result = null;

	public ServerInput(Shell parent, int style) {
		super(parent, style);
	}

	public void setHtServerList(Hashtable htServerList) {
		this.htServerList = htServerList;
	}

	public void setSrvInfo(ServerInfo srvInfo) {
		this.srvInfo = srvInfo;
	}

	public void setEditFlag(boolean editFlag) {
		this.editFlag = editFlag;
	}

	public ServerInfo getSrvInfo() {
		return result;
	}

	public void open() {
		// Cleared so a second open of the same dialog does not return the entry accepted the first
		// time.
		result = null;
		createContents();

		Rectangle bounds = getParent().getBounds();
		Rectangle rect = shell.getBounds();
		// Centres on the parent: a parent at x=100 that is 800 wide gives x = 100 + (800 - 300) /
		// 2 = 350.
		shell.setLocation(bounds.x + (bounds.width - rect.width) / 2, bounds.y + (bounds.height - rect.height) / 2);

		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Closing with the title-bar button disposes the shell without touching result, so it
		// stays null.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected void createContents() {
		// Edit mode needs both the flag and an entry; the flag alone opens an empty add dialog.
		// Captured as final so the 确定 listener sees the same value.
		final boolean editing = editFlag && srvInfo != null;
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout());
		shell.setSize(300, 230);
		shell.setText(editing ? "编辑服务器" : "增加服务器");

		Group group = new Group(shell, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;
		group.setLayout(groupLayout);

		txtName = createField(group, "服务器名称:");
		txtIP = createField(group, "IP地址:");
		txtPort = createField(group, "端口:");
		txtAppName = createField(group, "应用名:");
		if (editing) {
			txtName.setText(srvInfo.getServerName());
			txtIP.setText(srvInfo.getServerIP());
			txtPort.setText(srvInfo.getServerPort());
			txtAppName.setText(srvInfo.getAppName());
		}

		Composite bottom = new Composite(shell, SWT.NONE);
		GridLayout bottomLayout = new GridLayout();
		bottomLayout.numColumns = 2;
		bottomLayout.horizontalSpacing = 15;
		bottom.setLayout(bottomLayout);
		bottom.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

		Button btnOK = new Button(bottom, SWT.NONE);
		GridData gridDataOK = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridDataOK.widthHint = 80;
		btnOK.setLayoutData(gridDataOK);
		btnOK.setText("确定");
		btnOK.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String name = txtName.getText().trim();
				String ip = txtIP.getText().trim();
				String port = txtPort.getText().trim();
				String appName = txtAppName.getText().trim();
				// The || chain stops at the first failing field, so only one message shows and
				// focus moves to that field.
				if (!checkField(txtName, name, "服务器名称") || !checkField(txtIP, ip, "IP地址")
						|| !checkField(txtPort, port, "端口") || !checkField(txtAppName, appName, "应用名")) {
					return;
				}
				// Digits only, with no range check: "99999" passes and "80a" is refused.
				if (!port.matches("[0-9]+")) {
					showMessage(txtPort, "端口必须是数字！");
					return;
				}
				// An edited entry that keeps its own name is not a duplicate of itself, but
				// renaming it to another existing name is refused. The match is exact and
				// case-sensitive.
				boolean ownName = editing && name.equals(srvInfo.getServerName());
				if (!ownName && htServerList.containsKey(name)) {
					showMessage(txtName, "服务器名称已存在，请重新输入！");
					return;
				}
				// New entries get empty strings, which toString writes as the two empty middle
				// fields.
				String extra1 = editing ? srvInfo.getExtra1() : "";
				String extra2 = editing ? srvInfo.getExtra2() : "";
				result = new ServerInfo(name, ip, port, extra1, extra2, appName);
				shell.close();
			}
		});

		Button btnCancel = new Button(bottom, SWT.NONE);
		GridData gridDataCancel = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridDataCancel.widthHint = 80;
		btnCancel.setLayoutData(gridDataCancel);
		btnCancel.setText("取消");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.close();
			}
		});
		// Enter in any text field presses 确定.
		shell.setDefaultButton(btnOK);
	}

	private Text createField(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	/**
	 * Refuses an empty value and the '|' and ',' that separate fields and entries in
	 * server.properties.
	 */
	private boolean checkField(Text text, String value, String label) {
		// The value arrives already trimmed, so a field of spaces counts as empty.
		if (value.length() == 0) {
			showMessage(text, label + "不能为空，请输入！");
			return false;
		}
		if (value.indexOf('|') >= 0 || value.indexOf(',') >= 0) {
			showMessage(text, label + "中不能包含'|'或','，请重新输入！");
			return false;
		}
		return true;
	}

	private void showMessage(Text text, String message) {
		MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		dialog.setText("提示");
		dialog.setMessage(message);
		dialog.open();
		text.setFocus();
	}
}
