/*
 * Carries the state of the patch-package export editor: the project directory, source list file,
 * output path and the parsed source list. Fields start as "" and an empty list, so the getters
 * return no null unless a setter passes one.
 */
package com.peldelia.tools.rcp.editor;

import java.util.ArrayList;

/**
 * 导出补丁包编辑器的输入：EOS项目目录、源码列表文件、补丁包输出路径和源码文件列表
 */
public class BuildEpdEditorInput extends NamedEditorInput {

	private String eosProjectDir = "";

	private String sourceFilePath = "";

	private String epdFilePath = "";

	/**
	 * 相对于EOS项目目录的源码文件路径，每项一个字符串
	 */
	private ArrayList srcFileList = new ArrayList();

	public BuildEpdEditorInput(String name) {
		super(name);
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

	/**
	 * Keeps the given list itself, and getSrcFileList returns that same list.
	 */
	public void setSrcFileList(ArrayList srcFileList) {
		this.srcFileList = srcFileList;
	}
}
