/*
 * Parses plugin.xml from the working directory and loads each editor element's class, which must
 * implement IEditorPart; Class.forName throws for a missing class, failing the test. The
 * Perspective class must implement IPerspectiveFactory. Every editor id passed as a string literal
 * to openEditor in src/main/java must be registered.
 */
package com.peldelia.tools.rcp.app;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveFactory;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * plugin.xml与代码一致：动作打开的编辑器都已注册，注册的类都存在
 */
public class PluginXmlTest {

	@Test
	public void pluginXmlMatchesTheCode() throws Exception {
		NodeList editors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"))
				.getElementsByTagName("editor");
		Set<String> editorIds = new HashSet<String>();
		for (int i = 0; i < editors.getLength(); i++) {
			Element editor = (Element) editors.item(i);
			editorIds.add(editor.getAttribute("id"));
			assertTrue(IEditorPart.class.isAssignableFrom(Class.forName(editor.getAttribute("class"))));
		}
		assertTrue(IPerspectiveFactory.class.isAssignableFrom(Class.forName("com.peldelia.tools.rcp.app.Perspective")));

		// Captures the string literal after the first comma of an openEditor call; an id passed
		// through a variable, or a first argument that contains a comma, is not matched.
		Pattern openEditor = Pattern.compile("openEditor\\([^,]+,\\s*\"([^\"]+)\"");
		List<Path> sources;
		try (Stream<Path> walk = Files.walk(new File("src/main/java").toPath())) {
			sources = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		int opened = 0;
		for (Path source : sources) {
			Matcher m = openEditor.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
			while (m.find()) {
				opened++;
				assertTrue(source + " opens " + m.group(1), editorIds.contains(m.group(1)));
			}
		}
		// Keeps the pattern from passing by matching nothing: at least four calls must be found.
		assertTrue(opened >= 4);
	}
}
