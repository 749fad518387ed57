/*
 * Dialog click listener that reopens the MBQBI activity through AppUtils.reopenActivity, passing a
 * null Integer as the second argument.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class MBQBIRetryListener implements 	DialogInterface.OnClickListener {

	final MBQBI owner;
	
	MBQBIRetryListener(final MBQBI activity) {
		owner = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.reopenActivity(owner, (Integer) null);
	}
}
