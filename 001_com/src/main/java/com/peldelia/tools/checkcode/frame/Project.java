/*
 * Walks a project directory, finds the component folders inside it and counts their source files
 * by extension, giving one Package per component plus a running total. scanProjectFile is the
 * entry point. It treats each child folder whose src subfolder holds a .eos properties file with
 * the expected componentType as a component, then recordPkgFloder and recordPakeageFile count the
 * files below src. Results are read back through getPkgList, keyed by folder name, and through
 * getPkgAll. recordPkgAuthor adds author names to an already scanned component, so it must run
 * after scanProjectFile.
 */
package com.peldelia.tools.checkcode.frame;

import com.peldelia.tools.base.logger.AnaylstProgressor;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * 
 * @description : 工程类
 * 
 */
public class Project {

	/**
	 * Replaced by its canonical form at the start of scanProjectFile, so getProjectPath returns
	 * the resolved path after a scan.
	 */
	private String projectPath;// 路径

	/**
	 * Running totals summed from each component during the scan; only counts are added here, not
	 * authors.
	 */
	private Package pkgAll = new Package(); // 所有构件

	private Package webModule = null;

	/**
	 * Maps a component name, which is its folder name, to its Package; filled by scanProjectFile
	 * and looked up by recordPkgAuthor.
	 */
	private HashMap pkgList = new HashMap();

	// 作者列表
	private HashMap authorList = new HashMap();

	private HashMap pageFlowList = new HashMap(); // 页面流

	private HashMap bizList = new HashMap(); // 业务组件

	private HashMap datasetList = new HashMap(); // 数据集文件

	private HashMap namingsqlList = new HashMap(); // sql文件

	private HashMap wfList = new HashMap(); // 工作流图

	private ArrayList javaList = new ArrayList(); // java

	private HashMap newBizletList = new HashMap(); // 新增的业务逻辑组件

	private HashMap libBizletList = new HashMap(); // 引用构件的业务逻辑组件

	private int useNewBizletCount = 0;

	private int useLibBizletCount = 0;

	private int noNotePrCount = 0;

	private int noNoteBizCount = 0;

	private int noNoteWfCount = 0;

	private int noNoteJavaCount = 0;

	public int getUseLibBizletCount() {
		return useLibBizletCount;
	}

	public void setUseLibBizletCount(int useLibBizletCount) {
		this.useLibBizletCount = useLibBizletCount;
	}

	public int getUseNewBizletCount() {
		return useNewBizletCount;
	}

	public void setUseNewBizletCount(int useNewBizletCount) {
		this.useNewBizletCount = useNewBizletCount;
	}

	public HashMap getNewBizletList() {
		return newBizletList;
	}

	public void setNewBizletList(HashMap newBizletList) {
		this.newBizletList = newBizletList;
	}

	public Project(String projectPath) {
		this.projectPath = projectPath;
	}

	// 分析构件路径下文件内容并记录相关信息
	public boolean scanProjectFile() {
		try {
			// listFiles returns null when the path is not a directory; the resulting exception is
			// caught below, so the method returns false.
			projectPath = new File(projectPath).getCanonicalPath();
			File[] files = new File(projectPath).listFiles();
			// Progress advances once per child entry, files included, so it reaches its maximum
			// even though only directories are examined.
			AnaylstProgressor.setMaxProcess(files.length);
			AnaylstProgressor.startProgress();
			// 首先扫描构件、并算出构件级信息
			for (int i = 0; i < files.length; i++) {
				AnaylstProgressor.addProcess(1);
				File folder = files[i];
				String name = folder.getName();

				if (!folder.isDirectory()) {// 只处理目录
					continue;
				}

				// 判断是否包路径，如果是算是一个构件
				String srcPath = folder.getAbsolutePath() + File.separator + "src";
				File srcFloder = new File(srcPath);
				if (srcFloder.exists() && srcFloder.isDirectory()) {
					// 读取.eos配置
					boolean isPackage = false;
					// A src folder without a .eos file means the folder is not treated as a
					// component.
					File file = new File(srcFloder.getAbsolutePath() + "/.eos");
					if (file != null && file.exists()) {
						Properties properties = new Properties();
						FileInputStream is = new FileInputStream(file);
						properties.load(is);
						// A .eos file lacking the componentType key makes get return null and the
						// equals call throw, which ends the whole scan with false rather than
						// skipping this folder.
						isPackage = properties.get("componentType").equals(
								"com.peldelia.component.contribution");
						is.close();
					} else {
						continue;
					}

					if (isPackage) {// 构件目录
						AnaylstProgressor.showMessage("读取构件包：" + name);
						Package pkg = recordPkgFloder(srcFloder);
						pkg.pkgName = name;
						pkgList.put(name, pkg);
						// Every counter of the component is added into the total here, including
						// datasetCount and namingsqlCount, which toList does not show.
						pkgAll.pageflowCount += pkg.pageflowCount;
						pkgAll.bizCount += pkg.bizCount;
						pkgAll.ensDataCount += pkg.ensDataCount;
						pkgAll.entDataCount += pkg.entDataCount;
						pkgAll.ettDataCount += pkg.ettDataCount;
						pkgAll.javaCount += pkg.javaCount;
						pkgAll.datasetCount += pkg.datasetCount;
						pkgAll.namingsqlCount += pkg.namingsqlCount;
						pkgAll.bizletCount += pkg.bizletCount;
						pkgAll.jspCount += pkg.jspCount;
						pkgAll.wfgCount += pkg.wfgCount;
						pkgAll.reportCount += pkg.reportCount;
					}
				}
			}

			// 结束进度
			AnaylstProgressor.endProgress();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			AnaylstProgressor.showMessage(e.getMessage());
			return false;
		}
	}

	/**
	 * @param pkgFolder
	 * @return
	 * @throws Exception
	 *             构件级分析
	 */
	private Package recordPkgFloder(File pkgFolder) throws Exception {
		// Only directories directly under src are descended into: files lying in src itself are
		// not counted, and META-INF is skipped.
		Package pkg = new Package();

		File[] files = pkgFolder.listFiles();
		for (int i = 0; i < files.length; i++) {
			File folder = files[i];
			String name = folder.getName();

			if (folder.isDirectory()) {
				if (name.equals("META-INF") || name.equals("")) {
					continue;
				} else {
					recordPakeageFile(pkg, folder);
				}
			}
		}
		return pkg;
	}

	/**
	 * @param pkg
	 * @param folder
	 * @throws Exception
	 *             包下文件信息（递归统计子目录）
	 */
	private void recordPakeageFile(Package pkg, File folder) throws Exception {
		// Recurses through every subfolder; each file is counted at most once, by the first
		// matching case-sensitive suffix, and other files are ignored. For example, Order.java and
		// list.jsp add one each to javaCount and jspCount.
		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			String name = file.getName();
			file.getCanonicalPath();

			if (file.isDirectory()) {
				recordPakeageFile(pkg, file);
			} else if (name.endsWith(".flowx")) {
				pkg.pageflowCount++;
			} else if (name.endsWith(".bizx")) {
				pkg.bizCount++;
			} else if (name.endsWith(".java")) {
				pkg.javaCount++;
			} else if (name.endsWith(".datasetx")) {
				pkg.datasetCount++;
			} else if (name.endsWith(".namingsqlx")) {
				pkg.namingsqlCount++;
			} else if (name.endsWith(".jsp")) {
				pkg.jspCount++;
			}
		}
	}

	private void recordLogicFile(Package pkg, File folder, String componentType) throws Exception {
	}

	/**
	 * @param logicName
	 * @param author
	 *            保存逻辑当中的作者
	 */
	public void recordPkgAuthor(String logicName, String author) {
		// Blank names are ignored, while a null author throws.
		if (author.trim().length() == 0)
			return;
		// The component is the text before the first dot: "sales.order.create" goes to component
		// "sales". That component must already be in pkgList, or the lookup yields null and add
		// throws.
		String pkgName = logicName.split("\\.")[0];
		Package pkg = (Package) getPkgList().get(pkgName);
		pkg.authorList.add(author);
	}

	public HashMap getBizList() {
		return bizList;
	}

	public void setBizList(HashMap bizList) {
		this.bizList = bizList;
	}

	public HashMap getPageFlowList() {
		return pageFlowList;
	}

	public void setPageFlowList(HashMap pageFlowList) {
		this.pageFlowList = pageFlowList;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}

	public ArrayList getJavaList() {
		return javaList;
	}

	public Package getPkgAll() {
		return pkgAll;
	}

	public HashMap getPkgList() {
		return pkgList;
	}

	public Package getWebModule() {
		return webModule;
	}

	public HashMap getLibBizletList() {
		return libBizletList;
	}

	public void setLibBizletList(HashMap libBizletList) {
		this.libBizletList = libBizletList;
	}

	public HashMap getAuthorList() {
		return authorList;
	}

	public HashMap getWfList() {
		return wfList;
	}

	public int getNoNoteBizCount() {
		return noNoteBizCount;
	}

	public void setNoNoteBizCount(int noNoteBizCount) {
		this.noNoteBizCount = noNoteBizCount;
	}

	public int getNoNoteJavaCount() {
		return noNoteJavaCount;
	}

	public void setNoNoteJavaCount(int noNoteJavaCount) {
		this.noNoteJavaCount = noNoteJavaCount;
	}

	public int getNoNotePrCount() {
		return noNotePrCount;
	}

	public void setNoNotePrCount(int noNotePrCount) {
		this.noNotePrCount = noNotePrCount;
	}

	public int getNoNoteWfCount() {
		return noNoteWfCount;
	}

	public void setNoNoteWfCount(int noNoteWfCount) {
		this.noNoteWfCount = noNoteWfCount;
	}

	private int notePrStateCount = 0;

	private int noteBizStateCount = 0;

	private int noteWfStateCount = 0;

	private int allPrStateCount = 0;

	private int allBizStateCount = 0;

	private int allWfStateCount = 0;

	public int getNoteBizStateCount() {
		return noteBizStateCount;
	}

	public void setNoteBizStateCount(int noteBizStateCount) {
		this.noteBizStateCount = noteBizStateCount;
	}

	public int getNotePrStateCount() {
		return notePrStateCount;
	}

	public void setNotePrStateCount(int notePrStateCount) {
		this.notePrStateCount = notePrStateCount;
	}

	public int getNoteWfStateCount() {
		return noteWfStateCount;
	}

	public void setNoteWfStateCount(int noteWfStateCount) {
		this.noteWfStateCount = noteWfStateCount;
	}

	public int getAllBizStateCount() {
		return allBizStateCount;
	}

	public void setAllBizStateCount(int allBizStateCount) {
		this.allBizStateCount = allBizStateCount;
	}

	public int getAllPrStateCount() {
		return allPrStateCount;
	}

	public void setAllPrStateCount(int allPrStateCount) {
		this.allPrStateCount = allPrStateCount;
	}

	public int getAllWfStateCount() {
		return allWfStateCount;
	}

	public void setAllWfStateCount(int allWfStateCount) {
		this.allWfStateCount = allWfStateCount;
	}

}
