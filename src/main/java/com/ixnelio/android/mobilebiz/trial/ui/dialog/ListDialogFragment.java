/*
 * Base for single-choice list dialogs. Arguments give the title under "title" and the entries
 * under "strarr". Tapping an entry passes its zero-based index to the subclass's onItemSelected
 * through ListItemClickListener. Without arguments, the default DialogFragment dialog is shown.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public abstract class ListDialogFragment extends DialogFragment {
	protected abstract void onItemSelected(int which);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		Bundle args = getArguments();
		if (args != null) {
			String title = args.getString("title");
			String[] items = args.getStringArray("strarr");
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setItems(items, new ListItemClickListener(this)).create();
		} else {
			dialog = super.onCreateDialog(savedInstanceState);
		}
		return dialog;
	}
}
