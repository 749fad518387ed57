/*
 * Edits a company's name, contact details, locale, date formats and custom fields. The mode extra
 * picks the flow. Mode 2 pre-fills the form from the loaded company, hides the locale row and
 * saves through session.updateCompany. Mode 1 shows the locale row, builds the locale list with
 * number samples and, on save, adds date patterns, locale and currency before running
 * CompanyAddTask. firstStep turns Save into Next and hides Cancel and the locale row.
 * CustomFieldHelper owns the custom field values, their date, time and barcode selections and
 * their dialogs; its state is written in onSaveInstanceState and used to rebuild it in onCreate.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CustomFieldHelper;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CompanyAddressActivity extends BaseActivity {

    /**
     * Set from the firststep extra. It changes the buttons, hides the locale and tags rows and
     * suppresses the save toast.
     */
    boolean firstStep;
    Long companyId;
    /**
     * Stays 2 only when no extras arrive. With extras but no mode key it becomes 0, which runs
     * neither mode's setup in onCreate and takes the CompanyAddTask path in onSaveClick.
     */
    private int mode = 2;
    /**
     * Sorted display labels filled by loadLocales and shown in dialog 1.
     */
    ArrayList<String> localeLabels;
    /**
     * Maps each label to a "language,country" code, e.g. "Germany DE" to "de,DE".
     */
    HashMap<String, String> localeCodesByLabel;
    /**
     * Maps each label to the number sample shown in currencyField.
     */
    HashMap<String, String> currencySamples;
    /**
     * Sample for the device locale, set only when loadLocales had to add that locale itself.
     */
    String sampleNumberText;

    private Button saveButton, cancelButton;
    EditText localeField, currencySymbolField, currencyField;
    private EditText longDateField, shortDateField, mediumDateField;

    private ArrayList<ReportField> customFieldList;
    private String selectedDateField;
    private String selectedTimeField;
    private ReportField selectedBarcodeField;
    private Map<String, Calendar> customDateFields;
    private Map<String, Calendar> customTimeFields;

    CustomFieldHelper customFieldHelper;

    String[] copyOptions;

    Locale currentLocale;

    Button localeButton;

    /**
     * Reverse lookup from a "language,country" code to its label by scanning every entry. It
     * returns "" when no label has that code; if several labels share a code, HashMap iteration
     * order decides which one comes back.
     */
    private String findLabelForCode(String code) {
        for (Map.Entry<String, String> e : this.localeCodesByLabel.entrySet())
            if (e.getValue().equals(code))
                return e.getKey();

        return "";
    }

    /**
     * Reads the "language,country" text from localeField, not currentLocale, and fills the three
     * date fields with pattern strings rather than formatted dates. Each style starts from the
     * locale's own pattern and is replaced only for the exact specs en,GB and en,AU. The casts
     * throw ClassCastException if a locale's instance is any DateFormat other than
     * SimpleDateFormat.
     */
    final void updateDateFormats() {
        String spec = localeField.getText().toString();

        Locale locale = AppUtils.toLocale(spec);
        Date date = new Date();

        DateFormat df = DateFormat.getDateInstance(
                java.text.DateFormat.SHORT, locale);
        //exception: en_GB use dd/MM/yy; en_AU use d/MM/yy
        if (spec.equals("en,GB"))
            df = new SimpleDateFormat("dd/MM/yy");
        if (spec.equals("en,AU"))
            df = new SimpleDateFormat("d/MM/yy");
        df.format(date);

        String dateEx = ((SimpleDateFormat) df)
                .toPattern();
        df = DateFormat.getDateInstance(
                java.text.DateFormat.MEDIUM, locale);
        //exception: en_GB use dd-MMM-yyyy; en_AU use dd-MM-yyyy
        if (spec.equals("en,GB"))
            df = new SimpleDateFormat("dd-MMM-yyyy");
        if (spec.equals("en,AU"))
            df = new SimpleDateFormat("dd-MM-yyyy");
        df.format(date);

        String dateEx2 = ((SimpleDateFormat) df)
                .toPattern();
        df = DateFormat.getDateInstance(
                java.text.DateFormat.LONG, locale);
        //exception: en_GB use dd MMMM yyyy; en_AU use d MMMM yyyy
        if (spec.equals("en,GB"))
            df = new SimpleDateFormat("dd MMMM yyyy");
        if (spec.equals("en,AU"))
            df = new SimpleDateFormat("d MMMM yyyy");
        df.format(date);

        String dateEx3 = ((SimpleDateFormat) df)
                .toPattern();

        // onSaveClick stores these patterns as co_df_long, co_df_medium and co_df_short in mode 1.
        this.longDateField.setText(dateEx3);
        this.mediumDateField.setText(dateEx2);
        this.shortDateField.setText(dateEx);
    }

    /**
     * Rebuilds all three locale collections from scratch, adds the device locale if it is missing,
     * sorts the labels and returns the same list that is kept in localeLabels.
     */
    private ArrayList<String> loadLocales() {
        this.localeLabels = new ArrayList<String>();
        this.localeCodesByLabel = new HashMap<String, String>();
        this.currencySamples = new HashMap<String, String>();
        String codename = "", currencysample = "";
        String[] labels = this.getResources().getStringArray(
                R.array.company_locales);

        String[] arr;
        for (int i = 0; labels != null && i < labels.length; i++) {
            // Each company_locales entry must split on | into at least four parts (language,
            // country, name, sample), or the indexing below throws.
            arr = labels[i].split("\\|");
            String l = arr[0], c = arr[1], name = arr[2],
                    cs = arr[3];
            // The label is the name plus the upper-cased language, e.g. "de|DE|Germany|1.234,56"
            // gives the label "Germany DE", the code "de,DE" and the sample "1.234,56".
            codename = name + " " + l.toUpperCase();

            this.localeLabels.add(codename);
            this.localeCodesByLabel.put(codename, l + "," + c);
            this.currencySamples.put(codename, cs);
        }

        Locale def = null;
        String llang = "", c = "", ldisp = "";
        try {
            def = Locale
                    .getDefault();

            c = def.getCountry();
            ldisp = def
                    .getDisplayCountry();
            llang = def
                    .getLanguage();

            // Without both a language and a country, the device locale is not added and the button
            // asks for a choice. localeButton must already be looked up, which onCreate does
            // before calling this.
            if (!AppUtils.hasText(llang) || !AppUtils.hasText(c)) {
                this.localeButton.setText("Select a locale");
            } else {
                // Built from the display country, so it matches a resource label only when the
                // names agree, e.g. en_US gives "United States EN".
                codename = ldisp + " " + llang.toUpperCase();
                if (this.currencySamples.get(codename) == null) {
                    currencysample = "";
                    try {
                        // Formats 1234.56 with the locale's grouping and decimal separators and an
                        // empty currency symbol, e.g. "1,234.56" for en_US. If the cast or the
                        // formatting fails, the sample stays "" but the locale is still added.
                        DecimalFormat formatter = (DecimalFormat) DecimalFormat
                                .getInstance(def);
                        DecimalFormatSymbols fsymbols = formatter
                                .getDecimalFormatSymbols();
                        if (fsymbols != null) {
                            fsymbols.setCurrencySymbol("");
                            formatter.setDecimalFormatSymbols(fsymbols);
                        }

                        double amount = 1234.56;
                        currencysample = formatter.format(amount);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.localeLabels.add(codename);
                    this.localeCodesByLabel.put(codename, llang + "," + c);
                    this.currencySamples.put(codename, currencysample);
                    this.sampleNumberText = currencysample;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorting comes after the device entry is added, so that entry takes its alphabetical
        // place; the maps are keyed by label and are unaffected.
        Collections.sort(this.localeLabels);

        return this.localeLabels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes refresh the custom fields; only 9353 also passes the result on to the
        // helper.
        switch (requestCode) {
            case 4209:
                this.customFieldHelper.refresh();
                break;
            case 9353:
                this.customFieldHelper.refresh();
                this.customFieldHelper.handleActivityResult(requestCode, resultCode, data);
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancelClick(View view) {
        // Set before the base class handles cancel, so the caller receives RESULT_CANCELED.
        this.setResult(RESULT_CANCELED);
        super.onCancelClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // With extras, the company with the given id is loaded into sessionState, and getLong
        // gives 0 when the id is absent. Without extras, the company already in sessionState is
        // edited.
        Bundle data = intent.getExtras();
        if (data != null) {
            firstStep = data.getBoolean("firststep");
            mode = data.getInt("mode");
            companyId = data.getLong("id");
            this.sessionState = this.session.loadCompany(companyId);
        } else
            companyId = this.sessionState.getId();

        this.setContentView(R.layout.activity_company_address);

        this.setTitle(getString(R.string.title_company_nameaddress));

        // After recreation, the helper is rebuilt from the saved custom field state; otherwise a
        // fresh helper is created further down. load() runs in both cases.
        if (savedInstanceState != null) {
            this.customDateFields = (Map<String, Calendar>) savedInstanceState
                    .getSerializable("customDateFlds");
            this.customTimeFields = (Map<String, Calendar>) savedInstanceState
                    .getSerializable("customTimeFlds");
            this.customFieldList = (ArrayList<ReportField>) savedInstanceState
                    .getSerializable("customFields");
            this.selectedDateField = savedInstanceState
                    .getString("selectedCustomDateField");
            this.selectedTimeField = savedInstanceState
                    .getString("selectedCustomTimeField");
            this.selectedBarcodeField = (ReportField) savedInstanceState
                    .getSerializable("selectedBarcodeField");
            this.customFieldHelper = new CustomFieldHelper(this, this.session,
                    "company",
                    7, customFieldList,
                    customDateFields, selectedDateField, customTimeFields,
                    selectedTimeField, selectedBarcodeField);
        }

        // localeButton is looked up before loadLocales, which may write to it.
        localeButton = (Button) findViewById(R.id.co_locale_btn);
        this.localeField = (EditText) findViewById(R.id.co_locale);
        this.currencySymbolField = (EditText) findViewById(R.id.co_currencysymbol);
        this.currencyField = (EditText) findViewById(R.id.co_currency);
        this.longDateField = (EditText) findViewById(R.id.co_datelong);
        this.shortDateField = (EditText) findViewById(R.id.co_dateshort);
        this.mediumDateField = (EditText) findViewById(R.id.co_datemedium);

        // Copies the stored name and contact details into the form and keeps the locale row
        // hidden.
        if (this.mode == 2) {
            EditText edittext = (EditText) findViewById(R.id.co_name);
            edittext.setText(this.sessionState.getName());
            edittext = (EditText) findViewById(R.id.co_slogan);
            edittext.setText(this.sessionState.getSlogan());
            edittext = (EditText) findViewById(R.id.co_address);
            edittext.setText(this.sessionState.getAddress());
            edittext = (EditText) findViewById(R.id.co_phone);
            edittext.setText(this.sessionState.getPhone());
            edittext = (EditText) findViewById(R.id.co_email);
            edittext.setText(this.sessionState.getEmail());
            edittext = (EditText) findViewById(R.id.co_website);
            edittext.setText(this.sessionState.getWebsite());

            AppUtils.setViewVisible(this,
                    R.id.co_locale_row, false);
        }

        if (this.mode == 1) {
            AppUtils.setViewVisible(this,
                    R.id.co_locale_row, true);
            this.loadLocales();
            String locale = this.sessionState.getLocale();
            String currency = this.sessionState
                    .getCurrency();

            // When the stored locale has no label, the resource configuration's locale is used
            // instead, e.g. en_US becomes "en,US". If that has no label either, lbl stays "" and
            // the sample lookup yields null.
            String lbl = this.findLabelForCode(locale);

            if (AppUtils.isEmpty(lbl)) {
                currentLocale = this.getResources().getConfiguration().locale;
                locale = currentLocale.getLanguage() + "," + currentLocale.getCountry();
                lbl = this.findLabelForCode(locale);
            } else {
                // A stored code with a comma gives a Locale built from its first two parts;
                // otherwise en_US is used. currentLocale is not read by updateDateFormats.
                String[] larr = locale.split("\\,");

                if (larr != null) {
                    if (larr.length > 1)
                        currentLocale = new Locale(larr[0], larr[1]);
                    else
                        currentLocale = new Locale("en", "US");

                } else
                    currentLocale = new Locale("en", "US");
            }

            // The currency symbol comes from the company, while currencyField shows the number
            // sample for the matched label.
            this.currencySymbolField.setText(currency);
            this.localeButton.setText(lbl);

            this.localeField.setText(locale);

            this.currencyField.setText(this.currencySamples
                    .get(lbl));

            // Must run after localeField is set, because the patterns are derived from its text.
            this.updateDateFormats();
        }

        this.saveButton = (Button) this.findViewById(R.id.savebtn);
        this.cancelButton = (Button) this.findViewById(R.id.cancelbtn);

        // Hides the locale row even in mode 1, after the block above made it visible.
        if (firstStep) {
            this.saveButton.setText("Next");
            this.cancelButton.setVisibility(View.GONE);
            AppUtils.setViewVisible(this,
                    R.id.co_locale_row, false);
        }

        // Tag names of the current company that copy dialog 2 lists.
        this.copyOptions = AppUtils.getTagNames(this.session, this.sessionState
                .getId(), 5);

        // The tags button shows only outside mode 1 and outside the first step.
        AppUtils.setViewVisible(this, R.id.tagsbtn,
                this.mode != 1 && !firstStep);

        if (savedInstanceState == null)
            this.customFieldHelper = new CustomFieldHelper(this,
                    this.session, 7,
                    companyId, "company");

        this.customFieldHelper.load();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 2:

                // Picking an item goes to CopyTagListener, and OK goes to
                // CompanyAddressCancelListener.
                dialog = new AlertDialog.Builder(this).setTitle("Select to copy")
                        .setItems(this.copyOptions,
                                new CopyTagListener(this))
                        .setPositiveButton(getString(R.string.ok),
                                new CompanyAddressCancelListener(
                                        this))
                        .create();
                break;
            case 1:

                // localeLabels is filled only by loadLocales, which onCreate runs in mode 1, the
                // only mode that shows the locale button.
                dialog = new AlertDialog.Builder(this)
                        .setTitle("Select your locale")
                        .setItems(
                                this.localeLabels
                                        .toArray(new String[this.localeLabels
                                                .size()]),
                                new CompanyCurrencyListener(
                                        this)).create();
                break;

            // These ids open the helper's own time and date dialogs.
            case 2873:
                dialog = this.customFieldHelper.createTimeDialog();
                break;
            case 1897:
                dialog = this.customFieldHelper.createDateDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    public void onLocaleClick(View view) {
        this.showDialog(1);
    }

    @Override
    public void onSaveClick(View view) {
        EditText edittext = (EditText) findViewById(R.id.co_name);
        String name = AppUtils.getText(edittext), sval = "";
        edittext = (EditText) findViewById(R.id.co_slogan);
        String slogan = AppUtils.getText(edittext);
        edittext = (EditText) findViewById(R.id.co_address);
        String adr = AppUtils.getText(edittext);
        edittext = (EditText) findViewById(R.id.co_phone);
        String phone = AppUtils.getText(edittext);
        edittext = (EditText) findViewById(R.id.co_email);
        String email = AppUtils.getText(edittext);
        edittext = (EditText) findViewById(R.id.co_website);
        String website = AppUtils.getText(edittext);
        // The name is the only required field; nothing is saved while it is empty.
        if (AppUtils.isEmpty(name)) {
            AppUtils.showToast(this,
                    "Company name is required");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("co_address", adr);
        values.put("co_email", email);
        values.put("co_name", name);
        values.put("co_phone", phone);
        values.put("co_slogan", slogan);
        values.put("co_website", website);

        // Date patterns are stored only in mode 1, the mode in which updateDateFormats fills the
        // fields.
        if (this.mode == 1) {
            sval = AppUtils.getText(this.longDateField);
            String mdf = AppUtils.getText(this.mediumDateField);
            String sdf = AppUtils.getText(this.shortDateField);
            values.put("co_df_long", sval);
            values.put("co_df_medium", mdf);
            values.put("co_df_short", sdf);
        }

        // Custom field values go into the same ContentValues, so they travel with the company
        // columns to updateCompany or CompanyAddTask.
        this.customFieldHelper.putValues(values);

        if (this.mode == 2) {
            // The update result only picks the toast text, and the toast is skipped during the
            // first step.
            boolean updsthd = this.session.updateCompany(this.companyId,
                    values);

            if (!firstStep)
                AppUtils.showToast(this,
                        updsthd ? "Setting was saved" : "Failed to save setting");

            this.setResult(RESULT_OK);

            finish();
        } else {
            // Any mode other than 2 lands here and also stores the locale code and currency symbol
            // before CompanyAddTask is executed.
            values.put("co_locale", AppUtils.getText(this.localeField));
            values.put("co_currency", AppUtils.getText(this.currencySymbolField));

            new CompanyAddTask(this, values).execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // flush is called first. Then the helper's date and time maps, field list and
        // selections are stored under the keys that onCreate reads back.
        this.customFieldHelper.flush();
        outState.putSerializable("customDateFlds",
                (Serializable) this.customFieldHelper.getCustomDateFields());
        outState.putSerializable("customTimeFlds",
                (Serializable) this.customFieldHelper.getCustomTimeFields());
        outState.putSerializable("customFields",
                this.customFieldHelper.getCustomFields());
        outState.putString("selectedCustomDateField",
                this.customFieldHelper.getSelectedDateField());
        outState.putString("selectedCustomTimeField",
                this.customFieldHelper.getSelectedTimeField());
        outState.putSerializable("selectedBarcodeField",
                this.customFieldHelper.getSelectedBarcodeField());
    }

    public void onTagsClick(View view) {
        // Dialog 2 lists the tag names loaded into copyOptions in onCreate.
        this.showDialog(2);
    }
}
