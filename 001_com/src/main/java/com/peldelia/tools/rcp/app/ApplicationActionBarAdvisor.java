package com.peldelia.tools.rcp.app;

import com.peldelia.tools.config.ToolsConfigUtil;
import com.peldelia.tools.rcp.actions.BuildEpdAction;
import com.peldelia.tools.rcp.actions.CheckCodeAction;
import com.peldelia.tools.rcp.actions.DownloadLogAction;
import com.peldelia.tools.rcp.actions.EngineLogAction;
import com.peldelia.tools.rcp.actions.ServerConfigAction;
import com.peldelia.tools.rcp.actions.SysLogLocalAction;
import com.peldelia.tools.rcp.actions.SysLogRemoteAction;
import com.peldelia.tools.rcp.actions.UnionSysAnalystResultAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    // Actions - important to allocate these only in makeActions, and then use
	// them
	// in the fill methods. This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.
	private ActionFactory.IWorkbenchAction exitAction;

    private Action uamOfflineAction;
    private Action uamOnlineAction;
    private Action eoslogAction;
    private Action unionSysAnalystResultAction;
    private Action epdAction;
    private Action downloadLogAction;
    private Action serverConfigAction;
    
    // 是否显示“补丁生成”工具
    private boolean showPatchTool = false;
    
    //是否显示“工程代码检查”工具
    private boolean showCheckCodeTool = false;
    
    // 是否显示关联系统的权限工具
    private boolean showUnionUAMTool = false;
    private Action checkCodeAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
        
        // 是否是六零线环境
    	String is_60LA = ToolsConfigUtil.getParameterStr("is_60LA");
    	// 设置系统属性(这样可以使得所有的插件中都可以获取到该系统属性)
    	System.setProperty("is_60LA", is_60LA);
    	
    	// These flags are read in the constructor because the base class calls makeActions and
    	// fillMenuBar only after construction, and both methods branch on them.
    	showPatchTool = ToolsConfigUtil.getParameterBoolean("tools_showPatchTool");
    	showCheckCodeTool = ToolsConfigUtil.getParameterBoolean("tools_showCheckCodeTool");
    	showUnionUAMTool = ToolsConfigUtil.getParameterBoolean("tools_showUnionUAMTool");
    }

    protected void makeActions(IWorkbenchWindow window) {
		// Creates the actions and registers them.
		// Registering is needed to ensure that key bindings work.
		// Registering also provides automatic disposal of the actions when
		// the window is closed.
    	exitAction = ActionFactory.QUIT.create(window);
    	// The ampersand makes X the mnemonic key of this menu entry.
    	exitAction.setText("退出(&X)");
    	register(exitAction);
    	
        uamOfflineAction = new SysLogLocalAction(window);
        register(uamOfflineAction);
        
        uamOnlineAction = new SysLogRemoteAction(window);
        register(uamOnlineAction);
        
        // This action is created only when the flag is set. Otherwise the field stays null, so
        // fillMenuBar must test the same flag before adding it.
        if (showUnionUAMTool) {
            unionSysAnalystResultAction = new UnionSysAnalystResultAction(window);
            register(unionSysAnalystResultAction);
        }
        
        eoslogAction = new EngineLogAction(window);
        register(eoslogAction);

        // This field stays null unless the patch tool is enabled.
        if (showPatchTool) {
        	epdAction = new BuildEpdAction(window);
        	register(epdAction);	
        }
        
        downloadLogAction = new DownloadLogAction(window);
        register(downloadLogAction);
        
        serverConfigAction = new ServerConfigAction(window);
        register(serverConfigAction);
        
        // This field stays null unless the code check tool is enabled.
        if (showCheckCodeTool) {
            checkCodeAction = new CheckCodeAction(window);
            register(checkCodeAction);
        }
    }

    /**
     * Each entry added here must already exist from makeActions. The flag checks below mirror the
     * ones there.
     */
    protected void fillMenuBar(IMenuManager menuBar) {
    	MenuManager fileMenu = new MenuManager("文件(&F)", "file");
    	fileMenu.add(exitAction);
    	menuBar.add(fileMenu);
    	
        MenuManager toolMenu = new MenuManager("工具(&T)", "工具");
        menuBar.add(toolMenu);
        toolMenu.add(uamOfflineAction);
        toolMenu.add(uamOnlineAction);
        // The separator appears only together with this action, and it sets the log actions below
        // apart from the ones above.
        if (showUnionUAMTool) {
            toolMenu.add(unionSysAnalystResultAction);
            toolMenu.add(new Separator());
        }
        toolMenu.add(eoslogAction);
        if (showPatchTool) {
        	toolMenu.add(epdAction);
        }
        if (showCheckCodeTool) {
            toolMenu.add(checkCodeAction);
        }
    }
}
