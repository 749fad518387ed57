/*
 * Click handler for a check box on the print totals screen. When the clicked box becomes checked
 * it unticks the partner box given at construction, so this handler never leaves both ticked.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.CheckBox;

final class PrintTotalsCheckResetListener implements View.OnClickListener {
	PrintTotalsCheckResetListener(PrintTotals totals, CheckBox checkBox) {
		this.totals = totals;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(View v) {
		if (((CheckBox) v).isChecked())
			checkBox.setChecked(false);
	}

	final PrintTotals totals;
	private final CheckBox checkBox;
}
