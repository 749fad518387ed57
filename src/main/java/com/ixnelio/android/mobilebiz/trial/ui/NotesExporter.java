/*
 * Builds an export string from every row of a notes cursor and closes the cursor when finished.
 * Modes 1–3 fill one asset template per row to form an HTML table, and modes 4–5 write one
 * plain-text line per row. Whether HTML rows show dates comes from a company setting, with the
 * main preferences flag as its default.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Exports Notes as HTML (export modes 1-3) or as plain text (export modes
 * 4-5).
 */
public final class NotesExporter {
	public NotesExporter(Context context, CompanySettings companySettings,
			Cursor cursor, SharedPreferences mainPrefs, SimpleDateFormat sdf) {
		this.context = context;
		this.cursor = cursor;
		hideDates = companySettings.getBoolean("co_notes_nodate",
				mainPrefs.getBoolean("notes_nodate", false));
		dateFormat = sdf;
	}

	private Context context;
	private Cursor cursor;
	private boolean hideDates;
	private SimpleDateFormat dateFormat;

	/**
	 * Generate HTML or Text depending on the exportMode
	 * 
	 * @param exportMode
	 * @return Export file contents
	 */
	public final String export(int exportMode) {
		String s = "";
		// The mode is also passed to formatNote, so modes 1, 2 and 3 can format the note text
		// differently while sharing the template.
		if (exportMode == 1 || exportMode == 2 || exportMode == 3) {
			int recCount;
			String template = AppUtils.readAsset(context,
					"templates/pdf/notes-template.html");
			if (AppUtils.isNotEmpty(template)) {
				if (cursor.moveToFirst()) {
					s = "";
					for (recCount = 0; recCount < cursor.getCount(); recCount++) {
						cursor.moveToPosition(recCount);
						String note = AppUtils.getString(cursor, "note");
						Calendar _date = AppUtils.getCalendar(cursor, "date");
						String formatText = AppUtils.formatNote(note, exportMode);
						String row = template.replace(
								"TEXT1",
								hideDates ? "" : dateFormat.format(_date
										.getTime())).replace("TEXT2",
								AppUtils.cleanText(formatText));
						s += row;
					}
				}
			}
			// The wrapping happens even with an empty template or no rows, giving
			// "<table></table>".
			s = "<table>" + s + "</table>";
		}
		// Plain-text lines always include the date, ignoring hideDates. Each line has the form
		// "date: note" followed by a newline.
		if (exportMode == 4 || exportMode == 5) {
			if (cursor.moveToFirst()) {
				for (int recCount = 0; recCount < cursor.getCount(); recCount++) {
					cursor.moveToPosition(recCount);
					String note = AppUtils.getString(cursor, "note");
					Calendar _date = AppUtils.getCalendar(cursor, "date");
					s += dateFormat.format(_date.getTime()) + ": "
							+ AppUtils.cleanText(note) + "\n";
				}
			}
		}
		// The cursor is closed for every mode, including unknown ones that return "". A second
		// export on the same instance therefore finds the cursor closed.
		cursor.close();
		return s;
	}
}
