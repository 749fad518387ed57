/*
 * Dialog button handler on the notes list that calls the screen's removeOrderings, whatever button
 * index is reported.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Note delete button clicked
 */
final class NotesDeleteListener implements DialogInterface.OnClickListener {
	final NotesListActivity activity;

	NotesDeleteListener(NotesListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.removeOrderings();
	}
}
