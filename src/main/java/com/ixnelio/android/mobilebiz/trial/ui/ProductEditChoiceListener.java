package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Stores the picked index, shows its text, then notifies the activity.
 */
final class ProductEditChoiceListener implements DialogInterface.OnClickListener {
	ProductEditChoiceListener(ProductEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.selectedIndex = which;
		// which must be within choices, or this throws.
		String s = activity.choices[activity.selectedIndex];
		activity.choiceView.setText(s);
		activity.onChoiceSelected(activity.selectedIndex);
		dialog.dismiss();
	}

	final ProductEditActivity activity;
}
