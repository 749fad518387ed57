/*
 * Shows the notes attached to one record, given by the recordid and recordtype extras, and lets
 * the user open, reorder, discard or add them. loadNotes rebuilds the cursor and adapter from the
 * session, and every change made here is followed by a call to it. onResume calls it again so
 * edits made in the note editor appear on return. Dialog 1 confirms removing the record's note
 * ordering.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class NotesListActivity extends BaseSimpleListActivity {
	/**
	 * Record whose notes are listed; passed to every query, move and new-note call.
	 */
	long recordId;
	String recordType;

	// removes the note ordering of this record and reloads the list
	final void removeOrderings() {
		this.session.clearNoteOrdering(this.recordId, this.recordType);
		loadNotes();
	}

	final void loadNotes() {
		// The query also takes the session state. The clear control is only ever made visible
		// here, once a row exists, and never hidden by this class.
		Cursor noteCursor = this.session.queryNotes(this.sessionState, this.recordId,
				this.recordType);
		if (noteCursor.moveToFirst()) {
			AppUtils.setViewVisible(this, R.id.note_clear, true);
		}
		// Managed cursors follow the activity lifecycle; this method does not itself close the
		// cursor being replaced.
		startManagingCursor(noteCursor);

		// Maps the "note" and "date" columns to the two text views of each row; NotesListBinder
		// can change how a value is displayed.
		String[] from = new String[] { "note", "date" };
		int[] to = new int[] { R.id.text1, R.id.text2 };

		SimpleCursorAdapter map = new SimpleCursorAdapter(this, R.layout.list_item_note,
				noteCursor, from, to);
		map.setViewBinder(new NotesListBinder(this));
		setListAdapter(map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onAddNoteClick(View v) {
		AppUtils.newNote(this, this.recordId, this.recordType, 2);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Item ids come from onCreateContextMenu. The boolean passed to moveNote is true for Move
		// up and false for Move down. Discard deletes at once, without a confirm dialog.
		switch (item.getItemId()) {
		case 1:
			AppUtils.editNote(this, info.id, this.recordId, this.recordType);
			break;
		case 2:
			this.session.moveNote(this.sessionState, info.id,
					this.recordId, this.recordType, true);
			loadNotes();
			break;
		case 3:
			this.session.moveNote(this.sessionState, info.id,
					this.recordId, this.recordType, false);
			loadNotes();
			break;
		case 4:
			this.session.deleteNote(info.id);
			loadNotes();
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_generic_tab_list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.recordId = extras.getLong("recordid");
			this.recordType = extras.getString("recordtype");
		}

		// add header
		addHeaderRow(R.layout.row_header_notes);

		// register context menus
		registerForContextMenu(getListView());

		loadNotes();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		// Discard is offered only when the cursor's notetype is not 1.
		boolean isFixedPos = false;
		if (cursor.moveToFirst()) {
			isFixedPos = AppUtils.getInt(cursor, "notetype") == 1;
		}

		menu.setHeaderTitle("Actions");
		menu.add(0, 1, 1, "Edit");
		menu.add(0, 2, 2, "Move up");
		menu.add(0, 3, 3, "Move down");
		if (!isFixedPos) {
			menu.add(0, 4, 4, "Discard");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_confirm)
					.setMessage(R.string.dialog_note_remove_ordering)
					.setPositiveButton(R.string.yes, new NotesDeleteListener(this))
					.setNegativeButton(R.string.no, new NotesCancelListener(this))
					.create();

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AppUtils.editNote(this, id, this.recordId, this.recordType);
	}

	/**
	 * Opens dialog 1 to confirm clearing the ordering.
	 */
	public void onRemovePositionClick(View v) {
		showDialog(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadNotes();
	}

}
