/*
 * Grid click listener that passes the tapped cell's position, not its id, straight to the picker's
 * finishWithSelection.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;
import android.widget.AdapterView;

final class ImagePickerItemClickListener implements AdapterView.OnItemClickListener {

	final ImagePicker picker;

	ImagePickerItemClickListener(ImagePicker picker) {
		super();
		this.picker = picker;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.picker.finishWithSelection(position);
	}
}
