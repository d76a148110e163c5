/*
 * Shows a modal SWT dialog for editing a list of servers stored under the ServerList key of
 * server.properties in the tools configuration directory. The list is held twice: htServerList
 * maps each server name to its ServerInfo, and each table row shows one server with its name in
 * column 0, which is how rows are matched back to map entries. open builds the widgets, loads the
 * file into both, then runs the event loop; closing the shell writes the rows back to the file.
 * Adding and editing go through ServerInput, which is handed the same map.
 */
package com.peldelia.tools.config;

import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.resource.SWTResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ServerConfigWin extends Dialog {
	private Table table;
	protected Shell shell;
	/**
	 * Keyed by server name as shown in column 0; writeConfig looks each row up here, so every row
	 * name must stay a key.
	 */
	private Hashtable htServerList = new Hashtable(); 

	public ServerConfigWin(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Returns true with an empty list when the file is absent, and false on any exception. It adds
	 * rows to the table, so createContents must run first.
	 */
	private boolean readConfig(){
		try{
			String configDir = ConfigurationUtil.getConfigPath();
			File file = new File(configDir + File.separator + "server.properties");
			if(!file.exists()) {
				return true;
			}
			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			try{
				pty.load(fis);
			}finally{
				fis.close();
			}
			String serverList = pty.getProperty("ServerList");
			if(serverList != null) {
				// String.split drops trailing empty strings, so the trailing comma that
				// writeConfig leaves adds no extra entry: "a,b," splits into two.
				String[] servers = serverList.split("\\,");
				for(int i=0; i < servers.length; i++ ) {
					String server = servers[i];
					String[] srv = server.split("\\|");
					// An entry with other than six pipe-separated fields, such as "x|y|z", is
					// skipped without a message.
					if(srv.length != 6)
						continue;
					ServerInfo si = new ServerInfo(srv[0], srv[1], srv[2], srv[3], srv[4], srv[5]);
					// A repeated name replaces the earlier map value but still adds a second row,
					// so both rows then save the later entry.
					htServerList.put(srv[0], si);
					TableItem serverItem = new TableItem(table, SWT.BORDER);
					serverItem.setText(0, si.getServerName());
					serverItem.setText(1, si.getServerIP());
					serverItem.setText(2, si.getServerPort());
					serverItem.setText(3, si.getAppName());
				}
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Loads the existing properties first so other keys survive, replaces only ServerList, then
	 * stores the file; a missing file is created empty first. Returns false on any exception, and
	 * the close listener ignores the result.
	 */
	private boolean writeConfig(){
		try{
			String configDir = ConfigurationUtil.getConfigPath();
			File file = new File(configDir + File.separator + "server.properties");
			if(!file.exists()) file.createNewFile();
			FileInputStream fis = new FileInputStream(file);
			Properties pty = new Properties();
			pty.load(fis);
			StringBuffer sb = new StringBuffer();
			// Only rows still in the table are written, so rows removed by delete drop out here.
			for(int i=0;i<table.getItemCount(); i++ ) {
				String srvName = table.getItems()[i].getText(0);
				ServerInfo si = (ServerInfo)htServerList.get(srvName);
				// Each entry is followed by a comma, so the saved value ends in one; an empty
				// table saves an empty value.
				sb.append(si.toString()+",");
			}
			pty.setProperty("ServerList", sb.toString());
	 
			// The input stream is closed before the same file is reopened for output, which
			// truncates it.
			fis.close();
			FileOutputStream fos = new FileOutputStream(file);
			pty.store(fos, null);
			fos.close();
			
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Blocks until the shell is disposed. If reading fails, it shows a message and returns before
	 * the shell is opened.
	 */
	public void open() {
		Display display = Display.getDefault();
		createContents();
		
		if(!readConfig()) {
			MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			dialog.setText("提示");
			dialog.setMessage("读取配置文件失败！");
			dialog.open();
			return;
		}
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the shell horizontally and places it a quarter of the spare height from the top:
		// a 1920x1080 monitor at 0,0 and the 537x321 shell give x = 1383/2 = 691 and y = 759/4 =
		// 189.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 4;
		shell.setLocation(x, y);
		
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
	}

	protected void createContents() {
		shell = new Shell(getParent(), SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		GridLayout gridLayout = new GridLayout();
		shell.setLayout(gridLayout);
		shell.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		// Every close, by the window control or the close button, saves the table first; the close
		// goes ahead whether or not the save succeeds.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				ServerConfigWin.this.writeConfig();
				e.doit = true;
			}
		});
		shell.setSize(537, 321);
		shell.setText("服务器配置");
		
		Composite composite3 = new Composite(shell, SWT.NONE);
		final GridData gridData_2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData_2.heightHint = 208;
		gridData_2.widthHint = 442;
		composite3.setLayoutData(gridData_2);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite3.setLayout(gridLayout_1);
		
		Label label_2 = new Label(composite3, SWT.NONE);
		label_2.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		label_2.setText("服务器列表:");
		// This empty label fills the second column of the first row, so the table starts below the
		// caption.
		new Label(composite3, SWT.NONE);
		
		table = new Table(composite3, SWT.FULL_SELECTION | SWT.BORDER);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem tableItem = (TableItem) e.item;
				if(tableItem!=null){
					tableItem.setChecked(!tableItem.getChecked());
				}
			}
		});
		// The table spans six rows of the left column; the four buttons and the two empty labels
		// at the end fill the right column beside it.
		table.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 6));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		newColumnTableColumn.setWidth(180);
		newColumnTableColumn.setText("服务器名称");
		
		TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_1.setWidth(108);
		newColumnTableColumn_1.setText("IP地址");
		
		TableColumn newColumnTableColumn_2 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_2.setWidth(47);
		newColumnTableColumn_2.setText("端口");
		
		TableColumn newColumnTableColumn_3 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_3.setWidth(80);
		newColumnTableColumn_3.setResizable(false);
		newColumnTableColumn_3.setText("应用名");
		
		Button btnAddSrv = new Button(composite3, SWT.NONE);
		btnAddSrv.setLayoutData(new GridData(70, SWT.DEFAULT));
		btnAddSrv.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnAddSrv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				ServerInput serverInput = new ServerInput(shell, shell.getStyle());
				serverInput.setHtServerList(htServerList);
		        serverInput.open();
		        // A null result leaves the map and table unchanged; otherwise the new server is
		        // keyed by its name and appended as a row.
		        ServerInfo srvInfo = serverInput.getSrvInfo();
		        if(srvInfo!=null){
		        	htServerList.put(srvInfo.getServerName(), srvInfo);
		        	TableItem serverItem = new TableItem(table, SWT.BORDER);
		        	serverItem.setText(0, srvInfo.getServerName());
		        	serverItem.setText(1, srvInfo.getServerIP());
		        	serverItem.setText(2, srvInfo.getServerPort());
		        	serverItem.setText(3, srvInfo.getAppName());
		        }
			}
		});
		btnAddSrv.setText("增加");
		
		Button btnModifySrv = new Button(composite3, SWT.NONE);
		btnModifySrv.setLayoutData(new GridData(70, SWT.DEFAULT));
		btnModifySrv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				dialog.setText("提示");
				// Editing needs exactly one selected row; zero or several rows show a message and
				// stop.
				int selCount = table.getSelectionCount();
				if(selCount < 1) {
					dialog.setMessage("请选择要编辑的服务器。");
					dialog.open();
					return;
				}
				if(selCount > 1) {
					dialog.setMessage("一次只能选择一个服务器来编辑。");
					dialog.open();
					return;
				}
				TableItem selItem = table.getSelection()[0];
				ServerInput serverInput = new ServerInput(shell, shell.getStyle());
				serverInput.setHtServerList(htServerList);
				ServerInfo srvInfo = (ServerInfo)htServerList.get(selItem.getText(0));
				serverInput.setSrvInfo(srvInfo);
				serverInput.setEditFlag(true);
		        serverInput.open();
		        if(serverInput.getSrvInfo()==null){
		        	return;
		        }
		        
		        // The old key is removed before the edited entry is put, so a rename drops the old
		        // name, and an unchanged name ends up holding the new value rather than none.
		        htServerList.remove(selItem.getText(0));
		        htServerList.put(serverInput.getSrvInfo().getServerName(), serverInput.getSrvInfo());
		        selItem.setText(0, serverInput.getSrvInfo().getServerName());
		        selItem.setText(1, serverInput.getSrvInfo().getServerIP());
		        selItem.setText(2, serverInput.getSrvInfo().getServerPort());
		        selItem.setText(3, serverInput.getSrvInfo().getAppName());
			}
		});
		btnModifySrv.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnModifySrv.setText("编辑");
		
		Button btnDelSrv = new Button(composite3, SWT.NONE);
		btnDelSrv.setLayoutData(new GridData(70, SWT.DEFAULT));
		btnDelSrv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
				dialog.setText("提示");
				// Several rows can be deleted at once; only CANCEL on the confirmation aborts.
				int[] selIndices = table.getSelectionIndices();
				if(selIndices==null || selIndices.length==0) {
					dialog.setMessage("请选择要删除的服务器。");
					dialog.open();
					return;
				}
				dialog = new MessageBox(shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
				dialog.setText("确认");
				dialog.setMessage("确定删除选择的服务器吗？");
				int rtn = dialog.open();
				if(rtn == SWT.CANCEL) return;
				// writeConfig saves from the table, so the rows are dropped on close. Names no
				// longer shown leave the map too, so ServerInput accepts them again.
				table.remove(selIndices);
				HashSet shown = new HashSet();
				for(int i=0; i<table.getItemCount(); i++) shown.add(table.getItem(i).getText(0));
				htServerList.keySet().retainAll(shown);
			}
		});
		btnDelSrv.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnDelSrv.setText("删除");
		
		Button btnClose = new Button(composite3, SWT.NONE);
		btnClose.setLayoutData(new GridData(70, SWT.DEFAULT));
		// Enter activates Close, which closes the shell and so triggers the save in the shell
		// listener.
		shell.setDefaultButton(btnClose);
		btnClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		btnClose.setFont(SWTResourceManager.getFont("宋体", 9, SWT.NORMAL));
		btnClose.setText("关闭");
		
		new Label(composite3, SWT.NONE);
		new Label(composite3, SWT.NONE);

	}

}
