/*
 * Edits one line of a sales or purchase transaction. It loads the parent transaction's tax
 * settings and either the stored line or a picked or scanned item, keeps the quantity, rate,
 * discount and tax inputs in step through recalculateTotals, and saves the line as a ContentValues
 * row through the session. In onCreate, applyTaxDefaults computes the rates before
 * setTaxFieldsEnabled copies them into the inputs; a price level is then resolved and the custom
 * field helper is built. The item id, tax rates and computed amounts live in fields, so they
 * survive a restore through onSaveInstanceState. The item picker, the barcode scanner, the
 * price-level editor and the custom field screens all report back through onActivityResult, keyed
 * by request code.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CustomFieldHelper;
import com.ixnelio.android.mobilebiz.trial.util.LineTotals;
import com.ixnelio.android.mobilebiz.trial.util.PriceHistory;
import com.ixnelio.android.mobilebiz.trial.util.PriceLevelInfo;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;
import com.ixnelio.android.mobilebiz.trial.util.TransactionTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class SalesEditLineActivity extends BaseActivity_ {
	/**
	 * Only kept so that the custom field helper can be rebuilt with its selected barcode field
	 * after a restore.
	 */
	private ReportField selectedBarcodeField;
	private long transactionId;
	private long lineItemId;
	/**
	 * Position of the line in its transaction; on restore it comes from the saved bundle, and on
	 * update it is written as lineno.
	 */
	private int lineIndex;
	/**
	 * Read from the intent's "action" extra and 1 when there are no extras; value 2 makes
	 * validateAndSave update the existing row, and any other value inserts a new one.
	 */
	private int action;
	/**
	 * The transaction's "entity" column; it selects the customer whose price level is used and
	 * scopes the price history lookup.
	 */
	private long entityId;

	/**
	 * Row id of the chosen item, kept as a string; while it is empty, save is refused and
	 * recalculateTotals skips the price-level match.
	 */
	private String selectedItemId;
	private String itemCode;
	private String itemDescription;
	/**
	 * Per-unit cost as text, passed to ReportDatabase2.calculateLine; for a stored line it is
	 * recomputed from itemcost divided by quantity.
	 */
	private String purchasePrice;
	/**
	 * Stored line cost; it is only set when a line is loaded and is passed unchanged to
	 * calculateLine.
	 */
	private String itemCost;
	private String itemType;
	/**
	 * On-hand quantity, shown by updateStockLabel only when the item type is "1".
	 */
	private double stockQty;
	private double availableQty;
	private String itemTaxRate;
	private boolean itemTaxable;
	private String savedTaxRate; // line's tax rate, or the default rate
	private String savedTax2Rate; // line's tax 2 rate, or the default rate
	/**
	 * Zero means no level is known yet; onCreate then fills it from the customer's price level or
	 * the account default.
	 */
	private long itemPriceLevelId;
	String priceLevelName;
	/**
	 * Set only by recalculateTotals when an item is selected, and saved as itempricepct.
	 */
	private String itemPricePct;
	/**
	 * Set when the picker or the scanner returns RESULT_CANCELED, and carried across restores.
	 */
	private boolean searchWasCancelled;

	// rates from the transaction
	private String transactionTaxRate;
	private String transactionTax2Rate;
	private boolean transactionTaxable;
	/**
	 * Passed through to calculateLine; this activity does not use it otherwise.
	 */
	private boolean applyDiscountBeforeTax;
	/**
	 * When true, the tax labels get an "Inc " prefix and the gross display shows the total rather
	 * than the subtotal.
	 */
	private boolean taxInclusive;
	/**
	 * Tax rate stored on the line being edited; when present it wins over computed rates, both in
	 * savedTaxRate and in the tax checkbox handlers.
	 */
	private String lineTaxRate;
	private String lineTax2Rate;

	// rates computed & used
	private int taxType;
	private String taxRate;
	private String tax2Rate;
	/**
	 * Computed by applyTaxDefaults; setTaxFieldsEnabled fills the rate inputs only when this flag
	 * and its own argument are both true.
	 */
	private boolean taxable;
	/**
	 * Last tax amounts from recalculateTotals; save reads these fields, not the disabled amount
	 * inputs.
	 */
	private double tax1Amount;
	private double tax2Amount;
	private EditText taxRateInput;
	private EditText tax2RateInput;
	private EditText taxAmountInput;
	private EditText tax2AmountInput;
	private CheckBox taxableCheckbox;
	private CheckBox tax2Checkbox;
	private LinearLayout tax1Row;
	private LinearLayout tax2Row;

	/**
	 * A single watcher is shared by the discount value, rate, quantity and tax rate inputs. Any
	 * setText on those inputs, including one made by code while loading, also fires it, so each
	 * prefill step recomputes the totals.
	 */
	private TextWatcher recalcWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// recalculateTotals writes only to unwatched views, so this call does not feed back
			// into itself.
			recalculateTotals();
		}
	};

	protected String pricingUnit;

	/**
	 * Discount amount from the last recalculation; it is saved as the line's discount.
	 */
	private double discountAmount;

	String transactionType;
	private String transactionTranId;
	private Menu optionsMenu;
	private Button selectButton;
	private EditText quantityInput;
	EditText rateInput;
	private TextView rateLabel;
	private EditText discountInput;
	private EditText discountValueInput;
	private TextView discountPctSign;
	private ToggleButton discountPctToggle;
	private EditText memoInput;
	private TextView totalField;
	private TextView subtotalField;
	private TextView totalDisplay;
	private TextView subtotalDisplay;
	private EditText costInput;
	private EditText priceLevelInput;
	private View priceLevelRow;
	private Button priceLevelButton;
	/**
	 * Labels that back the price-level dialog; reloadPriceLevels rebuilds them from the same
	 * adapter, so a dialog index maps to the same adapter key.
	 */
	private String[] priceLevelNames;
	PriceLevelList priceLevelAdapter;
	/**
	 * The account's base price level; it is the fallback in recalculateTotals and is skipped by
	 * updateRateFromPriceLevel.
	 */
	private PriceLevelInfo defaultPriceLevel;
	private EditText costAmountInput;
	CustomFieldHelper customFieldHelper;
	private ArrayList<ReportField> customFields;
	private String selectedCustomDateField;
	private String selectedCustomTimeField;
	private Map<String, Calendar> customDateFields;
	private Map<String, Calendar> customTimeFields;
	/**
	 * Keys under which the custom field helper's state is saved and read back in onCreate.
	 */
	private static final String KEY_CUSTOM_DATE_FLDS = "customDateFlds";
	private static final String KEY_CUSTOM_TIME_FLDS = "customTimeFlds";
	private static final String KEY_CUSTOM_FIELDS = "customFields";
	private static final String KEY_SELECTED_CUSTOM_DATE_FLD = "selectedCustomDateField";
	private static final String KEY_SELECTED_CUSTOM_TIME_FLD = "selectedCustomTimeField";
	private static final String KEY_SELECTED_BARCODE_FLD = "selectedBarcodeField";

	/**
	 * Opens the item picker from the select button, which onCreate wires up.
	 */
	private View.OnClickListener selectClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			openItemPicker();
		}
	};
	/**
	 * Bundle keys for the line state written in onSaveInstanceState and read at the top of
	 * onCreate.
	 */
	private static final String KEY_SELECTED_ITEM = "selecteditem";
	private static final String KEY_ITEM_NAME = "itemName";
	private static final String KEY_ITEM_DESC = "itemDesc";
	private static final String KEY_THE_TAXRATE = "theTaxRate";
	private static final String KEY_TAXRATE = "taxRate";
	private static final String KEY_TAX2RATE = "tax2Rate";
	private static final String KEY_ITEM_TYPE = "itemType";
	private static final String KEY_STOCK_QTY = "stockQty";
	private static final String KEY_AVLBL_QTY = "availableQty";
	private static final String KEY_THE_TAXABLE = "theTaxable";
	private static final String KEY_LINEITEM_INDEX = "lineIndex";
	private static final String KEY_ITEM_SEARCH_CANCELLED = "itemSearchWasCancelled";
	private static final String KEY_THE_TAX1AMT = "theTax1Amt";
	private static final String KEY_THE_TAX2AMT = "theTax2Amt";
	private static final String KEY_THE_DISCOUNT_AMT = "theDiscountAmt";
	/**
	 * Ids passed to showDialog; onCreateDialog builds a dialog for each one, and onPrepareDialog
	 * rebuilds the two price lists.
	 */
	private static final int DIALOG_INSUFFICIENT_STOCKS = 1;
	private static final int DIALOG_LIST_PRICES = 4;
	private static final int DIALOG_LIST_PRICELEVELS = 2;

	/**
	 * Copies an item row into the fields and inputs: ids, type, stock figures and cost, then a
	 * rate, the description and the tax state. The rate comes from the purchase rate for purchase
	 * types and from the item rate at the current price level otherwise; a null rate leaves the
	 * input as it was. Setting the rate input already triggers a recalculation, but tax defaults
	 * change afterwards, so the final recalculateTotals is the one that counts.
	 */
	private void populateFromItemCursor(Cursor selectedItem) {

		selectedItemId = AppUtils.cursorString(selectedItem, "_id");
		itemCode = AppUtils.cursorString(selectedItem, "itemid");
		itemTaxRate = AppUtils.cursorString(selectedItem, "TAXRATE");
		itemType = AppUtils.cursorString(selectedItem, "itemtype");
		pricingUnit = AppUtils.cursorString(selectedItem, "pricingunit");
		stockQty = selectedItem.getDouble(selectedItem.getColumnIndex("onhand"));
		availableQty = selectedItem.getDouble(selectedItem
				.getColumnIndex("availableqty"));

		double value = AppUtils.cursorDouble(selectedItem, "purchaseprice");
		// Stored as the plain double text, for example 12.5 becomes "12.5", while the cost input
		// shows the formatted value.
		purchasePrice = "" + value;
		costInput.setText(AppUtils.formatDecimal(value));
		selectButton.setText(itemCode);
		updateStockLabel();
		// The rate lookup must happen after selectedItemId is set, because both session calls use
		// it.
		Double value2 = 0.0;
		if (isPurchase()) value2 = session.getPurchaseRate(selectedItemId);
		else value2 = session.getItemRate(selectedItemId, itemPriceLevelId);
		if (value2 != null) rateInput.setText(formatAmount(value2));
		// Refreshing the price levels also rewrites priceLevelInput with the resolved level id.
		reloadPriceLevels();

		// The purchase description falls back to the sales description when it is empty.
		itemDescription = isPurchase() ? AppUtils.cursorString(selectedItem, "purchasedesc") : AppUtils.cursorString(
				selectedItem, "description");
		itemDescription = AppUtils.isEmpty(itemDescription) ? AppUtils.cursorString(selectedItem, "description") : itemDescription;

		// Because && binds tighter than ||, the memo is set when the description is non-empty, or
		// when the item type is "5" even with an empty description, which then blanks the memo.
		if (!AppUtils.isEmpty(itemDescription) || itemType != null
				&& itemType.equals("5")) {
			memoInput.setText(itemDescription);
		}

		itemTaxable = AppUtils.cursorBoolean(selectedItem, "istaxable");
		// tax type 1 is tax exempt
		itemTaxable = taxType == 1 ? false : itemTaxable;

		// applyTaxDefaults has to run first, because setTaxFieldsEnabled reads the taxable flag
		// and the saved rates it sets.
		applyTaxDefaults(itemTaxable, itemTaxRate);
		setTaxFieldsEnabled(itemTaxable);
		recalculateTotals();
		updateBasicBlocksVisibility();
	}

	/**
	 * Loads an item by the long "item" extra. Bundle.getLong returns 0 when the key is missing, so
	 * the session is then queried with 0; the item fields change only when a row comes back.
	 */
	private void loadItemFromBundle(Bundle extras) {

		if (extras != null) {
			Long itemId = extras.getLong("item");
			if (itemId != null) {
				Cursor selectedItem = session.getItem(itemId);
				if (selectedItem.moveToFirst()) {
					populateFromItemCursor(selectedItem);
					// The rate label becomes a link only after selectedItemId is known, because
					// the price history lookup is keyed on it.
					enableRateLabelLinks();
				}
				selectedItem.close();
			}
		}
	}

	/**
	 * Starts the product list with request code 1, which onActivityResult handles by loading the
	 * returned item; stock purchase types pass item type "1" as a filter.
	 */
	private void openItemPicker() {
		Intent intent = new Intent(this, ProductsActivity.class);
		intent.putExtra("action", 5);
		if (AppUtils.isStockPurchaseType(transactionType)) {
			intent.putExtra("itemtype", "1");
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * Reads and writes the per-row show or hide preference under "showhide_" + transactionType +
	 * "_lineitem_" + name, which defaults to hidden. A true toggle flips and stores the value; a
	 * non-null display value overrides and stores it, so display wins when both are given. The
	 * menu item's check mirrors the result. For purchase types the discount, price level and cost
	 * rows are always hidden, whatever value was stored.
	 */
	private void setLineRowVisibility(String name, int id, Boolean display,
			Boolean toggle, MenuItem item) {
		String key = "showhide_" + transactionType + "_lineitem_" + name;
		boolean asd = preferences.getBoolean(key, false);
		if (toggle != null && toggle) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, !asd);
			editor.commit();
			asd = !asd;
		}
		if (display != null) {
			asd = display;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, asd);
			editor.commit();
		}
		if (item != null) {
			item.setChecked(asd);
		}
		AppUtils.setViewVisible(this, id, asd);
		if ((isPurchase())
				&& ((id == R.id.lineitem_discountrow)
						|| (id == R.id.lineitem_pricelevelrow) 
						|| (id == R.id.lineitem_costrow))) {
			AppUtils.setViewVisible(this, id, false);
		}
	}

	/**
	 * Turns both tax rows on or off together. They are filled only when displayFields and the
	 * taxable field are both true; for example, a saved rate of "8" becomes
	 * AppUtils.formatRate("8") in the input. Otherwise the rates and amounts are blanked and the
	 * rate inputs disabled.
	 */
	private void setTaxFieldsEnabled(boolean displayFields) {

		if (displayFields && taxable) {
			taxableCheckbox.setChecked(true);
			taxRateInput.setEnabled(true);
			taxRateInput.setText(AppUtils.isNotEmpty(savedTaxRate) ? AppUtils.formatRate(savedTaxRate) : "");

			tax2Checkbox.setChecked(true);
			tax2RateInput.setEnabled(true);
			tax2RateInput.setText(AppUtils.isNotEmpty(savedTax2Rate) ? AppUtils.formatRate(savedTax2Rate) : "");
		} else {
			taxableCheckbox.setChecked(false);
			taxRateInput.setEnabled(false);
			taxRateInput.setText("");
			taxAmountInput.setText("");

			tax2Checkbox.setChecked(false);
			tax2RateInput.setEnabled(false);
			tax2RateInput.setText("");
			tax2AmountInput.setText("");
		}

		recalculateTotals();
	}

	/**
	 * Chooses the taxable flag and the rates, then sets tax row visibility. When the transaction
	 * is not taxable, taxable, taxRate and tax2Rate are left as they were, whether restored or
	 * still defaults. For a taxable item the rate comes from the item, then the transaction, then
	 * the session default. A non-taxable item falls back to the transaction's flag and rates.
	 */
	private void applyTaxDefaults(boolean initTaxable, String initTaxRate) {

		if (transactionTaxable) {
			if (initTaxable) {
				taxable = initTaxable;
				tax2Rate = transactionTax2Rate;
				if (AppUtils.isNotEmpty(initTaxRate)) {
					taxRate = initTaxRate;
				} else if (AppUtils.isNotEmpty(transactionTaxRate)) {
					taxRate = transactionTaxRate;
				} else {
					taxRate = sessionState.getDefaultTaxRate();
				}

			} else {
				taxable = transactionTaxable;
				taxRate = transactionTaxRate;
				tax2Rate = transactionTax2Rate;
			}
		}

		// The stored line rate wins: a line rate of "8" with a computed rate of "5" gives
		// savedTaxRate "8".
		savedTaxRate = AppUtils.isNotEmpty(lineTaxRate) ? lineTaxRate : taxRate;

		savedTax2Rate = AppUtils.isNotEmpty(lineTax2Rate) ? lineTax2Rate : tax2Rate;

		savedTaxRate = AppUtils.normalizeRate(savedTaxRate);
		savedTax2Rate = AppUtils.normalizeRate(savedTax2Rate);

		// Tax types 1 and 2 hide one or both rows, and 3 and 4 show both; any other value leaves
		// the rows as the layout set them.
		switch (taxType) {
		case 1:
			tax1Row.setVisibility(View.GONE);
			tax2Row.setVisibility(View.GONE);
			break;
		case 2:
			tax1Row.setVisibility(View.VISIBLE);
			tax2Row.setVisibility(View.GONE);
			break;
		case 3:
		case 4:
			tax1Row.setVisibility(View.VISIBLE);
			tax2Row.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Formats a double through its String.valueOf text, for example 12.5 goes in as "12.5".
	 */
	static String formatAmount(double in) {
		return AppUtils.formatNumber(String.valueOf(in));
	}

	/**
	 * Makes the whole rate label clickable, and only when the item has price history for this
	 * customer and transaction type; a click opens DIALOG_LIST_PRICES. setMovementMethod comes
	 * first because it makes TextView hold its text as a Spannable, which the cast below needs.
	 */
	private void enableRateLabelLinks() {

		if (!session.getPriceHistory(sessionState, entityId, selectedItemId, transactionType, moneyFormat).isEmpty()) {
			rateLabel.setMovementMethod(LinkMovementMethod.getInstance());
			Spannable s = (Spannable) rateLabel.getText();
			s.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					showDialog(DIALOG_LIST_PRICES);
				}
			}, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Item type "5" hides the basic field block; every other type, including null, shows it.
	 */
	private void updateBasicBlocksVisibility() {
		if (itemType != null && itemType.equals("5")) {
			AppUtils.setViewVisible(this, R.id.lineitem_basicblocks, false);
		} else {
			AppUtils.setViewVisible(this, R.id.lineitem_basicblocks, true);
		}
	}

	/**
	 * Only item type 1 shows stock. The label then holds two lines, the available quantity above
	 * the on-hand quantity, for example the available_qty text followed by " (7.0)" and then the
	 * in_stock text followed by " (10.0)". Other types clear the label, and an empty type leaves
	 * it as it was.
	 */
	private void updateStockLabel() {
		if (!AppUtils.isEmpty(itemType)) {
			TextView stockLabel = (TextView) findViewById(R.id.lineitem_stockqty);
			if (new Integer(itemType) == 1) {
				stockLabel.setText(getResources().getString(
						R.string.in_stock) + " (" + stockQty + ")");
				stockLabel.setText(new StringBuilder().append(getResources().getString(
						R.string.available_qty)).append(" (").append(availableQty).append(")")
						.append("\n").append(stockLabel.getText()).toString());
			} else {
				stockLabel.setText("");
			}
		}
	}

	/**
	 * Reapplies the stored visibility of all eight rows. Before the menu exists each item is null,
	 * so only the views change; after that the check marks are synced as well.
	 */
	private void updateMenuVisibility() {

		MenuItem i1 = optionsMenu != null ? optionsMenu.findItem(R.id.menu_showhide_taxes)
				: null;
		setLineRowVisibility("taxes", R.id.lineitem_taxrow, null, null, i1);
		MenuItem i2 = optionsMenu != null ? optionsMenu
				.findItem(R.id.menu_showhide_grossamt) : null;
		setLineRowVisibility("grossamt", R.id.lineitem_subtotalrow, null,
				null, i2);
		MenuItem i3 = optionsMenu != null ? optionsMenu
				.findItem(R.id.menu_showhide_netamt) : null;
		setLineRowVisibility("netamt", R.id.lineitem_totalrow, null, null, i3);
		MenuItem i4 = optionsMenu != null ? optionsMenu
				.findItem(R.id.menu_showhide_scanbtn) : null;
		setLineRowVisibility("scan", R.id.btn_barcode, null, null, i4);
		MenuItem i5 = optionsMenu != null ? optionsMenu
				.findItem(R.id.menu_showhide_stocks) : null;
		setLineRowVisibility("stock", R.id.lineitem_stockqty, null, null, i5);
		MenuItem i6 = optionsMenu != null ? optionsMenu
				.findItem(R.id.menu_showhide_discount) : null;
		setLineRowVisibility("discount", R.id.lineitem_discountrow, null,
				null, i6);
		MenuItem i7 = optionsMenu != null ? optionsMenu
				.findItem(R.id.menu_showhide_cost) : null;
		setLineRowVisibility("cost", R.id.lineitem_costrow, null, null, i7);
		MenuItem i8 = optionsMenu != null ? optionsMenu
				.findItem(R.id.menu_showhide_pricelevel) : null;
		setLineRowVisibility("pricelevel", R.id.lineitem_pricelevelrow,
				null, null, i8);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it is in effect when the views are
		// inflated.
		Screens.applyTheme(this);

		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Restored fields are read before the layout is inflated; later steps such as
		// setTaxFieldsEnabled(taxable) depend on them.
		if (savedInstanceState != null) {
			selectedItemId = savedInstanceState.getString(KEY_SELECTED_ITEM);
			itemCode = savedInstanceState.getString(KEY_ITEM_NAME);
			itemDescription = savedInstanceState.getString(KEY_ITEM_DESC);
			taxRate = savedInstanceState.getString(KEY_THE_TAXRATE);
			tax2Rate = savedInstanceState.getString("theTax2Rate");
			savedTaxRate = savedInstanceState.getString(KEY_TAXRATE);
			savedTax2Rate = savedInstanceState.getString(KEY_TAX2RATE);
			stockQty = savedInstanceState.getDouble(KEY_STOCK_QTY);
			availableQty = savedInstanceState.getDouble(KEY_AVLBL_QTY);
			itemType = savedInstanceState.getString(KEY_ITEM_TYPE);
			taxable = savedInstanceState.getBoolean(KEY_THE_TAXABLE);
			lineIndex = savedInstanceState.getInt(KEY_LINEITEM_INDEX);
			searchWasCancelled = savedInstanceState
					.getBoolean(KEY_ITEM_SEARCH_CANCELLED);
			tax1Amount = savedInstanceState.getDouble(KEY_THE_TAX1AMT);
			tax2Amount = savedInstanceState.getDouble(KEY_THE_TAX2AMT);
			discountAmount = savedInstanceState.getDouble(KEY_THE_DISCOUNT_AMT);

			customDateFields = (Map<String, Calendar>) savedInstanceState
					.getSerializable(KEY_CUSTOM_DATE_FLDS);
			customTimeFields = (Map<String, Calendar>) savedInstanceState
					.getSerializable(KEY_CUSTOM_TIME_FLDS);
			customFields = (ArrayList<ReportField>) savedInstanceState
					.getSerializable(KEY_CUSTOM_FIELDS);
			selectedCustomDateField = savedInstanceState
					.getString(KEY_SELECTED_CUSTOM_DATE_FLD);
			selectedCustomTimeField = savedInstanceState
					.getString(KEY_SELECTED_CUSTOM_TIME_FLD);
			selectedBarcodeField = (ReportField) savedInstanceState
					.getSerializable(KEY_SELECTED_BARCODE_FLD);

		}

		setContentView(R.layout.activity_transactionline_edit);

		discountInput = (EditText) findViewById(R.id.lineitem_discount);
		discountValueInput = (EditText) findViewById(R.id.lineitem_discount_value);
		discountPctToggle = (ToggleButton) findViewById(R.id.lineitem_discount_ispct);
		discountPctSign = (TextView) findViewById(R.id.lineitem_discount_pctsign);

		quantityInput = (EditText) findViewById(R.id.lineitem_quantity);

		tax1Row = (LinearLayout) findViewById(R.id.lineitem_tax1_row);

		taxableCheckbox = (CheckBox) findViewById(R.id.lineitem_taxable);
		taxRateInput = (EditText) findViewById(R.id.lineitem_taxrate);
		taxAmountInput = (EditText) findViewById(R.id.lineitem_taxamt);

		tax2Row = (LinearLayout) findViewById(R.id.lineitem_tax2_row);

		tax2Checkbox = (CheckBox) findViewById(R.id.lineitem_taxable_2);
		tax2RateInput = (EditText) findViewById(R.id.lineitem_taxrate_2);
		tax2AmountInput = (EditText) findViewById(R.id.lineitem_taxamt_2);

		rateInput = (EditText) findViewById(R.id.lineitem_rate);
		rateLabel = (TextView) findViewById(R.id.lineitem_rate_label);
		totalField = (TextView) findViewById(R.id.lineitem_total);
		totalDisplay = (TextView) findViewById(R.id.lineitem_total_display);
		subtotalField = (TextView) findViewById(R.id.lineitem_subtotal);
		subtotalDisplay = (TextView) findViewById(R.id.lineitem_subtotal_display);
		memoInput = (EditText) findViewById(R.id.lineitem_memo);
		costInput = (EditText) findViewById(R.id.lineitem_cost);
		costAmountInput = (EditText) findViewById(R.id.lineitem_costamt);
		priceLevelInput = (EditText) findViewById(R.id.lineitem_pricelevel);
		priceLevelButton = (Button) findViewById(R.id.lineitem_pricelevel_btn);
		priceLevelRow = findViewById(R.id.lineitem_pricelevelrow);

		// The watchers are attached before any prefill, so every setText below triggers a
		// recalculation.
		discountValueInput.addTextChangedListener(this.recalcWatcher);
		rateInput.addTextChangedListener(recalcWatcher);
		quantityInput.addTextChangedListener(recalcWatcher);
		taxRateInput.addTextChangedListener(recalcWatcher);
		tax2RateInput.addTextChangedListener(recalcWatcher);
		// The tax amount inputs are output only; recalculateTotals fills them.
		taxAmountInput.setEnabled(false);
		tax2AmountInput.setEnabled(false);

		final Bundle bundle = getIntent().getExtras();

		action = bundle != null ? bundle.getInt("action") : 1;

		transactionId = bundle.getLong("transaction");
		lineItemId = bundle.getLong("transactionline");
		lineIndex = bundle.getInt("lineindex");

		final Cursor cursor = session.getTransaction(transactionId);

		if (cursor.moveToFirst()) {
			transactionTranId = AppUtils.cursorString(cursor, "tranid");
			entityId = AppUtils.cursorLong(cursor, "entity");
			transactionType = AppUtils.cursorString(cursor,
					"trantype");
			taxType = AppUtils.cursorInt(cursor, "trantaxtype");
			transactionTaxable = AppUtils.cursorBoolean(cursor,
					"trantaxable");
			transactionTaxRate = AppUtils.cursorString(cursor, "trantaxrate");
			transactionTax2Rate = AppUtils.cursorString(cursor,
					"trantax2rate");
			applyDiscountBeforeTax = AppUtils.cursorBoolean(cursor,
					"applydiscb4tax");
			taxInclusive = AppUtils.cursorBoolean(cursor, "trantaxinc");

		}
		cursor.close();

		// The tax type is normalized against the transaction's taxable flag before
		// applyTaxDefaults reads it.
		taxType = AppUtils.resolveTaxType(transactionTaxable, taxType);

		String taxPrefix = "";
		// With tax-inclusive pricing the labels read "Inc " plus the tax string, for example
		// followed by " (%)" for the rate label.
		taxPrefix = taxInclusive ? "Inc " : taxPrefix;

		String tax1Label = taxPrefix + getString(R.string.tax1);
		String tax2Label = taxPrefix + getString(R.string.tax2);
		((TextView) findViewById(R.id.lineitem_tax1rate_lbl)).setText(tax1Label + " (%)");
		((TextView) findViewById(R.id.lineitem_tax1amt_lbl)).setText(tax1Label + " Amt");

		((TextView) findViewById(R.id.lineitem_tax2rate_lbl)).setText(tax2Label + " (%)");
		((TextView) findViewById(R.id.lineitem_tax2amt_lbl)).setText(tax2Label + " Amt");

		// When no stored line is found, the item tax fields keep their defaults and
		// applyTaxDefaults falls back to the transaction values.
		final Cursor cursorLineItem = session.getTransactionLine(lineItemId, sessionState.getAccountId());

		if (cursorLineItem.moveToFirst()) {
			long itemId = AppUtils.cursorLong(cursorLineItem, "item");
			Cursor selectedItem = session.getItem(itemId);
			if (selectedItem.moveToFirst()) {

				itemTaxRate = AppUtils.cursorString(selectedItem, "TAXRATE");
				itemTaxable = AppUtils.cursorBoolean(selectedItem, "istaxable");

				lineTaxRate = AppUtils.cursorString(cursorLineItem, "taxrate");
				lineTax2Rate = AppUtils.cursorString(cursorLineItem, "tax2rate");

			}
			selectedItem.close();

		}

		// Runs before either branch below, so that savedTaxRate and savedTax2Rate are ready when
		// setTaxFieldsEnabled copies them into the inputs.
		applyTaxDefaults(itemTaxable, itemTaxRate);

		// action 2 edits an existing line, action 4 copies it
		if ((action == 2 || action == 4) && (bundle != null && savedInstanceState == null)) {
			// This prefill runs only on a fresh start; on restore the item fields come from the
			// saved bundle instead.
			selectedItemId = AppUtils.cursorString(cursorLineItem, "item");
			itemCode = AppUtils.cursorString(cursorLineItem, "itemid");
			itemType = AppUtils.cursorString(cursorLineItem, "itemtype");
			// The hidden field keeps the unformatted amount that save reads back, while the
			// display uses numberFormat.
			subtotalField.setText(AppUtils.formatNumber(AppUtils.cursorString(cursorLineItem, "grossamt")));
			subtotalDisplay.setText(this.numberFormat.format(AppUtils.cursorDouble(cursorLineItem, "grossamt")));
			totalField.setText(AppUtils.formatNumber(AppUtils.cursorString(cursorLineItem, "amount")));
			totalDisplay.setText(this.numberFormat.format(AppUtils.cursorDouble(cursorLineItem, "amount")));

			String qty = "" + AppUtils.cursorString(cursorLineItem, "quantity");
			quantityInput.setText(qty);

			// Tax inputs are enabled when either stored rate is non-zero; the raw stored rates and
			// amounts then overwrite what setTaxFieldsEnabled filled in.
			setTaxFieldsEnabled(AppUtils.cursorDouble(cursorLineItem, "taxrate") != 0
					|| AppUtils.cursorDouble(cursorLineItem, "tax2rate") != 0);

			taxRateInput.setText(AppUtils.cursorString(cursorLineItem, "taxrate"));
			tax2RateInput.setText(AppUtils.cursorString(cursorLineItem, "tax2rate"));
			taxAmountInput.setText(AppUtils.cursorString(cursorLineItem, "taxamt"));
			tax2AmountInput.setText(AppUtils.cursorString(cursorLineItem, "tax2amt"));
			String discount = AppUtils.formatNumber(AppUtils.cursorString(cursorLineItem, "discount"));
			discountInput.setText(discount);
			boolean ispct = AppUtils.cursorBoolean(cursorLineItem, "discountpct");
			discountPctToggle.setChecked(ispct);
			String discountpct = AppUtils.cursorString(cursorLineItem, "discountrate");
			// A percentage discount shows its rate in the value input, and an amount discount
			// shows the amount itself.
			discountValueInput.setText(ispct ? discountpct : discount);
			rateInput.setText(formatAmount(AppUtils.cursorDouble(cursorLineItem, "rate")));
			memoInput.setText(AppUtils.cursorString(cursorLineItem, "memo"));
			{

				// The description becomes only the memo's hint here, so a stored memo is not
				// overwritten.
				String itemDesc = isPurchase() ? AppUtils.cursorString(cursorLineItem, "purchasedesc") : AppUtils.cursorString(cursorLineItem, "description");
				if (AppUtils.isEmpty(itemDesc)) {
					itemDesc = AppUtils.cursorString(cursorLineItem, "description");
				}
				if (!AppUtils.isEmpty(itemDesc)) {
					memoInput.setHint(itemDesc);
				}

			}

			itemPriceLevelId = AppUtils.cursorLong(cursorLineItem, "itemprice");
			priceLevelName = AppUtils.cursorString(cursorLineItem, "pl_name");
			purchasePrice = AppUtils.cursorString(cursorLineItem, "purchaseprice");
			itemCost = AppUtils.cursorString(cursorLineItem, "itemcost");
			// Unit cost is derived from the total cost: itemcost "30" with quantity "4" gives
			// purchasePrice formatDecimal(7.5). A zero quantity keeps the stored purchaseprice.
			double quantity = AppUtils.isNotEmpty(qty) ? new Double(qty) : 0.0;
			if (quantity != 0 && AppUtils.isNotEmpty(itemCost)) {
				purchasePrice = AppUtils.formatDecimal(new Double(itemCost) / quantity);
			}
			costInput.setText(AppUtils.formatNumber(purchasePrice));
			costAmountInput.setText(AppUtils.formatNumber(itemCost));

			// Stock figures are reread from the item, because the line row does not carry them.
			if (!AppUtils.isEmpty(selectedItemId)) {
				{
					Cursor selectedItem = session.getItem(AppUtils.toLong(selectedItemId));
					if (selectedItem.moveToFirst()) {
						stockQty = AppUtils.cursorDouble(selectedItem, "onhand");
						availableQty = AppUtils.cursorDouble(selectedItem, "availableqty");
					}
					selectedItem.close();
				}
			}

		} else {
			// Runs for add, and for edit or copy on restore, and applies the taxable flag and saved
			// rates to the tax inputs.
			setTaxFieldsEnabled(taxable);
		}

		// The customer's custprice, when it is positive, picks the price level for a line that has
		// none.
		Cursor customer = session.getCustomer(entityId);

		Long customerPrice = null;
		if (customer.moveToFirst()) {
			customerPrice = AppUtils.cursorLong(customer,
					"custprice");
		}

		defaultPriceLevel = session.getBasePriceLevel(sessionState.getAccountId());
		// With no customer level, the account's default level is used; if neither exists, the id
		// stays 0.
		if (itemPriceLevelId == 0) {
			PriceLevelInfo entity = customerPrice != null && customerPrice.longValue() > 0 ? session
					.getPriceLevelById(customerPrice) : session.getDefaultPriceLevel(sessionState.getAccountId());
			itemPriceLevelId = entity != null ? entity.getId()
					: 0;
		}
		// priceLevelInput holds the level id as text; reloadPriceLevels resolves it, checks it in
		// the adapter and labels the button.
		priceLevelInput.setText("" + itemPriceLevelId);
		reloadPriceLevels();

		customer.close();

		enableRateLabelLinks();

		// The select button is only looked up here, so loadItemFromBundle must come after this,
		// because populateFromItemCursor writes the item code to it.
		selectButton = (Button) findViewById(R.id.btn_select);
		selectButton.setOnClickListener(selectClickListener);
		selectButton.setText(AppUtils.isEmpty(itemCode) ? selectButton.getText() : itemCode);

		// An item passed in the intent is loaded only on a fresh start, so that a restore keeps
		// the user's current choice.
		if (savedInstanceState == null)
			loadItemFromBundle(bundle);

		recalculateTotals();

		updateStockLabel();
		updateMenuVisibility();

		updateBasicBlocksVisibility();

		// Hidden again after updateMenuVisibility, so purchase types never show these rows.
		if (isPurchase()) {
			AppUtils.setViewVisible(this, R.id.lineitem_pricelevelrow, false);
			AppUtils.setViewVisible(this, R.id.lineitem_discountrow, false);
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle(transactionTranId);

		int title = 0;
		// The action bar title follows the action; any value other than 1, 2 or 4 gets the generic
		// title.
		switch (action) {
		case 1:
			title = R.string.title_saleitem_add;
			break;
		case 2:
			title = R.string.title_saleitem_edit;
			break;
		case 4:
			title = R.string.title_saleitem_copy;
			break;
		default:
			title = R.string.saleitem;
			break;
		}

		actionBar.setTitle(title);

		cursor.close();
		cursorLineItem.close();
		
		// On restore the helper is rebuilt here from the saved custom field state, once the
		// transaction type is known. On a fresh start it is created from the line. init runs in
		// both cases.
		if(savedInstanceState==null){
			customFieldHelper = new CustomFieldHelper(this, session, 2, lineItemId, transactionType);		
		} else {
			customFieldHelper = new CustomFieldHelper(this, session,
					transactionType, 2, customFields, customDateFields,
					selectedCustomDateField, customTimeFields,
					selectedCustomTimeField, selectedBarcodeField);
		}
		// init runs on both paths, after transactionType is known.
		customFieldHelper.init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is stored so that setLineRowVisibility can later sync the check marks of the
		// show and hide items.
		getMenuInflater().inflate(R.menu.option_edit_transactionline, menu);
		optionsMenu = menu;

		// lines of a transaction in a locked status cannot be edited
		Cursor tranCursor = session.getTransaction(transactionId);
		// A line counts as locked only when it is being edited with action 2 and the transaction's
		// status id is in the account's locked set; a copy or an add is never locked.
		boolean locked = action == 2 && tranCursor.moveToFirst()
				&& session.getStatusIds(sessionState.getAccountId(), TransactionTypes.LOCKED)
				.contains((int) AppUtils.cursorLong(tranCursor, "transtatus"));
		tranCursor.close();
		// Locking hides both save actions and disables the item, scan, memo, quantity, rate,
		// discount and tax rate views.
		if (locked) {
			menu.findItem(R.id.menu_save).setVisible(false);
			menu.findItem(R.id.menu_saveandnew).setVisible(false);
			AppUtils.setViewEnabled(this, R.id.btn_select, false);
			AppUtils.setViewEnabled(this, R.id.btn_barcode, false);
			AppUtils.setViewEnabled(this, R.id.lineitem_memo, false);
			AppUtils.setViewEnabled(this, R.id.lineitem_quantity, false);
			AppUtils.setViewEnabled(this, R.id.lineitem_rate, false);
			AppUtils.setViewEnabled(this, R.id.lineitem_discount, false);
			AppUtils.setViewEnabled(this, R.id.lineitem_taxrate, false);
		}

		// The scan button is disabled whenever no installed activity answers the ZXing scan
		// intent.
		if (!AppUtils.isIntentAvailable(this, "com.google.zxing.client.android.SCAN")) {
			AppUtils.setViewEnabled(this, R.id.btn_barcode, false);
		}

		return true;
	}

	/**
	 * The price dialogs drop their cached instance, so the next showDialog builds them again from
	 * current data; the ids 1897 and 2873 are prepared by the custom field helper.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case DIALOG_LIST_PRICELEVELS:
			reloadPriceLevels();
			removeDialog(id);
			break;

		case DIALOG_LIST_PRICES:
			removeDialog(id);
			break;

		case 1897:
			customFieldHelper.prepareDateDialog(dialog);
			break;
		case 2873:
			customFieldHelper.prepareTimeDialog(dialog);
			break;
		default:
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Builds each dialog on demand. The price-level and price-history lists capture their data
	 * when built, which is why onPrepareDialog removes them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DIALOG_INSUFFICIENT_STOCKS: {
			return new AlertDialog.Builder(this).setTitle("Insufficient stocks")
					.setMessage("You entered a quantity greater than what is in stock. Do you want to proceed?")
					.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Proceed saves through validateAndSave and stays on this screen.
							validateAndSave();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		}

		case DIALOG_LIST_PRICELEVELS: {
			return new AlertDialog.Builder(this)
					.setTitle("Select a price level")
					.setItems(this.priceLevelNames,
							new DialogInterface.OnClickListener() {
								// The clicked index maps to an adapter key because priceLevelNames
								// came from the same adapter; the rate then follows the chosen
								// level.
								public void onClick(DialogInterface dialog, int which) {
									String priceLevelId = priceLevelAdapter
											.getKeyAt(which);
									priceLevelInput.setText(priceLevelId);
									reloadPriceLevels();
									updateRateFromPriceLevel();
								}
							})
					.setPositiveButton("Add new",
							new DialogInterface.OnClickListener() {
								// "Add new" opens the price-level editor with request code 4,
								// whose result selects the new level.
								public void onClick(DialogInterface dialog, int which) {
									Intent intent2 = new Intent(
											SalesEditLineActivity.this,
											PriceLevelEditActivity.class);
									startActivityForResult(intent2, 4);
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
		}

		case DIALOG_LIST_PRICES: {
			// Labels and prices are parallel arrays, so the clicked index picks the matching
			// price.
			final PriceHistory hr = session.getPriceHistory(sessionState, entityId,
					selectedItemId, transactionType, moneyFormat);
			String[] priceLineStrings = hr.getLabels();
			final Double[] priceLinePrices = hr.getPrices();
			return new AlertDialog.Builder(this)
					.setTitle("Last "
							+ AppUtils.getTransactionTypeLabel(this, transactionType)
									.toLowerCase() + " price")
					.setItems(priceLineStrings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Double price = priceLinePrices[which];
							// Setting the rate fires the watcher, so the totals follow the chosen
							// historical price.
							rateInput.setText(formatAmount(price));
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		}
		case 1897:
			return customFieldHelper.createDateDialog();
		case 2873:
			return customFieldHelper.createTimeDialog();
		}

		return null;
	}

	/**
	 * Routes results by request code: 1 is the item picker, 2 the scanner, 4 the price-level
	 * editor, and 3, 4209 and 9353 go to the custom field helper.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				loadItemFromBundle(data.getExtras());
			}
			if (resultCode == RESULT_CANCELED) {
				searchWasCancelled = true;
			}
		}

		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				data.getStringExtra("SCAN_RESULT_FORMAT");
				// The barcode lookup also receives the current item id, or null when none is
				// chosen; a match replaces the item exactly as the picker would.
				Cursor selectedItem = session.findItemByBarcode(
						sessionState.getAccountId(), contents,
						!AppUtils.isEmpty(selectedItemId) ? Long.valueOf(selectedItemId)
								: null);
				if (selectedItem.moveToFirst()) {
					AppUtils.showToast(
							this,
							"Found the item from barcode..");
					populateFromItemCursor(selectedItem);
				} else {
					AppUtils.showToast(
							this,
							"Not found.. barcode(" + contents
									+ ") selectedItem(" + selectedItemId
									+ ")");
				}
			} else if (resultCode == RESULT_CANCELED) {
				searchWasCancelled = true;
			}

		}

		if (requestCode == 3
				|| requestCode == 4209) {
			customFieldHelper.reload();
		}
		if (requestCode == 9353) {
			customFieldHelper.reload();
			customFieldHelper.handleResult(requestCode, resultCode, data);
		}

		// The new price level's id comes back in the "id" extra; it is selected and the rate is
		// repriced from it.
		if (requestCode == 4
				&& resultCode == RESULT_OK) {
			String priceLevelId = data.getStringExtra("id");
			priceLevelInput.setText(priceLevelId);
			reloadPriceLevels();
			updateRateFromPriceLevel();

		}

	}

	/**
	 * Reads the inputs, hands the arithmetic to ReportDatabase2.calculateLine, and writes the
	 * results back. Raw subtotal and total go into hidden fields that save reads, and formatted
	 * values go into the displays; with tax-inclusive pricing the gross display shows the total.
	 * None of the views written here carry recalcWatcher, which keeps the method from recursing.
	 */
	protected final void recalculateTotals() {

		double quantity = AppUtils.getDoubleValue(quantityInput);
		double rate = AppUtils.getDoubleValue(rateInput);
		// These locals shadow the fields; the calculation follows the checkboxes, not the computed
		// taxable flag.
		boolean taxable = taxableCheckbox.isChecked();
		boolean taxable2 = tax2Checkbox.isChecked();
		double taxRate = AppUtils.getDoubleValue(taxRateInput);
		double taxRate2 = AppUtils.getDoubleValue(tax2RateInput);
		AppUtils.getDoubleValue(this.discountInput);
		double discountpct = AppUtils.getDoubleValue(this.discountValueInput);
		boolean ispctdisc = this.discountPctToggle.isChecked();

		LineTotals totals = ReportDatabase2.calculateLine(quantity,
				rate, taxable, taxable2, taxRate, taxRate2, discountpct, ispctdisc, applyDiscountBeforeTax,
				purchasePrice, itemCost, transactionTaxable, taxType, taxInclusive);

		double total = totals.total;
		double subtotal = totals.subtotal;
		double discount = totals.discount;
		double tax1 = totals.tax1;
		double tax2 = totals.tax2;
		double cost = totals.cost;

		subtotalField.setText(String.valueOf(subtotal));
		subtotalDisplay.setText(this.numberFormat.format(AppUtils.roundAmount(taxInclusive ? total
				: subtotal)));
		totalField.setText(String.valueOf(total));
		totalDisplay.setText(this.numberFormat.format(AppUtils.roundAmount(total)));
		taxAmountInput.setText(AppUtils.formatDecimal(tax1));
		tax2AmountInput.setText(AppUtils.formatDecimal(tax2));
		discountInput.setText(AppUtils.formatDecimal(discount));
		discountPctSign.setVisibility(ispctdisc ? View.VISIBLE : View.GONE);
		costAmountInput.setText(AppUtils.formatDecimal(cost));

		// Save reads these three fields rather than parsing the formatted inputs back.
		tax1Amount = tax1;
		tax2Amount = tax2;
		discountAmount = discount;

		{
			// Reselects the price level whose rate matches the current rate. For example, if the
			// typed rate equals the rate of some level, that level's id, name and percent are
			// taken; otherwise the account's base level is used. It runs only when a level id is
			// present and an item is chosen.
			final String priceLevelIdString = AppUtils.getText(priceLevelInput);
			if (AppUtils.isNotEmpty(priceLevelIdString)) {
				Long priceLevelId = new Long(
						AppUtils.getText(priceLevelInput));
				if (AppUtils.isNotEmpty(selectedItemId)) {
					PriceLevelInfo customerPrice = session.findPriceLevelForRate(
							sessionState.getAccountId(), selectedItemId,
							rate);
					if (customerPrice != null) {
						priceLevelId = customerPrice.getId();
						itemPricePct = new StringBuilder(
								String.valueOf(customerPrice.getPercent()))
								.toString();
						priceLevelName = customerPrice.getName();
					} else {
						priceLevelId = defaultPriceLevel
								.getId();
						priceLevelName = defaultPriceLevel
								.getName();
						itemPricePct = String.valueOf(defaultPriceLevel.getPercent());
					}
					// priceLevelInput has no watcher, so writing the id here does not trigger
					// another recalculation.
					priceLevelInput.setText("" + priceLevelId);
					reloadPriceLevels();
				}
			}
		}
	}

	/**
	 * After a successful save, a fresh line for the same transaction is opened and this screen
	 * closes; on a failed validation it stays open.
	 */
	public void onSaveAndAddMoreClick(View view) {

		if (validateAndSave()) {
			AppUtils.openNewLine(this, Long.valueOf(transactionId), null);

			finish();
			return;
		}
	}

	@Override
	public void onSaveClick(View view) {

		if (validateAndSave()) {

			AppUtils.returnToTransaction(this, transactionId);
			finish();
			return;
		}
	}

	@Override
	public void onCancelClick(View view) {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	/**
	 * An unchecked box sets the rate to "0". A checked box restores the stored line rate when
	 * there is one, otherwise the item rate when the item is taxable and has a rate, otherwise the
	 * transaction rate.
	 */
	public void onTax1CheckboxClick(View view) {

		String newRate = itemTaxable && AppUtils.isNotEmpty(itemTaxRate) ? itemTaxRate
				: transactionTaxRate;

		String defaultRate = AppUtils.isNotEmpty(lineTaxRate) ? lineTaxRate : newRate;

		taxRateInput.setText(!((CheckBox) view).isChecked() ? "0" : defaultRate);
		recalculateTotals();
	}

	/**
	 * The second tax only ever falls back to the stored line rate or the transaction's second
	 * rate.
	 */
	public void onTax2CheckboxClick(View view) {

		String newRate = transactionTax2Rate;

		String defaultRate = AppUtils.isNotEmpty(lineTax2Rate) ? lineTax2Rate : newRate;

		tax2RateInput.setText(!((CheckBox) view).isChecked() ? "0" : defaultRate);
		recalculateTotals();
	}

	/**
	 * Request code 2 is answered in onActivityResult, which looks the scanned code up as a
	 * barcode.
	 */
	public void onBarcodeClick(View view) {

		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		startActivityForResult(intent, 2);
	}

	public void onPriceLevelClick(View view) {

		showDialog(DIALOG_LIST_PRICELEVELS);
	}

	/**
	 * The percent toggle has no watcher, so this switches the discount between percent and amount
	 * and updates the percent sign.
	 */
	public void onPercentClick(View view) {
		recalculateTotals();
	}

	/**
	 * Runs each time the menu is shown, syncing check marks with the stored preferences.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		updateMenuVisibility();
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_goto_item:
			if (AppUtils.isNotEmpty(selectedItemId))
				AppUtils.showItem(this, new Long(selectedItemId).longValue());
			return true;

		case R.id.menu_save:
			if (validateAndSave()) {

				AppUtils.returnToTransaction(this, transactionId);
				finish();
				return true;
			}
			return true;

		case R.id.menu_saveandnew:
			if (validateAndSave()) {
				AppUtils.openNewLine(this,
						Long.valueOf(transactionId), null);
				finish();
				return true;
			}
			return true;

		case R.id.menu_cancel:
			setResult(RESULT_CANCELED, null);
			finish();
			return true;

		case android.R.id.home:
			finish();
			return true;

		// Each show or hide item flips its stored preference and its own check mark.
		case R.id.menu_showhide_taxes:
			setLineRowVisibility("taxes", R.id.lineitem_taxrow, null,
					true, item);
			return true;
		case R.id.menu_showhide_grossamt:
			setLineRowVisibility("grossamt",
					R.id.lineitem_subtotalrow, null, true, item);
			return true;
		case R.id.menu_showhide_netamt:
			setLineRowVisibility("netamt", R.id.lineitem_totalrow,
					null, true, item);
			return true;
		case R.id.menu_showhide_scanbtn:
			setLineRowVisibility("scan", R.id.btn_barcode, null, true,
					item);
			return true;
		case R.id.menu_showhide_stocks:
			setLineRowVisibility("stock", R.id.lineitem_stockqty, null,
					true, item);
			return true;
		case R.id.menu_showhide_discount:
			setLineRowVisibility("discount", R.id.lineitem_discountrow,
					null, true, item);
			return true;
		case R.id.menu_showhide_cost:
			setLineRowVisibility("cost", R.id.lineitem_costrow, null,
					true, item);
			return true;
		case R.id.menu_showhide_pricelevel:
			setLineRowVisibility("pricelevel", R.id.lineitem_pricelevelrow,
					null, true, item);
			return true;
		// "Show all" stores true for every row and checks each matching menu item.
		case R.id.menu_showhide_showall:
			setLineRowVisibility("taxes", R.id.lineitem_taxrow, true, null,
					optionsMenu.findItem(R.id.menu_showhide_taxes));
			setLineRowVisibility("grossamt",
					R.id.lineitem_subtotalrow, true, null,
					optionsMenu.findItem(R.id.menu_showhide_grossamt));
			setLineRowVisibility("netamt", R.id.lineitem_totalrow,
					true, null,
					optionsMenu.findItem(R.id.menu_showhide_netamt));
			setLineRowVisibility("scan", R.id.btn_barcode, true,
					null, optionsMenu.findItem(R.id.menu_showhide_scanbtn));
			setLineRowVisibility("stock", R.id.lineitem_stockqty,
					true, null,
					optionsMenu.findItem(R.id.menu_showhide_stocks));
			setLineRowVisibility("discount", R.id.lineitem_discountrow,
					true, null,
					optionsMenu.findItem(R.id.menu_showhide_discount));
			setLineRowVisibility("cost", R.id.lineitem_costrow, true,
					null, optionsMenu.findItem(R.id.menu_showhide_cost));
			setLineRowVisibility("pricelevel", R.id.lineitem_pricelevelrow,
					true, null,
					optionsMenu.findItem(R.id.menu_showhide_pricelevel));
			return true;
		// "Show minimal" stores false for every row, but each call gets the selected item itself,
		// so the individual check marks catch up only when updateMenuVisibility next runs.
		case R.id.menu_showhide_showminimal:
			setLineRowVisibility("taxes", R.id.lineitem_taxrow, false,
					null, item);
			setLineRowVisibility("grossamt",
					R.id.lineitem_subtotalrow, false, null, item);
			setLineRowVisibility("netamt", R.id.lineitem_totalrow,
					false, null, item);
			setLineRowVisibility("scan", R.id.btn_barcode, false,
					null, item);
			setLineRowVisibility("stock", R.id.lineitem_stockqty,
					false, null, item);
			setLineRowVisibility("discount", R.id.lineitem_discountrow,
					false, null, item);
			setLineRowVisibility("cost", R.id.lineitem_costrow, false,
					null, item);
			setLineRowVisibility("pricelevel", R.id.lineitem_pricelevelrow,
					false, null, item);
			return true;

		case R.id.menu_custom:

			AppUtils.openCustomFields(this, lineItemId, transactionType, 2,
					Integer.valueOf(3));

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requires an item, a rate and a quantity, and collects one message per missing value; for
	 * example, an empty rate and quantity give "Rate is required.\nQuantity is required.\n". Once
	 * these are present it writes the row and returns true. Action 2 updates the existing line,
	 * and every other action inserts, so a copy becomes a new row; a failed insert only shows a
	 * toast.
	 */
	final boolean validateAndSave() {

		String rate = AppUtils.getText(rateInput);
		String qty = AppUtils.getText(quantityInput);
		boolean is_valid = true;
		String errMsg = "";

		errMsg += AppUtils.isEmpty(selectedItemId) ? "Item is required.\n" : "";
		errMsg += AppUtils.isEmpty(rate) ? "Rate is required.\n" : "";
		errMsg += AppUtils.isEmpty(qty) ? "Quantity is required.\n" : "";

		if (AppUtils.isEmpty(errMsg)) {
			if (Integer.parseInt(itemType) == 1) {
				AppUtils.parseNumber(qty);
			}
			// Amounts come from the hidden fields that recalculateTotals filled, not from the
			// formatted displays.
			String lineAmount = totalField.getText().toString();
			String lineSubTotal = subtotalField.getText().toString();
			AppUtils.getText(discountInput);
			String discountRate = AppUtils.getText(discountValueInput);
			boolean isTaxable = taxableCheckbox.isChecked();
			boolean isTaxable2 = tax2Checkbox.isChecked();
			boolean isPercentage = discountPctToggle.isChecked();
			String itemTaxRate1 = AppUtils.getText(taxRateInput);
			String itemTaxRate2 = AppUtils.getText(tax2RateInput);
			AppUtils.getText(taxAmountInput);
			AppUtils.getText(tax2AmountInput);
			String itemMemo1 = AppUtils.getText(memoInput);
			String itemPriceLevelIdTemp = AppUtils.getText(this.priceLevelInput);
			double itemCost2 = AppUtils.getDoubleValue(costAmountInput);

			ContentValues values = new ContentValues();
			values.put("amount", AppUtils.normalizeAmount(lineAmount));
			values.put("grossamt", AppUtils.normalizeAmount(lineSubTotal));
			// An unchecked tax stores "0" for both its amount and its rate, whatever the inputs
			// show.
			values.put("taxamt", isTaxable ? AppUtils.amountToString(tax1Amount) : "0");
			values.put("tax2amt", isTaxable2 ? AppUtils.amountToString(tax2Amount) : "0");
			values.put("taxrate", isTaxable ? AppUtils.normalizeAmount(itemTaxRate1) : "0");
			values.put("tax2rate", isTaxable2 ? AppUtils.normalizeAmount(itemTaxRate2) : "0");
			values.put("discount", AppUtils.amountToString(discountAmount));
			// discountrate is written only for percentage discounts; an amount discount leaves
			// that column out of the values.
			if (isPercentage) {
				values.put("discountrate", discountRate);
			}
			values.put("discountpct", Integer.valueOf(AppUtils.toInt(isPercentage)));
			values.put("item", selectedItemId);
			values.put("memo", itemMemo1);
			values.put("parent", Long.valueOf(transactionId));
			values.put("itemcost", Double.valueOf(itemCost2));
			values.put("quantity", qty);
			values.put("rate", rate);
			values.put("itemprice", itemPriceLevelIdTemp);
			values.put("itempricepct", itemPricePct);

			// The helper adds the custom field columns to the same row before the write.
			customFieldHelper.putValues(values);

			// Only an update carries _id and lineno; an insert lets the session assign them.
			if (2 == action) {
				values.put("_id", Long.valueOf(lineItemId));
				values.put("lineno", Integer.valueOf(lineIndex));
				session.updateTransactionLine(sessionState, values);

			} else if (!session.addTransactionLine(sessionState, values)) {
				AppUtils.showToast(this, "Sale item was not added.");
			}

			return is_valid;
		}
		// On missing input, the collected messages are shown and false keeps the callers from
		// leaving the screen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Notification");
		dialog.setPositiveButton("Ok", null);
		dialog.setIcon(R.drawable.indicator_input_error);
		dialog.setMessage(errMsg).show();

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each watcher is detached from the view it was added to, provided that view was found.
		if (discountValueInput != null)
			discountValueInput.removeTextChangedListener(recalcWatcher);
		if (rateInput != null)
			rateInput.removeTextChangedListener(recalcWatcher);
		if (quantityInput != null)
			quantityInput.removeTextChangedListener(recalcWatcher);
		if (taxRateInput != null)
			taxRateInput.removeTextChangedListener(recalcWatcher);

	}

	/**
	 * Purchase types and stock purchase types are both treated as purchases for rates,
	 * descriptions and hidden rows.
	 */
	private boolean isPurchase() {
		return AppUtils.isPurchaseType(transactionType)
				|| AppUtils.isStockPurchaseType(transactionType);
	}

	/**
	 * Saves the line state under the keys onCreate reads back. The custom field values are
	 * serialized so that onCreate can rebuild the helper with its restore constructor; the date
	 * and time maps are cast to Serializable.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_SELECTED_ITEM, selectedItemId);
		outState.putString(KEY_ITEM_NAME, itemCode);
		outState.putString(KEY_ITEM_DESC, itemDescription);
		outState.putString(KEY_THE_TAXRATE, taxRate);
		outState.putString(KEY_TAXRATE, savedTaxRate);
		outState.putString(KEY_TAX2RATE, savedTax2Rate);
		outState.putString(KEY_ITEM_TYPE, itemType);
		outState.putDouble(KEY_STOCK_QTY, stockQty);
		outState.putDouble(KEY_AVLBL_QTY, availableQty);
		outState.putBoolean(KEY_THE_TAXABLE, taxable);
		outState.putInt(KEY_LINEITEM_INDEX, lineIndex);
		outState.putBoolean(KEY_ITEM_SEARCH_CANCELLED, searchWasCancelled);
		outState.putDouble(KEY_THE_TAX1AMT, tax1Amount);
		outState.putDouble(KEY_THE_TAX2AMT, tax2Amount);
		outState.putDouble(KEY_THE_DISCOUNT_AMT, discountAmount);
		// saveState runs before the getters below are read.
		customFieldHelper.saveState();
		outState.putSerializable(KEY_CUSTOM_DATE_FLDS, (Serializable) customFieldHelper.getDateValues());
		outState.putSerializable(KEY_CUSTOM_TIME_FLDS, (Serializable) customFieldHelper.getTimeValues());
		outState.putSerializable(KEY_CUSTOM_FIELDS, customFieldHelper.getFields());
		outState.putString(KEY_SELECTED_CUSTOM_DATE_FLD, customFieldHelper.getSelectedDateField());
		outState.putString(KEY_SELECTED_CUSTOM_TIME_FLD, customFieldHelper.getSelectedTimeField());
		outState.putSerializable(KEY_SELECTED_BARCODE_FLD, customFieldHelper.getSelectedBarcodeField());

	}

	/**
	 * The button shows the labels of the checked levels in the current adapter.
	 */
	final void refreshPriceLevelButton() {
		String name = priceLevelAdapter.getCheckedLabels();
		priceLevelButton.setText(name);
	}

	/**
	 * Loads the item's rate at the checked level. The base level is skipped, so choosing it keeps
	 * the current rate, and a null rate also leaves the input unchanged.
	 */
	final void updateRateFromPriceLevel() {
		final String priceLevelIdString = priceLevelAdapter
				.getCheckedKeys();
		if (AppUtils.isNotEmpty(priceLevelIdString)) {
			long priceLevelId = new Long(priceLevelIdString);

			if (priceLevelId != defaultPriceLevel.getId()) {

				Double customerPricedRate = session.getItemRate(selectedItemId, priceLevelId);
				if (customerPricedRate != null) {
					rateInput.setText(formatAmount(customerPricedRate.doubleValue()));
				}
			}
		}
	}

	/**
	 * Rebuilds the adapter from the session's price levels, then checks the level named by
	 * priceLevelInput. Non-system levels get their percent appended, so "Wholesale" with pl_pct
	 * "10" is listed as "Wholesale 10%". An empty input falls back to the account's default level;
	 * the resolved id is written back into the input.
	 */
	private void reloadPriceLevels() {
		priceLevelAdapter = new PriceLevelList();
		final Cursor cursor = this.session.getPriceLevels(
				this.sessionState, true);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				// Each row is visited by its position, from 0 to getCount() minus 1.
				cursor.moveToPosition(i);
				final boolean is_system = AppUtils.cursorBoolean(cursor,
						"issystem");
				final String id = AppUtils.cursorString(cursor, "_id");
				String name = AppUtils.cursorString(cursor, "pl_name");
				if (!is_system)
					name += " " + AppUtils.cursorString(cursor, "pl_pct") + "%";
				priceLevelAdapter.add(new PriceLevel(id, name));
			}
		}
		cursor.close();
		priceLevelNames = priceLevelAdapter.getLabels();

		final String priceLevelIdString = priceLevelInput.getText().toString();
		Cursor parentPriceLevel = null;
		if (AppUtils.isEmpty(priceLevelIdString)) {
			parentPriceLevel = session.getDefaultPriceLevelCursor(sessionState.getAccountId());
		} else {
			Long priceLevelId = new Long(priceLevelIdString);
			parentPriceLevel = session.getPriceLevel(priceLevelId.longValue());
		}
		// When no price level row is found, nothing is checked and the input keeps its text.
		if (parentPriceLevel != null && parentPriceLevel.moveToFirst()) {
			String priceName = AppUtils.cursorString(parentPriceLevel, "_id");
			priceLevelAdapter.checkKeys(new String[] { priceName });
			priceLevelInput.setText(priceName);
		}
		if (parentPriceLevel != null)
			parentPriceLevel.close();
		refreshPriceLevelButton();
	}

}
