/*
 * Collects the artifacts and other resource files found for one contribution directory, and the
 * directory's name becomes the contribution's name. toString lists all of them, one per line.
 */
package com.peldelia.tools.epd.model;

import com.peldelia.tools.epd.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Contribution {

	private File dir;
	private File srcDir;
	private File binDir;

	private List<Artifact> artifacts;
	private List<File> otherResources;

	public Contribution(File dir) {
		this.dir = dir;
		this.artifacts = new ArrayList<Artifact>();
		this.otherResources = new ArrayList<File>();
	}

	public String getName() {
		return dir.getName();
	}
	
	/**
	 * Builds a new File on each call from the directory's absolute path plus Constants.SRC, and
	 * does not check that it exists.
	 */
	public File getSourceFolder() {
		return new File(dir.getAbsolutePath() + File.separator + Constants.SRC);
	}

	public void addArtifact(Artifact artifact) {
		this.artifacts.add(artifact);
	}

	/**
	 * Returns the internal list itself, so callers' changes alter this contribution.
	 */
	public List<Artifact> getArtifacts() {
		return artifacts;
	}

	public void addOtherResource(File otherResource) {
		this.otherResources.add(otherResource);
	}

	public List<File> getOtherResources() {
		return otherResources;
	}

	@Override
	public String toString() {
		// Artifacts come first, then the absolute paths of the resources, each followed by a
		// newline. With both lists empty the result is "".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < artifacts.size(); ++i) {
			Artifact artifact = artifacts.get(i);
			sb.append(artifact.toString().concat("\n"));
		}

		for (int i = 0; i < otherResources.size(); ++i) {
			File file = otherResources.get(i);
			sb.append(file.getAbsolutePath().concat("\n"));
		}

		return sb.toString();
	}
}
