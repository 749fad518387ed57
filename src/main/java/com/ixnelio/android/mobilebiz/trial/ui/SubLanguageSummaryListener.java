package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Summary
 * 
 * 
 */
final class SubLanguageSummaryListener implements
		android.content.DialogInterface.OnClickListener {
	final PreferencesSubLanguage language;

	SubLanguageSummaryListener(PreferencesSubLanguage language, Context ctx) {
		super();
		this.language = language;
		this.context = ctx;

	}

	private final Context context;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Resets all templates; the result picks the message, shown in the context given to
		// the constructor.
		final boolean short_format = language.resetAllTemplates();
		AppUtils.showMessage(context, language.getResetResultMessage(short_format));
	}

}
