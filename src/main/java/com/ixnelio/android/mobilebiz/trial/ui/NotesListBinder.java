/*
 * Binds note list rows but only handles text2, which shows the note's formatted date coloured by
 * its ispublic flag. Every other view returns false, so the adapter binds it normally.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Notes Binder sets the background color based on ispublic value
 * 
 */
final class NotesListBinder implements SimpleCursorAdapter.ViewBinder {
	final NotesListActivity activity;

	NotesListBinder(NotesListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean handled = false;

		int viewId = view.getId();
		if (viewId == R.id.text2) {
			// set Note date format
			String indate = cursor
					.getString(cursor.getColumnIndex("date"));
			TextView noteDate = (TextView) view;
			noteDate.setText(AppUtils.formatDateString(activity.sessionState, indate));
			boolean isPublic = AppUtils.getBoolean(cursor, "ispublic");
			// Public notes get white text on navy (#000080) and others get black on white. Both
			// colours are set each time because row views are reused.
			noteDate.setBackgroundColor(isPublic ? Color.parseColor("#000080")
					: Color.WHITE);
			noteDate.setTextColor(isPublic ? Color.WHITE : Color.BLACK);
			handled = true;
		}
		return handled;
	}
}
