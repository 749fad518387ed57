/*
 * Close button handler for the print columns dialog. It stores the PrintColumns screen, and its
 * onClick body is empty.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Close
 * 
 * 
 */
final class PrintColumnsCloseListener implements
		android.content.DialogInterface.OnClickListener {
	final PrintColumns columns;

	PrintColumnsCloseListener(PrintColumns printColumns) {
		super();
		this.columns = printColumns;
	}

	/**
	 * No statements run on click, whatever which is.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
