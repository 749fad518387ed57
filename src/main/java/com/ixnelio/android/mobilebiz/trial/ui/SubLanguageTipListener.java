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
		// The flag from isTipFormat picks the text that reorder builds, and the result is shown in
		// the context given to the constructor.
		final boolean tip_format = language.isTipFormat();
		AppUtils.showMessage(context, language.reorder(tip_format));
	}

}
