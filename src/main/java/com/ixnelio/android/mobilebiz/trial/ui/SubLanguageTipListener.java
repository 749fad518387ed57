package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Tip
 * 
 * 
 */
final class SubLanguageTipListener implements
		android.content.DialogInterface.OnClickListener {
	final PreferencesSubLanguage language;

	SubLanguageTipListener(PreferencesSubLanguage language, Context ctx) {
		super();
		this.language = language;
		this.context = ctx;

	}

	private final Context context;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Resets the sale columns; the result picks the message, shown in the context given to
		// the constructor.
		final boolean tip_format = language.resetColumnTemplates();
		AppUtils.showMessage(context, language.getResetResultMessage(tip_format));
	}

}
