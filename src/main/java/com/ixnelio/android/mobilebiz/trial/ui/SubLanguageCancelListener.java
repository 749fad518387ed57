/*
 * Cancel handler for the language preference dialogs. It holds the screen, and its onClick body is
 * empty.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Cancel
 * 
 * 
 */
final class SubLanguageCancelListener implements
		android.content.DialogInterface.OnClickListener {
	final PreferencesSubLanguage language;

	/**
	 * constructor
	 * 
	 * @param language
	 */
	SubLanguageCancelListener(PreferencesSubLanguage language) {
		super();
		this.language = language;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Neither dialog nor which is used here.
		;
	}
}
