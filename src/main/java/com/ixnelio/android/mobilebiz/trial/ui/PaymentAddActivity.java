/*
 * Applies one customer payment across that customer's open transactions. onCreate builds one row
 * per open transaction, with a balance label, checkbox and amount field. Their view ids are
 * derived from the transaction _id (+100000, +200000, +300000), so handlers can find a row's views
 * from the id suffix in a tag. paymentLines maps a transaction id string to the amount applied,
 * and updateTotals derives the applied and unapplied totals from it. savePayment writes one
 * customerpayment row per entry with the chosen date and method. Method, date and lines survive
 * recreation through the instance bundle.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PaymentAddActivity extends BaseActivity_ {
	private TextView applyAmountView;
	private Button dateButton;
	private Button payMethodButton;
	private EditText memoField;
	private TextView balanceView;
	private TextView unappliedView;
	private LinearLayout linesLayout;

	private long customerId;
	/**
	 * Calendar fields; payMonth is zero-based, as Calendar.MONTH is.
	 */
	int payYear;
	int payMonth;
	int payDay;
	/**
	 * Stays open for the activity's life to back dialog 1, and is closed in onDestroy.
	 */
	Cursor payMethodList;
	/**
	 * Sum of paymentLines values, recomputed by updateTotals.
	 */
	double paymentTotal;
	long payMethodId;
	/**
	 * Read by updatePayMethodButton when no method name is set, and closed in onDestroy.
	 */
	private Cursor defaultPayMethodCursor;
	String payMethodName;
	/**
	 * Key is the transaction _id as a string, value is the amount applied to it; HashMap is used
	 * so it can be put in the bundle as a Serializable.
	 */
	Map<String, Double> paymentLines = new HashMap<String, Double>();
	/**
	 * Id of the row last clicked, taken from a view tag after its prefix is stripped.
	 */
	String currentTransactionId;
	/**
	 * Amount field per transaction id, kept so onDestroy can detach amountWatcher.
	 */
	HashMap<String, View> lineViews = new HashMap<String, View>();

	private TextWatcher amountWatcher = new PaymentAmountWatcher(this);

	private TextWatcher applyAmountWatcher = new PaymentTextWatcher(this);

	private View.OnFocusChangeListener amountFocusListener = new PaymentFocusListener(this);

	private DatePickerDialog.OnDateSetListener dateSetListener = new PaymentDateSetListener(this);

	/**
	 * Builds one row per paymentLines entry, with trandate and tranduedate both set to the payment
	 * date, inserts them together, then opens the customer's payments view and finishes. An empty
	 * map passes an empty list.
	 */
	private void savePayment() {
		Calendar cal = Calendar.getInstance();
		// Only the date fields are set; the time of day stays at the current time.
		cal.set(payYear, payMonth, payDay);

		String paymemo = memoField.getText().toString();

		ArrayList<ContentValues> rowsToInsert = new ArrayList<ContentValues>();

		for (String linkid : paymentLines.keySet()) {
			Double tranamount = paymentLines.get(linkid);
			ContentValues values = new ContentValues();
			values.put("tranmemo", paymemo);
			values.put("trantype", "customerpayment");
			values.put("entity", customerId);
			values.put("paymethod", payMethodId);
			values.put("linkid", linkid);
			values.put("trandate", AppUtils.formatDbDate(cal.getTime()));
			values.put("tranduedate", AppUtils.formatDbDate(cal.getTime()));
			values.put("tranamount", tranamount);
			rowsToInsert.add(values);
		}

		session.insertPayments(rowsToInsert, sessionState);
		AppUtils.showToast(this, "Payment was applied.");
		AppUtils.showCustomer(this, customerId, 2, "payments");
		finish();
	}

	/**
	 * Unapplied is the applied total minus the balance shown, clamped at zero. For example, with a
	 * balance of 150.00 and lines of 100 and 80, the total is 180 and unapplied is 30; with lines
	 * totalling 100, the difference is -50 and 0 is shown.
	 */
	final void updateTotals() {
		paymentTotal = 0;
		for (Double d : paymentLines.values()) {
			paymentTotal += d;
		}
		applyAmountView.setText(moneyFormat.format(paymentTotal));
		double unappliedTotal = paymentTotal - readBalance();
		unappliedView.setText(unappliedTotal > 0 ? AppUtils.formatAmount(unappliedTotal)
				: AppUtils.formatAmount(0D));
	}

	/**
	 * Parses the balance label with moneyFormat; unparseable text yields 0.
	 */
	private double readBalance() {
		double balance = 0;
		String v = balanceView.getText().toString();

		try {
			balance = moneyFormat.parse(v).doubleValue();
		} catch (ParseException e) {
		}

		return balance;
	}

	protected final void updateDateButton() {
		Calendar cal = Calendar.getInstance();
		cal.set(payYear, payMonth, payDay);

		dateButton.setText(AppUtils.formatDate(sessionState, cal.getTime()));
	}

	protected final void updatePayMethodButton() {
		// When no name is known (a first start, or a restored state without one), id and name come
		// from defaultPayMethodCursor's current row. No move is made on that cursor here.
		if (!AppUtils.isEmpty(payMethodName)) {
			payMethodButton.setText(payMethodName);
		} else {
			payMethodId = defaultPayMethodCursor.getLong(defaultPayMethodCursor
					.getColumnIndex("_id"));
			payMethodName = defaultPayMethodCursor.getString(defaultPayMethodCursor
					.getColumnIndex("name"));
			payMethodButton.setText(payMethodName);
		}
	}

	public void onAmountPaidClick(View view) {
		// A tag of "amtpaid_42" gives the id "42".
		currentTransactionId = view.getTag().toString().replace("amtpaid_", "");
	}

	/**
	 * Checking a row applies its full balance and enables its amount field; unchecking clears and
	 * disables the field and drops the line. Sibling views are found by id offset, e.g. id 42
	 * gives balance view 100042 and amount field 200042.
	 */
	public void onCheckClick(View view) {
		CheckBox cb = (CheckBox) view;
		currentTransactionId = cb.getTag().toString().replace("check_", "");
		TextView amtbalView = (TextView) findViewById(Integer.valueOf(
				currentTransactionId).intValue() + 100000);
		EditText amtpaidView = (EditText) findViewById(Integer.valueOf(
				currentTransactionId).intValue() + 200000);

		boolean status = cb.isChecked();
		double amtbal = 0;

		// If the balance text cannot be parsed, a checked row applies 0.
		try {
			amtbal = moneyFormat.parse(amtbalView.getText().toString())
					.doubleValue();
		} catch (ParseException e) {
		}

		updateTotals();

		if (status) {
			paymentLines.put(currentTransactionId, amtbal);
			// setText also fires the amountWatcher attached to this field in onCreate.
			amtpaidView.setText(AppUtils.formatAmount(amtbal));
			amtpaidView.setEnabled(true);
		} else {
			amtpaidView.setText("");
			amtpaidView.setEnabled(false);
			paymentLines.remove(currentTransactionId);
		}

		// Recomputes the totals after the map has changed.
		updateTotals();
		applyAmountView.setText(moneyFormat.format(paymentTotal));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it takes effect for this activity.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle("Accept Payment");
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			customerId = bundle.getLong("customer");
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Calendar cal = Calendar.getInstance();
		payYear = cal.get(Calendar.YEAR);
		payMonth = cal.get(Calendar.MONTH);
		payDay = cal.get(Calendar.DAY_OF_MONTH);

		// Restored values replace the today defaults set just above, and the restored map replaces
		// the empty one.
		if (savedInstanceState != null) {
			payMethodId = savedInstanceState.getLong("payMethodId");
			payMethodName = savedInstanceState.getString("payMethodName");
			payYear = savedInstanceState.getInt("payYear");
			payMonth = savedInstanceState.getInt("payMonth");
			payDay = savedInstanceState.getInt("payDay");
			paymentLines = (Map<String, Double>) savedInstanceState.getSerializable("paymentLines");
			paymentTotal = savedInstanceState.getDouble("paymentTotal");
			currentTransactionId = savedInstanceState.getString("currentTransactionId");
		}

		setContentView(R.layout.activity_payment_apply);
		// Both cursors stay open until onDestroy.
		payMethodList = session.getPaymentMethods(sessionState);
		defaultPayMethodCursor = session.getDefaultPaymentMethod(sessionState.getCompanyId());
		applyAmountView = (TextView) findViewById(R.id.pay_applyamount);
		dateButton = (Button) findViewById(R.id.pay_date);
		payMethodButton = (Button) findViewById(R.id.pay_method);
		memoField = (EditText) findViewById(R.id.pay_memo);
		balanceView = (TextView) findViewById(R.id.pay_balanceamount);
		unappliedView = (TextView) findViewById(R.id.pay_unappliedamount);
		linesLayout = (LinearLayout) findViewById(R.id.pay_mainblock);
		Cursor customerRecord = session.getCustomer(customerId);

		if (customerRecord.moveToFirst()) {
			String customerName = AppUtils.getString(customerRecord, "entityid");
			Button customerField = (Button) findViewById(R.id.pay_customer);
			customerField.setText(customerName);
		}

		customerRecord.close();

		// Runs only after the default-method cursor and the button are available.
		updatePayMethodButton();
		updateDateButton();
		long companyId = sessionState.getCompanyId();
		Cursor c = session.getOpenTransactions(companyId,
				customerId);
		int recordsToPay = c.getCount();
		double recordsToPayTotal = 0;

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				long _id = c.getLong(c.getColumnIndex("_id"));
				String tranid = c.getString(c.getColumnIndex("tranid"));
				// Each balance comes from session.getBalanceDue rather than a cursor column, and
				// the running sum becomes the balance label.
				double amtbal = session.getBalanceDue(_id);
				recordsToPayTotal += amtbal;
				View view = LayoutInflater.from(this).inflate(R.layout.list_payment_apply, null, false);
				view.setTag(c);
				TextView tranidView = (TextView) view.findViewById(R.id.pay_tranid);
				CheckBox checkView = (CheckBox) view.findViewById(R.id.pay_check);
				TextView amtbalView = (TextView) view.findViewById(R.id.pay_amtbal);
				EditText amtpaidView = (EditText) view.findViewById(R.id.pay_amtpaid);
				amtpaidView.addTextChangedListener(amountWatcher);
				amtpaidView.setOnFocusChangeListener(amountFocusListener);
				lineViews.put(String.valueOf(_id), amtpaidView);
				amtpaidView.setTag("amtpaid_" + _id);
				amtbalView.setTag("amtbal_" + _id);
				checkView.setTag("check_" + _id);
				// The int cast plus offset gives each row unique ids within this layout, e.g. _id
				// 42 gives 100042, 200042 and 300042; onCheckClick and the restore loop below rely
				// on them.
				amtbalView.setId((int) _id + 100000);
				amtpaidView.setId((int) _id + 200000);
				checkView.setId((int) _id + 300000);
				tranidView.setText(tranid);
				amtbalView.setText(moneyFormat.format(amtbal));
				linesLayout.addView(view);
			}
		}

		c.close();
		TextView textView = (TextView) findViewById(R.id.pay_recordstopay);
		textView.setText(String.valueOf(recordsToPay));
		balanceView.setText(moneyFormat.format(recordsToPayTotal));

		// Re-applies restored lines after the rows exist, because each row's views are looked up
		// by their derived ids. Only positive amounts re-check a row and refill its field.
		for (Map.Entry<String, Double> entry : paymentLines.entrySet()) {
			String linkId = entry.getKey();
			Double amount = entry.getValue();

			if (amount != null && amount > 0) {
				EditText quickenView = (EditText) findViewById(Integer.valueOf(linkId).intValue() + 200000);
				quickenView.setEnabled(true);
				CheckBox quickenView2 = (CheckBox) findViewById(Integer.valueOf(linkId).intValue() + 300000);
				quickenView.setText(AppUtils.formatAmount(amount));
				quickenView2.setChecked(true);
				updateTotals();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

		case 1:
			// Preselects the current method by matching payMethodId against the cursor.
			int currentPaymentMethodPosition = AppUtils.findPosition(payMethodList,
					String.valueOf(payMethodId));
			dialog = new AlertDialog.Builder(PaymentAddActivity.this)
					.setTitle("Select a payment method")
					.setSingleChoiceItems(payMethodList,
							currentPaymentMethodPosition, "name",
							new PaymentPickerListener(this)).create();
			break;

		case 2:
			// The picker opens on the currently chosen payment date.
			dialog = new DatePickerDialog(this, dateSetListener, payYear,
					payMonth, payDay);

			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_apply_payment, menu);
		return true;
	}

	public void onDateClick(View view) {
		showDialog(2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches amountWatcher from every amount field and closes the two long-lived cursors.
		for (View l : lineViews.values()) {
			EditText amtpaidView = (EditText) l;
			if (amtpaidView != null) {
				amtpaidView.removeTextChangedListener(amountWatcher);
			}
		}

		applyAmountView.removeTextChangedListener(applyAmountWatcher);
		payMethodList.close();
		defaultPayMethodCursor.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_save:
			// savePayment finishes the activity itself; Cancel instead finishes with
			// RESULT_CANCELED.
			savePayment();
			break;
		case R.id.menu_cancel:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	public void onPayMethodClick(View view) {
		showDialog(1);
	}

	@Override
	public void onSaveClick(View v) {
		// The result is set before saving, because savePayment finishes the activity.
		setResult(RESULT_OK, null);
		savePayment();
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("payMethodId", payMethodId);
		outState.putString("payMethodName", payMethodName);
		outState.putInt("payYear", payYear);
		outState.putInt("payMonth", payMonth);
		outState.putInt("payDay", payDay);
		// onCreate reads this back with an unchecked cast to Map<String, Double>.
		outState.putSerializable("paymentLines", (Serializable) paymentLines);
		outState.putDouble("paymentTotal", paymentTotal);
	}
}
