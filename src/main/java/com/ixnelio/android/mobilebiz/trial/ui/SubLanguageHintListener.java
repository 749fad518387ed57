package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Hint
 * 
 * 
 */
final class SubLanguageHintListener implements
		android.content.DialogInterface.OnClickListener {
	final PreferencesSubLanguage language;

	SubLanguageHintListener(PreferencesSubLanguage language, Context ctx) {
		super();
		this.language = language;
		this.context = ctx;

	}

	private final Context context;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Resets the sale totals; the result picks the message, shown in the context given to
		// the constructor.
		final boolean hint_format = language.resetTotalsTemplates();
		AppUtils.showMessage(context, language.getResetResultMessage(hint_format));
	}

}
