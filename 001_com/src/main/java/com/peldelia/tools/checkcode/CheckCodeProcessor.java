package com.peldelia.tools.checkcode;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.checkcode.frame.Project;

import java.util.HashMap;

/**
 * @description : 本类主要实现对工程中的构件（pkg）进行扫描，
 * 并将扫描后的内容组装成一Project对象。
 * 
 */
public class CheckCodeProcessor implements Processor {

	public boolean isAutoClose() {
		return false;
	}

	/**
	 * Expects args[0] as the project path and args[1] as a String; fewer than two elements or
	 * non-String values throw. Success mirrors the scan result only.
	 */
	public ProcessResult doProcess(Object[] args) {
		ProcessResult rtn = new ProcessResult();
		String prj_path = (String) args[0];
		String extraArg = (String) args[1];

		AnaylstProgressor.showMessage("开始检查...");
		System.currentTimeMillis();

		AnaylstProgressor.showMessage("读取工程文件...");
		Project prj = new Project(prj_path);
		if (!prj.scanProjectFile()) {
			rtn.setSuccess(false);
			return rtn;
		}

		rtn.setSuccess(true);
		return rtn;
	}

	private void dealWithBizDeepness(Project prject) {
		AnaylstProgressor.endProgress();
	}

	private int getBizDeepness(String biz_name, HashMap bizObjMap) {
		int maxDeepness = 0;
		return maxDeepness;

	}

	private void calculateBizBeCall(Project project) {
		AnaylstProgressor.endProgress();
	}

	private boolean exitFlag = false;

	public void exit() {
		exitFlag = true;
	}

}
