/*
 * Maps the picked dialog index to the section tag at that position in the choices array, then asks
 * the activity to select that tab.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

final class TemplateItemClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int selected) {
		String sectionTag = items[selected];
		TemplateActivity.selectTab(activity, sectionTag);
	}

	final TemplateActivity activity;
	private final String[] items;

	TemplateItemClickListener(TemplateActivity templateactivity, String[] choices) {
		activity = templateactivity;
		items = choices;
	}
}
