/*
 * Lets the user pick a tax type, tax rates and inclusive/taxable flags for one sales transaction,
 * then either store the settings or also apply them to the sale items. onCreate reads the
 * transaction row and the list of tax codes, then fills the views, and updateViews shows or hides
 * the rate rows to match the chosen type. The dialogs opened by the click handlers return the
 * user's choices through the listener classes. saveTaxSettings packs the widget state into
 * ContentValues and passes it to the session. The selected type name and id survive recreation
 * through the instance-state bundle.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class SalesApplyTaxActivity extends BaseActivity_
{
	private Button taxTypeButton;
	/**
	 * Hold the rates as edited text, and saveTaxSettings reads them back as strings when it stores
	 * them.
	 */
	EditText tax1RateField, tax2RateField;
	private EditText taxTypeField;
	/**
	 * Tax codes built in onCreate, one entry per row of session.getTaxCodes and in the same order,
	 * so a dialog index maps straight to an entry here.
	 */
	PriceLevelList taxCodeList;
	private CheckBox taxInclusiveCheckBox, taxableCheckBox;
	private long entityId;
	private String transactionType;
	private long transactionId; 
	/**
	 * Read from the transaction and written back unchanged, because no widget on this screen edits
	 * it.
	 */
	private boolean applyDiscBeforeTax;
	/**
	 * Current tax type selection; onCreate restores it from the saved bundle so a choice made
	 * before recreation is kept.
	 */
	String taxTypeName;
	String[] taxTypeNames = null;
	/**
	 * These ids match the cases handled in updateViews.
	 */
	int[] taxTypeIds;
	int taxTypeId;
	
	public SalesApplyTaxActivity()
	{
		// The names are filled in onCreate, since getString needs the activity's resources, which
		// the constructor cannot reach yet.
		taxTypeNames = null;
		taxTypeIds = (new int[] {
			1, 2, 3, 4
		});
	}

	// Fills the first tax rate field with the rate of the selected tax code
	void applyTax1Code(int index)
	{
		PriceLevel level = taxCodeList.getItem(index);
		// An empty rate becomes "0". Any other value must parse as a double, or new Double throws
		// NumberFormatException.
		String rate = AppUtils.isEmpty(level.key) ? "0" : AppUtils.formatAmount(new Double(level.key).doubleValue());
		tax1RateField.setText(rate);
	}

	// Fills the second tax rate field with the rate of the selected tax code
	void applyTax2Code(int index)
	{
		PriceLevel level = taxCodeList.getItem(index);
		// Uses the same empty-to-"0" rule as applyTax1Code, but writes to the second rate field.
		String rate = AppUtils.isEmpty(level.key) ? "0" : AppUtils.formatAmount(new Double(level.key).doubleValue());
		tax2RateField.setText(rate);
	}

	final void updateViews()
	{
		taxTypeButton.setText(taxTypeName);
		// Keeps the numeric id in a text field next to the button that shows the name.
		taxTypeField.setText(String.valueOf(taxTypeId));
		// Type 1 is the only type that clears the taxable box, and every other id, including
		// unknown ones, checks it.
		if(taxTypeId == 1)
		{
			taxableCheckBox.setChecked(false);
		} else
		{
			taxableCheckBox.setChecked(true);
		}
		// For example, id 2 shows only the first rate row, ids 3 and 4 show both rows, and an id
		// outside 1 to 4 leaves the visibility as it was.
		switch(taxTypeId)
		{
		case 1:
			AppUtils.setViewVisible(this, R.id.tran_tax1_row, false);
			AppUtils.setViewVisible(this, R.id.tran_tax2_row, false);
			break;
		case 2:
			AppUtils.setViewVisible(this, R.id.tran_tax1_row, true);
			AppUtils.setViewVisible(this, R.id.tran_tax2_row, false);
			break;
		case 3:
			AppUtils.setViewVisible(this, R.id.tran_tax1_row, true);
			AppUtils.setViewVisible(this, R.id.tran_tax2_row, true);
			break;
		case 4:
			AppUtils.setViewVisible(this, R.id.tran_tax1_row, true);
			AppUtils.setViewVisible(this, R.id.tran_tax2_row, true);
			break;
		default:
			break;
		}
	}

	protected final void saveTaxSettings(boolean applyToItems)
	{
		// All values are read from the widgets at call time, so unsaved edits are included and
		// nothing is taken from the cursor opened in onCreate.
		boolean taxable = taxableCheckBox.isChecked();
		boolean taxInclusive = taxInclusiveCheckBox.isChecked();
		String tax1Rate = tax1RateField.getText().toString();
		String tax2Rate = tax2RateField.getText().toString();
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("_id", Long.valueOf(transactionId));
		contentvalues.put("entity", Long.valueOf(entityId));
		contentvalues.put("trantype", transactionType);
		contentvalues.put("trantaxtype", Integer.valueOf(taxTypeId));
		contentvalues.put("trantaxrate", AppUtils.normalizeNumber(tax1Rate));
		contentvalues.put("trantax2rate", tax2Rate == null ? "" : AppUtils.normalizeNumber(tax2Rate));
		contentvalues.put("trantaxable", Integer.valueOf(AppUtils.toInt(taxable)));
		contentvalues.put("trantaxinc", Integer.valueOf(AppUtils.toInt(taxInclusive)));
		contentvalues.put("applydiscb4tax", Boolean.valueOf(applyDiscBeforeTax));
		// true is the confirmed "apply to the sale items" path and uses sessionState, while false
		// only updates the stored tax fields.
		if(applyToItems)
		{
			if(session.applyTransactionTax(sessionState, contentvalues))
			{
				AppUtils.showToast(this, "Tax was applied.");
				AppUtils.refreshTransaction(this, transactionId);
				// The screen closes only on success; on failure it stays open with the user's
				// input intact so they can retry.
				finish();
			} else
			{
				AppUtils.showToast(this, "Failed to apply tax.");
			}
		} else
		{
			if(session.updateTransactionTax(contentvalues))
			{
				AppUtils.showToast(this, "Record was updated.");
				AppUtils.refreshTransaction(this, transactionId);
				finish();
			} else
			{
				AppUtils.showToast(this, "Failed to update the record.");
			}
		}
	}

	public void onCheckClick(View view)
	{
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		Screens.applyTheme(this);
		super.onCreate(bundle);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle extras = getIntent().getExtras();
		// Without extras the field keeps its default of 0, and the check below then closes the
		// activity.
		transactionId = extras == null ? transactionId : extras.getLong("transaction");
		Cursor cursor = session.getTransaction(transactionId);
		transactionType = AppUtils.getString(cursor, "trantype");
		if(transactionId == 0L || !cursor.moveToFirst())
		{
			finish();
		}
		setContentView(R.layout.activity_sales_applytax);
		 taxTypeNames = (new String[] {
	                getString(R.string.taxtype_no_tax), getString(R.string.taxtype_one_tax), getString(R.string.taxtype_two_tax), getString(R.string.taxtype_two_tax_plus)
	            });
		// The stored taxable flag and tax type are combined by resolveTaxType into the single type
		// id this screen works with.
		boolean taxable = AppUtils.getBoolean(cursor, "trantaxable");
		taxTypeId = AppUtils.getInt(cursor, "trantaxtype");
		taxTypeId = AppUtils.resolveTaxType(taxable, taxTypeId);
		taxTypeName = AppUtils.getTaxTypeName(this, taxTypeId);
		// A non-null bundle means the activity is being recreated, so the user's last selection
		// replaces the values from the database.
		if(bundle != null)
		{
			taxTypeName = bundle.getString("selectedTaxType");
			taxTypeId = bundle.getInt("selectedTaxTypeId");
		}
		applyDiscBeforeTax = AppUtils.getBoolean(cursor, "applydiscb4tax");
		entityId = AppUtils.getLong(cursor, "entity");
		AppUtils.getString(cursor, "entityid");
		setTitle(AppUtils.getString(cursor, "tranid"));
		actionbar.setTitle("Apply tax");
		double tax1Rate = AppUtils.getDouble(cursor, "trantaxrate");
		double tax2Rate = AppUtils.getDouble(cursor, "trantax2rate");
		tax1RateField = (EditText)findViewById(R.id.tran_tax1rate);
		tax2RateField = (EditText)findViewById(R.id.tran_tax2rate);
		tax1RateField.setText(AppUtils.formatRate(tax1Rate));
		tax2RateField.setText(AppUtils.formatRate(tax2Rate));
		taxInclusiveCheckBox = (CheckBox)findViewById(R.id.tran_taxinclusive);
		taxInclusiveCheckBox.setChecked(AppUtils.getBoolean(cursor, "trantaxinc"));
		taxTypeField = (EditText)findViewById(R.id.tran_taxtype);
		taxTypeButton = (Button)findViewById(R.id.tran_taxtype_btn);
		taxableCheckBox = (CheckBox)findViewById(R.id.tran_istaxable);
		// Each tax code row becomes an entry that holds its raw rate plus a label; an empty cursor
		// leaves the list empty.
		taxCodeList = new PriceLevelList();
		android.database.Cursor taxCodes = session.getTaxCodes(sessionState);
		int i = 0;
		do
		{
			if(i >= taxCodes.getCount())
				break;
			taxCodes.moveToPosition(i);
			String name = AppUtils.getString(taxCodes, "name");
			String rate = AppUtils.getString(taxCodes, "rate");
			// For example, name "GST" and rate "5" give the label "GST 5%".
			String label = String.valueOf(name) + " " + rate + "%";
			taxCodeList.add(new PriceLevel(rate, label));
			i++;
		} while(true);
		taxCodes.close();
		// Must run after the findViewById calls above, because it writes to the button, the text
		// field, the checkbox and the rate rows.
		updateViews();
		// The transaction cursor stays open until here because the reads above are spread across
		// the whole method.
		cursor.close();
	}

	@Override
	protected Dialog onCreateDialog(int i)
	{
		Dialog dialog;
		switch(i)
		{
		default:
			dialog = super.onCreateDialog(i);
			break;

		case 4: // '\004'
			// The tax type list comes from a string-array resource, not from taxTypeNames.
			dialog = (new android.app.AlertDialog.Builder(this)).setTitle("Select a tax type").setItems(R.array.company_tax_types, new TaxCodeSelectListener(this)).setNegativeButton(R.string.cancel, new TaxDialogNoOpListener(this)).create();
			break;

		case 1: // '\001'
			// The labels are taken from taxCodeList when the dialog is first built, and that list
			// is filled in onCreate before any click can open it.
			dialog = (new android.app.AlertDialog.Builder(this)).setTitle("Select a tax code").setItems(taxCodeList.getLabels(), new TaxSelectListener(this)).setPositiveButton(R.string.notset, new ClearTaxFieldListener(this)).setNegativeButton(R.string.cancel, new TaxDialogIgnoreListener(this)).create();
			break;

		case 2: // '\002'
			dialog = (new android.app.AlertDialog.Builder(this)).setTitle("Select a tax code").setItems(taxCodeList.getLabels(), new TaxRateSelectListener(this)).setPositiveButton(R.string.notset, new ClearTaxRateListener(this)).setNegativeButton(R.string.cancel, new TaxDialogSkipListener(this)).create();
			break;

		case 3: // '\003'
			// Shown before the apply path so that changing the sale items always needs an explicit
			// "Yes".
			dialog = (new android.app.AlertDialog.Builder(this)).setTitle("Confirm").setMessage("This will apply the tax to the sale items. Continue?").setPositiveButton("Yes", new TaxConfirmListener(this)).setNegativeButton("No", new TaxDismissListener(this)).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Menu item 1 ("Save") goes to the confirm dialog, not straight to a plain update.
		MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, "Save").setIcon(R.drawable.actbar_content_save), MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(menu.add(0, 2, 0, "Cancel").setIcon(R.drawable.actbar_content_remove), MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		switch(menuitem.getItemId())
		{
		case 1:
			onSaveAndApplyClick(null);
			break;
		case 2:
			onCancelClick(null);
			break;
		// The home button behaves the same as Cancel.
		case android.R.id.home:
			onCancelClick(null);
		}
		return true;
	}

	public void onSaveAndApplyClick(View view)
	{
		showDialog(3);
	}

	@Override
	public void onSaveClick(View view)
	{
		// Stores the tax settings without the confirm dialog and without applying them to items.
		saveTaxSettings(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// These keys are the ones onCreate reads back when the bundle is non-null.
		bundle.putString("selectedTaxType", taxTypeName);
		bundle.putInt("selectedTaxTypeId", taxTypeId);
	}

	public void onTax2CodeClick(View view)
	{
		showDialog(2);
	}

	public void onTaxCodeClick(View view)
	{
		showDialog(1);
	}

	public void onTaxTypeClick(View view)
	{
		showDialog(4);
	}
}
