/*
 * Drives EpdBuilder over a project folder built inside a TemporaryFolder, then reopens the written
 * out.epd as a zip to check its entries and the contribution jars nested in it. setUp points
 * java.io.tmpdir into the temporary folder before any builder runs, and tearDown restores it, so
 * the builder's scratch folders land where a test can check that they were removed. Each project
 * starts with two bundles, com.foo.a and com.foo.b, each with a compiled MANIFEST.MF. Tests add
 * source and bin files with write and pack them through build, which fails unless doProcess
 * succeeds. The last test calls generateEpdModel and buildEpd separately so it can break the model
 * between the two steps.
 */
package com.peldelia.tools.epd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.peldelia.tools.base.logger.AnaylstProgressor;
import com.peldelia.tools.epd.model.EpdModel;
import com.peldelia.tools.epd.processors.ProcessorRegister;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EpdBuilder as BuildEpdEditor runs it: over a project folder made here, reading the .epd back.
 */
public class EpdBuilderTest {

	/**
	 * A fresh folder for each test holds the project, the builder's temporary folder and out.epd.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * java.io.tmpdir is JVM-wide, so the value saved here must be put back after each test, or
	 * later tests in the same JVM would write under a deleted folder.
	 */
	private String oldTmpDir;
	private File project;

	@Before
	public void setUp() throws Exception {
		// the builder's temporary folders go under this test's own folder
		oldTmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", tmp.newFolder("tmp").getPath());
		AnaylstProgressor.setLoggerInstance(null);
		project = tmp.newFolder("project");
		// Both bundles carry a manifest in bin; the built jars are expected to hold it with this
		// Bundle-SymbolicName plus a Patch-Version set from the builder's version argument.
		write("com.foo.a/bin/META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-SymbolicName: com.foo.a\n");
		write("com.foo.b/bin/META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-SymbolicName: com.foo.b\n");
	}

	@After
	public void tearDown() {
		System.setProperty("java.io.tmpdir", oldTmpDir);
	}

	/**
	 * Writes the text as UTF-8 at a path relative to the project, creating the parent folders and
	 * overwriting any existing file.
	 */
	private void write(String path, String text) throws Exception {
		File file = new File(project, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds into out.epd with patch version "3" from project-relative sources. With
	 * setBuildAll(false) only the listed sources are packed, as B.class staying out of the first
	 * test's jar shows. The assertion message is the build message list, so a failed doProcess
	 * shows why.
	 */
	private EpdBuilder build(String... sources) {
		File epd = new File(tmp.getRoot(), "out.epd");
		EpdBuilder builder = new EpdBuilder(project.getPath(), new ArrayList<String>(Arrays.asList(sources)),
				epd.getPath(), "3");
		builder.setBuildAll(false);
		assertTrue(builder.getBuildMsgList().toString(), builder.doProcess(null).isSuccess());
		return builder;
	}

	/**
	 * Entry names go into a sorted set, so the comparisons ignore the order in which the builder
	 * wrote them; the stream is not closed here.
	 */
	private static Set<String> entries(InputStream in) throws Exception {
		Set<String> names = new TreeSet<String>();
		ZipInputStream zip = new ZipInputStream(in);
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			names.add(e.getName());
		}
		return names;
	}

	@Test
	public void packsListedSourcesAsContributionJars() throws Exception {
		// These bin files are what the listed sources map to, plus B.class, which has no listed
		// source and must stay out of the jar.
		String[] a = { "com/foo/A.java", "com/foo/biz/Op.bizx", "com/foo/Ds.datasetx" };
		String[] aBin = { "com/foo/A.class", "com/foo/B.class", "com/foo/biz/Op.biz", "com/foo/Ds.dataset",
				"com/foo/Ds.xsd", "com/foo/Ds.hbm", "com/foo/Ds.viewmodel" };
		for (String s : a) write("com.foo.a/src/" + s, s);
		for (String s : aBin) write("com.foo.a/bin/" + s, s);
		write("com.foo.a/src/META-INF/contribution.eosinf", "info");
		write("com.foo.b/src/com/bar/Main.compositex", "x");
		write("com.foo.b/src/com/bar/Q.namingsqlx", "x");
		for (String s : new String[] { "Main.composite", "Main.compositex", "Q.namingsql" }) write("com.foo.b/bin/com/bar/" + s, s);
		write("com.foo.b/bin/META-INF/sca-contribution.xml", "sca");
		// A file outside any bundle, expected in the epd at the same path together with its folder
		// entry.
		write("eos-web/index.jsp", "jsp");

		EpdBuilder builder = build("com.foo.a/src/com/foo/A.java", "com.foo.a/src/com/foo/biz/Op.bizx",
				"com.foo.a/src/com/foo/Ds.datasetx", "com.foo.a/src/META-INF/contribution.eosinf",
				"com.foo.b/src/com/bar/Main.compositex", "com.foo.b/src/com/bar/Q.namingsqlx", "eos-web/index.jsp");
		// Every listed source has its compiled file, so no errors are reported.
		assertEquals(Collections.emptyList(), builder.getErrorMsgList());

		ZipFile epd = new ZipFile(new File(tmp.getRoot(), "out.epd"));
		// At the top level there is one jar per bundle, named after the bundle folder, plus the
		// web file with its folder entry and an exf/ folder entry.
		assertEquals(new TreeSet<String>(Arrays.asList("com.foo.a.jar", "com.foo.b.jar", "exf/", "eos-web/",
				"eos-web/index.jsp")), entries(new FileInputStream(new File(tmp.getRoot(), "out.epd"))));
		// A.java gives A.class, Op.bizx gives Op.biz and Ds.datasetx gives four files;
		// contribution.eosinf comes from src and the manifest from bin.
		Set<String> jarA = entries(epd.getInputStream(epd.getEntry("com.foo.a.jar")));
		assertEquals(new TreeSet<String>(Arrays.asList("com/foo/A.class", "com/foo/biz/Op.biz", "com/foo/Ds.dataset",
				"com/foo/Ds.xsd", "com/foo/Ds.hbm", "com/foo/Ds.viewmodel", "META-INF/contribution.eosinf",
				"META-INF/MANIFEST.MF")), jarA);
		Set<String> jarB = entries(epd.getInputStream(epd.getEntry("com.foo.b.jar")));
		assertEquals(new TreeSet<String>(Arrays.asList("com/bar/Main.composite", "com/bar/Main.compositex",
				"com/bar/Q.namingsql", "META-INF/sca-contribution.xml", "META-INF/MANIFEST.MF")), jarB);
		// the builder writes the manifest last, so JarInputStream.getManifest would not see it
		ZipInputStream jar = new ZipInputStream(epd.getInputStream(epd.getEntry("com.foo.b.jar")));
		// getNextEntry returns null past the last entry, so a jar without a manifest ends here in
		// a NullPointerException and cannot loop forever.
		while (!jar.getNextEntry().getName().equals("META-INF/MANIFEST.MF")) {
		}
		// The Manifest reads only the current entry's bytes, because ZipInputStream stops at the
		// end of each entry.
		Attributes manifest = new Manifest(jar).getMainAttributes();
		assertEquals("3", manifest.getValue("Patch-Version"));
		assertEquals("com.foo.b", manifest.getValue("Bundle-SymbolicName"));
		// The expected 12 below matches the files checked above without the two manifests and the
		// folder entries: 7 from com.foo.a, 4 from com.foo.b and index.jsp.
		epd.close();
		// the editor's 打包文件列表 lists what was packed
		assertEquals(12, builder.getZipFileList().size());
	}

	@Test
	public void processorsMapSourcesToBinaries() {
		// .java maps to .class, and .bizx, .flowx and .namingsqlx drop the trailing x. .compositex
		// yields both .composite and itself, .componentType adds a .edoc, and .properties maps to
		// itself.
		assertArrayEquals(new String[] { "/a/X.class" }, map("/a/X.java"));
		assertArrayEquals(new String[] { "/a/X.biz" }, map("/a/X.bizx"));
		assertArrayEquals(new String[] { "/a/X.flow" }, map("/a/X.flowx"));
		assertArrayEquals(new String[] { "/a/X.composite", "/a/X.compositex" }, map("/a/X.compositex"));
		assertArrayEquals(new String[] { "/a/X.componentType", "/a/X.componentType.edoc" }, map("/a/X.componentType"));
		assertArrayEquals(new String[] { "/a/X.namingsql" }, map("/a/X.namingsqlx"));
		assertArrayEquals(new String[] { "/a/x.properties" }, map("/a/x.properties"));
	}

	/**
	 * The processor is chosen by the file's name and then given the same path as a string.
	 */
	private static String[] map(String path) {
		return ProcessorRegister.getArtifactProcessor(new File(path)).getBinaryFiles(path);
	}

	@Test
	public void missingBinaryIsReportedAndWorkflowRefused() throws Exception {
		// A.java has no A.class in bin, while the workflow source does have its binary. The build
		// still succeeds: the first is reported as an error and the second is refused with a build
		// message.
		write("com.foo.a/src/com/foo/A.java", "a");
		write("com.foo.a/src/com/foo/W.workflowx", "w");
		write("com.foo.a/bin/com/foo/W.workflow", "w");

		EpdBuilder builder = build("com.foo.a/src/com/foo/A.java", "com.foo.a/src/com/foo/W.workflowx");
		assertTrue(builder.getBuildMsgList().contains("不支持导出流程文件：com.foo.a/src/com/foo/W.workflowx"));
		assertEquals(1, builder.getErrorMsgList().size());
		assertTrue(builder.getErrorMsgList().get(0).matches("编译文件：.*/com/foo/A.class不存在"));
		ZipFile epd = new ZipFile(new File(tmp.getRoot(), "out.epd"));
		// With neither file packed, the jar holds only its manifest.
		assertEquals(Collections.singleton("META-INF/MANIFEST.MF"),
				entries(epd.getInputStream(epd.getEntry("com.foo.a.jar"))));
		epd.close();
		// The builder's tempBuildEpd scratch folder under java.io.tmpdir is gone once the build
		// ends.
		assertFalse(new File(System.getProperty("java.io.tmpdir"), "tempBuildEpd").exists());
	}

	@Test
	public void failedResourceCopyFailsTheBuild() throws Exception {
		write("com.foo.a/src/META-INF/contribution.eosinf", "info");
		EpdBuilder builder = new EpdBuilder(project.getPath(), new ArrayList<String>(Arrays.asList(
				"com.foo.a/src/META-INF/contribution.eosinf")), new File(tmp.getRoot(), "out.epd").getPath(), "3");
		// The model is built on its own so its copied resource folder can be changed before
		// buildEpd runs.
		final EpdModel model = builder.generateEpdModel();
		// a file in the copied META-INF that can no longer be read
		File metaInf = model.getContributions().get(0).getOtherResources().get(0);
		// The dangling link can be listed but not read, so copying the folder throws.
		Files.createSymbolicLink(new File(metaInf, "gone.xml").toPath(), new File(metaInf, "missing").toPath());
		// buildEpd must let the IOException out rather than skip the unreadable resource.
		assertThrows(IOException.class, () -> builder.buildEpd(model));
		// the build stops before it writes a patch without that resource
		assertFalse(new File(tmp.getRoot(), "out.epd").exists());
	}
}
