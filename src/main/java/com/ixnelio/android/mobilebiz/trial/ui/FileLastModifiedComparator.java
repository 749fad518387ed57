/*
 * Comparator over File objects that orders them by last-modified time, newest first, by comparing
 * the second file's timestamp against the first's; non-File arguments throw ClassCastException.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.util.Comparator;

final class FileLastModifiedComparator implements Comparator<Object> {

	final ImportCsvActivity activity;
	
	FileLastModifiedComparator(ImportCsvActivity activity) {
		super();
		this.activity = activity;
	}

	public final int compare(Object first, Object second) {
		
		long secondModified = new Long(((File)second).lastModified());
		long firstModified = new Long(((File)first).lastModified());
		
		return new Long(secondModified).compareTo(firstModified);
		
	}

}
