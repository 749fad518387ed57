/*
 * Dialog listener that finds the view in mappingBlock tagged with the activity's currentTag and
 * calls applyMapping on it with -1, then dismisses the dialog.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;
import android.view.View;

final class ImportMapperClearListener implements DialogInterface.OnClickListener {

	final ImportMapperActivity activity;
	
	ImportMapperClearListener(ImportMapperActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	
			View tv = this.activity.mappingBlock.findViewWithTag(this.activity.currentTag);
			this.activity.applyMapping(-1, tv, this.activity.currentTag);
			
		dialog.dismiss();
	}
}
