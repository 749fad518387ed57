/*
 * Robolectric tests for two screens: the one that edits extra invoice blocks such as bill-to and
 * ship-to, and the PDF service settings screen. Every test works on the application's own data
 * store. The block tests save through the screen and then check two things: the stored company
 * setting, and the text that ActivityHelper.processTemplate produces for a freshly inserted
 * invoice. The PDF test starts a local PdfServer on a free port and writes its URL into the
 * service preference before the screen is built. It then drives the Test and Change buttons,
 * polling and idling the main looper until their asynchronous results appear.
 */
package com.ixnelio.android.mobilebiz.trial.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.stubs.PdfServer;
import com.ixnelio.android.mobilebiz.trial.ui.OtherTemplateAreas;
import com.ixnelio.android.mobilebiz.trial.ui.PDFServiceSettings;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DocumentAreasAndPdfServiceTest {
	/**
	 * Application under test, taken from Robolectric, and its data store; both are re-read before
	 * each test.
	 */
	private MyApplication app;
	private ReportDatabase2 store;

	/**
	 * Storage is marked mounted before any activity is built, so code that checks the external
	 * storage state sees it available when writing files.
	 */
	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		store = app.getDataStore();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void blocksSavedForInvoicesShowOnTheInvoice() throws Exception {
		// The "type" extra opens the screen for invoices; the first asserts check the defaults it
		// shows before any edit.
		OtherTemplateAreas screen = Robolectric.buildActivity(OtherTemplateAreas.class, new Intent().putExtra("type", "invoice")).setup().get();
		assertEquals("Invoice", ((Spinner) screen.findViewById(R.id.print_trantype)).getSelectedItem());
		assertEquals("{CUSTOMER.NAME}\n{TNX.BILLTO}", ((EditText) screen.findViewById(R.id.print_billto)).getText().toString());
		((EditText) screen.findViewById(R.id.print_shipto_label)).setText("Deliver to");
		((EditText) screen.findViewById(R.id.print_shipto)).setText("Dock 4, {CUSTOMER.NAME}");
		((CheckBox) screen.findViewById(R.id.print_show_shipto)).setChecked(true);
		((Button) screen.findViewById(R.id.btn_save)).performClick();

		// The ship-to block is stored as JSON under a key ending in the document type, and the
		// checked box is saved as its "show" flag.
		JSONObject block = new JSONObject(store.getCompanySettings().getSetting("co_tpl_blk_shipto_invoice"));
		assertTrue(block.getBoolean("show"));
		// The ship-to block renders as its label, a newline, then its text with the customer tag
		// filled. The payments block renders empty for this new invoice, which is why the expected
		// text ends with the bar.
		String text = annInvoiceText("{BLK.SHIPTO}|{BLK.PAYS}");
		assertEquals("Deliver to\nDock 4, Ann|", text);

		// Tags are offered to copy.
		screen.onTagsClick(null);
		// Item 0 of the tags dialog is the customer-name tag; clicking it puts the tag text on the
		// legacy text clipboard.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals("{CUSTOMER.NAME}", clipboard.getText().toString());
	}

	// Fills the template for a new invoice to the customer Ann.
	private String annInvoiceText(String template) {
		ContentValues c = new ContentValues();
		c.put("entityid", "Ann");
		c.put("iscustomer", 1);
		ContentValues t = new ContentValues();
		t.put("trantype", "invoice");
		// addContact returns the new contact's id, which becomes the transaction's entity.
		t.put("entity", store.addContact(c));
		long id = store.insertTransaction(t, false);
		// Mode 4 fills tags without HTML-escaping the values, as the tag test in
		// PrintTemplatesTest shows.
		return ActivityHelper.processTemplate(app, store, store.getTransaction(id), PreferenceManager.getDefaultSharedPreferences(app),
				new DecimalFormat("0.00"), template, 4);
	}

	@Test
	public void billToLabelWithAnApostropheTitlesTheDefaultBlock() {
		// The label is written straight to company settings. The checks then confirm that the
		// apostrophe survives both in the rendered default block and when the screen reads the
		// label back into its field.
		store.getCompanySettings().saveSetting("co_tpl_sale_billto", "Client's address");
		String text = annInvoiceText("{BLK.BILLTO}");
		assertTrue(text, text.startsWith("Client's address\nAnn"));
		OtherTemplateAreas screen = Robolectric.buildActivity(OtherTemplateAreas.class, new Intent().putExtra("type", "invoice")).setup().get();
		assertEquals("Client's address", ((EditText) screen.findViewById(R.id.print_billto_label)).getText().toString());
	}

	@Test
	public void pdfServiceSettingsTestTheChosenAddressAndChangeIt() throws Exception {
		// Port 0 lets the system pick a free port; getPort reports the one actually bound.
		PdfServer server = new PdfServer(0);
		server.start();
		// The finally block stops the server even when an assertion fails, so no port stays bound
		// into later tests.
		try {
			// a plain start: the service list stays encrypted, the preference names the stand-in
			String url = "http://127.0.0.1:" + server.getPort() + "/pdf";
			// commit writes synchronously, so the activity built on the next line already reads
			// this URL.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("024176B3DB84260E670EEECD3C2C07D2", url).commit();

			final PDFServiceSettings screen = Robolectric.buildActivity(PDFServiceSettings.class).setup().get();
			assertTrue(screen.findViewById(R.id.btn_test).isEnabled());
			assertTrue(screen.findViewById(R.id.btn_change).isEnabled());
			// The message view stays hidden once a service URL is set.
			assertEquals(android.view.View.GONE, screen.findViewById(R.id.pdfservice_msg).getVisibility());
			screen.findViewById(R.id.btn_test).performClick();
			// The test page is fetched in the background; the poll ends once the screen has
			// started an activity.
			PrintTemplatesTest.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(screen).peekNextStartedActivity() != null;
				}
			});
			// The started intent wraps the real viewer intent in EXTRA_INTENT, so the PDF's type
			// and path come from the inner one.
			Intent target = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("application/pdf", target.getType());
			File pdf = new File(target.getData().getPath());
			assertTrue(AppUtils.readFile(pdf).startsWith("%PDF-1.4"));
			// Page text in a PDF body appears inside parentheses, so the check looks for the
			// test-page phrase in that form.
			assertTrue(AppUtils.readFile(pdf).contains("(PDF service test page)"));

			screen.findViewById(R.id.btn_change).performClick();
			// Idling the main looper lets the confirmation dialog be posted and shown before it is
			// read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Change to another PDF Service?", shadowOf(ask).getMessage().toString());
			ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Changed to PDF SERVICE"));
			// After the change is confirmed, the service preference no longer holds the local
			// server's URL.
			assertFalse(url.equals(PreferenceManager.getDefaultSharedPreferences(app).getString("024176B3DB84260E670EEECD3C2C07D2", "")));
		} finally {
			server.stop();
		}
	}
}
