package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Search criteria of a list or report screen, kept as text per field and saved as JSON.
 */
public interface SearchFilter {
	String getItemType();

	String getCategoryName();

	String getTaxCodeName();

	String getIsTaxable();

	String getIsInactive();

	String getOnHandCompare();

	String getAvailableCompare();

	String getSort1();

	String getSortSummary();

	String getCols();

	String getMaxResult();

	String toJson();
}
