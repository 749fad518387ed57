package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * One editable section of a print template (its tab in the template editor): one of the
 * template's files, its title and its text.
 */
public final class TemplateSection {
	public final String tag;
	public final String title;
	public final String file;
	public String text;

	public TemplateSection(String tag, String title, String file) {
		this.tag = tag;
		this.title = title;
		this.file = file;
	}
}
