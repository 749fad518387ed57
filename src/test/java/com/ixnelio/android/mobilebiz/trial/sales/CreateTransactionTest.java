/*
 * Checks how a sales transaction is created in SalesBodyActivity: numbering, required fields,
 * state kept across a rotation, and starting a purchase order from a vendor's contact screen. Each
 * test builds the form from an intent, fills views directly, and triggers saving through the
 * options item with id 2; dialogs are answered through ShadowAlertDialog and
 * DiscountTaxTest.confirm. Results are read back through SalesData queries and the next intent the
 * screen started.
 */
package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.ContactViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SalesBodyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreateTransactionTest {

	/**
	 * Mode 1 with a type opens an empty form; the customer extra is added only when given, so null
	 * leaves the form without a customer. setup() takes the screen through create, start and
	 * resume.
	 */
	private static SalesBodyActivity newTransaction(String type, Long customerId) {
		Intent intent = new Intent().putExtra("mode", 1).putExtra("transactiontype", type);
		if (customerId != null) {
			intent.putExtra("customer", customerId.longValue());
		}
		return Robolectric.buildActivity(SalesBodyActivity.class, intent).setup().get();
	}

	@Test
	public void newInvoiceGetsTheNextNumberAndShowsInTheInvoiceList() {
		long acme = SalesData.customer("Acme");
		SalesBodyActivity body = newTransaction("invoice", acme);
		((EditText) body.findViewById(R.id.tran_memo)).setText("Spring order");

		// The assertions below show that options item id 2 saves the transaction, opens its view
		// screen and finishes the form.
		body.onOptionsItemSelected(new RoboMenuItem(2));

		assertEquals(1, SalesData.count("SELECT COUNT(*) FROM transactions WHERE trantype = 'invoice' AND entity = ?", String.valueOf(acme)));
		Intent view = Shadows.shadowOf(body).getNextStartedActivity();
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.SalesViewActivity", view.getComponent().getClassName());
		long id = view.getLongExtra("transaction", 0);
		assertEquals("INV-0001", SalesData.text(id, "tranid"));
		assertEquals("Spring order", SalesData.text(id, "tranmemo"));
		assertTrue(body.isFinishing());

		SalesActivity list = TransactionListTest.openList("invoice");
		assertEquals(1, list.getUnwrappedAdapter().getCount());
		// The list's entity column shows the customer's name, not its id.
		assertEquals("Acme", TransactionListTest.rowText(list, 0, R.id.tran_entityid));

		newTransaction("invoice", acme).onOptionsItemSelected(new RoboMenuItem(2));
		// A second saved invoice takes the following number.
		assertEquals(1, SalesData.count("SELECT COUNT(*) FROM transactions WHERE tranid = 'INV-0002'"));
	}

	@Test
	public void numberTypedWithCountOnGoesOnFromThatNumber() {
		long acme = SalesData.customer("Acme");
		SalesBodyActivity body = newTransaction("estimate", acme);
		// With the box checked, the typed number becomes the one later transactions count on from.
		body.onChangeTranNoClick(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.text1)).setText("QT-0100");
		((CheckBox) dialog.findViewById(R.id.cbox1)).setChecked(true);
		DiscountTaxTest.confirm();

		body.onOptionsItemSelected(new RoboMenuItem(2));
		// The next estimate continues from the typed number: QT-0100 is followed by QT-0101.
		newTransaction("estimate", acme).onOptionsItemSelected(new RoboMenuItem(2));

		assertEquals(1, SalesData.count("SELECT COUNT(*) FROM transactions WHERE tranid = 'QT-0100'"));
		assertEquals(1, SalesData.count("SELECT COUNT(*) FROM transactions WHERE tranid = 'QT-0101'"));
	}

	@Test
	public void savingWithoutACustomerIsRefused() {
		SalesBodyActivity body = newTransaction("estimate", null);

		body.onOptionsItemSelected(new RoboMenuItem(2));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message ends in a newline, and nothing is stored or started.
		assertEquals("Customer is required.\n", Shadows.shadowOf(dialog).getMessage().toString());
		assertEquals(0, SalesData.count("SELECT COUNT(*) FROM transactions"));
		assertEquals(null, Shadows.shadowOf(body).getNextStartedActivity());
	}

	@Test
	public void aPickedDueDateSurvivesARotation() {
		Intent intent = new Intent().putExtra("mode", 1).putExtra("transactiontype", "invoice").putExtra("customer", SalesData.customer("Acme"));
		ActivityController<SalesBodyActivity> screen = Robolectric.buildActivity(SalesBodyActivity.class, intent).setup();
		// A due date 20 days after today is picked; idle() runs the work the dialog's button
		// posted before the screen is rebuilt.
		screen.get().onSelectDueDateClick(null);
		DatePickerDialog due = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 20);
		due.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		due.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// recreate() rebuilds the screen from its saved state, so the save after it uses only what
		// survived the rotation.
		screen.recreate().get().onOptionsItemSelected(new RoboMenuItem(2));

		assertEquals(20, SalesData.count("SELECT trantermdays FROM transactions"));
		// The dates are stored in milliseconds; dividing by a day's 86400000 ms and rounding turns
		// a difference that is not a whole number of days into 20.
		assertEquals(20, SalesData.count("SELECT ROUND((tranduedate - trandate) / 86400000.0) FROM transactions"));
	}

	@Test
	public void editedTransactionKeepsItsProjectAcrossARotation() {
		long acme = SalesData.customer("Acme");
		ContentValues project = new ContentValues();
		project.put("pr_entity", acme);
		project.put("pr_name", "Fit-out");
		long projectId = SalesData.store().insertProject(project);
		long invoice = SalesData.transaction("invoice", acme, 0, 1);
		// The project is set straight in the database, and the due date is made equal to the
		// transaction date.
		SalesData.store().getWritableDatabase().execSQL("UPDATE transactions SET tranproject = ?, tranduedate = trandate WHERE _id = ?", new Object[] { projectId, invoice });

		SalesBodyActivity body = Robolectric.buildActivity(SalesBodyActivity.class,
				new Intent().putExtra("mode", 2).putExtra("transaction", invoice)).setup().recreate().get();
		// Mode 2 opens the stored transaction, and recreate() puts it through a rotation before
		// the save.
		body.onOptionsItemSelected(new RoboMenuItem(2));

		assertEquals(String.valueOf(projectId), SalesData.text(invoice, "tranproject"));
	}

	@Test
	public void vendorViewAddsAPurchaseOrderForTheVendor() {
		ContentValues values = new ContentValues();
		values.put("entityid", "Bolt Supply");
		values.put("isvendor", 1);
		long vendor = SalesData.store().addContact(values);
		ContactViewActivity view = Robolectric.buildActivity(ContactViewActivity.class,
				new Intent().putExtra("contact", vendor).putExtra("type", 1)).setup().get();
		// A PopupMenu's menu gives the contact screen an empty Menu to fill through
		// onCreateOptionsMenu.
		Menu menu = new PopupMenu(view, view.findViewById(R.id.customerview_name)).getMenu();
		view.onCreateOptionsMenu(menu);

		// The screen asks before acting, and only the positive button starts the form.
		view.onOptionsItemSelected(menu.findItem(13)); // add purchase order
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add a purchase order for Bolt Supply?", Shadows.shadowOf(ask).getMessage().toString());
		DiscountTaxTest.confirm();

		Intent next = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals(SalesBodyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("purchaseorder", next.getStringExtra("transactiontype"));
		// The new form is typed as a purchase order, with the vendor passed in the customer extra.
		assertEquals(vendor, next.getLongExtra("customer", 0));
	}
}
