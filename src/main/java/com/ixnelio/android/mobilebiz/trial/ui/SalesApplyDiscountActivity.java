/*
 * Shows and edits the discount of one saved transaction. onCreate loads the transaction row from
 * the "transaction" id extra, and loadDiscountView fills the views from its stored discount
 * fields. refreshTotals works out the base amount from the before-tax box and turns the entered
 * value into a money discount, in percent or as a fixed amount; the before-tax and percent clicks
 * call it directly. Save shows a yes/no confirmation, and applyDiscount writes the discount fields
 * back, opens the transaction and closes this screen. All of these methods read the cursor opened
 * in onCreate by column name.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public class SalesApplyDiscountActivity extends BaseActivity_ {

	ReportDatabase2 db;
	private long transactionId;
	private String transactionType;
	/**
	 * Kept on its single row after onCreate; every amount shown here is read from it.
	 */
	private Cursor transactionCursor;
	/**
	 * Loaded from the stored row, then overwritten from the check box on each refreshTotals.
	 */
	private boolean discountBeforeTax;
	private long entityId;

	// Views
	private TextView amountView;
	private EditText discountInput;
	private TextView discountView;
	private ToggleButton percentToggle;
	private TextView percentSignView;
	private TextView amountLabel;
	private CheckBox beforeTaxCheckBox;
	private String transactionDisplayId;
	private String entityDisplayId;

	/**
	 * Reads back a number shown in a view with numberFormat; text that does not parse prints a
	 * stack trace and yields 0.
	 */
	private double parseAmount(TextView tv) {
		double num = 0;
		try {
			num = numberFormat.parse(tv.getText().toString()).doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/*
	 * Load the transaction amounts and the discount into the views
	 */
	private void loadDiscountView() {
		double subtotal = AppUtils.getDouble(transactionCursor, "trangrossamt");
		double disc = AppUtils.getDouble(transactionCursor, "applydisc");
		boolean disc_b4tax = AppUtils.getBoolean(transactionCursor, "applydiscb4tax");
		double disc_pct = AppUtils.getDouble(transactionCursor, "applydiscpct");
		boolean disc_ispct = AppUtils.getBoolean(transactionCursor, "applydisc_ispct");

		discountBeforeTax = disc_b4tax;
		double amount = 0;

		// The full total: first tax, second tax, shipping and gross, e.g. 8 + 0 + 5 + 100 = 113,
		// the same sum computeSubtotal returns.
		double taxableAmount = AppUtils.getDouble(transactionCursor, "trantaxamt") + AppUtils.getDouble(transactionCursor, "trantax2amt") + AppUtils.getDouble(transactionCursor, "transhipamt")
				+ AppUtils.getDouble(transactionCursor, "trangrossamt");
		String taxtype = "trantaxtype";

		// A discount before tax is taken from the gross amount alone, and otherwise from the full
		// total.
		if (discountBeforeTax) {
			amount = subtotal;
		} else {
			amount = taxableAmount;
		}
		amount += disc;

		beforeTaxCheckBox = (CheckBox) findViewById(R.id.tran_discount_b4tax);
		boolean excluded = AppUtils.getBoolean(transactionCursor, "trantaxable");
		AppUtils.getTaxLabel(excluded, AppUtils.getInt(transactionCursor, taxtype));
		beforeTaxCheckBox.setChecked(this.discountBeforeTax);
		amountLabel = (TextView) findViewById(R.id.tran_amount_text);
		if (this.discountBeforeTax) {
			amountLabel.setText("Sale Subtotal");
		} else {
			amountLabel.setText("Sale Total");
		}
		amountView = (TextView) findViewById(R.id.tran_amount);
		amountView.setText(numberFormat.format(amount));

		percentSignView = (TextView) findViewById(R.id.tran_percentsign);

		percentToggle = (ToggleButton) findViewById(R.id.tran_percentage);
		// The toggle is set before the text, so anything that reacts to the text change sees the
		// stored mode.
		percentToggle.setChecked(disc_ispct);

		discountView = (TextView) findViewById(R.id.tran_discount);
		discountInput = (EditText) findViewById(R.id.tran_discount_display);
		discountInput.addTextChangedListener(discountWatcher);

		// A percent discount shows its rate and a fixed one shows its amount, with up to two
		// decimals, e.g. 12.5 shows "12.5" and 10.0 shows "10".
		discountInput.setText((disc_ispct ? numberFormat3.format(disc_pct) : numberFormat3.format(disc)));

		// Recomputes the shown base and discount from the views now filled in.
		refreshTotals();
	}

	/**
	 * Returns tax plus second tax plus shipping plus gross, the full total that refreshTotals uses
	 * when the discount comes after tax.
	 */
	private double computeSubtotal() {
		double taxAmount = AppUtils.getDouble(transactionCursor, "trantaxamt");
		double rateAmount = taxAmount;

		double taxAmount2 = AppUtils.getDouble(transactionCursor, "trantax2amt");
		double rateAmount2 = taxAmount2;

		double shippingAmount = AppUtils.getDouble(transactionCursor, "transhipamt");
		double srateAmount = shippingAmount;

		double transactionAmount = AppUtils.getDouble(transactionCursor, "trangrossamt");

		double subtotal = 0;
		subtotal = rateAmount + rateAmount2 + srateAmount;
		subtotal += transactionAmount;

		return subtotal;
	}

	/**
	 * At most two decimals, no grouping, and trailing zeros dropped.
	 */
	DecimalFormat numberFormat3 = new DecimalFormat("##0.##");

	final void refreshTotals() {
		double subtotal = this.computeSubtotal();
		double sodisc = AppUtils.getDouble(transactionCursor, "trangrossamt");

		// The check box decides the base: gross only when checked, the full total otherwise.
		this.discountBeforeTax = this.beforeTaxCheckBox.isChecked();

		double amount = 0;
		if (discountBeforeTax) {
			amount = sodisc;
			amountView.setText(numberFormat.format(amount));
			amountLabel.setText("Sale Subtotal");
		} else {
			amount = subtotal;
			amountView.setText(numberFormat.format(amount));
			amountLabel.setText("Sale Total");
		}
		double disc = AppUtils.parseNumber(discountInput.getText());
		boolean isPct = percentToggle.isChecked();
		// The base is parsed back from its formatted text, so a percent applies to the amount as
		// displayed.
		double tnxAmount = parseAmount(amountView);
		double finalDiscount = 0;
		// Percent mode scales the base, e.g. 10 on a total of 113 gives 11.3, or 10 on a gross of
		// 100 gives 10; a fixed amount is used unchanged.
		if (isPct) {
			if (disc != 0) {
				finalDiscount = ((double) disc / 100.0) * tnxAmount;
			}
		} else {
			finalDiscount = disc;
		}
		discountView.setText(numberFormat.format(finalDiscount));

		percentSignView.setVisibility((isPct) ? View.VISIBLE : View.INVISIBLE);
	}

	protected final void applyDiscount() {
		boolean isPct = percentToggle.isChecked();
		boolean isB4Tax = beforeTaxCheckBox.isChecked();

		parseAmount(amountView);
		// The stored discount is the money value shown in discountView, not the raw input.
		double discount = parseAmount(discountView);
		// The rate comes from the input with any "%" removed, and is stored only in percent mode;
		// otherwise applydiscpct is empty.
		double rate = AppUtils.parseDouble(discountInput.getText().toString().replace("%", ""));

		ContentValues values = new ContentValues();
		values.put("_id", transactionId);
		values.put("entity", entityId);
		values.put("trantype", transactionType);
		values.put("applydiscpct", isPct ? AppUtils.formatDecimal(rate) : "");
		values.put("applydisc", AppUtils.formatDecimal(discount));
		// Booleans are stored through AppUtils.toInt.
		values.put("applydisc_ispct", AppUtils.toInt(isPct));
		values.put("applydiscb4tax", AppUtils.toInt(isB4Tax));

		// The "_id" value picks the row to update.
		db.updateTransaction(session, values);
		AppUtils.showToast(SalesApplyDiscountActivity.this, "Discount was applied.");
		AppUtils.viewTransaction(SalesApplyDiscountActivity.this, transactionId);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ones onOptionsItemSelected handles as save and cancel.
		MenuItem saveItem = menu.add(Menu.NONE, 1, Menu.NONE, "Save").setIcon(R.drawable.actbar_content_save);
		MenuItemCompat.setShowAsAction(saveItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem cancelItem = menu.add(Menu.NONE, 2, Menu.NONE, "Cancel").setIcon(R.drawable.actbar_content_remove);
		MenuItemCompat.setShowAsAction(cancelItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// get user's theme and load it
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		db = session;

		// re-configure the action bar
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);

		// keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// get info to display
		Bundle b = getIntent().getExtras();
		// Without extras the id keeps its default of 0.
		transactionId = (b != null) ? b.getLong("transaction") : transactionId;
		transactionCursor = db.getTransaction(transactionId);
		transactionType = AppUtils.getString(transactionCursor, "trantype");

		// An id of 0 or no row for it closes the screen.
		if (transactionId == 0 || !transactionCursor.moveToFirst()) {
			this.finish();
		}

		// set the screen layout
		setContentView(R.layout.activity_sales_applydiscount);

		entityId = AppUtils.getLong(transactionCursor, "entity");
		entityDisplayId = AppUtils.getString(transactionCursor, "entityid");
		// The transaction's own display id becomes the screen title.
		transactionDisplayId = AppUtils.getString(transactionCursor, "tranid");

		// header title
		setTitle(transactionDisplayId);

		// view title
		bar.setTitle("Apply discount");

		// Runs after setContentView so that findViewById finds the views.
		loadDiscountView();
	}

	@Override
	protected void onDestroy() {
		if (transactionCursor != null && !transactionCursor.isClosed()) {
			transactionCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2: {
			// The only dialog here: "Yes" goes to DiscountConfirmListener and "No" to
			// DiscountCancelListener.
			return new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Apply discount to transaction amount?").setPositiveButton("Yes", new DiscountConfirmListener(this))
					.setNegativeButton("No", new DiscountCancelListener(this)).create();
		}
		default:
			return super.onCreateDialog(id);
		}
	}

	public void onDiscountB4TaxClick(View v) {
		// Switching the box changes the base, so the totals are worked out again.
		this.refreshTotals();
	}

	private TextWatcher discountWatcher = new DiscountTextWatcher(this);

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, and home acts like cancel.
		switch (item.getItemId()) {
		case 1: {
			this.onSaveAndApplyClick(null);
		}
			break;
		case 2: {
			this.onCancelClick(null);
		}
			break;
		case android.R.id.home: {
			this.onCancelClick(null);
		}
			break;
		}
		return true;
	}

	public void onPercentClick(View v) {
		// The toggle switches between percent and fixed amount, so the shown discount is
		// recomputed.
		this.refreshTotals();
	}

	public void onResetClick(View v) {
		// Reloads the stored values from the cursor, dropping unsaved edits.
		this.loadDiscountView();
	}

	public void onSaveAndApplyClick(View v) {
		// Saving only asks for confirmation; nothing is written here.
		this.showDialog(2);
	}

}
