/*
 * Click handler that opens an option picker titled for choosing a sale type, passing the
 * fragment's trantypes array as the choices under the "strarr" argument key.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.view.View;

final class TypeClickListener implements View.OnClickListener {
	final ScanBarcodeHomeFragment fragment;

	TypeClickListener(ScanBarcodeHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		OptionPickerDialog dialog = new OptionPickerDialog(fragment);
		Bundle args = new Bundle();
		args.putString("title", "Select a sale type");
		args.putStringArray("strarr", fragment.trantypes);
		dialog.setArguments(args);
		dialog.show(fragment.getFragmentManager(), "dialog_types");
	}
}
