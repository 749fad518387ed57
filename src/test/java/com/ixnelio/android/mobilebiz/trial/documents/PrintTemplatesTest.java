/*
 * Robolectric tests for print templates: the template list screen, the template editor, and the
 * tag filling done by ActivityHelper.processTemplate. setUp gives the company a name containing an
 * ampersand, so HTML escaping can be seen in printed pages. waitFor is shared with the other test
 * classes in this package and polls while idling the main looper. menuItem builds a fake
 * context-menu pick for a list position. openWithDefaults installs the default templates through
 * the header button and waits for the list, row finds a template's position by name, and invoice
 * builds a two-line taxed invoice. The tests change the default template, copy and delete a
 * template, save an editor section, and fill tags in two output modes.
 */
package com.ixnelio.android.mobilebiz.trial.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.PrintSetupTemplatesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.TemplateActivity;
import com.ixnelio.android.mobilebiz.trial.ui.TemplateInfo;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PrintTemplatesTest {
	private MyApplication app;
	private ReportDatabase2 store;
	private SharedPreferences prefs;

	/**
	 * The ampersand in the company name lets the tests check that HTML output escapes it.
	 */
	@Before
	public void setUp() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		store = app.getDataStore();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		store.getCompanySettings().saveSetting("co_name", "Acme & Sons");
	}

	/**
	 * Checks the condition, then sleeps 20 ms and idles the main looper so that posted work runs,
	 * up to 250 times, which is about 5 seconds. A final check fails with "timed out" if the
	 * condition still does not hold.
	 */
	static void waitFor(Callable<Boolean> check) throws Exception {
		for (int i = 0; i < 250 && !check.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", check.call());
	}

	/** A context-menu pick on the list row at the position (row 0 is the header). */
	static MenuItem menuItem(final int id, final int position) {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("getItemId")) {
					return id;
				}
				return method.getName().equals("getMenuInfo") ? (ContextMenu.ContextMenuInfo) info : null;
			}
		});
	}

	/**
	 * The header button installs the default templates in the background. The wait ends when the
	 * adapter holds three rows: the header plus two templates.
	 */
	private PrintSetupTemplatesActivity openWithDefaults() throws Exception {
		final PrintSetupTemplatesActivity screen = Robolectric.buildActivity(PrintSetupTemplatesActivity.class).setup().get();
		screen.onHeaderButtonClick(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getListView().getAdapter() != null && screen.getListView().getAdapter().getCount() == 3;
			}
		});
		return screen;
	}

	/**
	 * The scan starts at 1 to skip the header row and throws an AssertionError carrying the name
	 * when no template matches.
	 */
	private static int row(PrintSetupTemplatesActivity screen, String name) {
		for (int i = 1; i < screen.getListView().getAdapter().getCount(); i++) {
			if (name.equals(((TemplateInfo) screen.getListView().getAdapter().getItem(i)).name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Builds an invoice whose customer name contains angle brackets, to exercise escaping. It has
	 * two lines of quantity 2: a taxable widget at 12.5 under a 10% GST code, and a free box. The
	 * ContentValues object is reused for the box, so only the fields put again are changed.
	 */
	private long invoice() {
		ContentValues c = new ContentValues();
		c.put("entityid", "Bob <Builder>");
		c.put("iscustomer", 1);
		long customer = store.addContact(c);
		ContentValues item = new ContentValues();
		item.put("itemid", "Widget");
		item.put("description", "Blue widget");
		item.put("retailprice", 12.5);
		item.put("istaxable", 1);
		ContentValues tax = new ContentValues();
		tax.put("name", "GST");
		tax.put("rate", 10);
		item.put("itemtaxcode", store.createTaxCode(tax, store.getCompanySettings().getCompanyId()));
		long itemId = store.insertItem(item);
		item.put("itemid", "Box");
		item.put("description", "Free box");
		item.put("retailprice", 0);
		item.put("istaxable", 0); // untaxed: its line has no tax code
		long boxId = store.insertItem(item);
		ContentValues t = new ContentValues();
		t.put("trantype", "invoice");
		t.put("entity", customer);
		t.put("trantaxrate", 10);
		long id = store.insertTransaction(t, false);
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(String.valueOf(itemId));
		ids.add(String.valueOf(boxId));
		// Total traced: 2 × 12.5 = 25.00, plus 10% tax = 2.50, plus the free box = 27.50, the
		// grand total asserted below.
		store.addItems(store.getCompanySettings(), id, ids, 2);
		return id;
	}

	@Test
	public void defaultTemplateChosenForInvoicesMakesTheInvoicePage() throws Exception {
		PrintSetupTemplatesActivity screen = openWithDefaults();
		int sales = row(screen, "MobileBiz Sales");
		// Making the sales template the default opens a list of document types; item 3 is the one
		// the row subtitle then reads as "Invoice".
		screen.onContextItemSelected(menuItem(R.id.menu_make_as_default, sales));
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(pick).clickOnItem(3);
		TemplateInfo chosen = (TemplateInfo) screen.getListView().getAdapter().getItem(sales);
		// The invoice preference stores the chosen template's output file path.
		assertEquals(chosen.outputFile, prefs.getString("print_tpl_invoice", null));
		View shown = screen.getListView().getAdapter().getView(sales, null, screen.getListView());
		assertEquals("Invoice", ((TextView) shown.findViewById(R.id.row_subtitle)).getText().toString());

		// The line columns chosen for invoices shape the page.
		store.getCompanySettings().saveSetting("tpl_col_headers_invoice", "What_L,How many_R,Tax_C");
		store.getCompanySettings().saveSetting("tpl_col_values_invoice", "{LINE.DESCRIPTION}_L,{LINE.QTY}_R,{LINE.TAXCODE}_C");
		// So do the totals labels, with lines of zero hidden, and the extra grid.
		store.getCompanySettings().saveSetting("tpl_tot_total_invoice", "Grand total");
		// "hide" drops totals lines that are zero, which is why no "Shipping:" line appears.
		store.getCompanySettings().saveSetting("tpl_tot_zero_invoice", "hide");
		// The extra grid repeats per line; {LINE.NO} gives 1 for the first line, printed as "#1".
		store.getCompanySettings().saveSetting("tpl_blks_values_invoice", "#{LINE.NO}_L");
		long id = invoice();
		// Mode 1 produces the HTML page, with the company and customer names escaped.
		String page = ActivityHelper.processTemplate(app, store, store.getTransaction(id), prefs, new DecimalFormat("0.00"),
				AppUtils.getPrintTemplate(prefs, "invoice", 1), 1);
		assertTrue(page, page.contains("<h1>Acme &amp; Sons</h1>"));
		assertTrue(page, page.contains("Bob &lt;Builder&gt;"));
		assertTrue(page, page.contains("<th style=\"text-align:left\">What</th><th style=\"text-align:right\">How many</th>"
				+ "<th style=\"text-align:center\">Tax</th></tr><tr><td style=\"text-align:left\">Blue widget</td>"
				+ "<td style=\"text-align:right\">2</td><td style=\"text-align:center\">GST</td></tr><tr><td style=\"text-align:left\">"
				+ "Free box</td><td style=\"text-align:right\">2</td><td style=\"text-align:center\"></td></tr>"));
		assertTrue(page, page.contains("<b>Grand total: 27.50</b>"));
		assertFalse(page, page.contains("Shipping:"));
		assertTrue(page, page.contains("<td style=\"text-align:left\">#1</td>"));
		// The signature tag is left in the page as written.
		assertTrue(page, page.contains("{TNX.SIGNATURE}"));
	}

	@Test
	public void copyThenDeleteATemplate() throws Exception {
		PrintSetupTemplatesActivity screen = openWithDefaults();
		// Copying asks for a name, then writes a new folder under the templates directory holding
		// template.xml and output.html.
		screen.onContextItemSelected(menuItem(R.id.menu_copy, row(screen, "MobileBiz Payment")));
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.text1)).setText("Receipts");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File copy = new File(AppUtils.getTemplatesDir(app), "Receipts");
		assertEquals("Receipts", AppUtils.loadTemplate(new File(copy, "template.xml")).name);
		assertTrue(new File(copy, "output.html").exists());

		int row = row(screen, "Receipts");
		// The copy is first made the customer-payment template, so deleting it must also clear
		// that preference, checked at the end.
		ActivityHelper.applyTemplate(app, prefs, (TemplateInfo) screen.getListView().getAdapter().getItem(row), "customerpayment");
		screen.onContextItemSelected(menuItem(R.id.menu_delete, row));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(copy.exists());
		assertEquals(null, prefs.getString("print_tpl_custpayment", null));
	}

	@Test
	public void templateEditorSavesTheSectionShown() throws Exception {
		// The false argument is passed as given; the check below relies only on the default-sales
		// folder being written.
		ActivityHelper.installDefaultTemplates(app, false);
		File xml = new File(new File(AppUtils.getTemplatesDir(app), "default-sales"), "template.xml");
		final TemplateActivity screen = Robolectric.buildActivity(TemplateActivity.class,
				new android.content.Intent().putExtra("file", xml.getPath())).setup().get();
		final EditText text = (EditText) screen.findViewById(R.id.template_text);
		// The editor loads the template text in the background; the wait ends once the lines tag
		// is present.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.getText().toString().contains("{TNX.LINES}");
			}
		});
		screen.onSectionsClick(null);
		// Section item 1 is the "PDF page". Saving writes the edited text into output.html beside
		// the template XML.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("PDF page", ((TextView) screen.findViewById(R.id.template_section)).getText().toString());
		text.setText("<p>{CO.NAME} owes nothing</p>");
		screen.onSaveClick(null);
		assertEquals("<p>{CO.NAME} owes nothing</p>", AppUtils.readFile(new File(xml.getParentFile(), "output.html")));
	}

	@Test
	public void tagsAreFilledForTheirModeAndUnknownOnesVanish() {
		long id = invoice();
		// {NOT.A_TAG} is not a known tag and is removed. The brace text with a space inside is not
		// a tag and stays. Mode 4 keeps the angle brackets in the customer name as typed, while
		// mode 3 escapes them.
		String text = "{TNX.TYPE} for {CUSTOMER.NAME}\n{NOT.A_TAG}done { color: red }";
		assertEquals("Invoice for Bob <Builder>\ndone { color: red }",
				ActivityHelper.processTemplate(app, store, store.getTransaction(id), prefs, new DecimalFormat("0.00"), text, 4));
		assertEquals("Invoice for Bob &lt;Builder&gt;\ndone { color: red }",
				ActivityHelper.processTemplate(app, store, store.getTransaction(id), prefs, new DecimalFormat("0.00"), text, 3));
	}
}
