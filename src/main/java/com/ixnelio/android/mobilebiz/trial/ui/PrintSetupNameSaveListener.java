/*
 * Save handler for the template name dialog. It reads the name typed into the view's text1 field
 * and asks the activity to copy the template under that name.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Save name
 * 
 * 
 */
final class PrintSetupNameSaveListener implements
		android.content.DialogInterface.OnClickListener {

	final PrintSetupTemplatesActivity activity;
	/**
	 * This must be the view that holds the text1 EditText. Otherwise findViewById returns null,
	 * and reading the text fails.
	 */
	private final View view;

	/**
	 * constructor
	 * 
	 * @param activity
	 * @param view
	 */
	PrintSetupNameSaveListener(PrintSetupTemplatesActivity activity, View view) {
		super();
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final EditText t1 = (EditText) view.findViewById(R.id.text1);
		// The text is passed on as typed. Nothing here trims it or checks for empty, so an empty
		// field gives an empty name.
		final String v = t1.getText().toString();
		activity.copyTemplate(v);
	}
}
