package com.peldelia.tools.rcp.editor;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * 导出补丁包编辑器的输入：EOS项目目录、源码列表文件、补丁包输出路径和源码文件列表
 */
public class BuildEpdEditorInput implements IEditorInput {

	private String name = "";

	private String eosProjectDir = "";

	private String sourceFilePath = "";

	private String epdFilePath = "";

	/**
	 * 相对于EOS项目目录的源码文件路径，每项一个字符串
	 */
	private ArrayList srcFileList = new ArrayList();

	public BuildEpdEditorInput(String name) {
		this.name = name;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return this.name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return this.name != null ? this.name : "";
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public String getEosProjectDir() {
		return eosProjectDir;
	}

	public void setEosProjectDir(String eosProjectDir) {
		this.eosProjectDir = eosProjectDir;
	}

	public String getSourceFilePath() {
		return sourceFilePath;
	}

	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
	}

	public String getEpdFilePath() {
		return epdFilePath;
	}

	public void setEpdFilePath(String epdFilePath) {
		this.epdFilePath = epdFilePath;
	}

	public ArrayList getSrcFileList() {
		return srcFileList;
	}

	public void setSrcFileList(ArrayList srcFileList) {
		this.srcFileList = srcFileList;
	}
}
