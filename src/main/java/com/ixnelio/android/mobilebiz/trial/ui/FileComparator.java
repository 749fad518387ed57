/*
 * Orders files for the picker list with directories before files; two directories or two files are
 * ordered by name, ignoring case.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.util.Comparator;

final class FileComparator implements Comparator {
	final FilePickerActivity activity;

	private FileComparator(FilePickerActivity filePickerActivity) {
		activity = filePickerActivity;
	}

	/**
	 * The byte argument is never read; it only selects this constructor, which hands off to the
	 * private one.
	 */
	FileComparator(FilePickerActivity filePickerActivity, byte byte0) {
		this(filePickerActivity);
	}

	@Override
	public final int compare(Object o1, Object o2) {
		File file1 = (File) o1;
		File file2 = (File) o2;
		if (file1 == file2)
			return 0;
		if (file1.isDirectory() && file2.isFile())
			return -1;
		if (file1.isFile() && file2.isDirectory())
			return 1;
		else
			return file1.getName().compareToIgnoreCase(file2.getName());
	}
}
