/*
 * Comparator that orders File objects by last-modified time, newest first, by comparing the second
 * argument's time to the first's.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.util.Comparator;

final class FileDateComparator implements Comparator<Object> {

	final RestoreDbActivity activity;

	FileDateComparator(RestoreDbActivity dbActivity) {
		activity = dbActivity;
	}

	@Override
	public final int compare(Object obj, Object obj1) {
		// Example: a file modified at 100 compared with one at 200 gives 200 vs 100, a positive
		// result, so the newer file sorts first.
		return new Long(((File) obj1).lastModified())
				.compareTo(new Long(((File) obj).lastModified()));
	}
}
