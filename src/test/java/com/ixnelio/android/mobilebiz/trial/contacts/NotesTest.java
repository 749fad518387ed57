/*
 * Tests notes attached to one contact under Robolectric, using the note form, the notes list and
 * the store's note methods. setUp adds a customer before every test. Notes refer to that contact
 * by its id and the reference type "2", which both the form extras and the notes helper pass. The
 * tests save through the form's handlers and then read back through a fresh list activity or the
 * notes cursor. Deleting a note needs the confirm dialog and an idle main looper before its toast
 * is checked.
 */
package com.ixnelio.android.mobilebiz.trial.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.NoteEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.NotesListActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * Notes on a contact: add one in the note form, see it in the contact's notes tab, edit, reorder
 * and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	private ReportDatabase2 store;
	private long contactId;

	@Before
	public void setUp() {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues values = new ContentValues();
		values.put("entityid", "Acme Corp");
		values.put("iscustomer", 1);
		contactId = store.addContact(values);
	}

	/**
	 * Returns an open cursor over this contact's notes, and the caller must close it.
	 */
	private Cursor notes() {
		return store.queryNotes(store.getCompanySettings(), contactId, "2");
	}

	@Test
	public void addNoteShowsInTheContactsNotes() {
		// The form gets its target from the ref and reftype extras. Like the contact form, the
		// first instance is only pressed through by pressEach, and a new one is typed into.
		NoteEditActivity form = Robolectric.buildActivity(NoteEditActivity.class, new Intent().putExtra("action", 1)
				.putExtra("ref", contactId).putExtra("reftype", "2")).setup().get();
		com.ixnelio.android.mobilebiz.trial.items.ProductsTest.pressEach(form);
		form = Robolectric.buildActivity(NoteEditActivity.class, new Intent().putExtra("action", 1)
				.putExtra("ref", contactId).putExtra("reftype", "2")).setup().get();
		((EditText) form.findViewById(R.id.note_text)).setText("Call back on Monday");
		((CheckBox) form.findViewById(R.id.note_ispublic)).setChecked(true);
		android.view.Menu menu = new android.widget.PopupMenu(form, form.getWindow().getDecorView()).getMenu();
		form.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size()); // Cancel and Save: a new note has nothing to delete
		form.onSaveClick(null);
		assertEquals("Note was added.", ShadowToast.getTextOfLatestToast());
		// Saving a new note shows a toast and sets RESULT_OK as the form's result.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class,
				new Intent().putExtra("recordid", contactId).putExtra("recordtype", "2")).setup().get();
		ListView rows = list.getListView();
		assertEquals(1, list.getListAdapter().getCount());
		Cursor row = (Cursor) list.getListAdapter().getItem(0);
		assertEquals("Call back on Monday", row.getString(row.getColumnIndex("note")));
		assertEquals(1, row.getInt(row.getColumnIndex("ispublic")));
		// The list view holds more rows than the adapter's single note, so its row count is
		// checked apart from the adapter's.
		assertTrue(rows.getCount() > 1);

		// Every button the notes tab shows does what its handler does
		com.ixnelio.android.mobilebiz.trial.items.ProductsTest.pressEach(list);
		// After every button is pressed, the latest dialog asks to clear the notes' order, and the
		// next started activity is the note form.
		assertEquals("Clear the order of the notes?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(NoteEditActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blankNoteIsNotSaved() {
		NoteEditActivity form = Robolectric.buildActivity(NoteEditActivity.class, new Intent().putExtra("action", 1)
				.putExtra("ref", contactId).putExtra("reftype", "2")).setup().get();
		// Nothing is typed before saving, and the check below shows that no note was stored.
		form.onSaveClick(null);
		Cursor c = notes();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void editMoveAndDeleteNotes() {
		// The notes are dated 2000 and 1000 ms after the epoch, so "First" is the later one.
		long first = store.insertNote("First", new Date(2000), contactId, "2", false);
		long second = store.insertNote("Second", new Date(1000), contactId, "2", false);

		NoteEditActivity form = Robolectric.buildActivity(NoteEditActivity.class, new Intent().putExtra("action", 2)
				.putExtra("note", second)).setup().get();
		EditText text = (EditText) form.findViewById(R.id.note_text);
		assertEquals("Second", text.getText().toString());
		text.setText("Second, revised");
		form.onSaveClick(null);
		assertEquals("Note was updated.", ShadowToast.getTextOfLatestToast());

		// After this move, the revised second note is the first row the notes query returns.
		store.moveNote(store.getCompanySettings(), second, contactId, "2", true);
		Cursor c = notes();
		assertTrue(c.moveToFirst());
		assertEquals("Second, revised", c.getString(c.getColumnIndex("note")));
		c.close();

		form = Robolectric.buildActivity(NoteEditActivity.class, new Intent().putExtra("action", 2)
				.putExtra("note", first)).setup().get();
		form.onDeleteClick(null);
		// Clicking the confirm dialog's positive button and idling the main looper lets the
		// deletion finish, leaving only the second note.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Note was deleted.", ShadowToast.getTextOfLatestToast());
		c = notes();
		assertEquals(1, c.getCount());
		c.close();
	}
}
