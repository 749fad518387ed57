/*
 * Handles a pick in the backup schedule list. The clicked index selects one interval, the schedule
 * button's text is updated to match, and the dialog closes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.widget.Button;

import com.ixnelio.android.mobilebiz.trial.R;

/**
 * Schedule choice listener
 * 
 * 
 */
final class BackupScheduleListener implements
		android.content.DialogInterface.OnClickListener {

	final BackupDbActivity activity;

	BackupScheduleListener(BackupDbActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The old selection is replaced by a one-element array holding only the clicked key, so
		// exactly one interval stays selected.
		activity.intervals.setSelected(new String[] { activity.intervals.getKeyAt(which) });

		final Button b = (Button) activity.findViewById(R.id.backup_schedulebtn);
		// The label is read back from intervals after the selection is set, so the button shows
		// the saved choice rather than the raw index.
		b.setText(activity.intervals.getCheckedLabels());

		dialog.dismiss();
	}
}
