/*
 * Relays the tapped entry's index from the AlertDialog list to ListDialogFragment.onItemSelected.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.content.DialogInterface;

final class ListItemClickListener implements DialogInterface.OnClickListener {
	final ListDialogFragment dialog;

	ListItemClickListener(ListDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.onItemSelected(which);
	}
}
