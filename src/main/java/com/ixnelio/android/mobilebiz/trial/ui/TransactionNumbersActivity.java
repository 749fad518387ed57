/*
 * Shows and saves the numbering rules for eight transaction types of the current company. For each
 * type there is a next number plus a digit filler, interval, minimum digits, override flag, prefix
 * and suffix. onCreate loads one NumberSequence per type from the session and copies its values
 * into the widgets. onSaveClick reads the same widgets back into ContentValues, keyed by the same
 * type names, and passes the whole map to the session in one call. A master checkbox enables or
 * disables the next-number inputs, and its state is saved both as a company field and as a shared
 * preference.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.NumberSequence;

import java.util.HashMap;

/**
 * Uses session, sessionState and preferences inherited from BaseActivity without assigning them
 * here. onCreate reads them right after super.onCreate returns, and onSaveClick reads them again
 * at save time.
 */
public class TransactionNumbersActivity extends BaseActivity {

	/**
	 * Next-number inputs, one per transaction type, bound once in onCreate. setFieldsEnabled
	 * switches only these, so the advanced fields stay editable whatever the master checkbox says.
	 */
	private EditText quotesInput;
	private EditText cashSalesInput;
	private EditText salesOrderInput;
	private EditText purchaseOrderInput;
	private EditText invoicesInput;
	private EditText itemReceiptInput;
	private EditText vendorBillInput;
	private EditText paymentsInput;
	/**
	 * Master switch for custom numbering. It gates the inputs above and is saved as
	 * co_tranno_enabled and use_custom_trannos.
	 */
	private CheckBox enabledCheckBox;

	/**
	 * Screen modes: 1 is the next-number view and 2 is the format view.
	 */
	int defaultMode = 1;
	int formatMode = 2;

	/**
	 * Starts as defaultMode and is changed only in onCreate, when the act extra is "format".
	 */
	int mode = defaultMode;

	/**
	 * Ids of every advanced per-type view (digit filler, interval, minimum digits, override,
	 * prefix, suffix) plus the tranno_hdr_ views. onAdvancedOptionsClick walks this array to show
	 * or hide them together, so a new advanced view must be listed here to follow that toggle.
	 */
	int[] fieldIds = new int[] { R.id.tranno_cashsales_digitfiller,
			R.id.tranno_cashsales_interval, R.id.tranno_cashsales_mindigits,
			R.id.tranno_cashsales_override, R.id.tranno_cashsales_prefix,
			R.id.tranno_cashsales_suffix, R.id.tranno_quotes_digitfiller,
			R.id.tranno_quotes_interval, R.id.tranno_quotes_mindigits,
			R.id.tranno_quotes_override, R.id.tranno_quotes_prefix,
			R.id.tranno_quotes_suffix, R.id.tranno_salesorder_digitfiller,
			R.id.tranno_salesorder_interval, R.id.tranno_salesorder_mindigits,
			R.id.tranno_salesorder_override, R.id.tranno_salesorder_prefix,
			R.id.tranno_salesorder_suffix, R.id.tranno_purchaseorder_digitfiller,
			R.id.tranno_purchaseorder_interval, R.id.tranno_purchaseorder_mindigits,
			R.id.tranno_purchaseorder_override, R.id.tranno_purchaseorder_prefix,
			R.id.tranno_purchaseorder_suffix, R.id.tranno_itemreceipt_digitfiller,
			R.id.tranno_itemreceipt_interval, R.id.tranno_itemreceipt_mindigits,
			R.id.tranno_itemreceipt_override, R.id.tranno_itemreceipt_prefix,
			R.id.tranno_itemreceipt_suffix, R.id.tranno_vendorbill_digitfiller,
			R.id.tranno_vendorbill_interval, R.id.tranno_vendorbill_mindigits,
			R.id.tranno_vendorbill_override, R.id.tranno_vendorbill_prefix,
			R.id.tranno_vendorbill_suffix, R.id.tranno_cashsales_digitfiller,
			R.id.tranno_cashsales_interval, R.id.tranno_cashsales_mindigits,
			R.id.tranno_cashsales_override, R.id.tranno_cashsales_prefix,
			R.id.tranno_cashsales_suffix,
			
			R.id.tranno_invoices_digitfiller,
			R.id.tranno_invoices_interval, R.id.tranno_invoices_mindigits,
			R.id.tranno_invoices_override, R.id.tranno_invoices_prefix,
			R.id.tranno_invoices_suffix,

			R.id.tranno_payments_digitfiller,
			R.id.tranno_payments_interval, R.id.tranno_payments_mindigits,
			R.id.tranno_payments_override, R.id.tranno_payments_prefix,
			R.id.tranno_payments_suffix, R.id.tranno_hdr_digitfiller,
			R.id.tranno_hdr_interval, R.id.tranno_hdr_mindigits,
			R.id.tranno_hdr_override, R.id.tranno_hdr_prefix,
			R.id.tranno_hdr_suffix };

	/**
	 * Reads the master checkbox once and applies its state to the eight next-number inputs. It
	 * dereferences fields that are bound in onCreate, so it must not run before those assignments.
	 */
	private void setFieldsEnabled() {
		boolean checked = this.enabledCheckBox.isChecked();

		this.quotesInput.setEnabled(checked);
		this.cashSalesInput.setEnabled(checked);
		this.invoicesInput.setEnabled(checked);
		this.salesOrderInput.setEnabled(checked);
		this.purchaseOrderInput.setEnabled(checked);
		this.itemReceiptInput.setEnabled(checked);
		this.vendorBillInput.setEnabled(checked);
		this.paymentsInput.setEnabled(checked);
	}

	/**
	 * Makes each id in fieldIds visible when the advanced-options box is checked and hidden
	 * otherwise. It reads the box's current state instead of flipping each view, so repeated calls
	 * always leave the views matching the box.
	 */
	public void onAdvancedOptionsClick(View view) {
		CheckBox advanced = (CheckBox) findViewById(R.id.tranno_showadvancedoptions);

		for (int i = 0; i < this.fieldIds.length; i++)
			AppUtils.setViewVisible(this, this.fieldIds[i], advanced.isChecked());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard from opening when the screen appears, even if one of the many
		// EditTexts takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The layout must be inflated before any findViewById or setViewVisible call below, or
		// those calls find no views.
		setContentView(R.layout.activity_transaction_numbers);

		setTitle(R.string.title_company_trannumbers);

		// When the extra is missing, act is null and "format".equals(null) is false, so the screen
		// falls back to the next-number row.
		String act = getIntent().getStringExtra("act");
		// Format mode hides the next-number row and shows the format row. The else branch does the
		// reverse, so exactly one of the two rows is visible.
		if ("format".equals(act)) {
			this.mode = this.formatMode;
			AppUtils.setViewVisible(this, R.id.tranno_nextno_row, false);
			AppUtils.setViewVisible(this, R.id.tranno_format_row, true);
		} else {
			AppUtils.setViewVisible(this, R.id.tranno_nextno_row, true);
			AppUtils.setViewVisible(this, R.id.tranno_format_row, false);
		}

		// These ids are fetched again further down for the same widgets, so the fields and the
		// later locals refer to the same views.
		this.quotesInput = ((EditText) findViewById(R.id.tranno_quotes));
		this.salesOrderInput = ((EditText) findViewById(R.id.tranno_salesorder));
		this.purchaseOrderInput = ((EditText) findViewById(R.id.tranno_purchaseorder));
		this.itemReceiptInput = ((EditText) findViewById(R.id.tranno_itemreceipt));
		this.vendorBillInput = ((EditText) findViewById(R.id.tranno_vendorbill));
		this.cashSalesInput = ((EditText) findViewById(R.id.tranno_cashsales));
		this.invoicesInput = ((EditText) findViewById(R.id.tranno_invoices));
		this.paymentsInput = ((EditText) findViewById(R.id.tranno_payments));

		// Bound before setFieldsEnabled runs, because that method reads this checkbox first.
		this.enabledCheckBox = ((CheckBox) findViewById(R.id.tranno_enabled));

		// The initial checkbox state comes from AppUtils.isCustomTransactionNumbers on the session
		// state. onSaveClick later writes the user's choice back.
		boolean enabled = AppUtils.isCustomTransactionNumbers(this.sessionState);

		this.enabledCheckBox.setChecked(enabled);

		// Each sequence is looked up by a type key and the current company id. Quotes use
		// "estimate". onSaveClick must save under these same keys, or a type would be loaded from
		// one record and saved to another.
		NumberSequence quotesSeq = this.session.getNumberSequence("estimate", this.sessionState.getCompanyId());
		NumberSequence salesOrderSeq = this.session.getNumberSequence("salesorder", this.sessionState.getCompanyId());
		NumberSequence cashSaleSeq = this.session.getNumberSequence("cashsale", this.sessionState.getCompanyId());
		
		NumberSequence invoicesSeq = this.session.getNumberSequence("invoice", this.sessionState.getCompanyId());		
		
		// Payments load from "customerpayment", the key onSaveClick also saves them under.
		NumberSequence paymentsSeq = this.session.getNumberSequence("customerpayment", this.sessionState.getCompanyId());
		
		// The purchasing types use the same company id as the sales types, so all eight sequences
		// belong to one company.
		NumberSequence purchaseOrderSeq = this.session.getNumberSequence("purchaseorder", this.sessionState.getCompanyId());
		NumberSequence itemReceiptSeq = this.session.getNumberSequence("itemreceipt", this.sessionState.getCompanyId());
		NumberSequence vendorBillSeq = this.session.getNumberSequence("vendorbill", this.sessionState.getCompanyId());

		
		// For each type, seven widgets are found by id and filled from that type's sequence. The
		// remaining blocks repeat this pattern for the other seven types.
		EditText cashSalesNextNoInput = (EditText) findViewById(R.id.tranno_cashsales);
		EditText cashSalesDigitFillerInput = (EditText) findViewById(R.id.tranno_cashsales_digitfiller);
		EditText cashSalesIntervalInput = (EditText) findViewById(R.id.tranno_cashsales_interval);
		EditText cashSalesMinDigitsInput = (EditText) findViewById(R.id.tranno_cashsales_mindigits);
		CheckBox cashSalesOverrideInput = (CheckBox) findViewById(R.id.tranno_cashsales_override);
		EditText cashSalesPrefixInput = (EditText) findViewById(R.id.tranno_cashsales_prefix);
		EditText cashSalesSuffixInput = (EditText) findViewById(R.id.tranno_cashsales_suffix);

		
		// Appending "" turns the number into text, so a next number of 1005 shows as "1005". An
		// int handed straight to setText would be taken as a string resource id instead.
		cashSalesNextNoInput.setText(cashSaleSeq.getNextNo()+""); 
		cashSalesDigitFillerInput.setText(cashSaleSeq.getDigitFiller()); 
		cashSalesIntervalInput.setText(cashSaleSeq.getInterval()+"");
		cashSalesMinDigitsInput.setText(cashSaleSeq.getMinDigits()+"");
		cashSalesOverrideInput.setChecked(cashSaleSeq.isOverride());
		cashSalesPrefixInput.setText(cashSaleSeq.getPrefix());
		cashSalesSuffixInput.setText(cashSaleSeq.getSuffix());

		
		// The sales order widgets are filled from the "salesorder" sequence, using the same seven
		// views as every other type.
		EditText salesOrderNextNoInput = (EditText) findViewById(R.id.tranno_salesorder);
		EditText salesOrderDigitFillerInput = (EditText) findViewById(R.id.tranno_salesorder_digitfiller);
		EditText salesOrderIntervalInput = (EditText) findViewById(R.id.tranno_salesorder_interval);
		EditText salesOrderMinDigitsInput = (EditText) findViewById(R.id.tranno_salesorder_mindigits);
		CheckBox salesOrderOverrideInput = (CheckBox) findViewById(R.id.tranno_salesorder_override);
		EditText salesOrderPrefixInput = (EditText) findViewById(R.id.tranno_salesorder_prefix);
		EditText salesOrderSuffixInput = (EditText) findViewById(R.id.tranno_salesorder_suffix);

		
		salesOrderNextNoInput.setText(salesOrderSeq.getNextNo()+""); 
		salesOrderDigitFillerInput.setText(salesOrderSeq.getDigitFiller()); 
		salesOrderIntervalInput.setText(salesOrderSeq.getInterval()+"");
		salesOrderMinDigitsInput.setText(salesOrderSeq.getMinDigits()+"");
		salesOrderOverrideInput.setChecked(salesOrderSeq.isOverride());
		salesOrderPrefixInput.setText(salesOrderSeq.getPrefix());
		salesOrderSuffixInput.setText(salesOrderSeq.getSuffix());		

		// The purchase order block mirrors the sales blocks but reads from the "purchaseorder"
		// sequence.
		EditText purchaseOrderNextNoInput = (EditText) findViewById(R.id.tranno_purchaseorder);
		EditText purchaseOrderDigitFillerInput = (EditText) findViewById(R.id.tranno_purchaseorder_digitfiller);
		EditText purchaseOrderIntervalInput = (EditText) findViewById(R.id.tranno_purchaseorder_interval);
		EditText purchaseOrderMinDigitsInput = (EditText) findViewById(R.id.tranno_purchaseorder_mindigits);
		CheckBox purchaseOrderOverrideInput = (CheckBox) findViewById(R.id.tranno_purchaseorder_override);
		EditText purchaseOrderPrefixInput = (EditText) findViewById(R.id.tranno_purchaseorder_prefix);
		EditText purchaseOrderSuffixInput = (EditText) findViewById(R.id.tranno_purchaseorder_suffix);

		
		purchaseOrderNextNoInput.setText(purchaseOrderSeq.getNextNo()+""); 
		purchaseOrderDigitFillerInput.setText(purchaseOrderSeq.getDigitFiller()); 
		purchaseOrderIntervalInput.setText(purchaseOrderSeq.getInterval()+"");
		purchaseOrderMinDigitsInput.setText(purchaseOrderSeq.getMinDigits()+"");
		purchaseOrderOverrideInput.setChecked(purchaseOrderSeq.isOverride());
		purchaseOrderPrefixInput.setText(purchaseOrderSeq.getPrefix());
		purchaseOrderSuffixInput.setText(purchaseOrderSeq.getSuffix());		

		// The item receipt block reads from "itemreceipt".
		EditText itemReceiptNextNoInput = (EditText) findViewById(R.id.tranno_itemreceipt);
		EditText itemReceiptDigitFillerInput = (EditText) findViewById(R.id.tranno_itemreceipt_digitfiller);
		EditText itemReceiptIntervalInput = (EditText) findViewById(R.id.tranno_itemreceipt_interval);
		EditText itemReceiptMinDigitsInput = (EditText) findViewById(R.id.tranno_itemreceipt_mindigits);
		CheckBox itemReceiptOverrideInput = (CheckBox) findViewById(R.id.tranno_itemreceipt_override);
		EditText itemReceiptPrefixInput = (EditText) findViewById(R.id.tranno_itemreceipt_prefix);
		EditText itemReceiptSuffixInput = (EditText) findViewById(R.id.tranno_itemreceipt_suffix);

		
		itemReceiptNextNoInput.setText(itemReceiptSeq.getNextNo()+""); 
		itemReceiptDigitFillerInput.setText(itemReceiptSeq.getDigitFiller()); 
		itemReceiptIntervalInput.setText(itemReceiptSeq.getInterval()+"");
		itemReceiptMinDigitsInput.setText(itemReceiptSeq.getMinDigits()+"");
		itemReceiptOverrideInput.setChecked(itemReceiptSeq.isOverride());
		itemReceiptPrefixInput.setText(itemReceiptSeq.getPrefix());
		itemReceiptSuffixInput.setText(itemReceiptSeq.getSuffix());		

		// The vendor bill block reads from "vendorbill".
		EditText vendorBillNextNoInput = (EditText) findViewById(R.id.tranno_vendorbill);
		EditText vendorBillDigitFillerInput = (EditText) findViewById(R.id.tranno_vendorbill_digitfiller);
		EditText vendorBillIntervalInput = (EditText) findViewById(R.id.tranno_vendorbill_interval);
		EditText vendorBillMinDigitsInput = (EditText) findViewById(R.id.tranno_vendorbill_mindigits);
		CheckBox vendorBillOverrideInput = (CheckBox) findViewById(R.id.tranno_vendorbill_override);
		EditText vendorBillPrefixInput = (EditText) findViewById(R.id.tranno_vendorbill_prefix);
		EditText vendorBillSuffixInput = (EditText) findViewById(R.id.tranno_vendorbill_suffix);

		
		vendorBillNextNoInput.setText(vendorBillSeq.getNextNo()+""); 
		vendorBillDigitFillerInput.setText(vendorBillSeq.getDigitFiller()); 
		vendorBillIntervalInput.setText(vendorBillSeq.getInterval()+"");
		vendorBillMinDigitsInput.setText(vendorBillSeq.getMinDigits()+"");
		vendorBillOverrideInput.setChecked(vendorBillSeq.isOverride());
		vendorBillPrefixInput.setText(vendorBillSeq.getPrefix());
		vendorBillSuffixInput.setText(vendorBillSeq.getSuffix());		

		// The quotes widgets are filled from the sequence loaded under "estimate", not under a
		// quotes key.
		EditText quotesNextNoInput = (EditText) findViewById(R.id.tranno_quotes);
		EditText quotesDigitFillerInput = (EditText) findViewById(R.id.tranno_quotes_digitfiller);
		EditText quotesIntervalInput = (EditText) findViewById(R.id.tranno_quotes_interval);
		EditText quotesMinDigitsInput = (EditText) findViewById(R.id.tranno_quotes_mindigits);
		CheckBox quotesOverrideInput = (CheckBox) findViewById(R.id.tranno_quotes_override);
		EditText quotesPrefixInput = (EditText) findViewById(R.id.tranno_quotes_prefix);
		EditText quotesSuffixInput = (EditText) findViewById(R.id.tranno_quotes_suffix);

		
		quotesNextNoInput.setText(quotesSeq.getNextNo()+""); 
		quotesDigitFillerInput.setText(quotesSeq.getDigitFiller()); 
		quotesIntervalInput.setText(quotesSeq.getInterval()+"");
		quotesMinDigitsInput.setText(quotesSeq.getMinDigits()+"");
		quotesOverrideInput.setChecked(quotesSeq.isOverride());
		quotesPrefixInput.setText(quotesSeq.getPrefix());
		quotesSuffixInput.setText(quotesSeq.getSuffix());		

		
		
		
		
		// The invoice widgets are filled from the "invoice" sequence.
		EditText invoicesNextNoInput = (EditText) findViewById(R.id.tranno_invoices);
		EditText invoicesDigitFillerInput = (EditText) findViewById(R.id.tranno_invoices_digitfiller);
		EditText invoicesIntervalInput = (EditText) findViewById(R.id.tranno_invoices_interval);
		EditText invoicesMinDigitsInput = (EditText) findViewById(R.id.tranno_invoices_mindigits);
		CheckBox invoicesOverrideInput = (CheckBox) findViewById(R.id.tranno_invoices_override);
		EditText invoicesPrefixInput = (EditText) findViewById(R.id.tranno_invoices_prefix);
		EditText invoicesSuffixInput = (EditText) findViewById(R.id.tranno_invoices_suffix);

		
		invoicesNextNoInput.setText(invoicesSeq.getNextNo()+""); 
		invoicesDigitFillerInput.setText(invoicesSeq.getDigitFiller()); 
		invoicesIntervalInput.setText(invoicesSeq.getInterval()+"");
		invoicesMinDigitsInput.setText(invoicesSeq.getMinDigits()+"");
		invoicesOverrideInput.setChecked(invoicesSeq.isOverride());
		invoicesPrefixInput.setText(invoicesSeq.getPrefix());
		invoicesSuffixInput.setText(invoicesSeq.getSuffix());		

		// The payment widgets are filled from the "customerpayment" sequence.
		EditText paymentsNextNoInput = (EditText) findViewById(R.id.tranno_payments);
		EditText paymentsDigitFillerInput = (EditText) findViewById(R.id.tranno_payments_digitfiller);
		EditText paymentsIntervalInput = (EditText) findViewById(R.id.tranno_payments_interval);
		EditText paymentsMinDigitsInput = (EditText) findViewById(R.id.tranno_payments_mindigits);
		CheckBox paymentsOverrideInput = (CheckBox) findViewById(R.id.tranno_payments_override);
		EditText paymentsPrefixInput = (EditText) findViewById(R.id.tranno_payments_prefix);
		EditText paymentsSuffixInput = (EditText) findViewById(R.id.tranno_payments_suffix);

		paymentsNextNoInput.setText(paymentsSeq.getNextNo()+""); 
		paymentsDigitFillerInput.setText(paymentsSeq.getDigitFiller()); 
		paymentsIntervalInput.setText(paymentsSeq.getInterval()+"");
		paymentsMinDigitsInput.setText(paymentsSeq.getMinDigits()+"");
		paymentsOverrideInput.setChecked(paymentsSeq.isOverride());
		paymentsPrefixInput.setText(paymentsSeq.getPrefix());
		paymentsSuffixInput.setText(paymentsSeq.getSuffix());		

		
		
		// Runs last, after the checkbox is set and every input is bound and filled, so the inputs
		// start with an enabled state that matches the loaded setting.
		setFieldsEnabled();
	}

	/**
	 * Reapplies the master checkbox to the next-number inputs each time it is called. The view
	 * argument is not used.
	 */
	public void onEnableNextNoClick(View view) {
		setFieldsEnabled();
	}

	/**
	 * Copies every type's seven widget values into a map keyed by sequence type and saves that map
	 * in one session call. It then stores the master switch in two places and closes the screen.
	 * Inputs disabled by the checkbox are still read and saved, so their values are kept while
	 * numbering is off.
	 */
	@Override
	public void onSaveClick(View view) {
		// The keys are the type names used by getNumberSequence in onCreate. A HashMap keeps one
		// entry per key, so putting the same type twice would keep only the last block.
		HashMap<String, ContentValues> settings = new HashMap<>();

		// Read up front. It does not change which sequences are saved, only the two flags written
		// at the end.
		boolean enabled = this.enabledCheckBox.isChecked();
				
		// The widgets were held only as locals in onCreate, so each one is looked up again by id
		// here.
		EditText cashSalesNextNoInput = (EditText) findViewById(R.id.tranno_cashsales);
		EditText cashSalesDigitFillerInput = (EditText) findViewById(R.id.tranno_cashsales_digitfiller);
		EditText cashSalesIntervalInput = (EditText) findViewById(R.id.tranno_cashsales_interval);
		EditText cashSalesMinDigitsInput = (EditText) findViewById(R.id.tranno_cashsales_mindigits);
		CheckBox cashSalesOverrideInput = (CheckBox) findViewById(R.id.tranno_cashsales_override);
		EditText cashSalesPrefixInput = (EditText) findViewById(R.id.tranno_cashsales_prefix);
		EditText cashSalesSuffixInput = (EditText) findViewById(R.id.tranno_cashsales_suffix);

		// Text goes in unparsed through AppUtils.getTextValue. A blank or non-numeric interval,
		// minimum or next number is not checked here and is passed on as typed.
		ContentValues cashSaleSequenceValues = new ContentValues();
		cashSaleSequenceValues.put("digitfiller", AppUtils.getTextValue(cashSalesDigitFillerInput));
		cashSaleSequenceValues.put("interval", AppUtils.getTextValue(cashSalesIntervalInput));
		cashSaleSequenceValues.put("mindigits", AppUtils.getTextValue(cashSalesMinDigitsInput));
		// The next number is saved as text, the same way it was shown after the "" concatenation
		// in onCreate.
		cashSaleSequenceValues.put("nextno", AppUtils.getTextValue(cashSalesNextNoInput));
		// The override flag is stored as an Integer (1 or 0), while every other field stays as
		// the text typed in. A checked box becomes the flag for true.
		cashSaleSequenceValues.put("override", Integer.valueOf(AppUtils.toInt(cashSalesOverrideInput.isChecked())));
		cashSaleSequenceValues.put("prefix", AppUtils.getTextValue(cashSalesPrefixInput));
		cashSaleSequenceValues.put("suffix", AppUtils.getTextValue(cashSalesSuffixInput));

		// Stored under "cashsale", the key onCreate loaded it from.
		settings.put("cashsale", cashSaleSequenceValues);
		
		
		EditText salesOrderNextNoInput = (EditText) findViewById(R.id.tranno_salesorder);
		EditText salesOrderDigitFillerInput = (EditText) findViewById(R.id.tranno_salesorder_digitfiller);
		EditText salesOrderIntervalInput = (EditText) findViewById(R.id.tranno_salesorder_interval);
		EditText salesOrderMinDigitsInput = (EditText) findViewById(R.id.tranno_salesorder_mindigits);
		CheckBox salesOrderOverrideInput = (CheckBox) findViewById(R.id.tranno_salesorder_override);
		EditText salesOrderPrefixInput = (EditText) findViewById(R.id.tranno_salesorder_prefix);
		EditText salesOrderSuffixInput = (EditText) findViewById(R.id.tranno_salesorder_suffix);

		// The seven value keys (digitfiller, interval, mindigits, nextno, override, prefix,
		// suffix) are the same for every type. Renaming one means changing all eight blocks.
		ContentValues salesOrderSequenceValues = new ContentValues();
		salesOrderSequenceValues.put("digitfiller", AppUtils.getTextValue(salesOrderDigitFillerInput));
		salesOrderSequenceValues.put("interval", AppUtils.getTextValue(salesOrderIntervalInput));
		salesOrderSequenceValues.put("mindigits", AppUtils.getTextValue(salesOrderMinDigitsInput));
		salesOrderSequenceValues.put("nextno", AppUtils.getTextValue(salesOrderNextNoInput));
		salesOrderSequenceValues.put("override", Integer.valueOf(AppUtils.toInt(salesOrderOverrideInput.isChecked())));
		salesOrderSequenceValues.put("prefix", AppUtils.getTextValue(salesOrderPrefixInput));
		salesOrderSequenceValues.put("suffix", AppUtils.getTextValue(salesOrderSuffixInput));

		// Saved under "salesorder", matching the load key.
		settings.put("salesorder", salesOrderSequenceValues);
		
		EditText purchaseOrderNextNoInput = (EditText) findViewById(R.id.tranno_purchaseorder);
		EditText purchaseOrderDigitFillerInput = (EditText) findViewById(R.id.tranno_purchaseorder_digitfiller);
		EditText purchaseOrderIntervalInput = (EditText) findViewById(R.id.tranno_purchaseorder_interval);
		EditText purchaseOrderMinDigitsInput = (EditText) findViewById(R.id.tranno_purchaseorder_mindigits);
		CheckBox purchaseOrderOverrideInput = (CheckBox) findViewById(R.id.tranno_purchaseorder_override);
		EditText purchaseOrderPrefixInput = (EditText) findViewById(R.id.tranno_purchaseorder_prefix);
		EditText purchaseOrderSuffixInput = (EditText) findViewById(R.id.tranno_purchaseorder_suffix);

		ContentValues purchaseOrderSequenceValues = new ContentValues();
		purchaseOrderSequenceValues.put("digitfiller", AppUtils.getTextValue(purchaseOrderDigitFillerInput));
		purchaseOrderSequenceValues.put("interval", AppUtils.getTextValue(purchaseOrderIntervalInput));
		purchaseOrderSequenceValues.put("mindigits", AppUtils.getTextValue(purchaseOrderMinDigitsInput));
		purchaseOrderSequenceValues.put("nextno", AppUtils.getTextValue(purchaseOrderNextNoInput));
		purchaseOrderSequenceValues.put("override", Integer.valueOf(AppUtils.toInt(purchaseOrderOverrideInput.isChecked())));
		purchaseOrderSequenceValues.put("prefix", AppUtils.getTextValue(purchaseOrderPrefixInput));
		purchaseOrderSequenceValues.put("suffix", AppUtils.getTextValue(purchaseOrderSuffixInput));

		// Saved under "purchaseorder", matching the load key.
		settings.put("purchaseorder", purchaseOrderSequenceValues);
		
		EditText itemReceiptNextNoInput = (EditText) findViewById(R.id.tranno_itemreceipt);
		EditText itemReceiptDigitFillerInput = (EditText) findViewById(R.id.tranno_itemreceipt_digitfiller);
		EditText itemReceiptIntervalInput = (EditText) findViewById(R.id.tranno_itemreceipt_interval);
		EditText itemReceiptMinDigitsInput = (EditText) findViewById(R.id.tranno_itemreceipt_mindigits);
		CheckBox itemReceiptOverrideInput = (CheckBox) findViewById(R.id.tranno_itemreceipt_override);
		EditText itemReceiptPrefixInput = (EditText) findViewById(R.id.tranno_itemreceipt_prefix);
		EditText itemReceiptSuffixInput = (EditText) findViewById(R.id.tranno_itemreceipt_suffix);

		ContentValues itemReceiptSequenceValues = new ContentValues();
		itemReceiptSequenceValues.put("digitfiller", AppUtils.getTextValue(itemReceiptDigitFillerInput));
		itemReceiptSequenceValues.put("interval", AppUtils.getTextValue(itemReceiptIntervalInput));
		itemReceiptSequenceValues.put("mindigits", AppUtils.getTextValue(itemReceiptMinDigitsInput));
		itemReceiptSequenceValues.put("nextno", AppUtils.getTextValue(itemReceiptNextNoInput));
		itemReceiptSequenceValues.put("override", Integer.valueOf(AppUtils.toInt(itemReceiptOverrideInput.isChecked())));
		itemReceiptSequenceValues.put("prefix", AppUtils.getTextValue(itemReceiptPrefixInput));
		itemReceiptSequenceValues.put("suffix", AppUtils.getTextValue(itemReceiptSuffixInput));

		// Saved under "itemreceipt", matching the load key.
		settings.put("itemreceipt", itemReceiptSequenceValues);
		
		EditText vendorBillNextNoInput = (EditText) findViewById(R.id.tranno_vendorbill);
		EditText vendorBillDigitFillerInput = (EditText) findViewById(R.id.tranno_vendorbill_digitfiller);
		EditText vendorBillIntervalInput = (EditText) findViewById(R.id.tranno_vendorbill_interval);
		EditText vendorBillMinDigitsInput = (EditText) findViewById(R.id.tranno_vendorbill_mindigits);
		CheckBox vendorBillOverrideInput = (CheckBox) findViewById(R.id.tranno_vendorbill_override);
		EditText vendorBillPrefixInput = (EditText) findViewById(R.id.tranno_vendorbill_prefix);
		EditText vendorBillSuffixInput = (EditText) findViewById(R.id.tranno_vendorbill_suffix);

		ContentValues vendorBillSequenceValues = new ContentValues();
		vendorBillSequenceValues.put("digitfiller", AppUtils.getTextValue(vendorBillDigitFillerInput));
		vendorBillSequenceValues.put("interval", AppUtils.getTextValue(vendorBillIntervalInput));
		vendorBillSequenceValues.put("mindigits", AppUtils.getTextValue(vendorBillMinDigitsInput));
		vendorBillSequenceValues.put("nextno", AppUtils.getTextValue(vendorBillNextNoInput));
		vendorBillSequenceValues.put("override", Integer.valueOf(AppUtils.toInt(vendorBillOverrideInput.isChecked())));
		vendorBillSequenceValues.put("prefix", AppUtils.getTextValue(vendorBillPrefixInput));
		vendorBillSequenceValues.put("suffix", AppUtils.getTextValue(vendorBillSuffixInput));

		// Saved under "vendorbill", matching the load key.
		settings.put("vendorbill", vendorBillSequenceValues);
		

		
		EditText quotesNextNoInput = (EditText) findViewById(R.id.tranno_quotes);
		EditText quotesDigitFillerInput = (EditText) findViewById(R.id.tranno_quotes_digitfiller);
		EditText quotesIntervalInput = (EditText) findViewById(R.id.tranno_quotes_interval);
		EditText quotesMinDigitsInput = (EditText) findViewById(R.id.tranno_quotes_mindigits);
		CheckBox quotesOverrideInput = (CheckBox) findViewById(R.id.tranno_quotes_override);
		EditText quotesPrefixInput = (EditText) findViewById(R.id.tranno_quotes_prefix);
		EditText quotesSuffixInput = (EditText) findViewById(R.id.tranno_quotes_suffix);

		ContentValues quotesSequenceValues = new ContentValues();
		quotesSequenceValues.put("digitfiller", AppUtils.getTextValue(quotesDigitFillerInput));
		quotesSequenceValues.put("interval", AppUtils.getTextValue(quotesIntervalInput));
		quotesSequenceValues.put("mindigits", AppUtils.getTextValue(quotesMinDigitsInput));
		quotesSequenceValues.put("nextno", AppUtils.getTextValue(quotesNextNoInput));
		quotesSequenceValues.put("override", Integer.valueOf(AppUtils.toInt(quotesOverrideInput.isChecked())));
		quotesSequenceValues.put("prefix", AppUtils.getTextValue(quotesPrefixInput));
		quotesSequenceValues.put("suffix", AppUtils.getTextValue(quotesSuffixInput));

		// Quotes are saved under "estimate", the key onCreate loads them from.
		settings.put("estimate", quotesSequenceValues);
		
		
		EditText invoicesNextNoInput = (EditText) findViewById(R.id.tranno_invoices);
		EditText invoicesDigitFillerInput = (EditText) findViewById(R.id.tranno_invoices_digitfiller);
		EditText invoicesIntervalInput = (EditText) findViewById(R.id.tranno_invoices_interval);
		EditText invoicesMinDigitsInput = (EditText) findViewById(R.id.tranno_invoices_mindigits);
		CheckBox invoicesOverrideInput = (CheckBox) findViewById(R.id.tranno_invoices_override);
		EditText invoicesPrefixInput = (EditText) findViewById(R.id.tranno_invoices_prefix);
		EditText invoicesSuffixInput = (EditText) findViewById(R.id.tranno_invoices_suffix);

		ContentValues invoiceSequenceValues = new ContentValues();
		invoiceSequenceValues.put("digitfiller", AppUtils.getTextValue(invoicesDigitFillerInput));
		invoiceSequenceValues.put("interval", AppUtils.getTextValue(invoicesIntervalInput));
		invoiceSequenceValues.put("mindigits", AppUtils.getTextValue(invoicesMinDigitsInput));
		invoiceSequenceValues.put("nextno", AppUtils.getTextValue(invoicesNextNoInput));
		invoiceSequenceValues.put("override", Integer.valueOf(AppUtils.toInt(invoicesOverrideInput.isChecked())));
		invoiceSequenceValues.put("prefix", AppUtils.getTextValue(invoicesPrefixInput));
		invoiceSequenceValues.put("suffix", AppUtils.getTextValue(invoicesSuffixInput));

		// Saved under "invoice", matching the load key.
		settings.put("invoice", invoiceSequenceValues);
		

		EditText paymentsNextNoInput = (EditText) findViewById(R.id.tranno_payments);
		EditText paymentsDigitFillerInput = (EditText) findViewById(R.id.tranno_payments_digitfiller);
		EditText paymentsIntervalInput = (EditText) findViewById(R.id.tranno_payments_interval);
		EditText paymentsMinDigitsInput = (EditText) findViewById(R.id.tranno_payments_mindigits);
		CheckBox paymentsOverrideInput = (CheckBox) findViewById(R.id.tranno_payments_override);
		EditText paymentsPrefixInput = (EditText) findViewById(R.id.tranno_payments_prefix);
		EditText paymentsSuffixInput = (EditText) findViewById(R.id.tranno_payments_suffix);

		ContentValues paymentsSequenceValues = new ContentValues();
		paymentsSequenceValues.put("digitfiller", AppUtils.getTextValue(paymentsDigitFillerInput));
		paymentsSequenceValues.put("interval", AppUtils.getTextValue(paymentsIntervalInput));
		paymentsSequenceValues.put("mindigits", AppUtils.getTextValue(paymentsMinDigitsInput));
		paymentsSequenceValues.put("nextno", AppUtils.getTextValue(paymentsNextNoInput));
		paymentsSequenceValues.put("override", Integer.valueOf(AppUtils.toInt(paymentsOverrideInput.isChecked())));
		paymentsSequenceValues.put("prefix", AppUtils.getTextValue(paymentsPrefixInput));
		paymentsSequenceValues.put("suffix", AppUtils.getTextValue(paymentsSuffixInput));

		// Payments are saved under "customerpayment", matching the load key.
		settings.put("customerpayment", paymentsSequenceValues);
		
		
		
		// All eight sequences are handed over in one call, after every block has been built.
		this.session.saveNumberSequences(settings);

		// The toast appears before the company field and preference below are written.
		AppUtils.showToast(this, "All settings were saved.");

		// The switch is stored on the company record as the string "1" or "0", while each override
		// flag goes in as an Integer. For example, a checked box writes "1".
		this.session.updateCompanyField(this.sessionState.getCompanyId(), "co_tranno_enabled", enabled ? "1" : "0");
		// commit() writes the preference synchronously, so it is stored before finish() below
		// closes the activity.
		this.preferences.edit().putBoolean("use_custom_trannos", enabled).commit();

		// Closes the screen without setting a result.
		finish();
	}
}
