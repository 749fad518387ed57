/*
 * Close handler for the language preference dialogs. A click runs only an empty statement.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Close
 * 
 * 
 */
final class SubLanguageCloseListener implements
		android.content.DialogInterface.OnClickListener {
	final PreferencesSubLanguage language;

	/**
	 * constructor
	 * 
	 * @param language
	 */
	SubLanguageCloseListener(PreferencesSubLanguage language) {
		super();
		this.language = language;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Nothing changes on the screen or in its settings.
		;
	}
}
