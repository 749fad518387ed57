/*
 * Robolectric tests for printing and sending one invoice from SalesViewActivity. The tests use
 * options items 31 for a PDF, 32 for HTML, 33 for email and 34 for SMS. setUp creates a customer
 * with an email and a phone, then an invoice with a memo, reads its number, and builds the view.
 * pdfService starts a local PdfServer and points the service preference at it; each test using it
 * stops the server in a finally block. sent clears toasts, fires an item, and waits until an
 * activity starts, a toast shows, or a dialog other than the progress dialog appears. It records
 * the raw intent and returns the inner intent when one is wrapped.
 */
package com.ixnelio.android.mobilebiz.trial.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.stubs.PdfServer;
import com.ixnelio.android.mobilebiz.trial.home.SettingsTest;
import com.ixnelio.android.mobilebiz.trial.ui.CheckableItem;
import com.ixnelio.android.mobilebiz.trial.ui.CompanyPayPal;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubDocumentFilenames;
import com.ixnelio.android.mobilebiz.trial.ui.PreferencesSubDocumentPageOptions;
import com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SalesViewDocumentsTest {
	private MyApplication app;
	private ReportDatabase2 store;
	private SalesViewActivity view;
	/**
	 * The last intent the view started, kept so the SMS test can hand a result back for it.
	 */
	private Intent started;
	private long invoice;
	/**
	 * The invoice's tranid, which the file names, subjects and PDF content are checked against.
	 */
	private String number;

	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		store = app.getDataStore();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentValues c = new ContentValues();
		c.put("entityid", "Acme");
		c.put("email", "buyer@acme.test");
		c.put("phone", "5550101");
		c.put("iscustomer", 1);
		ContentValues t = new ContentValues();
		t.put("trantype", "invoice");
		t.put("entity", store.addContact(c));
		t.put("tranmemo", "Blue widgets");
		invoice = store.insertTransaction(t, false);
		number = AppUtils.getString(store.getTransaction(invoice), "tranid");
		view = Robolectric.buildActivity(SalesViewActivity.class, new Intent().putExtra("transaction", invoice)).setup().get();
	}

	/** The stand-in PDF service, chosen as the README says: its address in the service preference. */
	private PdfServer pdfService() throws Exception {
		// Port 0 lets the system pick a free port; commit stores the URL synchronously before any
		// send reads it.
		PdfServer server = new PdfServer(0);
		server.start();
		String url = "http://127.0.0.1:" + server.getPort() + "/pdf";
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("024176B3DB84260E670EEECD3C2C07D2", url).commit();
		return server;
	}

	private Intent sent(final int action) throws Exception {
		// Resetting toasts first keeps an earlier send's toast from ending this wait early.
		ShadowToast.reset();
		view.onOptionsItemSelected(new RoboMenuItem(action));
		PrintTemplatesTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// ProgressDialog extends AlertDialog, so it is excluded: the busy dialog alone
				// must not end the wait.
				return shadowOf(view).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
						|| (ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			}
		});
		started = shadowOf(view).getNextStartedActivity();
		// Returns null when only a toast or dialog appeared. When a chooser wraps the real intent
		// in EXTRA_INTENT, it returns that inner intent; otherwise it returns the intent as
		// started.
		return started == null || !started.hasExtra(Intent.EXTRA_INTENT) ? started : (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void invoiceIsEmailedAsPdfWithTheChosenTemplate() throws Exception {
		// A type-1 invoice email template with a cc and with tags in the subject and body.
		ContentValues et = new ContentValues();
		et.put("et_name", "Invoice mail");
		et.put("et_applyto", "invoice");
		et.put("et_type", 1);
		et.put("et_cc", "boss@shop.test");
		et.put("et_title", "Invoice {TNX.NUMBER}");
		et.put("et_body", "Dear {CUSTOMER.NAME}, about {TNX.MEMO}.");
		store.insertEmailTemplate(et);
		// Invoices on legal paper, landscape, in files named by a pattern
		PreferencesSubDocumentPageOptions pages = Robolectric.buildActivity(PreferencesSubDocumentPageOptions.class).setup().get();
		Spinner size = (Spinner) pages.findViewById(R.id.page_type_invoice);
		// Position 2 is legal size and orientation position 1 is landscape; together they are
		// saved as the legal label plus "-L".
		size.setSelection(2, false);
		((Spinner) pages.findViewById(R.id.page_orientation_invoice)).setSelection(1, false);
		ArrayList<View> save = new ArrayList<View>();
		pages.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
		save.get(0).performClick();
		assertEquals(app.getString(R.string.option_pagesize_legal) + "-L", store.getCompanySettings().getSetting("co_doc_pageoption_invoice"));
		assertTrue(pages.isFinishing());
		PreferencesSubDocumentFilenames names = Robolectric.buildActivity(PreferencesSubDocumentFilenames.class).setup().get();
		// The file-name pattern for sales documents is stored as co_doc_salename.
		SettingsTest.type(names, "print_filename_sales", "acme-{TNX.NUMBER}");
		assertEquals("acme-{TNX.NUMBER}", store.getCompanySettings().getSetting("co_doc_salename"));
		// Clearing dialogs makes sure the next latest dialog comes from the email action.
		ShadowDialog.reset();
		PdfServer server = pdfService();
		try {
			// Email first asks which template to use, so no intent has started yet.
			assertEquals(null, sent(33)); // not yet: the template is picked first
			AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(pick).clickOnItem(0);
			pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Once the template is chosen, the chooser intent is started; the mail intent is
			// inside it.
			Intent mail = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("buyer@acme.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertEquals("boss@shop.test", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
			assertEquals("Invoice " + number, mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("Dear Acme, about Blue widgets.", mail.getStringExtra(Intent.EXTRA_TEXT));
			File pdf = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			assertTrue(pdf.getName(), pdf.getName().startsWith("acme-"));
			String made = AppUtils.readFile(pdf);
			assertTrue(made.startsWith("%PDF"));
			assertTrue(made.contains(number) && made.contains("Acme") && made.contains("Blue widgets"));
			// The first page's MediaBox gives its width and height; a width greater than the
			// height means landscape.
			Matcher page = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(made);
			assertTrue(page.find());
			assertTrue("landscape", Integer.parseInt(page.group(1)) > Integer.parseInt(page.group(2)));
		} finally {
			server.stop();
		}
	}

	/** The PayPal settings as the user saves them in Settings > PayPal. */
	private void savePayPal(String buttonUrl) {
		CompanyPayPal paypal = Robolectric.buildActivity(CompanyPayPal.class).setup().get();
		((EditText) paypal.findViewById(R.id.ps_paypal_businessid)).setText("pay@shop.test");
		((EditText) paypal.findViewById(R.id.ps_paypal_country)).setText("GB");
		((EditText) paypal.findViewById(R.id.ps_paypal_currency)).setText("GBP");
		((EditText) paypal.findViewById(R.id.ps_paypal_button_url)).setText(buttonUrl);
		((EditText) paypal.findViewById(R.id.ps_paypal_link_text)).setText("Pay now");
		ArrayList<View> save = new ArrayList<View>();
		paypal.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
		// The first view reading "Save" is clicked to store the settings.
		save.get(0).performClick();
	}

	@Test
	public void emailWithThePayPalTagCarriesThePayLinkForTheBalance() throws Exception {
		ContentValues item = new ContentValues();
		item.put("itemid", "Widget");
		item.put("retailprice", 12.5);
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(String.valueOf(store.insertItem(item)));
		store.addItems(store.getCompanySettings(), invoice, ids, 2);
		ContentValues et = new ContentValues();
		et.put("et_name", "Pay mail");
		et.put("et_applyto", "invoice");
		et.put("et_type", 1);
		et.put("et_isdefault", 1);
		et.put("et_ishtml", 1);
		et.put("et_title", "Invoice {TNX.NUMBER}");
		et.put("et_body", "Dear {CUSTOMER.NAME}, pay here: {PAYPAL.LINK} Thanks.");
		store.insertEmailTemplate(et);
		// Expected link: the URL-encoded business address, the invoice number as the item name,
		// and an amount equal to the balance of 2 × 12.5 = 25.00, with the currency and locale
		// saved above.
		String link = "https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=pay%40shop.test&item_name=" + Uri.encode(number)
				+ "&amount=25.00&currency_code=GBP&lc=GB";
		PdfServer server = pdfService();
		try {
			// With no button image, the tag becomes the link text with a URL span. With an image
			// URL, the same link also carries an image span.
			savePayPal("");
			Spanned text = (Spanned) sent(33).getCharSequenceExtra(Intent.EXTRA_TEXT);
			assertEquals("Dear Acme, pay here: Pay now Thanks.", text.toString());
			assertEquals(link, text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
			savePayPal("https://shop.test/paynow.png");
			text = (Spanned) sent(33).getCharSequenceExtra(Intent.EXTRA_TEXT);
			assertEquals(link, text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
			assertEquals("https://shop.test/paynow.png", text.getSpans(0, text.length(), ImageSpan.class)[0].getSource());
		} finally {
			server.stop();
		}
	}

	@Test
	public void printAsPdfOpensThePdfWithTheWatermarkOrShowsTheCodesMessageWhenNoServiceAnswers() throws Exception {
		// Watermark settings for the invoice's current status, with showpdf on; the PDF then holds
		// "UNPAID" as a bracketed PDF string.
		store.getCompanySettings().saveSetting("co_doc_wm_invoice", "{\"showpdf\":true,\"status\":[{\"id\":\""
				+ AppUtils.getString(store.getTransaction(invoice), "transtatus") + "\",\"wmtext\":\"UNPAID\"}]}");
		PdfServer server = pdfService();
		try {
			Intent pdf = sent(31);
			assertEquals("application/pdf", pdf.getType());
			String made = AppUtils.readFile(new File(pdf.getData().getPath()));
			assertTrue(made.contains(number) && made.contains("Blue widgets") && made.contains("(UNPAID)"));
		} finally {
			server.stop();
		}
		// With the server stopped, sending again starts nothing and shows the access message
		// instead.
		assertEquals(null, sent(31)); // the chosen service no longer answers: the earlier PDF is not shown again
		assertEquals("PDF service cannot be accessed at this time.", ShadowToast.getTextOfLatestToast().trim());
	}

	@Test
	public void smsCarriesTheDefaultTextToTheCustomerPhoneThenIsNoted() throws Exception {
		// This setting turns on the note after sending. Returning RESULT_OK for the SMS intent
		// brings up the confirmation, and its positive button writes a note whose refid is the
		// invoice id.
		store.getCompanySettings().saveSetting("co_notes_afteremail", "1");
		Intent sms = sent(34);
		assertEquals("sms:5550101", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Invoice " + number + " of "));
		shadowOf(view).receiveResult(started, Activity.RESULT_OK, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor notes = store.getReadableDatabase().rawQuery("SELECT note FROM note WHERE refid = ?", new String[] { String.valueOf(invoice) });
		assertTrue(notes.moveToFirst() && notes.getString(0).startsWith("Sent invoice by SMS on "));
		notes.close();
	}

	@Test
	public void printAsHtmlWritesThePageAndOpensIt() throws Exception {
		// The name pattern contains a space; the written path shows it as an underscore between
		// the customer and the number.
		store.getCompanySettings().saveSetting("co_doc_salename", "{CUSTOMER.NAME} {TNX.NUMBER}");
		store.getCompanySettings().saveSetting("co_doc_wm_invoice", "{\"showhtml\":true,\"status\":[{\"id\":\""
				+ AppUtils.getString(store.getTransaction(invoice), "transtatus") + "\",\"wmtext\":\"UNPAID\"}]}");
		Intent html = sent(32);
		// The page is written while a "Please wait" progress dialog shows; the wait ends once it
		// is dismissed.
		PrintTemplatesTest.waitFor(new Callable<Boolean>() {
			public Boolean call() { // "Please wait" shown while writing, then gone
				return ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("text/html", html.getType());
		assertTrue(html.getData().getPath().endsWith("/htmls/invoice/Acme_" + number + ".html")); // co_doc_salename
		String page = AppUtils.readFile(new File(html.getData().getPath()));
		assertTrue(page, page.contains("Blue widgets") && page.contains(">UNPAID</div>")); // the watermark shown on HTML
	}

	@Test
	public void attachmentsGoInOneZipWithThePdf() throws Exception {
		// Both settings are on, so the mail carries one zip: the PDF at the root and the
		// attachments under "files/".
		store.getCompanySettings().saveSetting("co_att_use", "1");
		store.getCompanySettings().saveSetting("co_att_zip", "1");
		File terms = new File(app.getFilesDir(), "terms.txt");
		AppUtils.writeTextFile(terms, "Net 30");
		ContentValues at = new ContentValues();
		at.put("at_refid", invoice);
		at.put("at_reftype", "invoice");
		at.put("at_path", terms.getPath());
		store.insertAttachment(at);
		PdfServer server = pdfService();
		try {
			Intent mail = sent(33);
			java.util.zip.ZipFile zip = new java.util.zip.ZipFile(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
			// Inside the zip, the PDF entry is the invoice number in lower case, with each "#"
			// replaced by "_", plus ".pdf".
			assertTrue(zip.getEntry(number.replace("#", "_").toLowerCase() + ".pdf") != null);
			assertEquals("Net 30", AppUtils.readText(zip.getInputStream(zip.getEntry("files/terms.txt"))));
			zip.close();
		} finally {
			server.stop();
		}
	}
}
