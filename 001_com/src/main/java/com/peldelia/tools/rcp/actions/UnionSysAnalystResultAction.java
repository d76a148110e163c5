/*
 * Merges system-performance results that are already open in editors. The run method gathers every
 * instantiated UAMEditor in the active page and lets the user choose among them in
 * SysAnalystListWin. It converts each chosen result into entries of four parallel lists and feeds
 * them to UnionSysAnalystResultProcessor. The combined result opens in a new editor. The processor
 * runs directly on the calling thread, without a progress window.
 */
package com.peldelia.tools.rcp.actions;

import com.peldelia.tools.base.ua.bean.FuncInfoImpl;
import com.peldelia.tools.base.ua.bean.StatResultInfo;
import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.TimePointInfo;
import com.peldelia.tools.base.ua.bean.UserInfo;
import com.peldelia.tools.base.ua6.analyst.UnionSysAnalystResultProcessor;
import com.peldelia.tools.rcp.editor.UAMEditor;
import com.peldelia.tools.rcp.editor.UAMEditorInput;
import com.peldelia.tools.sysunion.win.SysAnalystListWin;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * 合并系统性能分析结果功能
 * 
 *
 */
public class UnionSysAnalystResultAction extends Action {
	private final IWorkbenchWindow window;
    /**
     * Separate from the counter in SysLogRemoteAction, so merged-result tabs are numbered on their
     * own sequence.
     */
    private static int count = 1;
	
	public UnionSysAnalystResultAction(IWorkbenchWindow window) {
		this.window = window;
		setId("org.eclipse.jface.action.Action.checkCodeAction");//$NON-NLS-1$
		setText("合并系统性能分析结果(&U)");//$NON-NLS-1$
		setToolTipText("合并EOS6系统性能分析结果");//$NON-NLS-1$
	}

	public void run() {
        ArrayList<UAMEditor> sysAnalystList = new ArrayList<UAMEditor>();
	    IEditorReference[] parts = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
        for (int i=0; i<parts.length; i++) {
            IEditorReference part = parts[i];
            // With false, an editor that has not been restored yet returns null and is skipped,
            // since null is never an instance of UAMEditor.
            IEditorPart editor = part.getEditor(false);
            if (editor instanceof UAMEditor)
                sysAnalystList.add((UAMEditor)editor);
        }

        // Zero or one open result leaves nothing to merge. This check counts open editors, not the
        // later selection.
        if(sysAnalystList.size()<=1){
            MessageBox dialog = new MessageBox(window.getShell(), SWT.ICON_ERROR|SWT.OK); 
            dialog.setText("提示"); //$NON-NLS-0$
            dialog.setMessage("至少需要两个以上的系统性能分析结果提供合并！");//$NON-NLS-0$
            dialog.open();
            return;
        }
        
        SysAnalystListWin win = new SysAnalystListWin(window.getShell(),window.getShell().getStyle());
        win.setEditorList(sysAnalystList);
        win.open();
        ArrayList<SysLogAnalystResult> selectList = win.getSelectList();
        
        // A null list is taken as a cancelled selection and ends the action.
        if(selectList==null){
            return;
        }
        
        ArrayList<StatResultInfo> listAnalystResult = new ArrayList<StatResultInfo>();
        ArrayList<FuncInfoImpl[]> listFuncInfo = new ArrayList<FuncInfoImpl[]>();
        ArrayList<UserInfo[]> listUserInfo = new ArrayList<UserInfo[]>();
        ArrayList<TimePointInfo[]> listTimePointInfo = new ArrayList<TimePointInfo[]>();
        // The four lists are filled in the same order, so index i in each list refers to the i-th
        // selected result. Each map's values and the time-point list are copied into arrays sized
        // from the same collection.
        for(int i=0;i<selectList.size();i++){
            listAnalystResult.add(selectList.get(i).getAnalystStatResult());
            listFuncInfo.add(selectList.get(i).getFunctionMap().values().toArray(new FuncInfoImpl[selectList.get(i).getFunctionMap().size()]));
            listUserInfo.add(selectList.get(i).getUserMap().values().toArray(new UserInfo[selectList.get(i).getUserMap().size()]));
            listTimePointInfo.add(selectList.get(i).getTimePointStatList().toArray(new TimePointInfo[selectList.get(i).getTimePointStatList().size()]));
        }
        
        UnionSysAnalystResultProcessor unionProcessor = new UnionSysAnalystResultProcessor();
        unionProcessor.setAnalystResultList(listAnalystResult);
        unionProcessor.setListFuncInfo(listFuncInfo);
        unionProcessor.setListUserInfo(listUserInfo);
        unionProcessor.setListTimePointInfo(listTimePointInfo);
        
        // Passing null is enough because all input was supplied through the setters above.
        unionProcessor.doProcess(null);
        
        String name = "["+(count++)+"]合并系统性能分析结果";
        UAMEditorInput input = new UAMEditorInput(name);
        input.setAnalystResult(unionProcessor.getAnalystResult());
        
        try {
            IWorkbenchPage page = window.getActivePage();
            // Only the merged analysis result is set on the input; failure to open the editor is
            // shown in an error dialog.
            page.openEditor(input, "com.peldelia.tools.editor.UnionUAMEditor");
        } catch (PartInitException e) {
            e.printStackTrace();
            MessageBox dialog = new MessageBox(window.getShell(), SWT.ICON_ERROR|SWT.OK);
            dialog.setText("错误"); //$NON-NLS-0$
            dialog.setMessage("打开合并结果失败！错误信息：" + e.getMessage());//$NON-NLS-0$
            dialog.open();
        } 
        

	}

}
