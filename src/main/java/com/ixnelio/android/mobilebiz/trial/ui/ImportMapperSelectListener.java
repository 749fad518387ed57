/*
 * Dialog listener that applies the chosen index as the mapping for the view in mappingBlock tagged
 * with currentTag, then dismisses the dialog; currentTag is read at click time.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.view.View;

final class ImportMapperSelectListener implements DialogInterface.OnClickListener {

	final ImportMapperActivity activity;
	
	ImportMapperSelectListener(ImportMapperActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int choice) {
	
			View tv = this.activity.mappingBlock.findViewWithTag(this.activity.currentTag);
			this.activity.applyMapping(choice, tv, this.activity.currentTag);
			
		dialog.dismiss();
	}
}
