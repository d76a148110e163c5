/*
 * Top-level model that groups contributions and loose resource files under a name, which defaults
 * to the reference directory's name.
 */
package com.peldelia.tools.epd.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpdModel {

	//epd model name
	private String name;
	
	private File refDir;
	
	private List<Contribution> contributions;
	
	private List<File> otherResources;

	public EpdModel(File refDir) {
		// Calls refDir.getName() for the name, so refDir must not be null here.
		this(refDir.getName(), refDir);
	}

	public EpdModel(String name, File refDir) {
		this.name = name;
		this.refDir = refDir;
		
		this.contributions = new ArrayList<Contribution>();
		this.otherResources = new ArrayList<File>();
	}

	public String getName() {
		return name;
	}

	public void addContribution(Contribution contribution) {
		contributions.add(contribution);
	}

	/**
	 * Returns the live internal list rather than a copy.
	 */
	public List<Contribution> getContributions() {
		return contributions;
	}

	public void addOtherResource(File resource) {
		this.otherResources.add(resource);
	}

	public List<File> getOtherResources() {
		return otherResources;
	}
}
