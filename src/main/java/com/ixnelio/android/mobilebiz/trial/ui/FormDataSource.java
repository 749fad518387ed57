package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * What an activity hosting an AdditionalBlocksFragment gives it: a place to keep the fragment's
 * state, the tags to copy, the screen title, the default titles and values (index 0 titles, 1
 * values) and whether the columns carry title alignments.
 */
public interface FormDataSource {
	Object getValue(String key);

	void putValue(String key, Object value);

	String[] getTagNames();

	String getScreenTitle();

	String[] getAvailableNames();

	boolean isReadOnly();
}
