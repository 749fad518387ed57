/*
 * Lets the user pick the company locale, currency symbol, three date patterns and which of them
 * the app shows dates in, then saves them to the company record. onCreate fills the locale tables
 * with loadLocales, turns the saved locale into a list key with getLocaleKey, and runs
 * updateDatePreviews to fill patterns and sample dates before the saved patterns replace them.
 * Buttons open numbered managed dialogs from onCreateDialog, whose pick listeners receive this
 * activity. The edit fields hold the working values; onSaveClick reads them back and writes them
 * in one company update plus a separate field update for the date UI choice.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CompanyCurrencyDatesActivity extends BaseActivity {

	Long companyId;
	private boolean firstStep;

	/**
	 * Display keys such as "France FR", sorted for the picker; localeCodes maps each key to
	 * "language,country" and currencySymbols maps it to the text shown as its currency.
	 */
	ArrayList<String> localeNames;
	HashMap<String, String> localeCodes;
	HashMap<String, String> currencySymbols;
	/**
	 * Set in onCreate from the saved or device locale; updateDatePreviews uses its own local
	 * variable of the same name instead.
	 */
	private Locale locale;

	EditText localeEdit;
	EditText currencyEdit;
	EditText currencyLabelEdit;
	EditText currencySymbolEdit;

	EditText longDateEdit;
	EditText shortDateEdit;
	EditText mediumDateEdit;
	EditText dateUiEdit;

	TextView longDateText;
	TextView shortDateText;
	TextView mediumDateText;

	private Button dateUiButton;
	private Button saveButton;
	private Button cancelButton;

	Button localeButton;
	/**
	 * Set only when loadLocales adds the device locale because no resource entry has its key.
	 */
	String localeCurrencySymbol;

	/**
	 * Parallel to dateFormatValues: index i names the DateFormat style at the same index, so both
	 * arrays must keep the same order and length.
	 */
	private String[] dateFormatNames = { "Short date", "Medium date", "Long date" };
	int[] dateFormatValues = {DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG };
	
	/**
	 * Reverse lookup from a "language,country" code to its display key by scanning localeCodes; if
	 * two keys share a code, whichever the HashMap yields first wins. A null or unknown code
	 * matches nothing and gives the empty string, which onCreate treats as not found.
	 */
	private String getLocaleKey(String defLocale) {
		for (Map.Entry<String, String> entry : localeCodes.entrySet()) {
			if (entry.getValue().equals(defLocale)) {
				return entry.getKey();
			}
		}
		return "";
	}

	/**
	 * Builds short, medium and long formats for the code in localeEdit, shows today's date in each
	 * and puts each pattern in its edit field, then refreshes the UI format button. It overwrites
	 * any pattern already in the fields, so onCreate reapplies the saved patterns after calling
	 * it.
	 */
	final void updateDatePreviews() {
		String localeValue = localeEdit.getText().toString();
		Locale locale = AppUtils.getLocaleFromKey(localeValue);

		Date testDate = new Date();

		DateFormat dfs = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		// en,GB and en,AU get fixed patterns in place of the platform ones; these SimpleDateFormat
		// instances use the default locale, so MMM and MMMM month names follow the device
		// language. dd/MM/yy pads the day to two digits, while d/MM/yy for en,AU leaves a
		// one-digit day unpadded.
		if ("en,GB".equals(localeValue)) {
			dfs = new SimpleDateFormat("dd/MM/yy");
		}
		if ("en,AU".equals(localeValue)) {
			dfs = new SimpleDateFormat("d/MM/yy");
		}
		String ds = dfs.format(testDate);
		// Reading the pattern back puts a pattern string such as dd/MM/yy in the edit field rather
		// than a formatted date.
		String dfsp = ((SimpleDateFormat) dfs).toPattern();

		DateFormat dfm = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		if ("en,GB".equals(localeValue)) {
			dfm = new SimpleDateFormat("dd-MMM-yyyy");
		}
		if ("en,AU".equals(localeValue)) {
			dfm = new SimpleDateFormat("dd-MM-yyyy");
		}
		String dm = dfm.format(testDate);
		String dfmp = ((SimpleDateFormat) dfm).toPattern();

		DateFormat dfl = DateFormat.getDateInstance(DateFormat.LONG, locale);
		if ("en,GB".equals(localeValue)) {
			dfl = new SimpleDateFormat("dd MMMM yyyy");
		}
		if ("en,AU".equals(localeValue)) {
			dfl = new SimpleDateFormat("d MMMM yyyy");
		}
		String dl = dfl.format(testDate);
		String dflp = ((SimpleDateFormat) dfl).toPattern();

		longDateText.setText(dl);
		mediumDateText.setText(dm);
		shortDateText.setText(ds);

		longDateEdit.setText(dflp);
		mediumDateEdit.setText(dfmp);
		shortDateEdit.setText(dfsp);
		showDateUi();
	}

	/** Shows the name of the selected UI date format; the date patterns stay as they are. */
	final void showDateUi() {
		String dateUi = AppUtils.getText(dateUiEdit);
		// No match, including an empty field, falls back to the first name, "Short date".
		String dateUiAlias = dateFormatNames[0];
		for (int i = 0; i < dateFormatValues.length; i++) {
			// The field holds a DateFormat style constant as text: "3" equals DateFormat.SHORT and
			// gives "Short date", "2" (MEDIUM) gives "Medium date", "1" (LONG) gives "Long date".
			if ((dateFormatValues[i] + "").equals(dateUi)) {
				dateUiAlias = dateFormatNames[i];
				break;
			}
		}
		dateUiButton.setText(dateUiAlias);
	}

	/**
	 * Rebuilds all three locale tables from the company_locales resource, adds the device's
	 * default locale if no entry has its key, and sorts the names. The list returned is the
	 * localeNames field itself.
	 */
	private ArrayList<String> loadLocales() {
		localeNames = new ArrayList<String>();
		localeCodes = new HashMap<String, String>();
		currencySymbols = new HashMap<String, String>();

		String[] localeArray = getResources().getStringArray(R.array.company_locales);
		for (int i = 0; localeArray != null && i < localeArray.length; i++) {
			// language|country|country name|currency symbol
			String[] bits = localeArray[i].split("\\|");
			String language = bits[0];
			String country = bits[1];
			String countryNamel = bits[2];
			String currencySymbol = bits[3];
			String key = countryNamel + " " + language.toUpperCase();
			localeNames.add(key);
			localeCodes.put(key, language + "," + country);
			currencySymbols.put(key, currencySymbol);
		}
		
		try {
			
			Locale locale = Locale.getDefault();
			String country = locale.getCountry();
			String countryName = locale.getDisplayCountry();
			String language = locale.getLanguage();

			// Built like the resource keys, but the country name is the display name in the
			// default locale's language, so it matches a resource entry only when the two names
			// agree.
			String key =  countryName + " " + language.toUpperCase();

			if(currencySymbols.get(key) == null) {
				
				String currencySymbol = null;
				
				try {
					// The stored value is 1234.56 formatted by the locale's number format with its
					// currency symbol blanked, e.g. "1,234.56" for en-US, or an empty string if
					// formatting throws.
					DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(locale);
					DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
					if(dfs != null) {
						dfs.setCurrencySymbol("");
						df.setDecimalFormatSymbols(dfs);
					}
					currencySymbol = df.format(1234.56);
				} catch (Exception e) {
					e.printStackTrace();
					currencySymbol = "";
				}
				
				localeNames.add(key);
				localeCodes.put(key, language + "," + country);
				currencySymbols.put(key, currencySymbol);
				localeCurrencySymbol = currencySymbol;
			}
			
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		Collections.sort(localeNames);

		return localeNames;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_company_currencydates);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras firstStep stays false; true relabels the buttons Next and Back and
			// makes onSaveClick apply the locale to the session.
			firstStep = extras.getBoolean("firststep");
		}

		setTitle(R.string.title_company_currencydates);

		companyId = sessionState.getCompanyId();

		localeButton = (Button) findViewById(R.id.co_locale_btn);
		localeEdit = (EditText) findViewById(R.id.co_locale);

		currencyEdit = (EditText) findViewById(R.id.co_currency);
		currencyLabelEdit = (EditText) findViewById(R.id.co_currency_lbl);
		currencyLabelEdit.setEnabled(false);
		currencySymbolEdit = (EditText) findViewById(R.id.co_currencysymbol);

		longDateText = (TextView) findViewById(R.id.co_datelong_btn);
		shortDateText = (TextView) findViewById(R.id.co_dateshort_btn);
		mediumDateText = (TextView) findViewById(R.id.co_datemedium_btn);
		dateUiButton = (Button) findViewById(R.id.co_dateui_btn);

		longDateEdit = (EditText) findViewById(R.id.co_datelong);
		shortDateEdit = (EditText) findViewById(R.id.co_dateshort);
		mediumDateEdit = (EditText) findViewById(R.id.co_datemedium);
		dateUiEdit = (EditText) findViewById(R.id.co_dateui);
		currencySymbolEdit = (EditText) findViewById(R.id.co_currencysymbol);

		// Defaults to "3", DateFormat.SHORT, so a company with no setting shows "Short date".
		String dateui = sessionState.getSettingOrDefault("co_fmt_date_ui", "3");
		dateUiEdit.setText(dateui);

		// Must run before getLocaleKey and the currencySymbols lookups below, which read the maps
		// it builds.
		loadLocales();

		String defLocale = sessionState.getLocale();
		String defCurrencySymbol = sessionState.getCurrencySymbol();

		String defLocaleKey = getLocaleKey(defLocale);
		// A saved code not in the list falls back to the device configuration locale; if that code
		// is missing too, the key stays empty, so the locale button is blank and the currency
		// lookups find nothing.
		if (AppUtils.isNullOrEmpty(defLocaleKey)) {
			locale = getResources().getConfiguration().locale;
			defLocale = locale.getLanguage() + "," + locale.getCountry();
			
			defLocaleKey = getLocaleKey(defLocale);
		} else {
			// Saved codes have the form "language,country"; a code without a comma gives one part
			// and falls back to en_US.
			String[] parts = defLocale.split(",");

			// Locale.US or default
			if (parts != null && parts.length > 1) {
				locale = new Locale(parts[0], parts[1]);
			} else {
				locale = new Locale("en", "US");
			}
		}

		currencySymbolEdit.setText(defCurrencySymbol);
		localeButton.setText(defLocaleKey);
		localeEdit.setText(defLocale);

		// Both currency fields show the list entry's value, while currencySymbolEdit keeps the
		// symbol saved in the session.
		currencyEdit.setText(currencySymbols.get(defLocaleKey));
		currencyLabelEdit.setText(currencySymbols.get(defLocaleKey));

		updateDatePreviews();
		// The patterns the company saved stay until another is picked or the locale sets all three;
		// the date beside each shows in it.
		longDateEdit.setText(sessionState.getSettingOrDefault("co_df_long", AppUtils.getText(longDateEdit)));
		mediumDateEdit.setText(sessionState.getSettingOrDefault("co_df_medium", AppUtils.getText(mediumDateEdit)));
		shortDateEdit.setText(sessionState.getSettingOrDefault("co_df_short", AppUtils.getText(shortDateEdit)));
		longDateText.setText(AppUtils.formatDate(sessionState, new Date(), AppUtils.getText(longDateEdit)));
		mediumDateText.setText(AppUtils.formatDate(sessionState, new Date(), AppUtils.getText(mediumDateEdit)));
		shortDateText.setText(AppUtils.formatDate(sessionState, new Date(), AppUtils.getText(shortDateEdit)));

		saveButton = (Button) findViewById(R.id.savebtn);
		cancelButton = (Button) findViewById(R.id.cancelbtn);
		if (firstStep) {
			saveButton.setText("Next");
			cancelButton.setText("Back");
		}
	}

	/**
	 * Dialog ids are 1 locale, 2 medium, 3 short, 4 long and 5 UI format; each must match a case
	 * in onCreateDialog.
	 */
	public void onDateLongClick(View v) {
		showDialog(4);
	}

	public void onDateMediumClick(View v) {
		showDialog(2);
	}

	public void onDateShortClick(View v) {
		showDialog(3);
	}

	public void onDateUIClick(View v) {
		showDialog(5);
	}

	public void onLocaleClick(View v) {
		showDialog(1);
	}

	@Override
	public void onSaveClick(View view) {
		// The locale is saved as the "language,country" code from localeEdit, and co_currency gets
		// the currency symbol field, not currencyEdit.
		String locale = AppUtils.getText(localeEdit);
		String currencySymbol = AppUtils.getText(currencySymbolEdit);

		String longDate = AppUtils.getText(longDateEdit);
		String mediumDate = AppUtils.getText(mediumDateEdit);
		String shortDate = AppUtils.getText(shortDateEdit);
		String dateUi = AppUtils.getText(dateUiEdit);

		ContentValues values = new ContentValues();
		values.put("_id", companyId);
		values.put("co_currency", currencySymbol);
		values.put("co_locale", locale);

		values.put("co_df_long", longDate);
		values.put("co_df_medium", mediumDate);
		values.put("co_df_short", shortDate);

		// Its result only chooses the toast text; the date UI choice goes through a separate field
		// update whose outcome is not checked, and RESULT_OK is set either way.
		boolean result = session.updateCompany(companyId, values);

		session.updateCompanyField(companyId, "co_fmt_date_ui", dateUi);

		// During the first step the chosen locale is applied to the session and no toast is shown.
		if (firstStep) {
			session.setLocale(sessionState, locale);
		}
		if(!firstStep)
			AppUtils.showToast(this, result ? "Setting was saved" : "Failed to save setting");

		setResult(RESULT_OK);

		finish();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and then reused, so the locale picker keeps the
		// list loaded when it first opens. Cases 2 to 4 each read the print_dateformats array and
		// pass it with this activity to their listener.
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Select your locale")
					.setItems(localeNames.toArray(new String[localeNames.size()]),
							new CurrencyPickListener(this)).create();
			break;

		case 5:
			dialog = new AlertDialog.Builder(this).setTitle("Select date format")
					.setItems(dateFormatNames, new AmountPickListener(this)).create();
			break;

		case 2:
			String[] dateFormats = getResources().getStringArray(R.array.print_dateformats);
			dialog = new AlertDialog.Builder(this).setTitle("Select date format")
					.setItems(dateFormats, new MediumDatePickListener(this, dateFormats)).create();
			break;

		case 3:
			dateFormats = getResources().getStringArray(R.array.print_dateformats);
			dialog = new AlertDialog.Builder(this).setTitle("Select date format")
					.setItems(dateFormats, new ShortDatePickListener(this, dateFormats)).create();
			break;

		case 4:
			dateFormats = getResources().getStringArray(R.array.print_dateformats);
			dialog = new AlertDialog.Builder(this).setTitle("Select date format")
					.setItems(dateFormats, new LongDatePickListener(this, dateFormats)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
