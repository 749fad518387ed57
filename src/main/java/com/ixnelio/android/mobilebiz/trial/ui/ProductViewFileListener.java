/*
 * Copies the file at tempImageUri into a new file from createPictureFile. Only if the copy
 * succeeds does it set the copy's path as the item picture; a failed copy leaves the picture
 * unchanged.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;

final class ProductViewFileListener implements DialogInterface.OnClickListener {
	ProductViewFileListener(ProductViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		File file = activity.createPictureFile();
		// tempImageUri is read as a file-system path here.
		File sourceFile = new File(activity.tempImageUri);
		if (AppUtils.copyFile(sourceFile, file)) {
			String s = file.getPath();
			activity.updatePicture(s);
		}
	}

	final ProductViewActivity activity;
}
