/*
 * Records a new payment against a transaction or edits a stored one, and can hand the payment to
 * the PayPal Here app. onCreate builds the form state in layers. It starts with today's date and
 * the session currency, then applies any saved instance state, and on a fresh start loads the
 * stored payment row. The amount falls back to the transaction's amount due when nothing was
 * loaded. Dialogs are picked by numeric ids 1–5 through the deprecated showDialog/onCreateDialog
 * pair, and their listeners get this activity. onSaveClick writes the form through session, opens
 * the customer or transaction screen and finishes.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentEditActivity extends BaseActivity_ {
	/**
	 * Preference key for the PayPal currency; it is read as a fallback in onCreate and passed to
	 * putString when launching PayPal Here.
	 */
	private String currencyKey;
	/**
	 * Ids come from intent extras; a paymentId above 0 means edit mode, otherwise a new payment is
	 * added.
	 */
	private long transactionId;
	private long paymentId;
	private long customerId;

	/**
	 * Selection fields are package-private, so other classes in this package can read or set them;
	 * a payMethodId of 0 means no method and blocks saving.
	 */
	long payMethodId;
	String payMethodName;
	int payYear;
	/**
	 * Zero-based like Calendar.MONTH, so January is 0.
	 */
	int payMonth;
	int payDay;
	EditText memoEdit;
	private Button payMethodButton;
	private Button payDateButton;
	private EditText amountEdit;

	private Cursor paymentCursor;
	private Cursor transactionCursor;
	Cursor accountCursor;
	Cursor payMethodsCursor;
	/**
	 * No grouping and at most two decimals with trailing zeros dropped, e.g. 25.0 formats as "25"
	 * and 12.5 as "12.5".
	 */
	DecimalFormat amountFormat = new DecimalFormat("###.##");
	private String[] currencyOptions;
	/**
	 * Index into currencyOptions; it stays 0 when the main currency isn't in the list.
	 */
	int selectedCurrencyIndex = 0;

	/**
	 * A value of 0 with no stored payment row means "not loaded" and is replaced by the amount due
	 * in onCreate.
	 */
	private double amount;

	private DatePickerDialog.OnDateSetListener dateSetListener = new PaymentEditDateSetListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Today is only the default date; saved state or the stored payment override it below.
		Calendar calendar = Calendar.getInstance();
		payYear = calendar.get(Calendar.YEAR);
		payMonth = calendar.get(Calendar.MONTH);
		payDay = calendar.get(Calendar.DAY_OF_MONTH);
		currencyOptions = getResources().getStringArray(R.array.paypal_currencies);
		String mainCurrency = sessionState.getCurrency();
		// Falls back to the currencyKey preference, then to "USD".
		if (AppUtils.isEmpty(mainCurrency))
			mainCurrency = preferences.getString(currencyKey, "USD");
		// Linear search; with no match the first currency in the array stays selected.
		for (int i = 0; i < currencyOptions.length; i++)
			if (currencyOptions[i].equals(mainCurrency)) {
				selectedCurrencyIndex = i;
				break;
			}

		// Restored values win over the defaults, and the database load below is skipped when state
		// exists, so picks the user made before recreation are not overwritten.
		if (savedInstanceState != null) {
			payMethodId = savedInstanceState.getLong("payMethodId");
			payMethodName = savedInstanceState.getString("payMethodName");
			payYear = savedInstanceState.getInt("payYear");
			payMonth = savedInstanceState.getInt("payMonth");
			payDay = savedInstanceState.getInt("payDay");
			selectedCurrencyIndex = savedInstanceState.getInt("selectedPayPalCurrencyIndex");
		}
		setContentView(R.layout.activity_payment_edit);
		// Must run after setContentView and after currencyOptions and selectedCurrencyIndex are
		// set, since it looks up the button and indexes the array.
		refreshCurrencyButton();

		payMethodButton = (Button) findViewById(R.id.pay_method);
		payDateButton = (Button) findViewById(R.id.pay_date);
		amountEdit = (EditText) findViewById(R.id.pay_amount);
		memoEdit = (EditText) findViewById(R.id.pay_memo);

		Bundle extras = getIntent().getExtras();
		// Without extras the ids stay 0, which puts the screen in add mode with no transaction.
		transactionId = extras != null ? extras.getLong("transaction") : transactionId;
		paymentId = extras != null ? extras.getLong("payment") : paymentId;
		customerId = extras != null ? extras.getLong("customer") : customerId;
		// paymentCursor, transactionCursor and payMethodsCursor stay open for the activity's
		// lifetime and are closed in onDestroy.
		paymentCursor = session.getPayment(paymentId);
		payMethodsCursor = session.getPayMethods(sessionState);
		accountCursor = session.getDefaultPayMethod(sessionState.getCompanyId());
		// A stored payment replaces transactionId from the extras with its own linkid, so the
		// transaction query below follows the payment.
		if (savedInstanceState == null && paymentCursor.moveToFirst()) {
			transactionId = paymentCursor.getLong(paymentCursor.getColumnIndex("linkid"));
			payMethodId = paymentCursor.getLong(paymentCursor.getColumnIndex("paymethod"));
			payMethodName = paymentCursor.getString(paymentCursor.getColumnIndex("name"));
			amount = paymentCursor.getDouble(paymentCursor.getColumnIndex("tranamount"));
			memoEdit.setText(paymentCursor.getString(paymentCursor.getColumnIndex("tranmemo")));
			Date paymentDate = AppUtils.parseDbDate(paymentCursor.getString(paymentCursor.getColumnIndex("trandate")));
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(paymentDate);
			payYear = calendar2.get(Calendar.YEAR);
			payMonth = calendar2.get(Calendar.MONTH);
			payDay = calendar2.get(Calendar.DAY_OF_MONTH);
		}
		transactionCursor = session.getTransaction(transactionId);
		// Exactly 0 with no stored payment row counts as not loaded, e.g. a new payment shows the
		// amount due; a stored payment whose amount is 0 keeps it.
		amount = amount == 0 && paymentCursor.getCount() == 0 ? session.getAmountDue(transactionId) : amount;
		refreshDateButton();
		refreshPayMethodButton();

		// Only an empty field is filled, using amountFormat.
		if (AppUtils.isEmpty(AppUtils.getText(amountEdit)))
			amountEdit.setText(amountFormat.format(amount));
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		actionBar.setSubtitle(AppUtils.getCursorString(transactionCursor, "tranid"));
		actionBar.setTitle(paymentId > 0 ? R.string.title_payment_edit : R.string.title_payment_add);
		// The PayPal block is hidden for existing payments; for new ones it shows only if the
		// package com.paypal.here is installed.
		if (paymentId > 0) {
			AppUtils.setViewVisible(this, R.id.pay_paypal_block, false);
		} else {
			AppUtils.setViewVisible(this, R.id.pay_paypal_block, AppUtils.isAppInstalled(this, "com.paypal.here"));
		}
	}

	// Appends a PayPal Here note to the memo text
	void addPayPalHereMemo() {
		// A null memo counts as empty. A newline is added only when there is text, e.g. "" becomes
		// "Paid through PayPal Here " and "Deposit" becomes "Deposit" plus a newline and the note.
		String memo = AppUtils.nullToEmpty(AppUtils.getText(memoEdit));
		String newMemo = memo + (AppUtils.isNotEmpty(memo) ? "\n" + "Paid through PayPal Here " : "Paid through PayPal Here ");
		memoEdit.setText(newMemo);
	}

	final void refreshCurrencyButton() {
		((Button) findViewById(R.id.btn_paypal_currency)).setText(currencyOptions[selectedCurrencyIndex]);
	}

	/**
	 * Rebuilds the date from payYear/payMonth/payDay for display only; the time of day from
	 * getInstance is ignored by this path.
	 */
	protected final void refreshDateButton() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(payYear, payMonth, payDay);
		payDateButton.setText(AppUtils.formatDisplayDate(sessionState, calendar.getTime()));
	}

	/**
	 * When no name is known, the company default from accountCursor's current row is used, and
	 * payMethodId changes along with the label.
	 */
	protected final void refreshPayMethodButton() {
		if (!AppUtils.isEmpty(payMethodName))
			payMethodButton.setText(payMethodName);
		else {
			payMethodId = accountCursor.getLong(accountCursor.getColumnIndex("_id"));
			payMethodName = accountCursor.getString(accountCursor.getColumnIndex("name"));
			payMethodButton.setText(payMethodName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1: a cancel only shows a toast, while OK opens dialog 3, which offers to
		// add a memo.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_CANCELED) {
				AppUtils.showToast(this, "Payment by PayPal Here was cancelled.");
			} else if (resultCode == Activity.RESULT_OK) {
				showDialog(3);
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			// The selected id is passed as a string to find its row in payMethodsCursor; the list
			// labels come from the cursor's "name" column.
			int selectedIndex = AppUtils.findPosition(payMethodsCursor, payMethodId + "");
			dialog = new AlertDialog.Builder(this).setTitle("Select a payment method").setSingleChoiceItems(payMethodsCursor, selectedIndex, "name", new PaymentEditAccountSelectListener(this)).create();
			break;
		case 2:
			dialog = new DatePickerDialog(this, dateSetListener, payYear, payMonth, payDay);
			break;
		case 3:
			ScrollView alertView = AppUtils.createMessageView(this, "Payment was done on PayPal Here.\n\nIf the amount and payment type was changed on PayPal Here, please change it here too. And don't forget to save your changes when you're done.\n\nClick \"Add Memo\" to add PayPal Here on memo, otherwise just hit \"Done\".");
			dialog = new AlertDialog.Builder(this).setTitle("PayPal Here payment").setView(alertView).setPositiveButton("Add memo", new PaymentEditDeleteListener(this)).setNegativeButton(R.string.ok, new PaymentEditDismissListener(this)).create();
			break;
		case 4:
			dialog = new AlertDialog.Builder(this).setMessage("PayPal Here app needs to be installed on this device.").setPositiveButton("Get PayPal Here", new GetPayPalHereListener(this)).setNegativeButton(R.string.ok, new PaymentEditNeutralListener(this)).create();
			break;
		case 5:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select currency for PayPal Here");
			builder.setSingleChoiceItems(currencyOptions, selectedCurrencyIndex, new PaymentEditTypeSelectListener(this));
			dialog = builder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_apply_payment, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	public void onDateClick(View v) {
		showDialog(2);
	}

	@Override
	protected void onDestroy() {
		// The cursors are closed after super.onDestroy.
		super.onDestroy();
		paymentCursor.close();
		accountCursor.close();
		transactionCursor.close();
		payMethodsCursor.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_save:
			onSaveClick(null);
			break;
		case R.id.menu_cancel:
			onCancelClick(null);
			break;
		default:
			break;
		}
		return true;
	}

	public void onPayByPaypalClick(View v) {
		AppUtils.isAppInstalled(this, "com.paypal.here");
		try {
			// Amount and memo are taken as raw field text, not parsed or checked.
			String tnxamount = AppUtils.getText(amountEdit);
			String tnxmemo = AppUtils.getText(memoEdit);
			String tranid = AppUtils.getCursorString(transactionCursor, "tranid");
			String buyer = AppUtils.getCursorString(transactionCursor, "entityid");
			String phone = AppUtils.getCursorString(transactionCursor, "phone");
			String paycurr = currencyOptions[selectedCurrencyIndex];

			Calendar calendar = Calendar.getInstance();
			calendar.set(payYear, payMonth, payDay);
			// The chosen date is sent as epoch milliseconds with the current time of day, because
			// this Calendar is not cleared.
			long tnxdate = calendar.getTimeInMillis();

			preferences.edit().putString(currencyKey, paycurr);

			JSONObject invObject = new JSONObject();
			String developerEmail = sessionState.getEmail();
			// The merchant email comes from the session, or from the "dev_email" preference when
			// the session has none.
			invObject.put("merchantEmail", AppUtils.isEmpty(developerEmail) ? preferences.getString("dev_email", null) : developerEmail);
			invObject.put("payerEmail", AppUtils.getCursorString(transactionCursor, "email"));

			// The invoice carries a single line item for the whole amount, with quantity 1 and a
			// tax rate of 0.
			JSONArray itemObjects = new JSONArray();
			JSONObject itemObject = new JSONObject();
			itemObject.put("name", tranid + " - " + buyer);
			itemObject.put("description", "Payment for " + tranid);
			itemObject.put("quantity", 1);
			itemObject.put("unitPrice", tnxamount);
			itemObject.put("taxName", "Tax");
			itemObject.put("taxRate", "0");
			itemObjects.put(itemObject);
			invObject.put("itemList", itemObjects);

			invObject.put("currencyCode", paycurr);
			invObject.put("paymentTerms", "DueOnReceipt");
			invObject.put("discountPercent", 0);

			String invStr = invObject.toString();
			String paypalPrefix = "paypalhere://takePayment?";
			// The return URL uses the app's own scheme. The brace tokens are sent literally, and
			// the form values are appended so the result can be tied back to this transaction,
			// amount, method, memo and date.
			String backurl = getString(R.string.app_scheme)
					+ "://paymentResult/?{result}?Type={Type}&InvoiceId={InvoiceId}&Tip={Tip}&Email={Email}&TxId={TxId}&tnxid="
					+ transactionId + "&tnxpayamount=" + tnxamount + "&tnxpaymethod=" + payMethodId
					+ "&tnxpaymemo=" + tnxmemo + "&tnxdate=" + tnxdate;
			// The return URL and the invoice JSON are encoded with the one-argument
			// URLEncoder.encode; phone goes in as is.
			String paypalhereString = paypalPrefix + "&returnUrl=" + URLEncoder.encode(backurl);

			paypalhereString += "&step=choosePayment";
			paypalhereString += "&payerPhone=" + phone;
			paypalhereString += "&invoice=" + URLEncoder.encode(invStr);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(paypalhereString));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast(this, "Failed to open PayPal Here");
		}
	}

	@SuppressWarnings("deprecation")
	public void onPayMethodClick(View v) {
		showDialog(1);
	}

	@Override
	public void onSaveClick(View v) {
		// The only check is that a payment method is set; with payMethodId 0 the "Cannot save"
		// dialog lists the message.
		String error = "";
		error += payMethodId == 0 ? "Payment method is required.\n" : "";

		if (AppUtils.isEmpty(error)) {
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes every field first, so the stored date has no leftover time of day.
			calendar.clear();
			calendar.set(payYear, payMonth, payDay);
			String tnxamount = AppUtils.getText(amountEdit);
			String tnxmemo = AppUtils.getText(memoEdit);
			ContentValues values = new ContentValues();
			values.put("tranamount", tnxamount);
			values.put("tranmemo", tnxmemo);
			values.put("paymethod", payMethodId);
			values.put("linkid", transactionId);
			values.put("trandate", AppUtils.formatDbDate(calendar.getTime()));
			values.put("trandate", AppUtils.formatDbDate(calendar.getTime()));
			// Edit mode updates by _id. Add mode inserts and keeps the returned id, where a value
			// above 0 means success.
			if (paymentId > 0) {
				values.put("_id", paymentId);
				if (session.updatePayment(values))
					AppUtils.showToast(this, "Payment was updated.");
				else
					AppUtils.showToast(this, "Payment was not updated.");
			} else {
				paymentId = session.insertPayment(values, sessionState);
				if (paymentId > 0)
					AppUtils.showToast(this, "Payment was added.");
				else
					AppUtils.showToast(this, "Payment was not added.");
			}
			// Navigation happens whether or not the write succeeded: to the customer screen when a
			// customer id was passed, otherwise to the transaction's payments.
			if (customerId > 0)
				AppUtils.openCustomer(this, customerId, 2, "payments");
			else
				AppUtils.openTransaction(this, transactionId, "payments");
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle("Cannot save").setPositiveButton("Ok", null).setIcon(R.drawable.indicator_input_error).setMessage(error).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the dialog-driven choices across recreation under the same keys onCreate reads
		// back.
		super.onSaveInstanceState(outState);
		outState.putLong("payMethodId", payMethodId);
		outState.putString("payMethodName", payMethodName);
		outState.putInt("payYear", payYear);
		outState.putInt("payMonth", payMonth);
		outState.putInt("payDay", payDay);
		outState.putInt("selectedPayPalCurrencyIndex", selectedCurrencyIndex);
	}

	@SuppressWarnings("deprecation")
	public void onSelectCurrencyClick(View v) {
		showDialog(5);
	}
}
