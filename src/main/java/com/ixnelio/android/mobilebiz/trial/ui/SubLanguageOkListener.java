/*
 * OK handler for the language preference dialogs. It holds the screen, but a click runs no code
 * here.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Ok
 * 
 * 
 */
final class SubLanguageOkListener implements
		android.content.DialogInterface.OnClickListener {
	final PreferencesSubLanguage language;

	/**
	 * constructor
	 * 
	 * @param language
	 */
	SubLanguageOkListener(PreferencesSubLanguage language) {
		super();
		this.language = language;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Empty statement: which and dialog are both ignored.
		;
	}
}
