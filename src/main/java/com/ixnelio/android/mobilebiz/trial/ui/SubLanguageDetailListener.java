package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Detail
 * 
 * 
 */
final class SubLanguageDetailListener implements
		android.content.DialogInterface.OnClickListener {
	final PreferencesSubLanguage language;

	SubLanguageDetailListener(PreferencesSubLanguage language, Context ctx) {
		super();
		this.language = language;
		this.context = ctx;

	}

	private final Context context;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Resets the e-mail and SMS templates; the result picks the message, shown in the context given to
		// the constructor.
		final boolean detail_format = language.resetEmailSmsTemplates();
		AppUtils.showMessage(context, language.getResetResultMessage(detail_format));
	}

}
