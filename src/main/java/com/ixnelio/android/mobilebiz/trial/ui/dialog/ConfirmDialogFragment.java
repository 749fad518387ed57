/*
 * Base for yes/no confirmation dialogs. The fragment's arguments supply the message under "msg"
 * and an item id under "id". The yes button hands that id to the subclass's onConfirm through
 * ConfirmClickListener, and the no button only closes the dialog. Arguments must be set before the
 * dialog is created; without them, the plain DialogFragment dialog is shown.
 */
package com.ixnelio.android.mobilebiz.trial.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixnelio.android.mobilebiz.trial.R;

public abstract class ConfirmDialogFragment extends DialogFragment {
	protected abstract void onConfirm(String id);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps the same fragment instance across configuration changes such as rotation.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		Bundle args = getArguments();
		if (args != null) {
			String msg = args.getString("msg");
			String item = args.getString("id");
			dialog = new AlertDialog.Builder(getActivity()).setMessage(msg)
					.setPositiveButton(R.string.yes, new ConfirmClickListener(this, item))
					.setNegativeButton(R.string.no, new CancelClickListener(this))
					.create();
		} else {
			dialog = super.onCreateDialog(savedInstanceState);
		}
		return dialog;
	}
}
