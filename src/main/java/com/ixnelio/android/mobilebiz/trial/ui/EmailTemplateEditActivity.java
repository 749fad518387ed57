/*
 * Creates a new email or SMS template, or edits an existing one, and finishes after saving or
 * cancelling. onCreate reads the "id" and "type" extras; an id above 0 loads the stored row into
 * the form, and that row's et_type replaces the type from the intent. Type 1 shows the subject, CC
 * and BCC fields, and type 3 hides them together with the HTML checkbox. onSaveClick turns the
 * spinner's label back into the stored applyto key, writes every column, and then updates or
 * inserts depending on templateId.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class EmailTemplateEditActivity extends BaseActivity_ {
	private Spinner applyToSpinner;
	private CheckBox isDefaultCheck;
	private EditText bccField;
	private EditText ccField;
	private EditText bodyField;
	private EditText titleField;
	private EditText nameField;
	private EditText filePathField;
	private CheckBox createFromFileCheck;
	private CheckBox isHtmlCheck;

	/**
	 * 1 means email and 3 means SMS; the value comes from the intent and is replaced by the stored
	 * et_type when an existing row is loaded.
	 */
	private int templateType;
	/**
	 * Labels from R.array.template_emailtypes, searched to find the spinner index that matches a
	 * loaded template.
	 */
	private String[] typeOptions;
	private boolean editMode = false;
	/**
	 * 0 means a new template; after a successful insert it holds the new row id.
	 */
	private long templateId;

	private TextView titleLabel;
	private TextView bccLabel;
	private TextView ccLabel;
	private TextView filePathLabel;
	private TextView bodyLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_template_email_edit);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		applyToSpinner = (Spinner) findViewById(R.id.et_applyto);
		isDefaultCheck = (CheckBox) findViewById(R.id.et_isdefault);
		bccField = (EditText) findViewById(R.id.et_bcc);
		ccField = (EditText) findViewById(R.id.et_cc);
		bodyField = (EditText) findViewById(R.id.et_body);
		titleField = (EditText) findViewById(R.id.et_title);
		nameField = (EditText) findViewById(R.id.et_name);
		filePathField = (EditText) findViewById(R.id.et_filepath);
		createFromFileCheck = (CheckBox) findViewById(R.id.et_createfromfile);
		isHtmlCheck = (CheckBox) findViewById(R.id.et_ishtml);
		titleLabel = (TextView) findViewById(R.id.et_title_label);
		bccLabel = (TextView) findViewById(R.id.et_bcc_label);
		ccLabel = (TextView) findViewById(R.id.et_cc_label);
		filePathLabel = (TextView) findViewById(R.id.et_filepath_label);
		bodyLabel = (TextView) findViewById(R.id.et_body_label);

		final Resources res = getResources();
		typeOptions = res.getStringArray(R.array.template_emailtypes);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, id and type both stay 0, which gives a new template where neither
			// layout branch below runs.
			templateId = extras.getLong("id");
			templateType = extras.getInt("type");
		}

		// The default email is used as the hint on CC and BCC, and a new template also starts with
		// it filled into CC.
		final String emailPlaceholder = AppUtils.getDefaultEmail(session);
		if (templateId > 0) {
			editMode = true;
			// The cursor is closed whether or not a row was found.
			final Cursor cursor = session.getEmailTemplate(templateId);
			if (cursor.moveToFirst()) {
				final String applyTo = AppUtils.getString(cursor, "et_applyto");
				final boolean isDefault = AppUtils.getBoolean(cursor, "et_isdefault");
				final String cc = AppUtils.getString(cursor, "et_cc");
				final String bcc = AppUtils.getString(cursor, "et_bcc");
				final String title = AppUtils.getString(cursor, "et_title");
				final String body = AppUtils.getString(cursor, "et_body");
				final String name = AppUtils.getString(cursor, "et_name");
				final boolean createFromFile = AppUtils.getBoolean(cursor, "et_createfrom");
				final boolean isHtml = AppUtils.getBoolean(cursor, "et_ishtml");
				final String filePath = AppUtils.getString(cursor, "et_file");
				templateType = AppUtils.getInt(cursor, "et_type");

				// The stored applyto key is turned into its spinner label and matched against
				// typeOptions without regard to case. For example, "invoice" becomes the text of
				// R.string.invoice, and if that label is at index 3 the spinner selects 3.
				// selectedIndex stays -1 when no label matches.
				int selectedIndex = -1;
				final Spinner spinner = applyToSpinner;
				String selectedServiceType = null;
				if (applyTo.equals("estimate")) {
					selectedServiceType = getString(R.string.quote);
				} else if (applyTo.equals("salesorder")) {
					selectedServiceType = getString(R.string.salesorder);
				} else if (applyTo.equals("cashsale")) {
					selectedServiceType = getString(R.string.cashsale);
				} else if (applyTo.equals("invoice")) {
					selectedServiceType = getString(R.string.invoice);
				} else if (applyTo.equals("customerpayment")) {
					selectedServiceType = getString(R.string.payment);
				} else if (applyTo.equals("customer")) {
					selectedServiceType = getString(R.string.statement);
				}
				for (int i = 0, lengthi = typeOptions.length; i < lengthi; i++) {
					final String optionValue = typeOptions[i];
					// Null entries in the label array are skipped instead of compared.
					if (optionValue == null) {
						continue;
					}
					if (optionValue.equalsIgnoreCase(selectedServiceType)) {
						selectedIndex = i;
						break;
					}
				}

				spinner.setSelection(selectedIndex);

				isDefaultCheck.setChecked(isDefault);
				ccField.setText(cc);
				bccField.setText(bcc);

				bodyField.setText(body);
				titleField.setText(title);
				nameField.setText(name);
				filePathField.setText(filePath);
				createFromFileCheck.setChecked(createFromFile);
				isHtmlCheck.setChecked(isHtml);

				ccField.setHint(emailPlaceholder);
				bccField.setHint(emailPlaceholder);

			}
			cursor.close();
		} else {
			editMode = false;
			ccField.setText(emailPlaceholder);

			ccField.setHint(emailPlaceholder);
			bccField.setHint(emailPlaceholder);
		}

		// Only types 1 and 3 change the layout; any other type keeps the layout's default
		// visibility and labels.
		switch (templateType) {
		case 1:
			titleField.setVisibility(View.VISIBLE);
			titleLabel.setVisibility(View.VISIBLE);

			ccField.setVisibility(View.VISIBLE);
			ccLabel.setVisibility(View.VISIBLE);

			bccField.setVisibility(View.VISIBLE);
			bccLabel.setVisibility(View.VISIBLE);

			ccLabel.setText(R.string.templates_email_cc_label);
			bccLabel.setText(R.string.templates_email_bcc_label);
			titleLabel.setText(R.string.templates_email_title_label);
			filePathLabel.setText(R.string.templates_email_filepath_instructions);
			filePathLabel.setHint(R.string.templates_email_file_hint);
			bodyLabel.setText(R.string.templates_email_body_label);
			setTitle("Email Template");
			break;
		case 3:
			// SMS templates have no subject, CC, BCC or HTML option, so those views are removed
			// from the layout.
			titleField.setVisibility(View.GONE);
			titleLabel.setVisibility(View.GONE);

			ccField.setVisibility(View.GONE);
			ccLabel.setVisibility(View.GONE);

			bccField.setVisibility(View.GONE);
			bccLabel.setVisibility(View.GONE);

			isHtmlCheck.setVisibility(View.GONE);
			filePathLabel.setText(R.string.templates_sms_filepath_instructions);
			filePathLabel.setHint(R.string.templates_sms_file_hint);
			bodyLabel.setText(R.string.templates_sms_body_label);
			setTitle("SMS Template");
			break;
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 1 and 2 are the ones onOptionsItemSelected sends to save and cancel.
		MenuItem item = menu.add(0, 1, 0, "Save");
		item.setIcon(R.drawable.actbar_content_save);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		item = menu.add(0, 2, 0, "Cancel");
		item.setIcon(R.drawable.actbar_content_remove);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button cancels just like the Cancel item, and every item is reported as
		// handled.
		switch (item.getItemId()) {
		case 1:
			onSaveClick(null);
			break;
		case 2:
			onCancelClick(null);
			break;
		case android.R.id.home:
			onCancelClick(null);
		}
		return true;
	}

	public void onListClick(View view) {
		// Opens the template list for the current type with no "applyto" value.
		AppUtils.openTemplateList(this, null, templateType);
		this.finish();

	}

	@Override
	public void onSaveClick(View view) {
		// The spinner holds display labels, which are mapped back to stored keys further down.
		final String applyTo = (String) applyToSpinner.getSelectedItem();
		final boolean isDefault = isDefaultCheck.isChecked();
		final String cc = ccField.getText().toString();
		final String bcc = bccField.getText().toString();
		final String body = bodyField.getText().toString();
		final String title = titleField.getText().toString();
		final String name = nameField.getText().toString();
		final String filePath = filePathField.getText().toString();
		final boolean createFromFile = createFromFileCheck.isChecked();

		// The match is exact and case-sensitive, so only the literal {PAYPAL.LINK} token counts.
		int index = body.indexOf("{PAYPAL.LINK}");
		final boolean hasPaypal = index >= 0;
		boolean isHtml = isHtmlCheck.isChecked();
		// A PayPal link placeholder forces the template to HTML
		if (hasPaypal && !isHtml) {
			isHtml = true;
		}

		ContentValues values = new ContentValues();

		// This reverses the label mapping in onCreate; a label that matches none of the six leaves
		// applyToType null, and null is what gets stored.
		String applyToType = null;
		if (applyTo.equals(getString(R.string.quote))) {
			applyToType = "estimate";
		} else if (applyTo.equals(getString(R.string.salesorder))) {
			applyToType = "salesorder";
		} else if (applyTo.equals(getString(R.string.cashsale))) {
			applyToType = "cashsale";
		} else if (applyTo.equals(getString(R.string.invoice))) {
			applyToType = "invoice";
		} else if (applyTo.equals(getString(R.string.payment))) {
			applyToType = "customerpayment";
		} else if (applyTo.equals(getString(R.string.statement))) {
			applyToType = "customer";
		}

		values.put("et_applyto", applyToType);
		values.put("et_cc", cc);
		values.put("et_bcc", bcc);
		values.put("et_name", name);
		values.put("et_title", title);
		values.put("et_body", body);
		values.put("et_type", templateType);
		// Checkbox states are stored as 1 or 0.
		values.put("et_isdefault", (isDefault ? 1 : 0));
		values.put("et_file", filePath);
		values.put("et_createfrom", (createFromFile ? 1 : 0));
		values.put("et_ishtml", (isHtml ? 1 : 0));
		// The template language comes from the "co_tpl_lang" setting, with "en" when it is not
		// set.
		final String languageCode = sessionState.getSetting("co_tpl_lang", "en");
		values.put("et_lang", languageCode);
		// An id above 0 updates that row by _id; otherwise a new row is inserted.
		if (templateId > 0) {
			boolean success;
			values.put("_id", templateId);
			success = session.updateEmailTemplate(values);
			// The result is shown only for types 1 and 3; other types save without a message.
			if (templateType == 1) {
				AppUtils.showToast(this, (success ? getString(R.string.templates_email_edit_success) : getString(R.string.templates_email_edit_fail)));
			}
			if (templateType == 3) {
				AppUtils.showToast(this, (success ? getString(R.string.templates_sms_edit_success) : getString(R.string.templates_sms_edit_fail)));
			}
		} else {
			// insertEmailTemplate returns the new id, and any value above 0 is treated as success.
			templateId = session.insertEmailTemplate(values);
			if (templateType == 1) {
				AppUtils.showToast(this,
						(templateId > 0 ? getString(R.string.templates_email_add_success) : getString(R.string.templates_email_add_fail)));
			}
			if (templateType == 3) {
				AppUtils.showToast(this,
						(templateId > 0 ? getString(R.string.templates_sms_add_success) : getString(R.string.templates_sms_add_fail)));
			}
		}
		// The screen finishes whether the save succeeded or failed.
		this.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the type under "type" and the edit flag under "isEditMode".
		savedInstanceState.putInt("type", templateType);
		savedInstanceState.putBoolean("isEditMode", editMode);

	}

}
