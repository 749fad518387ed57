package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Edits a print template: its sections are its files (the source, the page sent to the PDF
 * service and the page printed as HTML), one shown at a time. The template's template.xml comes
 * in the "file" extra. The files are read on a worker thread while a progress dialog (1) shows;
 * dialog 2 picks a section, dialog 3 copies a tag. Save writes the section shown.
 */
public class TemplateActivity extends BaseActivity {

	private static final int DIALOG_PROGRESS = 1;
	private static final int DIALOG_SECTIONS = 2;
	private static final int DIALOG_TAGS = 3;

	Handler handler;
	String[] tagNames;
	TemplateInfo template;
	private TemplateSection current;

	/** Reads the template's description and the text of each of its sections (worker thread). */
	static void prepareTemplate(TemplateActivity activity) {
		TemplateInfo info = AppUtils.loadTemplate(new File(activity.getIntent().getStringExtra("file")));
		if (info != null) {
			info.sections = new ArrayList<TemplateSection>();
			info.sections.add(new TemplateSection("source", "Source", info.templateFile));
			info.sections.add(new TemplateSection("pdf", "PDF page", info.outputFile));
			info.sections.add(new TemplateSection("print", "Printed page", info.outputLocalFile));
			for (TemplateSection section : info.sections) {
				section.text = AppUtils.readFile(new File(section.file));
			}
		}
		activity.template = info;
	}

	/** Shows the template's name and its first section, then drops the progress dialog. */
	static void refreshTabs(TemplateActivity activity) {
		if (activity.template == null) {
			AppUtils.showToast(activity, "The template cannot be read.");
			activity.finish();
			return;
		}
		activity.setTitle(activity.template.name);
		selectTab(activity, activity.template.sections.get(0).title);
		activity.handler.post(new TemplateDismissDialogTask(activity));
	}

	/** Shows the section with the title (keeping the edits of the one shown before). */
	static void selectTab(TemplateActivity activity, String title) {
		EditText textView = (EditText) activity.findViewById(R.id.template_text);
		if (activity.current != null) {
			activity.current.text = AppUtils.getText(textView);
		}
		for (TemplateSection section : activity.template.sections) {
			if (section.title.equals(title)) {
				activity.current = section;
				((TextView) activity.findViewById(R.id.template_section)).setText(section.title);
				textView.setText(section.text);
			}
		}
	}

	/** The tags a template can hold, for the tag list. */
	final void loadInBackground() {
		ArrayList<String> tags = new ArrayList<String>();
		int[] kinds = { 7, 4, 5 };
		for (int kind : kinds) {
			for (String tag : AppUtils.getTagNames(session, sessionState.getCompanyId(), kind)) {
				if (!tags.contains(tag)) {
					tags.add(tag);
				}
			}
		}
		tagNames = tags.toArray(new String[tags.size()]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		setTitle("Template");
		handler = new Handler();
		handler.post(new TemplateShowDialogTask(this));
		new Thread(new TemplateLoadTask(this)).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage("Please wait ...");
			progress.setIndeterminate(true);
			return progress;
		case DIALOG_SECTIONS:
			String[] titles = new String[template.sections.size()];
			for (int i = 0; i < titles.length; i++) {
				titles[i] = template.sections.get(i).title;
			}
			return new AlertDialog.Builder(this).setTitle("Sections").setItems(titles, new TemplateItemClickListener(this, titles)).create();
		case DIALOG_TAGS:
			return new AlertDialog.Builder(this).setTitle("Select to copy").setItems(tagNames, new TemplateCopyClickListener(this))
					.setPositiveButton(R.string.ok, new TemplateNoOpClickListener(this)).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	public void onSectionsClick(View view) {
		if (template != null) {
			showDialog(DIALOG_SECTIONS);
		}
	}

	public void onTagsClick(View view) {
		if (tagNames != null) {
			showDialog(DIALOG_TAGS);
		}
	}

	@Override
	public void onSaveClick(View view) {
		if (current == null) {
			return;
		}
		current.text = AppUtils.getText((EditText) findViewById(R.id.template_text));
		try {
			AppUtils.writeTextFile(new File(current.file), current.text);
			AppUtils.showToast(this, "Template was saved.");
		} catch (IOException e) {
			AppUtils.showToast(this, "Failed to save the template.");
		}
	}
}
