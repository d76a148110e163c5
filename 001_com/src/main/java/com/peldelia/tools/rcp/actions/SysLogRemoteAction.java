/*
 * Runs the remote system-performance analysis for a workbench action. A parameter dialog collects
 * the server and time settings. Three progress-window stages then download a zipped system log,
 * import the unzipped files and analyse them, and each stage starts only if the previous one
 * succeeded. The log text from each ProccessWin is handed to the next one, so the final editor
 * input carries the whole history. A first-use notice is controlled by a flag kept in
 * sys.properties through readConfig and writeConfig.
 */
package com.peldelia.tools.rcp.actions;

import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.ua.bean.SysLogAnalystResult;
import com.peldelia.tools.base.ua.bean.UserAccessAnalystCond;
import com.peldelia.tools.base.ua6.analyst.SysLogAnalystProcessor;
import com.peldelia.tools.base.ua6.analyst.SysLogImportProcessor;
import com.peldelia.tools.base.ua6.bean.SysLogImportResult;
import com.peldelia.tools.comm.ConfigurationUtil;
import com.peldelia.tools.comm.FileUtil;
import com.peldelia.tools.config.ServerInfo;
import com.peldelia.tools.config.ToolsConfigUtil;
import com.peldelia.tools.process.ProccessWin;
import com.peldelia.tools.rcp.editor.UAMEditorInput;
import com.peldelia.tools.sys.analyst.DownloadSysLogProcessor;
import com.peldelia.tools.sys.win.AnalystRemoteWin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 
 * 远程分析功能Action.
 *
 */
public class SysLogRemoteAction extends Action {
    private final IWorkbenchWindow window;
    /**
     * Shared by every instance and incremented each time an editor name is built, so result tabs
     * are numbered [1], [2] and so on. A number is used up even when the later analysis fails.
     */
    private static int count = 1;
    /**
     * Starts true and is refreshed from sys.properties at the start of every run; only readConfig
     * changes it.
     */
    private boolean firstUseRemoteFunc = true;//标识首次是否打开此功能

    public SysLogRemoteAction(IWorkbenchWindow window) {
        this.window = window;
        setId("org.eclipse.jface.action.Action.uamAction");//$NON-NLS-1$
        setText("(远程)系统性能分析(&U)");//$NON-NLS-1$
        setToolTipText("通过远程连接服务器下载并分析系统日志，得到系统性能状况");//$NON-NLS-1$
    }
    
    public void run() {
        // Reloads the flag before deciding on the notice. The boolean result is not checked, so a
        // read failure leaves the flag at its previous value.
        readConfig();
        //首次使用，提示要求
        if(this.firstUseRemoteFunc){
            MessageBox dialog = new MessageBox(window.getShell(), SWT.ICON_INFORMATION|SWT.OK); 
            dialog.setText("提示"); //$NON-NLS-0$
            dialog.setMessage("此功能要求能远程连接到EOS应用并预先发布下载系统日志的构件包，详细请参看使用说明！");//$NON-NLS-0$
            dialog.open();
            // Stores false in the file only; the field picks it up from the next readConfig call,
            // at the start of the next run.
            writeConfig();
        }
        
        AnalystRemoteWin anaylystWin = new AnalystRemoteWin(window.getShell(),window.getShell().getStyle());
        anaylystWin.open();
        boolean canAnaylyst = anaylystWin.isCanAnaylyst();
        // When the dialog does not allow analysis, the action ends before any file is created or
        // downloaded.
        if(!canAnaylyst){
            return;
        }
        
        String date = anaylystWin.getDate();
        ServerInfo srvInfo = anaylystWin.getSrvInfo();
        
        String syslogBackupDir = ToolsConfigUtil.getParameterStr("syslogBackupDir");
        if(syslogBackupDir==null){
            syslogBackupDir = ConfigurationUtil.getConfigPath()+File.separator+"syslogBackupDir";//$NON-NLS-0$
        }
        // The millisecond timestamp keeps successive downloads for the same server and date apart.
        // For example, server srv1 and date string d give srv1_d_<millis>.zip under the backup
        // directory.
        String downloadFilePath = syslogBackupDir+File.separator + srvInfo.getServerName()+"_"+date+"_"+System.currentTimeMillis() +".zip";
        File file = new File(downloadFilePath);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        // An older file with the same name is removed, so the existence check after the download
        // reflects this download only.
        if(file.exists()){
            file.delete();
        }
        
        //远程下载日志文件
        //1.获取参数
        
        String[] downladArgs = new String[]{srvInfo.getServerIP(),srvInfo.getServerPort(),srvInfo.getAppName(),date,downloadFilePath};
        //1.创建处理器
        DownloadSysLogProcessor processor = new DownloadSysLogProcessor();
        //2.把处理器传给进度条("处理中")
        ProccessWin pw = new ProccessWin(window.getShell(), window.getShell().getStyle());
        // The arguments reach the download processor in this order: IP, port, application name,
        // date, target path.
        pw.setProcess(processor, downladArgs);
        //3.打开进度条
        pw.open();
        //4.成功后，获取处理结果
        String processLog = pw.getLogMessage();
        ProcessResult result = pw.getProcessResult();
        if(!result.isSuccess()){
            return;
        }
        // A successful process result is not taken as proof; the zip must actually exist on disk
        // before it is unzipped.
        if(!new File(downloadFilePath).exists()){
            MessageBox dialog = new MessageBox(window.getShell(), SWT.ICON_INFORMATION|SWT.OK); 
            dialog.setText("提示"); //$NON-NLS-0$
            dialog.setMessage("没有找到下载的日志文件！");//$NON-NLS-0$
            dialog.open();
            return;
        }
      //解压到指定目录
        String unzip2DirPath = ConfigurationUtil.getConfigPath()+File.separator+"temp4unzip";//$NON-NLS-0$
        // The unzip directory is a fixed path, so each run clears the previous run's files before
        // extracting. The editor tooltip later points at this directory.
        FileUtil.delFolder(unzip2DirPath);
        new File(unzip2DirPath).mkdir();
        if(!FileUtil.unZip(downloadFilePath, unzip2DirPath)){
            MessageBox dialog = new MessageBox(window.getShell(), SWT.ICON_INFORMATION|SWT.OK);
            dialog.setText("提示"); //$NON-NLS-1$
            dialog.setMessage("解压下载的日志文件失败！");//$NON-NLS-1$
            dialog.open();
            return;
        }
        
       
        pw = new ProccessWin(window.getShell(), window.getShell().getStyle());
        // Seeding the new window with the download log lets the log text accumulate across the
        // stages.
        pw.setLogMessage(processLog);
        //1.导入系统日志,用于初始化UserAccessAnalystCond
        //1.创建处理器
        SysLogImportProcessor importProcessor = new SysLogImportProcessor();
        //2.把处理器传给进度条("处理中")
        pw.setProcess(importProcessor, new File(unzip2DirPath).listFiles());
        //3.打开进度条
        pw.open();
        //4.成功后，获取处理结果
        processLog = pw.getLogMessage();
        // The result is cast to the import processor's result type to reach its log list and time
        // range.
        SysLogImportResult importResult = (SysLogImportResult)pw.getProcessResult();
        if(!importResult.isSuccess()){
            return;
        }
        // An empty log list means no file matched the chosen date, and this is reported instead of
        // being analysed.
        if(importResult.getLogList().size()==0){
            MessageBox dialog = new MessageBox(window.getShell(), SWT.ICON_INFORMATION|SWT.OK);
            dialog.setText("提示"); //$NON-NLS-1$
            dialog.setMessage("没有选择日期的日志文件！");//$NON-NLS-1$
            dialog.open();
            return;
        }
        
        //2.分析,得到结果,创建编辑器
        try {
            // The begin and end times from the dialog must match this pattern. A parse or
            // number-format error falls through to the catch below and is shown as an analysis
            // failure.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            UserAccessAnalystCond uaAnalystCond = new UserAccessAnalystCond();
            uaAnalystCond.setLogFileMap(importResult.getLogList());
            uaAnalystCond.setMaxLogFileTime(importResult.getMaxTime());
            uaAnalystCond.setMinLogFileTime(importResult.getMinTime());
            uaAnalystCond.setBeginTime(sf.parse(anaylystWin.getBeginTime()));
            uaAnalystCond.setEndTime(sf.parse(anaylystWin.getEndTime()));
            uaAnalystCond.setIntervalTime(Integer.parseInt(anaylystWin.getInterval()));
            uaAnalystCond.setOnlyRecodeRoot(anaylystWin.isOnlyRoot());
            uaAnalystCond.setSlowReqTime(Integer.parseInt(anaylystWin.getRunTime()));
            
            String name = "["+(count++)+"]"+srvInfo.getServerName()+"系统性能分析";
            UAMEditorInput input = new UAMEditorInput(name);
            input.setAnalystCond(uaAnalystCond);
            input.setToolTipText(unzip2DirPath);
            //1. 分析系统性能
            //1.创建处理器
            SysLogAnalystProcessor sysAnalystProcessor = new SysLogAnalystProcessor();
            //2.把处理器传给进度条("处理中")
            pw = new ProccessWin(window.getShell(), window.getShell().getStyle());
            pw.setProcess(sysAnalystProcessor, new Object[]{uaAnalystCond});
            pw.setLogMessage(processLog);
            //3.打开进度条
            pw.open();
            //4.成功后，获取处理结果
            processLog = pw.getLogMessage();
            SysLogAnalystResult uaAnalystResult = (SysLogAnalystResult)pw.getProcessResult();
            if(!uaAnalystResult.isSuccess()){
                return;
            }
            input.setAnalystResult(uaAnalystResult);
            input.setLogMessage(processLog);
            // With the pattern above, the first ten characters of the begin time are its
            // yyyy-MM-dd part, so the tab name ends with the start day.
            input.setName(name+" - "+anaylystWin.getBeginTime().substring(0, 10));

            //3.打开编辑器
            IWorkbenchPage page = window.getActivePage();
            // Opens the result under this editor id. A PartInitException is reported by the same
            // catch block.
            page.openEditor(input, "com.peldelia.tools.editor.UAMEditor");
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox dialog = new MessageBox(window.getShell(), SWT.ICON_ERROR|SWT.OK);
            dialog.setText("错误"); //$NON-NLS-0$
            dialog.setMessage("系统性能分析失败！错误信息：" + e.getMessage());//$NON-NLS-0$
            dialog.open();
        }
    }
    
    //读取配置，是否firstUseRemoteFunc
    private boolean readConfig(){
        // Returns false only when reading throws. A missing file leaves the flag unchanged and
        // still counts as success.
        try{
            File file = new File(ConfigurationUtil.getConfigPath()+File.separator+"sys.properties");//$NON-NLS-0$
            if(!file.exists()){
                return true;
            }
            FileInputStream fis = new FileInputStream(file);
            Properties pty = new Properties();
            try{
                pty.load(fis);
            }finally{
                fis.close();
            }
            String str = pty.getProperty("firstUseRemoteFunc");//$NON-NLS-0$
            // An absent key or the value "true" keeps the flag true; any other value, e.g.
            // "false", turns it off.
            this.firstUseRemoteFunc = str==null || (str!=null&&str.equals("true"));//$NON-NLS-0$
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
    
    //写配置，firstUseRemoteFunc
    private boolean writeConfig(){
        // Loads the existing properties first so that other keys survive the rewrite. An absent
        // file is created empty so the load succeeds. Any I/O error is printed and reported as
        // false.
        try{
            String ptyPath = ConfigurationUtil.getConfigPath()+File.separator+"sys.properties";//$NON-NLS-0$
            File file = new File(ptyPath);
            if(!file.exists()){
                file.createNewFile();
            }
            FileInputStream fis = new FileInputStream(file);
            Properties pty = new Properties();
            pty.load(fis);
            pty.setProperty("firstUseRemoteFunc","false");//$NON-NLS-0$
            fis.close();
            FileOutputStream fos = new FileOutputStream(file);
            pty.store(fos, null);
            fos.close();
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
