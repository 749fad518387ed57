/*
 * Applies the template whose name sits at the clicked position in the array it was built with.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Template pick listener
 * 
 * 
 */
final class PrintSetupPickListener implements
		android.content.DialogInterface.OnClickListener {

	final PrintSetupTemplatesActivity activity;
	/**
	 * The item order in the dialog must match this array.
	 */
	private final String[] templateNames;

	/**
	 * constructor
	 * 
	 * @param activity
	 * @param templateNames
	 */
	PrintSetupPickListener(PrintSetupTemplatesActivity activity,
			String[] templateNames) {
		super();
		this.activity = activity;
		this.templateNames = templateNames;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// For example, names {"A","B"} with which 1 apply B. An index past the end throws
		// ArrayIndexOutOfBoundsException.
		final String templateName = templateNames[which];
		activity.applySelectedTemplate(templateName);
	}
}
