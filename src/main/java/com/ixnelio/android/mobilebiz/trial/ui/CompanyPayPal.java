/*
 * Edits the company's PayPal settings: business id, country code, currency, button URL and link
 * text. onCreate splits the paypal_countrycodes resource into parallel name and code arrays, loads
 * the currency names and fills the fields from the session. Pick dialogs list the names with the
 * current index checked, and the picked indices survive recreation through the instance state,
 * overriding the session values in the fields. onSaveClick reads every field back and writes them
 * in one company update.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CompanyPayPal extends BaseActivity {

	private String[] countryNames;
	/**
	 * Parallel to countryNames: the country at index i has its code at index i, and only the code
	 * goes into the country field.
	 */
	String[] countryCodes;

	String[] currencyNames;
	private long companyId;
	/**
	 * Index into countryCodes or currencyNames; -1 means nothing picked on this screen, so the
	 * field keeps the session value.
	 */
	int selectedCountry = -1;
	int selectedCurrency = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_company_paypal);

		setTitle(R.string.title_company_paypal);
		companyId = sessionState.getCompanyId();
		// Restored picks are applied after the session values, so a choice made before recreation
		// wins over the stored one.
		if (savedInstanceState != null) {
			selectedCountry = savedInstanceState.getInt("selectedCountry");
			selectedCurrency = savedInstanceState.getInt("selectedCurrency");
		}
		String[] countries = getResources().getStringArray(
				R.array.paypal_countrycodes);
		countryNames = new String[countries.length];
		countryCodes = new String[countries.length];

		for (int i = 0; i < countries.length; i++) {
			String country = countries[i];
			// Each entry must contain a "|" or parts[1] throws; "Canada | CA" becomes name
			// "Canada" and code "CA" after trimming.
			String[] parts = country.split("\\|");

			countryNames[i] = parts[0].trim();
			countryCodes[i] = parts[1].trim();
		}
		currencyNames = getResources().getStringArray(R.array.paypal_currencies);
		EditText editText = (EditText) findViewById(R.id.ps_paypal_businessid);
		editText.setText(sessionState.getPaypalBusinessId());

		editText = (EditText) findViewById(R.id.ps_paypal_country);
		editText.setText(sessionState.getPaypalCountry());

		editText = (EditText) findViewById(R.id.ps_paypal_currency);
		editText.setText(sessionState.getPaypalCurrency());

		editText = (EditText) findViewById(R.id.ps_paypal_button_url);
		editText.setText(sessionState.getPaypalButtonUrl());

		editText = (EditText) findViewById(R.id.ps_paypal_link_text);
		editText.setText(sessionState.getPaypalLinkText());
		if (selectedCountry != -1) {
			editText = (EditText) findViewById(R.id.ps_paypal_country);
			editText.setText(countryCodes[selectedCountry]);
		}
		if (selectedCurrency != -1) {
			editText = (EditText) findViewById(R.id.ps_paypal_currency);
			editText.setText(currencyNames[selectedCurrency]);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Single-choice lists check the current index, or nothing for -1; managed dialogs are
		// created once per id and then reused.
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.printsetup_dialog_pick_paypal_country)
					.setSingleChoiceItems(countryNames, selectedCountry,
							new PayPalCountryPickListener(this)).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.printsetup_dialog_pick_paypal_currency)
					.setSingleChoiceItems(currencyNames, selectedCurrency,
							new PayPalCurrencyPickListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void onPaypalCountryClick(View v) {
		showDialog(1);
	}

	public void onPaypalCurrencyClick(View v) {
		showDialog(2);
	}

	@Override
	public void onSaveClick(View view) {
		EditText editText = (EditText) findViewById(R.id.ps_paypal_businessid);
		String businessId = AppUtils.getText(editText);
		editText = (EditText) findViewById(R.id.ps_paypal_country);
		String country = AppUtils.getText(editText);
		editText = (EditText) findViewById(R.id.ps_paypal_currency);
		String currency = AppUtils.getText(editText);
		editText = (EditText) findViewById(R.id.ps_paypal_button_url);
		String buttonUrl = AppUtils.getText(editText);
		editText = (EditText) findViewById(R.id.ps_paypal_link_text);
		String linkText = AppUtils.getText(editText);
		ContentValues values = new ContentValues();
		values.put(BaseColumns._ID, Long.valueOf(companyId));
		values.put("co_pp_bussid", businessId);
		values.put("co_pp_btnurl", buttonUrl);
		values.put("co_pp_country", country);
		values.put("co_pp_currency", currency);
		values.put("co_pp_paynow", linkText);

		// The result only picks the toast text; the screen finishes either way.
		boolean result = session.updateCompany(companyId, values);
		AppUtils.showToast(this,
				result ? "Setting was saved" : "Failed to save setting");

		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectedCountry", selectedCountry);
		outState.putInt("selectedCurrency", selectedCurrency);
	}
}
