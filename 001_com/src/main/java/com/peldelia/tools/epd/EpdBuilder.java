/*
 * Packages selected project sources into an EPD archive in two phases. generateEpdModel copies the
 * listed files into a fresh temp folder, along with companion component type files for bizx
 * entries, and has EpdSpider crawl that copy into contributions and loose resources. buildEpd then
 * stages each contribution's compiled files from the project's output folder and zips them, with a
 * rewritten manifest, into a per-contribution jar. It finally zips the whole staging folder into
 * the EPD file. doProcess runs both phases in order; buildEpd deletes the tempSrcDir that
 * generateEpdModel sets, so it must come second, and callers read the message lists afterwards.
 */
package com.peldelia.tools.epd;

import com.peldelia.tools.base.common.Processor;
import com.peldelia.tools.base.common.bean.ProcessResult;
import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.epd.filter.ExcludeFileFilter;
import com.peldelia.tools.epd.model.Artifact;
import com.peldelia.tools.epd.model.Contribution;
import com.peldelia.tools.epd.model.EpdModel;
import com.peldelia.tools.epd.model.FileInfo;
import com.peldelia.tools.epd.utils.FileNameUtil;
import com.peldelia.tools.epd.utils.FileUtil;
import com.peldelia.tools.epd.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * EPD打包生成类
 */
public class EpdBuilder implements Processor {

	/**
	 * eos项目的路径
	 */
	private String projectDir;

	/**
	 * 源码文件列表
	 */
	private ArrayList<String> srcFileList;

	/**
	 * 临时源码文件存放的路径
	 */
	private String tempSrcDir;

	/**
	 * 临时压缩文件夹存放的路径
	 */
	private String tempZipDir;

	/**
	 * 压缩文件列表
	 */
	private ArrayList<FileInfo> zipFileList = new ArrayList<FileInfo>();

	/**
	 * 要压缩引用包的路径
	 */
	private String epdFilePath;

	/**
	 * Set when any copied source ends in compositex; buildContribution then copies
	 * sca-contribution.xml into every contribution jar whose output has one, not only the one
	 * holding the composite.
	 */
	private boolean hasComposite = false;

	private ArrayList<String> workflowxList = new ArrayList<String>();

	/**
	 * 编译信息列表
	 */
	private ArrayList<String> buildMsgList = new ArrayList<String>();

	/**
	 * 错误输出信息列表
	 */
	private ArrayList<String> errorMsgList = new ArrayList<String>();

	/**
	 * 是否全部编译
	 */
	private boolean buildAll;

	/**
	 * 补丁包的名称
	 */
	private String patchName = "";

	/**
	 * 补丁包的版本
	 */
	private String patchVersion = "";

	/**
	 * 补丁包的描述信息
	 */
	private String patchDesc = "";

	public String getPatchDesc() {
		return patchDesc;
	}

	public void setPatchDesc(String patchDesc) {
		this.patchDesc = patchDesc;
	}

	public String getPatchName() {
		return patchName;
	}

	public void setPatchName(String patchName) {
		this.patchName = patchName;
	}

	public String getPatchVersion() {
		return patchVersion;
	}

	public void setPatchVersion(String patchVersion) {
		this.patchVersion = patchVersion;
	}

	/**
	 * 打包类构造函数
	 * 
	 * @param eosProjectDir eos工程的路径
	 * @param srcFileList 源码文件列表
	 * @param epdFilePath 要压缩引用包的路径
	 * @param patchVersion 补丁包的版本
	 */
	public EpdBuilder(String eosProjectDir, ArrayList srcFileList,
			String epdFilePath, String patchVersion) {
		// srcFileList is a raw list; entries are read with String.valueOf, so each element's
		// string form is taken as a path relative to projectDir.
		this.projectDir = eosProjectDir;
		this.srcFileList = srcFileList;
		this.epdFilePath = epdFilePath;
		this.patchVersion = patchVersion;
	}

	/**
	 * 编译信息输出
	 * 
	 * @param msg
	 */
	public void addBuildMsg(String msg) {
		// Every message is both kept for getBuildMsgList and shown through the progress display.
		buildMsgList.add(msg);
		AnaylstProgressor.showMessage(msg);
	}

	/**
	 * 错误编译信息输出
	 * 
	 * @param msg
	 */
	public void addErrorMsg(String msg) {
		// Errors are also passed to addBuildMsg, so each one appears in both the error list and
		// the build list.
		errorMsgList.add(msg);
		this.addBuildMsg(msg);
	}

	/**
	 * 根据传入的源码文件列表，将源码文件复制到临时目录
	 * 
	 * @return 返回打包用的模型列表
	 */
	public EpdModel generateEpdModel() throws Exception {
		// Each run gets a folder named by the current millisecond time; the delete only matters if
		// a folder of that name already exists.
		File tempDir = FileUtil.getTempDirectory();
		System.out.println("临时路径为" + tempDir.getAbsolutePath());
		File epdSrcDir = new File(tempDir, File.separator
				+ System.currentTimeMillis());
		if (epdSrcDir.exists()) {
			FileUtil.forceDelete(epdSrcDir);
		}
		FileUtil.forceMkdir(epdSrcDir);
		// Kept so buildEpd can delete this copy once the EPD file is written.
		tempSrcDir = epdSrcDir.getCanonicalPath();
		AnaylstProgressor.setMinProcess(0);
		// The maximum is the file count plus one, so the bar stops one step short of full when the
		// loop ends.
		AnaylstProgressor.setMaxProcess(srcFileList.size() + 1);
		AnaylstProgressor.startProgress();
		for (int i = 0; i < srcFileList.size(); i++) {
			// Once exit() sets the flag, work stops here before the next file is copied; buildEpd
			// never checks the flag.
			if (this.exitFlag) {
				throw new Exception("操作中止！");
			}
			AnaylstProgressor.addProcess(1);
			String path = String.valueOf(srcFileList.get(i));
			this.addBuildMsg("复制源码文件：" + path);
			// Target and source share the same relative path, so the temp folder mirrors the
			// project layout: a/src/x.bizx is copied to <temp>/a/src/x.bizx. Files named
			// MANIFEST.MF are skipped entirely.
			File srcFile = new File(projectDir + File.separator + path);
			File destFile = new File(tempSrcDir + File.separator + path);
			// 拷贝发布文件
			if (!srcFile.getName().equals("MANIFEST.MF")) {

				// Workflow files are only reported, never copied, so they never reach the model.
				if (srcFile.getAbsolutePath().endsWith("workflowx")) {
					this.addBuildMsg("不支持导出流程文件：" + path);
				} else {
					// 文件复制
					FileUtil.copyFile(srcFile, destFile);

					// 处理实体的元数据文件
					if (srcFile.getAbsolutePath().endsWith("bizx")) {
						// eosComponentType文件.
						File parentDir = srcFile.getParentFile();
						// For an entity file, a companion named after its parent folder is looked
						// up in that folder: .../Person/x.bizx checks
						// .../Person/Person.eosComponentType.
						File eosComponentType = new File(parentDir, parentDir
								.getName()
								+ ".eosComponentType");
						if (eosComponentType.exists()) { // 存在话，复制
							// The message shows the relative path from its second character on,
							// while the full value, first character included, is appended to
							// tempSrcDir.
							String destFilePath = FileUtil.getRelativePath(
									eosComponentType, new File(projectDir));
							this.addBuildMsg("复制源码文件："
									+ destFilePath.substring(1));
							destFilePath = tempSrcDir + File.separator
									+ destFilePath;
							FileUtil.copyFile(eosComponentType, new File(
									destFilePath));
						}

						// componentType文件

						File componentType = new File(parentDir
								.getAbsoluteFile()
								+ ".componentType");
						// This companion sits beside the parent folder, not inside it:
						// .../Person/x.bizx checks .../Person.componentType.
						if (componentType.exists()) {
							String destFilePath = FileUtil.getRelativePath(
									componentType, new File(projectDir));
							this.addBuildMsg("复制源码文件："
									+ destFilePath.substring(1));
							destFilePath = tempSrcDir + File.separator
									+ destFilePath;
							FileUtil.copyFile(componentType, new File(
									destFilePath));
						}
					} else if (srcFile.getAbsolutePath().endsWith("compositex")) { // 标记是否有composite文件
						// Set once and never reset, so one composite anywhere in the list affects
						// every contribution built later.
						hasComposite = true;
					} else if (srcFile.getAbsolutePath().endsWith("workflowx")) { // 流程文件
						String destFilePath = FileUtil.getRelativePath(srcFile,
								new File(projectDir));
						workflowxList.add(destFilePath.substring(1));
					}
				}
			}
		}
		// The spider crawls the temp copy rather than the project, so only listed files enter the
		// model; setBuilder lets it report missing processors through addErrorMsg.
		EpdSpider epdSpider = new EpdSpider(epdSrcDir);
		epdSpider.setBuilder(this);
		return epdSpider.crawl();
	}

	/**
	 * 执行打包操作
	 */
	public boolean buildEpd(EpdModel epdModel) throws Exception {
		addBuildMsg("开始打包EPD相关的文件资源......");
		// 1:获得临时目录.
		File tempDir = FileUtil.getTempDirectory();
		System.out.println("临时路径为" + tempDir.getAbsolutePath());
		// The folder name is fixed, so anything left from an earlier run is wiped before staging
		// starts.
		File epdDir = new File(tempDir, File.separator + "tempBuildEpd");
		if (epdDir.exists()) {
			FileUtil.forceDelete(epdDir);
		}
		FileUtil.forceMkdir(epdDir);
		// Must be set before any addZipFileInfo call, which strips this prefix to form
		// archive-relative paths.
		tempZipDir = epdDir.getAbsolutePath();
		// The empty exf folder becomes part of the staging folder whose entries are zipped at the
		// end.
		buildWorkflowExf(epdDir);
		// 3: 进行打包.
		List<Contribution> contributions = epdModel.getContributions();
		Iterator<Contribution> iter = contributions.iterator();
		while (iter.hasNext()) {
			Contribution contribution = iter.next();
			// 编译信息输出
			this.addBuildMsg("压缩构件包: " + contribution.getName());

			// Each contribution becomes <name>.jar in epdDir; its staging folder is deleted inside
			// buildContribution.
			buildContribution(contribution, epdDir);
		}

		// 处理其他资源
		List<File> otherResources = epdModel.getOtherResources();
		for (int i = 0; i < otherResources.size(); i++) {
			File otherResource = otherResources.get(i);
			// Top-level entries that are not contributions are copied beside the jars. Directories
			// keep their name and pass through ExcludeFileFilter, and every copied file is
			// recorded in zipFileList.
			if (otherResource.isDirectory()) {
				try {
					File destDir = new File(epdDir, File.separator
							+ otherResource.getName());
					FileUtil.copyDirectory(otherResource, destDir,
							new ExcludeFileFilter(), true);

					addZipDirInfo(destDir);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			} else {
				// 采用FileUtil拷贝文件；
				FileUtil.copyFileToDirectory(otherResource, epdDir);

				// 构件包信息收集
				addZipFileInfo(new File(epdDir, otherResource.getName()));
			}
		}

		// 4：执行压缩，生成EPD文件.
		File epdFile = new File(epdFilePath);
		try {
			// 编译信息输出
			this.addBuildMsg("压缩补丁包: " + epdFilePath);

			// Zips every entry of epdDir, including the jars, exf and other resources, relative to
			// epdDir with / as the entry separator.
			ZipUtil.zip(epdFile, epdDir, epdDir.listFiles(), '/', true);
		} catch (IOException e) {
			e.printStackTrace();
			addBuildMsg("压缩出错！");
			throw e;
		}

		addBuildMsg("删除临时目录.");
		// 5：清除临时目录.
		FileUtil.forceDelete(new File(tempSrcDir));
		FileUtil.forceDelete(new File(tempZipDir));

		this.addBuildMsg("EPD相关的文件资源打包完毕！");
		return true;
	}

	/**
	 * Recreates an empty exf folder under epdDir; no other code in this class writes into it.
	 */
	private void buildWorkflowExf(File epdDir) throws IOException {
		// 重建空的exf目录
		File exfDir = new File(epdDir, File.separator + "exf");
		if (exfDir.exists()) {
			FileUtil.forceDelete(exfDir);
		}
		FileUtil.forceMkdir(exfDir);
	}

	/**
	 * Walks rootDir depth-first and records each regular file; directories themselves get no
	 * entry.
	 */
	private void addZipDirInfo(File rootDir) {
		// 构件包信息收集
		File[] files = rootDir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				addZipDirInfo(file);
			} else {
				addZipFileInfo(file);
			}
		}
	}

	/**
	 * Turns an absolute path under tempZipDir into an archive-relative one by dropping the prefix
	 * and the separator after it, so /tmp/tempBuildEpd/a/x.class becomes a/x.class, paired with
	 * its modified time to the minute.
	 */
	private void addZipFileInfo(File file) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm"); // 设置日期格式
		String path = file.getAbsolutePath();
		path = path.substring(tempZipDir.length() + 1);
		Date date = new Date(file.lastModified());
		String dfStr = df.format(date);
		FileInfo fileInfo = new FileInfo(path, dfStr);
		zipFileList.add(fileInfo);

		this.addBuildMsg("获取编译文件: " + path);
	}

	private void buildContribution(Contribution contribution, File epdDir)
			throws IOException {
		// 获得构件包对应的编译输出路径
		StringBuilder binFolderPath = new StringBuilder(File.separator);
		// Full builds read from temp.folder/@dot.bin/<name>, and single-contribution builds from
		// <name>/bin/, both under projectDir. For a contribution named core, that is
		// /temp.folder/@dot.bin/core or /core/bin/.
		if (buildAll) { // 全量编译
			binFolderPath
					.append("temp.folder" + File.separator);
			binFolderPath.append("@dot.bin" + File.separator);
			binFolderPath.append(contribution.getName());
		} else { // 指定构件编译
			binFolderPath.append(contribution.getName() + File.separator);
			binFolderPath.append(Constants.BIN + File.separator);
		}
		File binFolder = new File(this.projectDir, binFolderPath.toString());

		// A missing output folder is logged as an error and the contribution is skipped, so no jar
		// is made for it while buildEpd still returns true.
		if (binFolder == null || !binFolder.exists()) {
			this.addErrorMsg("构件包：" + contribution.getName() + "对应的编译输出目录"
					+ binFolder.getAbsolutePath() + "不存在，请检查！");
			return;
		}
		System.out.println("bin path : " + binFolder.getAbsolutePath());
		File contributionDir = new File(epdDir, File.separator
				+ contribution.getName());

		// The progress range is reset for each contribution, one step per artifact plus one.
		AnaylstProgressor.setMinProcess(0);
		AnaylstProgressor.setMaxProcess(contribution.getArtifacts().size() + 1);
		AnaylstProgressor.startProgress();
		// 获得构件包下的源代码文件
		List<Artifact> artifacts = contribution.getArtifacts();
		Iterator<Artifact> iter = artifacts.iterator();
		while (iter.hasNext()) {
			AnaylstProgressor.addProcess(1);
			Artifact artifact = iter.next();

			// 对应的编译输出.
			String[] binaryFiles = artifact.getBinaryFiles();
			for (String binaryFile : binaryFiles) {
				// The output folder and binary path are joined as strings rather than resolved as
				// parent and child, so the binary path supplies any separator between them.
				File binFile = new File(binFolder + binaryFile);
				if (binFile != null && binFile.exists()) { // 表示资源文件反应到编译输出文件中
					String relativePath = FileNameUtil.getPath(binaryFile);
					File destDir = new File(contributionDir, relativePath);
					try {
						// 复制文件到指定的目录
						FileUtil.copyFileToDirectory(binFile, destDir);

						// 构件包信息收集
						addZipFileInfo(new File(destDir, binFile.getName()));
					} catch (IOException ioe) {
						ioe.printStackTrace();
						throw ioe;
					}
				} else {
					// A missing dbquery output is passed over silently; any other missing binary
					// is logged as an error but does not stop the build.
					if (!binFile.getName().endsWith("dbquery")) {
						this.addErrorMsg("编译文件："
								+ binFile.getAbsolutePath().concat("不存在"));
					}
				}
			}
		}

		// 处理其他资源
		List<File> otherResources = contribution.getOtherResources();
		// Only directory resources, such as the META-INF and webcontent folders the spider
		// collects, are copied here; file entries in this list are ignored.
		for (int i = 0; i < otherResources.size(); i++) {
			File otherResource = otherResources.get(i);
			if (otherResource.isDirectory()) {
				try {
					File destDir = new File(contributionDir, File.separator
							+ otherResource.getName());
					FileUtil.copyDirectory(otherResource, destDir,
							new ExcludeFileFilter(), true);

					addZipDirInfo(destDir);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		File scaContributionXml = new File(binFolder, File.separator
				+ "META-INF" + File.separator + "sca-contribution.xml");
		// Requires both a composite somewhere in the source list and this contribution's own
		// sca-contribution.xml in its output folder.
		if (hasComposite && scaContributionXml.exists()) {
			File destDir = new File(contributionDir, File.separator
					+ "META-INF");
			FileUtil.copyFileToDirectory(scaContributionXml, destDir);

			// 构件包信息收集
			addZipFileInfo(new File(destDir, scaContributionXml.getName()));
		}

		File contributionJar = new File(epdDir, contribution.getName() + ".jar");
		// The staged contents are written into <name>.jar beside the staging folder in epdDir.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				contributionJar));
		try {
			this.addBuildMsg("压缩构件包: " + contributionDir.getName());

			// 这里没有先压缩到一个zip文件夹内，需要删除文件夹
			ZipUtil.zip(out, contributionDir, new File[] { contributionDir },
					File.separatorChar, false);

			// 新增MANIFEST.MF
			ZipEntry entry = new ZipEntry("META-INF/MANIFEST.MF");
			// The manifest is read from the output folder's META-INF, given the patch attributes,
			// a fixed Bundle-Version and the export time, then written as its own entry. If the
			// file is missing, an IOException aborts the whole build.
			out.putNextEntry(entry);
			File mfFile = new File(binFolder, File.separator
					+ "META-INF/MANIFEST.MF");
			FileInputStream input = new FileInputStream(mfFile);
			Manifest manifest = new Manifest();
			manifest.read(input);
			input.close();
			Attributes attributes = manifest.getMainAttributes();
			// 设置补丁包属性,补丁包名称，版本号,描述信息
			attributes.putValue("Patch-Name", patchName);
			attributes.putValue("Patch-Version", patchVersion);
			attributes.putValue("Patch-Description", patchDesc);
			attributes.putValue("Bundle-Version", "1.0.0");
			attributes.putValue("Export-Time", String
					.valueOf(System.currentTimeMillis()));

			manifest.write(out);

			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			out.close();
		}

		// The staging folder is removed only after the jar is written, leaving just the jar in
		// epdDir for the final zip.
		FileUtil.forceDelete(contributionDir);
	}

	public boolean isBuildAll() {
		return buildAll;
	}

	public void setBuildAll(boolean buildAll) {
		this.buildAll = buildAll;
	}

	// 显示发布包的文件信息.
	public ArrayList<FileInfo> getZipFileList() {
		return zipFileList;
	}

	// 获取日志信息
	public ArrayList<String> getBuildMsgList() {
		return buildMsgList;
	}

	/**
	 * Runs the model and build phases in order. Any exception, including the abort raised after
	 * exit(), becomes an error message with the full stack trace and a failed result instead of
	 * propagating.
	 */
	public ProcessResult doProcess(Object[] args) {
		ProcessResult result = new ProcessResult();
		// 创建EPD文件模型
		try {
			this.addBuildMsg("开始创建EPD文件模型......");
			EpdModel epdModel = this.generateEpdModel();
			this.addBuildMsg("EPD文件模型创建完毕！");
			boolean rtn = buildEpd(epdModel);
			result.setSuccess(rtn);
		} catch (Exception e) {
			StackTraceElement[] traces = e.getStackTrace();
			StringBuffer sb = new StringBuffer(e.fillInStackTrace().toString()
					+ "\n");
			for (int i = 0; i < traces.length; i++) {
				sb.append(traces[i].toString() + "\n");
			}
			addErrorMsg(sb.toString());
			result.setSuccess(false);
		}
		return result;
	}

	public boolean isAutoClose() {
		return true;
	}

	public ArrayList<String> getErrorMsgList() {
		return errorMsgList;
	}

	/**
	 * Nothing clears the flag after it is set, so after exit() every later generateEpdModel call
	 * fails at its first file.
	 */
	private boolean exitFlag = false;

	public void exit() {
		this.exitFlag = true;
	}
}
