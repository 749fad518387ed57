/*
 * Holds one template's metadata and its sections, with toString listing id, name, description,
 * email, last update, author and version.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.util.ArrayList;

public final class TemplateInfo {
	@Override
	public final String toString() {
		return "id(" + id + ") name(" + name + ") description(" + description + ") email(" + email + ") lastupdated(" + lastUpdated + ") author(" + author + ") version(" + version + ")";
	}

	public String id;
	public String name;
	public String author;
	public String version;
	public String lastUpdated;
	public String description;
	public String email;
	public String outputFile;
	public String sourceFile;
	public String templateFile;
	public String outputLocalFile;
	public ArrayList<TemplateSection> sections;

	public TemplateInfo(ArrayList<TemplateSection> sections, String id, String name, String description, String author, String email, String lastUpdated, String version, String sourceFile) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.author = author;
		this.email = email;
		this.lastUpdated = lastUpdated;
		this.version = version;
		this.sourceFile = sourceFile;
		// Three file paths are derived from the source file's directory: template.html,
		// output.html and output-local.html, so a source at /t/a/info.xml gives
		// /t/a/template.html. A source with no parent directory gives the bare file names, and a
		// null sourceFile throws.
		File f = new File(sourceFile);
		File d = f.getParentFile();
		templateFile = new File(d, "template.html").getPath();
		outputFile = new File(d, "output.html").getPath();
		outputLocalFile = new File(d, "output-local.html").getPath();
		this.sections = sections;
	}
}
