/*
 * Dismiss handler for the language preference dialogs. It keeps the screen it was built with, and
 * its onClick body is empty.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Dismiss
 * 
 * 
 */
final class SubLanguageDismissListener implements
		android.content.DialogInterface.OnClickListener {
	final PreferencesSubLanguage language;

	/**
	 * constructor
	 * 
	 * @param language
	 */
	SubLanguageDismissListener(PreferencesSubLanguage language) {
		super();
		this.language = language;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The click leaves both the dialog and the screen untouched.
		;
	}
}
