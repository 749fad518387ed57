/*
 * Shows a form for adding or editing one contact of the current company. The form is filled from
 * the stored row when the intent's action extra is 2, or from an entry picked in the phone's
 * address book. onCreate binds the views, loads terms, tax codes and price levels, and builds or
 * restores a CustomFieldHelper for extra fields. Numeric dialog ids drive the tax code, price
 * level and terms pickers, the customer/vendor warning and the delete confirmation. onSaveClick
 * puts every field into one ContentValues and adds or updates it through the session. Then it
 * either returns the contact id to the caller in pick mode or passes it to AppUtils.returnContact.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.support.v7.app.ActionBar;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CustomFieldHelper;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class ContactEditActivity extends BaseActivity_ {

	private CheckBox isCompanyBox;
	private EditText phoneField;
	private EditText emailField;
	private EditText entityIdField;
	private EditText phoneContactIdField;
	private CheckBox isCustomerBox;
	private CheckBox isVendorBox;
	private EditText addr1Field;
	private EditText addr2Field;
	private EditText cityField;
	private EditText stateField;
	private EditText zipField;
	private EditText countryField;

	/**
	 * taxCodeField holds the selected tax code's row id, while taxCodeButton shows its name and
	 * rate for the user.
	 */
	Button taxCodeButton;
	EditText taxCodeField;
	private CheckBox isTaxableBox;

	/**
	 * Holds the checked price level id; loadPriceLevels and refreshPriceLevelView keep it in step
	 * with priceLevelList and the button label.
	 */
	private EditText priceLevelField;
	private Button priceLevelButton;
	/**
	 * Label array handed to dialog 2; rebuilt on every loadPriceLevels call.
	 */
	private String[] priceLevelNames;
	PriceLevelList priceLevelList;

	EditText termsField;
	private Button termsButton;
	/**
	 * Filled once in onCreate with one entry per terms row, keyed by its day count and labelled by
	 * its name; its labels feed dialog 3.
	 */
	PriceLevelList termsList = new PriceLevelList();
	EditText termDaysField;
	/**
	 * Company default terms id, used by updateTermsFromDays when no terms row matches the entered
	 * day count.
	 */
	long defaultTermsId;

	/**
	 * Set only when restoring saved state, then handed straight to the CustomFieldHelper
	 * constructor.
	 */
	private Map<String, Calendar> customDateFields;
	private Map<String, Calendar> customTimeFields;
	private ArrayList<ReportField> customFields;
	private String selectedCustomDateField;
	private String selectedCustomTimeField;
	private ReportField selectedBarcodeField;

	/**
	 * Request code for the address-book pick started in onPhoneContactsClick.
	 */
	private static final int ACTIVITY_CONTACT = 0;

	/**
	 * 1 adds a new contact and 2 edits an existing one; read from the intent extras, and left at 1
	 * when the intent has none.
	 */
	private int action = 1;
	/**
	 * When true, onSaveClick returns the saved id to the caller as a result instead of calling
	 * AppUtils.returnContact.
	 */
	private boolean pickMode;
	/**
	 * For a new contact, 2 pre-checks "customer" and 1 pre-checks "vendor"; also passed back when
	 * returning to the contact list.
	 */
	int contactType;
	/**
	 * Row id in the app's own store, not the address-book id; stays 0 for a new contact until
	 * addContact assigns one.
	 */
	long contactId;

	CustomFieldHelper customFieldsHelper;

	/**
	 * Kept open for the activity's whole life because dialog 1 binds its list to it; closed in
	 * onDestroy.
	 */
	Cursor taxCodeCursor;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles each request code separately: the address-book pick fills the form, 1 stores a
		// chosen price level, and 4209 and 9353 go to the custom field helper. Every code still
		// reaches super.
		switch (requestCode) {
		case ACTIVITY_CONTACT:
			/*
			 * Contact picked from the phone's address book
			 */
			if (resultCode == RESULT_OK) {
				// The Uri of the picked address-book contact; its row gives the contact id and
				// display name.
				Uri contactData = data.getData();
				String contactName = null;
				String address = null;
				String city = null;
				String state = null;
				String country = null;
				String zip = null;
				String email = null;
				String phone = null;
				// A null projection returns every column of the picked row; only _ID and
				// DISPLAY_NAME are read.
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				if (cursor.moveToFirst()) {

					// Contact ID and name
					long contactId = cursor.getLong(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					// The address-book id is kept so onSaveClick can store it under "contactid".
					phoneContactIdField.setText(String.valueOf(contactId));
					contactName = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					entityIdField.setText(contactName);

					// Address
					Cursor c = getContentResolver()
							.query(ContactsContract.Data.CONTENT_URI,
									new String[] {
											StructuredPostal.STREET,
											StructuredPostal.CITY,
											StructuredPostal.REGION,
											StructuredPostal.COUNTRY,
											StructuredPostal.POSTCODE },
									ContactsContract.Data.CONTACT_ID + "=?"
											+ " AND "
											+ Organization.MIMETYPE
											+ "=?",
									new String[] {
											String.valueOf(contactId),
											StructuredPostal.CONTENT_ITEM_TYPE },
									null);
					if (c.moveToFirst()) {
						// nullToEmpty turns a missing column into empty text, so a partial address
						// still clears the older field values.
						address = AppUtils.nullToEmpty(c.getString(
								c.getColumnIndex(StructuredPostal.STREET)));
						city = AppUtils.nullToEmpty(c
								.getString(c.getColumnIndex(StructuredPostal.CITY)));
						state = AppUtils.nullToEmpty(c.getString(
								c.getColumnIndex(StructuredPostal.REGION)));
						zip = AppUtils.nullToEmpty(c.getString(
								c.getColumnIndex(StructuredPostal.POSTCODE)));
						country = AppUtils.nullToEmpty(c.getString(
								c.getColumnIndex(StructuredPostal.COUNTRY)));
						addr1Field.setText(address);
						cityField.setText(city);
						stateField.setText(state);
						countryField.setText(country);
						zipField.setText(zip);
					}
					if (c != null)
						c.close();

					// Email
					Cursor emailCursor = getContentResolver()
							.query(CommonDataKinds.Email.CONTENT_URI,
									new String[] { CommonDataKinds.Email.DATA },
									CommonDataKinds.Email.CONTACT_ID + "=?",
									new String[] { String.valueOf(contactId) },
									null);
					// Only the first e-mail row is used; with none, the e-mail field keeps its
					// previous text.
					if (emailCursor.moveToFirst()) {
						email = emailCursor
								.getString(emailCursor
										.getColumnIndex(CommonDataKinds.Email.DATA));
						emailField.setText(email);
					}
					if (emailCursor != null)
						emailCursor.close();

					// Phone
					Cursor phoneCursor = getContentResolver()
							.query(CommonDataKinds.Phone.CONTENT_URI,
									new String[] {
											CommonDataKinds.Phone.NUMBER },
									CommonDataKinds.Phone.CONTACT_ID + "=?",
									new String[] { String.valueOf(contactId) },
									null);
					// Only the first phone number is used; with none, the phone field keeps its
					// previous text.
					if (phoneCursor.moveToFirst()) {
						phone = phoneCursor
								.getString(phoneCursor
										.getColumnIndex(CommonDataKinds.Phone.NUMBER));
						phoneField.setText(phone);
					}
					if (phoneCursor != null)
						phoneCursor.close();

				}
				// The managed cursor is released from activity management before closing, so the
				// activity will not later try to requery a closed cursor.
				stopManagingCursor(cursor);
				cursor.close();
			}
			break;

		// Price level
		case 1:
			if (resultCode == RESULT_OK) {
				// The returned "id" becomes the field text. loadPriceLevels then finds that id,
				// checks it in the rebuilt list and updates the button.
				String id = data.getStringExtra("id");
				priceLevelField.setText(id);
				loadPriceLevels();
			}
			break;
		case 4209:
			// Resets the helper whatever the result code was.
			customFieldsHelper.reset();
			break;

		case 9353:
			// Resets the helper first, then lets it read the returned data.
			customFieldsHelper.reset();
			customFieldsHelper.handleActivityResult(requestCode, resultCode,
					data);
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCancelClick(android.view.View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so it is in place when the
		// layout is inflated.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		// On re-creation, rebuilds the helper from the same keys onSaveInstanceState wrote and
		// restores contactId; the check near the end of this method then skips building a fresh
		// helper.
		if (savedInstanceState != null) {
			contactId = savedInstanceState.getLong("contactId");
			customDateFields = (Map<String, Calendar>) savedInstanceState
					.getSerializable("customDateFlds");
			customTimeFields = (Map<String, Calendar>) savedInstanceState
					.getSerializable("customTimeFlds");
			customFields = (ArrayList<ReportField>) savedInstanceState
					.getSerializable("customFields");
			selectedCustomDateField = savedInstanceState
					.getString("selectedCustomDateField");
			selectedCustomTimeField = savedInstanceState
					.getString("selectedCustomTimeField");
			selectedBarcodeField = (ReportField) savedInstanceState
					.getSerializable("selectedBarcodeField");
			customFieldsHelper = new CustomFieldHelper(this, session,
					"customer", 3, customFields,
					customDateFields, selectedCustomDateField,
					customTimeFields, selectedCustomTimeField,
					selectedBarcodeField);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_contact_details);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// This cursor stays open for dialog 1; see onDestroy.
		taxCodeCursor = session.queryTaxCodes(sessionState);

		emailField = (EditText) findViewById(R.id.contact_email);
		phoneField = (EditText) findViewById(R.id.contact_phone);
		entityIdField = (EditText) findViewById(R.id.contact_entityid);
		phoneContactIdField = (EditText) findViewById(R.id.contact_phonecontactid);
		isCompanyBox = (CheckBox) findViewById(R.id.contact_iscompany);
		isTaxableBox = (CheckBox) findViewById(R.id.contact_istaxable);
		isCustomerBox = (CheckBox) findViewById(R.id.contact_iscustomer);
		isVendorBox = (CheckBox) findViewById(R.id.contact_isvendor);

		taxCodeField = (EditText) findViewById(R.id.contact_taxcode);
		taxCodeButton = (Button) findViewById(R.id.contact_taxcode_btn);

		priceLevelField = (EditText) findViewById(R.id.contact_pricelevel);
		priceLevelButton = (Button) findViewById(R.id.contact_pricelevel_btn);

		termsField = (EditText) findViewById(R.id.contact_terms);
		termsButton = (Button) findViewById(R.id.contact_terms_btn);
		termDaysField = (EditText) findViewById(R.id.contact_termdays);

		addr1Field = (EditText) findViewById(R.id.contact_addr1);
		addr2Field = (EditText) findViewById(R.id.contact_addr2);
		cityField = (EditText) findViewById(R.id.contact_city);
		stateField = (EditText) findViewById(R.id.contact_state);
		countryField = (EditText) findViewById(R.id.contact_country);
		zipField = (EditText) findViewById(R.id.contact_zip);

		/*
		 * Terms
		 */
		Cursor terms = session.queryTerms(sessionState.getCompanyId());
		// Each terms row becomes an entry whose key is its day count (t_days) and whose label is
		// its name (t_name).
		if (terms.moveToFirst()) {
			for (int i = 0; i < terms.getCount(); i++) {
				terms.moveToPosition(i);
				String label = AppUtils.getString(terms, "t_name");
				String id = AppUtils.getString(terms, "t_days");
				termsList.add(new PriceLevel(id, label));
			}
		}
		terms.close();
		defaultTermsId = session.queryDefaultTermsId(sessionState.getCompanyId());
		// The watcher is attached before the edit branch calls setText on termDaysField, so that
		// text change also reaches the watcher.
		termDaysField.addTextChangedListener(termDaysWatcher);

		// Intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pickMode = extras.getBoolean("pick");
			contactType = extras.getInt("type");
			action = extras.getInt("action");
			// Edit mode: the contact id from the extras replaces any restored one, and the stored
			// row fills the form.
			if (action == 2) {
				contactId = extras.getLong("contact");
				Cursor edit = session.queryContact(contactId);
				if (edit.moveToFirst()) {
					// Normal fields
					String email = edit.getString(edit.getColumnIndex("email"));
					String phone = edit.getString(edit.getColumnIndex("phone"));
					// This local string shadows the contactId field, which is why the
					// delete-button call below uses this.contactId.
					String contactId = edit.getString(edit
							.getColumnIndex("contactid"));
					String entityId = edit.getString(edit
							.getColumnIndex("entityid"));
					boolean isCompany = AppUtils.getBoolean(edit, "iscompany");
					boolean isCustomer = AppUtils
							.getBoolean(edit, "iscustomer");
					boolean isVendor = AppUtils.getBoolean(edit, "isvendor");
					boolean isTaxable = AppUtils.getBoolean(edit, "istaxable");

					// The row carries the tax code's id, name and rate next to the contact
					// columns. For example, name "State" and rate "7.5" make the button text
					// "State (7.5%)".
					String taxcodeId = edit.getString(edit
							.getColumnIndex("TAXCODE_ID"));
					String taxcodeName = edit.getString(edit
							.getColumnIndex("name"));
					String taxcodeRate = edit.getString(edit
							.getColumnIndex("rate"));
					String priceLevel = edit.getString(edit
							.getColumnIndex("custprice"));
					String termDays = edit.getString(edit
							.getColumnIndex("termdays"));
					String addr1 = edit.getString(edit.getColumnIndex("addr1"));
					String addr2 = edit.getString(edit.getColumnIndex("addr2"));
					String city = edit.getString(edit.getColumnIndex("city"));
					String state = edit.getString(edit.getColumnIndex("state"));
					String country = edit.getString(edit
							.getColumnIndex("country"));
					String zip = edit.getString(edit.getColumnIndex("zip"));

					phoneField.setText(phone);
					phoneContactIdField.setText(contactId);
					emailField.setText(email);
					entityIdField.setText(entityId);
					addr1Field.setText(addr1);
					addr2Field.setText(addr2);
					cityField.setText(city);
					stateField.setText(state);
					countryField.setText(country);
					zipField.setText(zip);

					setTitle(entityId);
					isCompanyBox.setChecked(isCompany);
					isCustomerBox.setChecked(isCustomer);
					isVendorBox.setChecked(isVendor);
					isTaxableBox.setChecked(isTaxable);

					// The tax code is shown only when the contact has one; otherwise the defaults
					// block below may fill it.
					if (!AppUtils.isEmpty(taxcodeId)) {
						taxCodeField.setText(taxcodeId);
						taxCodeButton.setText(taxcodeName + " (" + taxcodeRate
								+ "%)");
					}

					priceLevelField.setText(priceLevel);
					termDaysField.setText(termDays);
					// The delete button state is looked up by the numeric row id in the field, not
					// by the address-book id string.
					AppUtils.setupDeleteButton(ContactEditActivity.this,
							R.id.btn_delete, session.getDeleteState(this.contactId));
				}
				edit.close();
			} else {
				// For a new contact, type 2 checks "customer", type 1 checks "vendor", and any
				// other type leaves both unchecked.
				isCustomerBox.setChecked(contactType == 2);
				isVendorBox.setChecked(contactType == 1);
			}
		}
		if (action == 1)
			setTitle(R.string.title_contact_add);
		else
			setTitle(R.string.title_contact_edit);

		// Checked for the current contactId; for a new contact this is 0 or the restored id.
		boolean isCustomerLocked = session.isCustomerLocked(contactId);
		boolean isVendorLocked = session.isVendorLocked(contactId);
		isCustomerBox.setEnabled(!isCustomerLocked);
		isVendorBox.setEnabled(!isVendorLocked);

		// Defaults
		int action = this.action;
		// Defaults apply only while no tax code is set. The "def_taxable" preference (true if
		// unset) sets the checkbox only when adding. It also gates the default tax code, which is
		// loaded only if "def_taxcode" is numeric.
		if (AppUtils.isEmpty(taxCodeField.getText().toString())) {
			boolean isTaxable = preferences.getBoolean("def_taxable", true);
			if (action == 1)
				isTaxableBox.setChecked(isTaxable);

			String defaultTaxcodeId = preferences.getString("def_taxcode", null);

			if (isTaxable && AppUtils.isNumeric(defaultTaxcodeId)) {
				Cursor taxcode = session.queryTaxCode(new Long(defaultTaxcodeId));
				if (taxcode.moveToFirst())
					showTaxCode(taxcode);
				taxcode.close();
			}

		}


		// Price levels
		loadPriceLevels();

		// A fresh helper is built only without saved state; load() runs in both cases.
		if (savedInstanceState == null)
			customFieldsHelper = new CustomFieldHelper(this, session,
					3, contactId, "customer");
		customFieldsHelper.load();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and reused. Ids 1, 2 and 3 pick a tax code, price
		// level or terms; 4 is the customer/vendor warning and 5 the delete confirmation. Ids 1897
		// and 2873 come from the custom field helper.
		Dialog dialog = null;
		switch (id) {
		case 1:
			// The checked row is found by matching the current tax code id against taxCodeCursor,
			// once, when the dialog is first built. The list shows the cursor's "name" column.
			int position = AppUtils.findPosition(taxCodeCursor,
					taxCodeField.getText().toString());
			AlertDialog taxcodeDialog = new AlertDialog.Builder(this)
					.setTitle("Select a tax code")
					.setSingleChoiceItems(taxCodeCursor, position, "name",
							new ContactPositionListener(this))
					.setPositiveButton(R.string.notset,
							new ContactResetListener(this))
					.setNegativeButton(R.string.cancel,
							new ContactDismissListener(this)).create();
			dialog = taxcodeDialog;
			break;
		case 1897:
			dialog = customFieldsHelper.createDateDialog();
			break;
		case 2:
			// Uses the label array current at build time; onPrepareDialog removes this dialog so
			// the next request builds it again from fresh labels.
			AlertDialog priceLevelDialog = new AlertDialog.Builder(this)
					.setTitle("Select a price level")
					.setItems(priceLevelNames, new ContactSelectionListener(this))
					.setPositiveButton("Add new", new ContactPickerListener(this))
					.setNegativeButton(R.string.cancel, new ContactSkipListener(this))
					.create();
			dialog = priceLevelDialog;
			break;
		case 2873:
			dialog = customFieldsHelper.createTimeDialog();
			break;
		case 4:
			AlertDialog messageDialog = new AlertDialog.Builder(this)
					.setTitle("Required")
					.setMessage(
							"Check at least one:\n\n  Is Customer\n  Is Vendor")
					.setPositiveButton(R.string.ok, new ContactNoOpListener(this))
					.create();
			dialog = messageDialog;
			break;

		case 5:
			AlertDialog deleteConfirm = new AlertDialog.Builder(this)
					.setMessage("Really delete this customer?")
					.setPositiveButton(R.string.yes, new ContactReloadListener(this))
					.setNegativeButton(R.string.no, new ContactIgnoreListener(this))
					.create();
			dialog = deleteConfirm;
			break;
		case 3:
			// termsList is filled only in onCreate, so these labels stay the same for the
			// activity's life.
			AlertDialog termsDialog = new AlertDialog.Builder(this)
					.setTitle("Select one").setItems(termsList.getLabels(), new ContactTextListener(this))
					.setPositiveButton(R.string.notset, new ContactClearListener(this)).setNegativeButton(R.string.cancel, new ContactCancelListener(this))
					.create();
			dialog = termsDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
    // Edit mode gets the edit menu; any other action gets the add menu.
    if (action == 2)
			inflater.inflate(R.menu.option_edit_customer, menu);
		else
			inflater.inflate(R.menu.option_add_customer, menu);

		return true;

	}

	@Override
	public void onDeleteClick(View v) {
		showDialog(5);
	}

	@Override
	protected void onDestroy() {
		// Closes the tax code cursor opened in onCreate and held for dialog 1.
		if (taxCodeCursor != null)
			taxCodeCursor.close();
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and menu_cancel both cancel; menu_save and menu_add both save.
		boolean itemSelected = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onCancelClick(null);
			break;
		case R.id.menu_delete:
			onDeleteClick(null);
			break;
		case R.id.menu_save:
			onSaveClick(null);
			break;
		case R.id.menu_cancel:
			onCancelClick(null);
			break;
		case R.id.menu_add:
			onSaveClick(null);
			break;
		default:
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;
	}

	public void onPhoneContactsClick(View v) {
		// The picked contact comes back through onActivityResult under ACTIVITY_CONTACT.
		Intent contactIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactIntent, ACTIVITY_CONTACT);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
    case 2:
			// Reloads the price levels, then drops dialog 2 from the managed set. This instance
			// still shows, but the next showDialog(2) builds a new one with current labels.
			loadPriceLevels();
			removeDialog(id);
			break;
    case 1897:
			customFieldsHelper.prepareDateDialog(dialog);
			break;
    case 2873:
			customFieldsHelper.prepareTimeDialog(dialog);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	public void onPriceLevelClick(View v) {
		showDialog(2);
	}

	@Override
	public void onSaveClick(android.view.View v) {

		// At least one of customer or vendor must be checked, and then a non-empty name is needed
		// before anything is written.
		if (!isCustomerBox.isChecked() && !isVendorBox.isChecked()) {
			showDialog(4);
		} else {
			String name = entityIdField.getText().toString();
			if (AppUtils.isEmpty(name))
				AppUtils.showError(this, "Name is required");
			else {

				String email = emailField.getText().toString();
				String phone = phoneField.getText().toString();
				String phoneContactId = phoneContactIdField.getText()
						.toString();

				int isCompany = AppUtils.toInt(isCompanyBox.isChecked());
				int isCustomer = AppUtils.toInt(isCustomerBox.isChecked());
				int isVendor = AppUtils.toInt(isVendorBox.isChecked());
				int isTaxable = AppUtils.toInt(isTaxableBox.isChecked());

				String taxcode = taxCodeField.getText().toString();
				String priceLevel = priceLevelField.getText().toString();

				String terms = termsField.getText().toString();
				String termDays = termDaysField.getText().toString();

				String address1 = addr1Field.getText().toString();
				String address2 = addr2Field.getText().toString();

				String city = cityField.getText().toString();
				String state = stateField.getText().toString();
				String country = countryField.getText().toString();
				String zip = zipField.getText().toString();

				ContentValues values = new ContentValues();

				// Ties the row to the company in the current session state.
				values.put("entitycompany", sessionState.getCompanyId());

				values.put("email", email);
				values.put("phone", phone);
				values.put("entityid", name);
				values.put("contactid", phoneContactId);

				values.put("iscompany", isCompany);
				values.put("iscustomer", isCustomer);
				values.put("isvendor", isVendor);
				values.put("istaxable", isTaxable);

				values.put("taxcode", taxcode);
				values.put("custprice", priceLevel);

				values.put("terms", terms);
				values.put("termdays", termDays);

				values.put("addr1", address1);
				values.put("addr2", address2);
				values.put("city", city);
				values.put("state", state);
				values.put("country", country);
				values.put("zip", zip);

				// The helper adds its custom field values to the same ContentValues before the
				// write.
				customFieldsHelper.populateValues(values);

				if (action == 1) {
					// The new row id is stored in contactId so the pick-mode result or the return
					// below refers to the saved contact.
					contactId = session.addContact(values);
					setResult(RESULT_OK);
          Toast.makeText(ContactEditActivity.this, "Contact was added.",
							Toast.LENGTH_SHORT).show();
				}

				if (action == 2) {
					// Update mode identifies the row by "_id" inside the values.
					values.put("_id", contactId);
					session.updateContact(values);
					setResult(RESULT_OK);
					Toast.makeText(ContactEditActivity.this,
							"Contact was updated.", Toast.LENGTH_SHORT).show();
				}

				if (pickMode) {
					Intent intent = new Intent();
					intent.putExtra("contact", contactId);
					// Replaces the plain RESULT_OK set above with a result that carries the saved
					// contact id.
					setResult(RESULT_OK, intent);
					finish();
				} else {
					AppUtils.returnContact(this, contactId, contactType);
					finish();
				}

			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The helper is flushed before its state is read, so pending custom field input is saved.
		// The keys match the ones onCreate reads back.
		super.onSaveInstanceState(outState);
		outState.putLong("contactId", contactId);
		customFieldsHelper.flush();
		outState.putSerializable("customDateFlds",
				(Serializable) customFieldsHelper.getCustomDateFields());
		outState.putSerializable("customTimeFlds",
				(Serializable) customFieldsHelper.getCustomTimeFields());
		outState.putSerializable("customFields",
				customFieldsHelper.getCustomFields());
		outState.putString("selectedCustomDateField",
				customFieldsHelper.getSelectedCustomDateField());
		outState.putString("selectedCustomTimeField",
				customFieldsHelper.getSelectedCustomTimeField());
		outState.putSerializable("selectedBarcodeField",
				customFieldsHelper.getSelectedBarcodeField());
	}

	public void onTaxcodeClick(View v) {
		showDialog(1);
	}

	public void onTermsClick(View v) {
		showDialog(3);
	}

	/**
	 * Reads the cursor's current row, so the caller must position it first; shows name and rate on
	 * the button and keeps the id in the field.
	 */
	void showTaxCode(Cursor taxCodeCursor) {
    String taxcodeId = AppUtils.getString(taxCodeCursor, "_id");
    String taxcodeName = AppUtils.getString(taxCodeCursor, "name");
    String taxcodeRate = AppUtils.getString(taxCodeCursor, "rate");
    taxCodeButton.setText(taxcodeName + " (" + taxcodeRate + "%)");
    taxCodeField.setText(taxcodeId);
	}

	// Picks the terms entry matching the entered number of days, or the default terms
	static void updateTermsFromDays(ContactEditActivity activity) {
		String days = AppUtils.getText(activity.termDaysField);
		// Empty or non-numeric text counts as 0 days. For example, "30" looks up 30-day terms,
		// while "abc" looks up 0-day terms.
		int dayCount = AppUtils.isNumeric(days) ? Integer.parseInt(days) : 0;
		Cursor terms = activity.session.queryTermsByDays(
				activity.sessionState.getCompanyId(), dayCount);
		if (terms.moveToFirst()) {
			long termsId = AppUtils.getLong(terms, "_id");
			// The terms field stores the terms row id, not the day count.
			activity.termsField.setText(String.valueOf(termsId));
		} else {
			activity.termsField.setText(String.valueOf(activity.defaultTermsId));
		}
		terms.close();
	}

	/**
	 * Lets code holding only the activity apply a tax code row through showTaxCode.
	 */
	static void selectTaxCode(ContactEditActivity activity, Cursor taxCodeCursor) {
		activity.showTaxCode(taxCodeCursor);
	}

	static void deleteContact(ContactEditActivity activity) {
		boolean deleted;
		// An AppException shows its message and counts as not deleted, so the "not deleted" toast
		// follows it.
		try {
			deleted = activity.session.deleteContact(activity.contactId);
		} catch (AppException e) {
			AppUtils.showError(activity, e.getMessage());
			deleted = false;
		}
		if (deleted) {
			Toast.makeText(activity, "Contact was deleted.",
					Toast.LENGTH_SHORT).show();
			// After a successful delete, goes back to the contact list for the same contact type
			// and closes this screen.
			AppUtils.returnToContacts(activity, activity.contactType);
			activity.finish();
		} else {
			Toast.makeText(activity, "Contact was not deleted.",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loadPriceLevels() {
		// Rebuilds the list on every call. Each label is name, space, percent and "%"; for
		// example, "Retail" with 5 gives "Retail 5%".
		priceLevelList = new PriceLevelList((byte) 1);
		Cursor priceLevels = session.queryPriceLevels(sessionState, false);
		if (priceLevels.moveToFirst()) {
			for (int i = 0; i < priceLevels.getCount(); i++) {
				priceLevels.moveToPosition(i);
				String id = AppUtils.getString(priceLevels, "_id");
				String label = AppUtils.getString(priceLevels, "pl_name") + " "
						+ AppUtils.getString(priceLevels, "pl_pct") + "%";

				priceLevelList.add(new PriceLevel(id, label));
			}
		}
		priceLevels.close();
		priceLevelNames = priceLevelList.getLabels();

		/*
		 * Default
		 */
		Cursor defaultPriceLevel = null;
		String priceLevelId = priceLevelField.getText().toString();
		// An empty field checks the company default price level; otherwise the field text is
		// parsed as a numeric row id and that level is checked.
		if (AppUtils.isEmpty(priceLevelId))
			defaultPriceLevel = session.queryDefaultPriceLevel(sessionState
					.getCompanyId());
		else
			defaultPriceLevel = session.queryPriceLevelById(new Long(
					priceLevelId));
		if (defaultPriceLevel != null && defaultPriceLevel.moveToFirst()) {
			String id = AppUtils.getString(defaultPriceLevel, "_id");
			priceLevelList.checkKeys(new String[] { id });
		}
		if (defaultPriceLevel != null)
			defaultPriceLevel.close();

		// Copies the checked id and label back to the field and button.
		refreshPriceLevelView();

	}

	final void refreshPriceLevelView() {
		// Takes the checked key and label from priceLevelList.
		String id = priceLevelList.getCheckedKeys();
		String label = priceLevelList.getCheckedLabels();

		priceLevelButton.setText(label);
		priceLevelField.setText(id);
	}

  /**
   * Created with this activity when the object is built, and attached to termDaysField in
   * onCreate.
   */
  private TextWatcher termDaysWatcher = new ContactNameWatcher(this);
}
