package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * One row of the dashboard's recent records: a record kept as a SaveRequest pipe string (code,
 * record id, number or name, date). The key gives the pipe string back to open the record.
 */
public final class ReminderEntry {
	public final String name;
	public final String detail;
	private final String key;

	public ReminderEntry(String pipeString) {
		SaveRequest request = new SaveRequest(pipeString);
		key = pipeString;
		// The kind of record in words: "Invoice", "Quote", "Item" rather than its code.
		String kind = "item".equals(request.code) ? "Item" : "customer".equals(request.code) ? "Customer"
				: AppUtils.getTransactionTypeLabel(null, request.code);
		name = request.memo == null || request.memo.length() == 0 ? kind + " " + request.name : request.memo;
		detail = kind + "  " + request.dateText;
	}

	public final String getKey() {
		return key;
	}
}
