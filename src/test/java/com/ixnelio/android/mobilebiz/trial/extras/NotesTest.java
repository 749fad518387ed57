/*
 * Checks the notes screen of one invoice. The test stores an invoice with a memo and one note in
 * the application's data store, then opens the screen with that transaction id. It asserts the
 * memo header, the note row, and the intents started by a row click and by the add button.
 */
package com.ixnelio.android.mobilebiz.trial.extras;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.SalesNotesActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	@Test
	public void notesOfATransactionShowUnderItsMemoAndOpenInTheEditor() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		invoice.put("tranmemo", "Deliver Monday");
		long id = store.insertTransaction(invoice, false);
		store.insertNote("Customer called", new Date(), id, "invoice", false);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesNotesActivity.class).putExtra("transaction", id);
		SalesNotesActivity screen = Robolectric.buildActivity(SalesNotesActivity.class, intent).setup().get();
		assertEquals("Deliver Monday", ((TextView) screen.findViewById(R.id.tran_memo)).getText().toString());
		ListView list = screen.getListView();
		// With a single note the list holds two rows and the note sits at position 1, so position
		// 0 is not that note; the item at a position comes back as the adapter's cursor placed on
		// that row.
		assertEquals(2, list.getCount());
		Cursor row = (Cursor) list.getItemAtPosition(1);
		assertEquals("Customer called", row.getString(row.getColumnIndex("note")));

		// getNextStartedActivity hands back intents in the order they were started, so the editor
		// intent is read before the add click starts another; it must carry the note's own _id as
		// the long extra note.
		shadowOf(list).performItemClick(1);
		Intent editor = shadowOf(screen).getNextStartedActivity();
		assertEquals(row.getLong(row.getColumnIndex("_id")), editor.getLongExtra("note", 0));
		// The add button passes the transaction id as ref instead, so a new note belongs to the
		// same invoice.
		screen.onAddNoteClick(null);
		assertEquals(id, shadowOf(screen).getNextStartedActivity().getLongExtra("ref", 0));
	}
}
