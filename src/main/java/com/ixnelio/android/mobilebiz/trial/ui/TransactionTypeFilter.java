package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * The transaction types a report counts, given as comma-separated type names such as
 * "invoice,cashsale".
 */
public class TransactionTypeFilter {
	private String[] types = new String[0];

	public TransactionTypeFilter() {
	}

	public void setTypes(String types) {
		this.types = types == null || types.trim().length() == 0 ? new String[0] : types.split(",");
	}

	public String[] getTypes() {
		return types;
	}
}
