/*
 * Filters a directory listing for the file picker. Directories always pass, and a file passes when
 * its name ends with any listed extension, or when the list is null or empty.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilenameFilter implements FilenameFilter {
	final FilePickerActivity activity;

	public ExtensionFilenameFilter(FilePickerActivity filePickerActivity,
			String extensions[]) {
		super();
		activity = filePickerActivity;
		allowedFileExtensions = extensions;
	}

	@Override
	public final boolean accept(File dir, String name) {
		boolean returnVal = false;
		File file = new File(dir, name);
		if (file.isDirectory()) {
			returnVal = true;
		} else {
			if (allowedFileExtensions != null
					&& allowedFileExtensions.length > 0) {
				for (int i = 0; i < allowedFileExtensions.length; i++) {
					// This is a plain suffix match and it is case-sensitive: with {".csv"},
					// "a.csv" passes and "a.CSV" does not.
					if (name.endsWith(allowedFileExtensions[i])) {
						returnVal = true;
						break;
					}
				}
			} else {
				returnVal = true;
			}
		}
		return returnVal;
	}

	private String allowedFileExtensions[];
}
