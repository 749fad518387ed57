/*
 * Comparator for File objects that orders them newest first by last-modified time. Passing
 * anything that is not a File throws ClassCastException.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator that compares File objects' last modified date
 * 
 */
final class FileModifiedComparator implements Comparator<Object> {
	final MigrateFreeDBActivity activity;

	FileModifiedComparator(MigrateFreeDBActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(Object arg0, Object arg1) {
		// Comparing arg1 against arg0 reverses the natural order: times 100 and 200 give a
		// positive result, so 200 sorts first.
		return new Long(((File) arg1).lastModified())
				.compareTo(new Long(((File) arg0).lastModified()));
	}
}
