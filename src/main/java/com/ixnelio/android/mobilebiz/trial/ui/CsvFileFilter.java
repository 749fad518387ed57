/*
 * Filename filter accepting names that end in lowercase .csv or .txt; the match is case-sensitive,
 * so DATA.CSV is rejected.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.io.FilenameFilter;

final class CsvFileFilter implements FilenameFilter {

	final ImportCsvActivity activity;
	
	CsvFileFilter(ImportCsvActivity activity) {
		super();
		this.activity = activity;
	}
	
	public final boolean accept(File dir, String filename) {
		return filename.endsWith(".csv") || filename.endsWith(".txt");
	}
}
