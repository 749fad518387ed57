/*
 * Lets the user choose a company tax type from 1 to 4 and up to two tax codes, then writes them to
 * the company record. onCreate loads the tax codes into a TaxCodeList and seeds the form from
 * sessionState. It then applies any saved instance state and calls refreshView to show or hide the
 * tax rows. Code picks arrive through dialogs 1 and 2 or activity results 4 and 5, and each pick
 * puts the code id in an EditText and its label on a button. onSaveClick reads those EditTexts,
 * clears or checks them by tax type, and updates the company.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CompanyTax extends BaseActivity {

	String selectedTaxType;
	/**
	 * In refreshView, 1 hides both tax rows, 2 shows only tax 1, and 3 and 4 show both; any other
	 * value leaves the rows as they were.
	 */
	int selectedTaxTypeId;
	private EditText taxTypeField;
	private Button taxTypeButton;
	Button tax1CodeButton;
	/**
	 * Holds the chosen tax code id as text, and onSaveClick saves this text rather than the button
	 * label.
	 */
	EditText tax1CodeField;
	Button tax2CodeButton;
	EditText tax2CodeField;
	private CheckBox inclusiveCheckBox;
	String[] taxTypeNames = null;
	int[] taxTypeIds = {1, 2, 3, 4};

	private TaxCodeList taxCodes;
	/**
	 * Read from the "firststep" intent extra; when true the buttons read Next and Back, and no
	 * save message is shown.
	 */
	private boolean firstStep;
	private Button saveButton;
	private Button cancelButton;

	/**
	 * Scans the list in order and parses each key as a Long to compare with id; it returns -1 when
	 * nothing matches, which the showTax methods treat as not set.
	 */
	private int findCodeIndex(long id) {
		final int size = taxCodes.size();
		for (int i = 0; i < size; i++) {
			final String key = taxCodes.getKeyAt(i);
			if (id == new Long(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the list from the session cursor each time, so codes added elsewhere appear on the
	 * next call; each label is name, space, rate and a percent sign, e.g. "VAT" and "20" give "VAT
	 * 20%".
	 */
	private void loadTaxCodes() {
		taxCodes = new TaxCodeList();
		final Cursor c = session.getTaxCodes(sessionState);
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			final String id = AppUtils.getColumn(c, "_id");
			final String name = AppUtils.getColumn(c, "name");
			final String rate = AppUtils.getColumn(c, "rate");
			final String label = name + " " + rate + "%";
			taxCodes.add(new TaxCodeItem(id, label));
		}
		// The cursor is closed only after every row has been copied into the list.
		c.close();
	}

	/**
	 * A negative index clears the id field and shows the not set text, so a stale id can't be
	 * saved.
	 */
	final void showTax1Code(int index) {
		if (index >= 0) {
			final TaxCodeItem entry = taxCodes.getItem(index);
			tax1CodeField.setText(entry.id);
			tax1CodeButton.setText(entry.label);
		} else {
			tax1CodeField.setText("");
			tax1CodeButton.setText(getString(R.string.notset));
		}
	}

	/**
	 * Copies the selected type into the button and the type field; onSaveClick reads the type from
	 * that field, so this must run after every type change.
	 */
	final void refreshView() {
		// selection of tax type changed -
		taxTypeButton.setText(selectedTaxType);
		taxTypeField.setText(String.valueOf(selectedTaxTypeId));

		// based on tax type - show tax 1 and tax 2 options
		switch (selectedTaxTypeId) {
		case 2:
			AppUtils.setRowVisible(this, R.id.co_tax1_row, true);
			AppUtils.setRowVisible(this, R.id.co_tax2_row, false);
			// With one tax, any tax 2 id is dropped so that hiding the row also clears its value.
			tax2CodeField.setText("");
			break;
		case 1:
			AppUtils.setRowVisible(this, R.id.co_tax1_row, false);
			AppUtils.setRowVisible(this, R.id.co_tax2_row, false);
			tax1CodeField.setText("");
			tax2CodeField.setText("");
			break;
		case 3:
			AppUtils.setRowVisible(this, R.id.co_tax1_row, true);
			AppUtils.setRowVisible(this, R.id.co_tax2_row, true);
			break;
		case 4:
			AppUtils.setRowVisible(this, R.id.co_tax1_row, true);
			AppUtils.setRowVisible(this, R.id.co_tax2_row, true);
			break;
		}
	}

	final void showTax2Code(int index) {
		if (index >= 0) {
			final TaxCodeItem entry = taxCodes.getItem(index);
			tax2CodeField.setText(entry.id);
			tax2CodeButton.setText(entry.label);
		} else {
			tax2CodeField.setText("");
			tax2CodeButton.setText(getString(R.string.notset));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 4:
			if (resultCode == RESULT_OK) {
				final long id = data.getLongExtra("id", 0);
				final String rate = data.getStringExtra("rate");
				final String name = data.getStringExtra("name");
				if (id > 0) {
					tax1CodeField.setText(String.valueOf(id));
					tax1CodeButton.setText(name + " " + rate + "%");
				}
			}
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				final long id = data.getLongExtra("id", 0);
				final String rate = data.getStringExtra("rate");
				final String name = data.getStringExtra("name");
				if (id > 0) {
					tax2CodeField.setText(String.valueOf(id));
					tax2CodeButton.setText(name + " " + rate + "%");
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden on entry, since the fields are filled by buttons and
		// dialogs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_company_tax);
		// set page parameters
		final Bundle myExtras = getIntent().getExtras();
		if (myExtras != null) {
			firstStep = myExtras.getBoolean("firststep");
		}

		setTitle(R.string.title_company_tax);

		taxTypeButton = (Button) findViewById(R.id.co_taxtype_btn);
		tax1CodeButton = (Button) findViewById(R.id.co_tax1code_btn);
		tax2CodeButton = (Button) findViewById(R.id.co_tax2code_btn);
		taxTypeField = (EditText) findViewById(R.id.co_taxtype);
		tax1CodeField = (EditText) findViewById(R.id.co_tax1code);
		tax2CodeField = (EditText) findViewById(R.id.co_tax2code);
		inclusiveCheckBox = (CheckBox) findViewById(R.id.co_taxinclusive);
		inclusiveCheckBox.setChecked(sessionState.isTaxInclusive());

		taxTypeNames = new String[] { getString(R.string.taxtype_no_tax), getString(R.string.taxtype_one_tax),
			getString(R.string.taxtype_two_tax), getString(R.string.taxtype_two_tax_plus) };

		// load tax codes
		loadTaxCodes();

		// assign tax type and codes from sessionState
		// if undefined - then show as non-taxable
		selectedTaxTypeId = sessionState.getTaxType();
		// A stored type of 0 means undefined and is shown as type 1, no tax.
		selectedTaxTypeId = selectedTaxTypeId == 0 ? 1 : selectedTaxTypeId;
		selectedTaxType = AppUtils.taxTypeName(this, selectedTaxTypeId);
		// Maps the stored code ids to list positions; an id not in the list shows as not set.
		showTax1Code(findCodeIndex(sessionState.getTax1Id()));
		showTax2Code(findCodeIndex(sessionState.getTax2Id()));

		// Restored state is applied after the session defaults so a tax type picked before a
		// rotation survives; the code fields keep their own text through the EditText state and
		// the code labels are restored here.
		if (savedInstanceState != null) {
			selectedTaxType = savedInstanceState.getString("selectedTaxType");
			selectedTaxTypeId = savedInstanceState.getInt("selectedTaxTypeId");
			tax1CodeButton.setText(savedInstanceState.getCharSequence("tax1Label"));
			tax2CodeButton.setText(savedInstanceState.getCharSequence("tax2Label"));
		}

		// reflect values in form controls
		refreshView();

		saveButton = (Button) findViewById(R.id.savebtn);
		cancelButton = (Button) findViewById(R.id.cancelbtn);

		// In the first-step flow the same buttons move forward and back instead of saving and
		// cancelling.
		if (firstStep) {
			saveButton.setText("Next");
			cancelButton.setText("Back");
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 2:
			dialog = new AlertDialog.Builder(this).setTitle("Select a tax code")
				.setItems(taxCodes.getLabels(), new TaxPickListener(this))
				.setPositiveButton(R.string.notset, new TaxResetListener(this))
				.setNeutralButton("Add new", new TaxFormPickListener(this))
				.setNegativeButton(R.string.cancel, new TaxIgnoreListener(this)).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle("Select a tax code")
				.setItems(taxCodes.getLabels(), new TaxRatePickListener(this))
				.setPositiveButton(R.string.notset, new TaxClearListener(this))
				.setNeutralButton("Add new", new TaxReportPickListener(this))
				.setNegativeButton(R.string.cancel, new TaxCancelListener(this)).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this).setTitle("Select a tax type")
				.setItems(R.array.company_tax_types, new TaxSelectionListener(this))
				.setNegativeButton(R.string.cancel, new TaxNoOpListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 2:
			loadTaxCodes();
			removeDialog(id);
			break;
		case 1:
			loadTaxCodes();
			removeDialog(id);
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onSaveClick(View caller) {
		// Save values from form
		String taxOne = tax1CodeField.getText().toString();
		String taxTwo = tax2CodeField.getText().toString();
		final String taxType = taxTypeField.getText().toString();
		boolean inclusive = inclusiveCheckBox.isChecked();

		// take care of saving form based on tax type
		// if no tax then clear all values
		if ("1".equals(taxType)) {
			// With no tax, both codes are saved empty whatever the fields hold.
			taxOne = "";
			taxTwo = "";
		}
		// if one tax then clear tax two
		if ("2".equals(taxType)) {
			taxTwo = "";
		}
		// don't let user proceed without a valid selection
		if ("2".equals(taxType) && AppUtils.isBlank(taxOne)) {
			AppUtils.showMessage(this, "Tax 1 is required");
			return;
		}

		// Types 3 and 4 need both codes; each of the three failure cases has its own message.
		if ("3".equals(taxType) || "4".equals(taxType)) {
			if (!AppUtils.isBlank(taxOne) && AppUtils.isBlank(taxTwo)) {
				AppUtils.showMessage(this, "Tax 2 is required");
				return;
			}
			if (AppUtils.isBlank(taxOne) && !AppUtils.isBlank(taxTwo)) {
				AppUtils.showMessage(this, "Tax 1 is required");
				return;
			}
			if (AppUtils.isBlank(taxOne) && AppUtils.isBlank(taxTwo)) {
				AppUtils.showMessage(this, "Tax 1 and Tax 2 are required");
				return;
			}
		}

		final ContentValues values = new ContentValues();
		values.put("_id", sessionState.getCompanyId());
		values.put("co_tax_type", taxType);
		values.put("co_tax_1", taxOne);
		values.put("co_tax_2", taxTwo);
		values.put("co_taxinc", inclusive);

		// The same company id goes in both the values and the update call.
		final boolean success = session.updateCompany(sessionState.getCompanyId(), values);

		// RESULT_OK is set and the screen closes even when the update fails; only the message
		// reports the outcome.
		if (!firstStep) {
			AppUtils.showMessage(this, success ? "Setting was saved" : "Failed to save setting");
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selectedTaxType", selectedTaxType);
		outState.putInt("selectedTaxTypeId", selectedTaxTypeId);
		outState.putCharSequence("tax1Label", tax1CodeButton.getText());
		outState.putCharSequence("tax2Label", tax2CodeButton.getText());
	}

	// event handlers
	public void onTax1Click(View caller) {
		// Reloads before showing so that onCreateDialog, if it rebuilds the dialog, uses the
		// current codes.
		loadTaxCodes();
		showDialog(1);
	}

	public void onTax2Click(View caller) {
		loadTaxCodes();
		showDialog(2);
	}

	public void onTaxTypeClick(View caller) {
		// Dialog 3 is not removed in onPrepareDialog, so the same instance is reused while it
		// stays cached.
		showDialog(3);
	}
}
