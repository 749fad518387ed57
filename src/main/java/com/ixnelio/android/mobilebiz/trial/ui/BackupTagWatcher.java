/*
 * Saves the field's text to the activity's preferences under "backup_tag" on every change, so the
 * stored value follows each edit as the user types.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class BackupTagWatcher implements TextWatcher
{
	final BackupDbActivity activity;

	BackupTagWatcher(BackupDbActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable) 
	{
		// commit() writes synchronously, once per edit.
		activity.preferences.edit().putString("backup_tag", editable.toString()).commit();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) 
	{
		
	}
}
