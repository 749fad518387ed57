/*
 * Exercises attachments against the application's data store. It adds a file to an invoice through
 * the picker and the edit form, then opens, renames, copies and deletes it. It also checks that a
 * save with no file is refused, that default files are copied to an invoice in their set order,
 * and the attachment preferences. setUp inserts an invoice and writes one small PDF under the app
 * directory's "docs" folder, which every picker flow depends on. Screens hand off through started
 * intents. Robolectric records these intents but does not launch them, so the test builds each
 * next activity from them by hand.
 */
package com.ixnelio.android.mobilebiz.trial.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.AttachmentEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.AttachmentsActivity;
import com.ixnelio.android.mobilebiz.trial.ui.FilePickerActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesAttachmentsActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
	/**
	 * All three fields are set again by setUp for each test. `file` is the single PDF that every
	 * pick resolves to.
	 */
	private ReportDatabase2 store;
	private long invoiceId;
	private File file;

	@Before
	public void setUp() throws Exception {
		store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		invoiceId = store.insertTransaction(invoice, false);
		// The file sits in a "docs" subfolder, so that folder is the picker's first entry.
		// pickAndSave enters it before choosing the file.
		File docs = new File(AppUtils.getAppDirectory(RuntimeEnvironment.getApplication()), "docs");
		docs.mkdirs();
		file = new File(docs, "contract.pdf");
		FileOutputStream out = new FileOutputStream(file);
		// Only a PDF header is written. The tests need a file named contract.pdf that exists, and
		// the view intent for it is expected to carry type application/pdf.
		out.write("%PDF-1.4".getBytes());
		out.close();
	}

	/**
	 * Stands in for a long-press on a list row by reporting the given row id as the menu info. The
	 * view and position are left null and 0, and only the id is set.
	 */
	private static RoboMenuItem contextItem(int id, final long rowId) {
		RoboMenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
			}
		};
		return item;
	}

	/** Picks a file in the picker started by the screen and saves the attachment form it opens. */
	private void pickAndSave(Activity screen, String description) {
		// The screen must already have started the picker for a result. Its intent is reused both
		// to build the picker and to deliver the result back.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
		ListView files = picker.getListView();
		// The first click enters "docs". The list then shows contract.pdf at position 0, so the
		// second click on the same position picks it and finishes the picker.
		shadowOf(files).performItemClick(0); // the "docs" folder
		assertEquals("contract.pdf", ((File) files.getItemAtPosition(0)).getName());
		shadowOf(files).performItemClick(0);
		assertTrue(picker.isFinishing());
		// Handing the picker's result to the screen makes it start the attachment form. The form's
		// description is expected to default to the file name.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		Intent form = shadowOf(screen).getNextStartedActivity();
		AttachmentEditActivity edit = Robolectric.buildActivity(AttachmentEditActivity.class, form).setup().get();
		EditText desc = (EditText) edit.findViewById(R.id.attach_description);
		assertEquals("contract.pdf", desc.getText().toString());
		desc.setText(description);
		// Menu item 1 acts as save in the form, here and below. The form finishing shows that the
		// save passed.
		edit.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void attachAFileToAnInvoiceThenOpenRenameAndDeleteIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesAttachmentsActivity.class)
				.putExtra("ref", invoiceId).putExtra("reftype", "invoice").putExtra("mode", "list");
		// The controller is kept so the list can be refreshed with pause and resume after each
		// child screen closes.
		org.robolectric.android.controller.ActivityController<SalesAttachmentsActivity> control = Robolectric.buildActivity(SalesAttachmentsActivity.class, intent).setup();
		SalesAttachmentsActivity screen = control.get();
		screen.onAddClick(null);
		pickAndSave(screen, "Signed contract");

		// Pausing and resuming the screen re-reads the attachments, so the list now includes the
		// row the form saved.
		control.pause().resume();
		ListView list = screen.getListView();
		assertEquals(2, list.getCount()); // header row + file
		assertEquals("Signed contract", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text1)).getText().toString());
		long attachmentId = list.getItemIdAtPosition(1);

		// Tapping the file row starts a view intent for the stored path with the PDF type, not the
		// edit form.
		shadowOf(list).performItemClick(1);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getPath(), view.getData().getPath());
		assertEquals("application/pdf", view.getType());

		// the tab's Edit opens the form: rename, and keep a copy in a folder picked in the attachments folder
		screen.onContextItemSelected(contextItem(1, attachmentId));
		AttachmentEditActivity edit = Robolectric.buildActivity(AttachmentEditActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.attach_description)).setText("Contract v2");
		// The folder picker starts at the path passed as "file_path". A "signed" subfolder is
		// created there so the picker lists it first.
		edit.onBrowseTargetClick(null);
		Intent pickFolder = shadowOf(edit).getNextStartedActivityForResult().intent;
		File folder = new File(pickFolder.getStringExtra("file_path"), "signed");
		folder.mkdirs();
		org.robolectric.android.controller.ActivityController<FilePickerActivity> pickerControl = Robolectric.buildActivity(FilePickerActivity.class, pickFolder).setup();
		shadowOf(pickerControl.get().getListView()).performItemClick(0); // the "signed" folder
		FilePickerActivity picker = pickerControl.recreate().get(); // turned: still in "signed"
		// The select button returns the folder the recreated picker is in. The form then shows
		// that folder in its target field.
		picker.findViewById(R.id.btn_selectfolder).performClick();
		shadowOf(edit).receiveResult(pickFolder, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(folder.getPath(), ((EditText) edit.findViewById(R.id.attach_path_target)).getText().toString());
		// Saving with a target set copies the file into that folder and stores the copy's path as
		// "at_path", as the checks below confirm.
		edit.onOptionsItemSelected(new RoboMenuItem(1));
		Cursor c = store.getAttachment(attachmentId);
		assertTrue(c.moveToFirst());
		assertEquals("Contract v2", AppUtils.getString(c, "at_desc"));
		assertEquals(new File(folder, "contract.pdf").getPath(), AppUtils.getString(c, "at_path"));
		assertTrue(new File(folder, "contract.pdf").exists());
		c.close();

		// after a rotation the paths still change only through the pickers
		edit = Robolectric.buildActivity(AttachmentEditActivity.class, new Intent().putExtra("id", attachmentId)).setup().recreate().get();
		assertFalse(edit.findViewById(R.id.attach_path).isEnabled());
		assertFalse(edit.findViewById(R.id.attach_path_target).isEnabled());
		// Menu item 2 asks for confirmation before deleting. The positive button, followed by an
		// idle main looper, completes the delete and finishes the form.
		edit.onOptionsItemSelected(new RoboMenuItem(2));
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
		// After the delete, only the header row is left in the list.
		control.pause().resume();
		assertEquals(1, screen.getListView().getCount());
	}

	@Test
	public void savingWithoutAFileIsRefused() {
		// The form is opened with only the invoice reference and type, so no file has been chosen.
		AttachmentEditActivity edit = Robolectric.buildActivity(AttachmentEditActivity.class,
				new Intent().putExtra("ref", invoiceId).putExtra("reftype", "invoice")).setup().get();
		edit.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("File is required", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The refused save must leave no attachment stored for the invoice.
		assertFalse(store.getAttachments(invoiceId, "invoice").moveToFirst());
	}

	@Test
	public void defaultFilesOfTheTypeAreCopiedToTheInvoiceAndKeepTheirOrder() {
		// With only "reftype" given, the screen edits defaults for all invoices, as the title
		// check shows.
		Intent defaults = new Intent(RuntimeEnvironment.getApplication(), AttachmentsActivity.class).putExtra("reftype", "invoice");
		AttachmentsActivity settings = Robolectric.buildActivity(AttachmentsActivity.class, defaults).setup().get();
		assertEquals(settings.getString(R.string.all_invoices), settings.getSupportActionBar().getTitle());
		settings.onAddClick(null);
		pickAndSave(settings, "Terms");
		ContentValues second = new ContentValues();
		second.put("at_refid", 0);
		second.put("at_reftype", "invoice");
		second.put("at_path", file.getPath());
		second.put("at_desc", "Price list");
		// A second default is inserted directly with at_refid 0. The company count for invoices
		// then includes both it and the default saved on the screen.
		long secondId = store.insertAttachment(second);
		assertEquals(2, store.countAttachments(store.getCompanySettings().getCompanyId(), "invoice"));
		// Context item 2 moves "Price list" up ahead of "Terms". The invoice's copied set must
		// therefore start with "Price list".
		settings.onContextItemSelected(contextItem(2, secondId)); // move up

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesAttachmentsActivity.class)
				.putExtra("ref", invoiceId).putExtra("reftype", "invoice");
		SalesAttachmentsActivity screen = Robolectric.buildActivity(SalesAttachmentsActivity.class, intent).setup().get();
		// The copy of defaults asks for confirmation. After it is accepted the invoice holds both
		// files, and its list shows three rows, the header plus two.
		screen.onAddDefaultClick(null);
		android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Cursor c = store.getAttachments(invoiceId, "invoice");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Price list", AppUtils.getString(c, "at_desc"));
		c.close();
		assertEquals(3, screen.getListView().getCount());
	}

	@Test
	public void attachmentSettingsAreSavedForTheCompanyAndCountDefaultFiles() {
		ContentValues row = new ContentValues();
		row.put("at_refid", 0);
		row.put("at_reftype", "invoice");
		row.put("at_path", file.getPath());
		// One invoice default is inserted directly. The preference summaries must count it as "1
		// files" for invoices while quotes stay at "0 files".
		store.insertAttachment(row);
		com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubAttachments settings = Robolectric
				.buildActivity(com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubAttachments.class).setup().get();
		assertEquals("1 files", settings.findPreference("def_att_invoices").getSummary().toString());
		assertEquals("0 files", settings.findPreference("def_att_quotes").getSummary().toString());
		((android.preference.CheckBoxPreference) settings.findPreference("att_useatt")).setChecked(true);
		assertTrue(store.getCompanySettings().getBoolean("co_att_use", false));
		assertFalse(store.getCompanySettings().getBoolean("co_att_zip", false));
	}
}
