/*
 * Walks a folder tree, in EpdBuilder's use the temp source copy, and turns it into an EpdModel.
 * crawl splits the top-level entries into contributions, as ContributionUtil decides, and other
 * resources, skipping a few build files. It then traverses each contribution's source folder.
 * META-INF and webcontent folders become contribution resources, and every other file is mapped
 * through its ArtifactProcessor to the binary files the builder must copy. setBuilder must be
 * called before crawl, since missing processors are reported through the builder.
 */
package com.peldelia.tools.epd;

import com.peldelia.tools.epd.filter.ExcludeFileFilter;
import com.peldelia.tools.epd.model.Artifact;
import com.peldelia.tools.epd.model.Contribution;
import com.peldelia.tools.epd.model.EpdModel;
import com.peldelia.tools.epd.processors.ProcessorRegister;
import com.peldelia.tools.epd.utils.ContributionUtil;
import com.peldelia.tools.epd.utils.FileNameUtil;
import com.peldelia.tools.epd.utils.FileUtil;

import java.io.File;
import java.util.Iterator;

/**
 * 负责遍历指定项目资源，收集打包所需的信息
 */
public class EpdSpider {

	/**
	 * EOS项目的根目录
	 */
	private File projectDir;

	public EpdSpider(File projectDir) {
		this.projectDir = projectDir;
	}

	private EpdBuilder builder = null;

	/**
	 * 执行资源收集工作
	 * 
	 * @return 收集得到的EPD模型
	 */
	public EpdModel crawl() {
		EpdModel epdModel = new EpdModel(projectDir);

		File[] files = projectDir.listFiles();
		for (File file : files) {
			if (file.isDirectory() && ContributionUtil.isContribution(file)) {
				Contribution contribution = ContributionUtil
						.createContribution(file);
				epdModel.addContribution(contribution);
			} else {
				if (file.isFile()) {
					String fileName = FileNameUtil.getName(file.getName());
					// The assembly jar, build script, its properties and a file named <root
					// folder>.epd are left out of the model, compared case-insensitively against
					// the name FileNameUtil returns.
					if ("com.peldelia.assembly.epd.jar"
							.equalsIgnoreCase(fileName)
							|| "buildEPD.xml".equalsIgnoreCase(fileName)
							|| "epdBuild.properties".equalsIgnoreCase(fileName)
							|| fileName.equalsIgnoreCase(projectDir.getName()
									+ ".epd")) {
						continue;
					}
				}
				// Directories that are not contributions land here as well, unfiltered.
				epdModel.addOtherResource(file);
			}
		}

		// 构建构件包资源模型
		Iterator<Contribution> contributions = epdModel.getContributions()
				.iterator();
		while (contributions.hasNext()) {
			Contribution contribution = contributions.next();
			traverseContribution(contribution);
		}

		return epdModel;
	}

	protected void traverseContribution(Contribution contribution) {
		File srcDir = contribution.getSourceFolder();
		// ExcludeFileFilter applies only inside contributions; crawl's top-level listing is
		// unfiltered.
		File[] files = srcDir.listFiles(new ExcludeFileFilter());
		for (File file : files) {
			if (file.isDirectory()) {
				if ("META-INF".equals(file.getName())) {
					contribution.addOtherResource(file);
				} else if ("webcontent".equals(file.getName())) {
					contribution.addOtherResource(file);
				} else {
					handleDirectory(file, contribution);
				}
			} else {
				if (file.isFile()) {
					handleFile(file, contribution);
				}
			}
		}
	}

	protected void handleDirectory(File directory, Contribution contribution) {
		File[] files = directory.listFiles(new ExcludeFileFilter());
		for (File file : files) {
			if (file.isDirectory()) {
				handleDirectory(file, contribution);
			} else {
				handleFile(file, contribution);
			}
		}
	}

	protected void handleFile(File file, Contribution contribution) {
		// 获取对应的处理器
		File srcFolder = contribution.getSourceFolder();
		// Artifacts are keyed by their path relative to the contribution's source folder, and the
		// processor maps that path to the binary paths that buildContribution later appends to the
		// output folder.
		String relativePath = FileUtil.getRelativePath(file, srcFolder);
		ArtifactProcessor processor = ProcessorRegister
				.getArtifactProcessor(file);
		// A file with no processor is reported and left out of the contribution, so its compiled
		// output is never packaged.
		if (processor == null) {
			this.builder.addErrorMsg("异常：未找到资源" + file.getAbsolutePath()
					+ "对应的处理器！");
			System.err.println("未找到资源：" + file.getAbsolutePath() + "对应的处理器！");
			return;
		}
		String[] binaryFiles = processor.getBinaryFiles(relativePath);
		contribution.addArtifact(new Artifact(relativePath, binaryFiles));
	}

	public EpdBuilder getBuilder() {
		return builder;
	}

	public void setBuilder(EpdBuilder builder) {
		this.builder = builder;
	}
}
