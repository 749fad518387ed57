package com.ixnelio.android.mobilebiz.trial.ui;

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
		name = request.memo == null || request.memo.length() == 0 ? request.code + " " + request.name : request.memo;
		detail = request.code + "  " + request.dateText;
	}

	public final String getKey() {
		return key;
	}
}
