/*
 * Shows one contact from the local data store as a tabbed screen. onCreate reads the contact id,
 * type and optional starting tab from the launching intent, fills the info tab from one cursor
 * row, then adds sales, payments, projects and notes tabs whose content are other activities. The
 * row's role flags can override the passed type. That resolved type then drives the title, the
 * hidden info rows, which tabs exist and which entries onCreateOptionsMenu builds. Menu and button
 * handlers pass the contact id and type to AppUtils helpers; switching role hands over the current
 * tab tag and finishes this screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseTabActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class ContactViewActivity extends BaseTabActivity {

	/**
	 * Local record id from the "contact" extra; it keys the cursor query, every tab intent, the
	 * save request and every AppUtils action below.
	 */
	private long contactId;
	/**
	 * Id of the linked device contact from the row's "contactid" column; empty when no device
	 * contact is linked.
	 */
	private String phoneContactId;
	/**
	 * 1 means vendor, 2 means customer, any other value a plain contact; starts from the "type"
	 * extra and is overwritten when the row has exactly one role.
	 */
	private int type;
	/**
	 * Display name from the "entityid" column, shown as the name and queued with the save request.
	 */
	private String entityId;
	/**
	 * Tab tag to select once every tab has been added; ignored when empty.
	 */
	private String initialTab;
	private int action;
	/**
	 * Role flags from the row; when both are set the menu offers items 11 and 12 to switch between
	 * the customer and vendor views.
	 */
	private boolean isCustomer;
	private boolean isVendor;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK changes anything here; any other code or result
		// leaves the current tab as it is.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (requestCode == 1 && resultCode == RESULT_OK) {
				// show notes tab on the top
				getTabHost().setCurrentTabByTag("notes");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so views created afterwards pick it up.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));

		setContentView(R.layout.activity_contact_view);
		// Without extras the fields keep their defaults: contactId 0, type 0 and no initial tab.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			action = extras.getInt("action");
			contactId = extras.getLong("contact");
			type = extras.getInt("type");
			initialTab = extras.getString("tab");
		}

		// The info tab is added first, so it is the selected tab unless an initial tab is chosen
		// later.
		TabHost tabHost = getTabHost();
		// add tabs
		tabHost.addTab(tabHost.newTabSpec("info").setIndicator(createTabIndicator(R.string.customer_tab_info)).setContent(R.id.customerview_details));

		// fill in content
		Cursor cur = dataStore.getContactCursor(contactId);
		// Only the first row is read; when the query returns no row the screen shows a toast and
		// finishes.
		if (cur.moveToFirst()) {
			entityId = AppUtils.getCursorString(cur, "entityid");
			boolean isCompany = AppUtils.getCursorBoolean(cur, "iscompany");
			// This local String shadows the int field, so the role code is written through
			// this.type; with both flags set the label becomes the customer string, " / ", then
			// the vendor string.
			String type = "";
			isCustomer = AppUtils.getCursorBoolean(cur, "iscustomer");
			isVendor = AppUtils.getCursorBoolean(cur, "isvendor");
			if (isCustomer)
				type += getString(R.string.customer);
			if (isVendor)
				type += AppUtils.isNotEmpty(type) ? " / " + getString(R.string.vendor) : getString(R.string.vendor);

			// a contact with a single role opens as that role
			if (!isCustomer && isVendor) {
				this.type = 1;
			}
			// Example: iscustomer false and isvendor true sets type 1 even if the extra said 2;
			// with both flags set, or neither, the extra's value is kept.
			if (isCustomer && !isVendor) {
				this.type = 2;
			}

			boolean showTaxSection = isCustomer;
			boolean showPriceLevelSection = isCustomer;

			TextView nameText = (TextView) findViewById(R.id.customerview_name);
			TextView companyText = (TextView) findViewById(R.id.customerview_iscompany);
			nameText.setText(entityId);
			companyText.setText(isCompany ? "Company" : "Individual");
			boolean taxable = AppUtils.getCursorBoolean(cur, "istaxable");
			String taxCode = AppUtils.getCursorString(cur, "name");

			phoneContactId = AppUtils.getCursorString(cur, "contactid");
			if (AppUtils.isEmpty(phoneContactId)) {
				// phone contact is not linked, hide phone contact button
				AppUtils.setVisible(this, R.id.customerview_phonecontactbtn, false);
			}

			String externalId = AppUtils.getCursorString(cur, "entityexternalid");
			String email = AppUtils.getCursorString(cur, "email");
			String phone = AppUtils.getCursorString(cur, "phone");
			String address = AppUtils.getCursorString(cur, "billto");
			Calendar lastUpdated = AppUtils.getCursorCalendar(cur, "lastupdated");
			Calendar dateCreated = AppUtils.getCursorCalendar(cur, "datecreated");
			// Dates missing from the row become empty strings instead of being formatted.
			String lastUpdatedStr = (lastUpdated != null) ? AppUtils.formatDate(repository, lastUpdated.getTime()) : "";
			String dateCreatedStr = (dateCreated != null) ? AppUtils.formatDate(repository, dateCreated.getTime()) : "";
			String priceLevel = AppUtils.getCursorString(cur, "pl_name");
			double priceLevelPercent = AppUtils.getCursorDouble(cur, "pl_pct");
			// The level name, two spaces, the text formatPercent returns and a percent sign are
			// joined; a missing name still produces this text.
			String priceLevelString = priceLevel + "  " + AppUtils.formatPercent(priceLevelPercent) + "%";
			String termDays = AppUtils.getCursorString(cur, "termdays");
			// termdays picks one of three texts: empty gives the not-set string, 0 gives "Same
			// day", and 30 gives "30" plus the days string; a non-numeric value makes parseInt
			// throw NumberFormatException.
			String termString = AppUtils.isEmpty(termDays) ? getString(R.string.notset) : Integer.parseInt(termDays) == 0 ? "Same day" : termDays + " " + getString(R.string.days);

			// manually lookup views
			TextView addressEdit = (TextView) findViewById(R.id.customerview_address);
			TextView taxableEdit = (TextView) findViewById(R.id.customerview_taxable);
			TextView phoneEdit = (TextView) findViewById(R.id.customerview_phoneno);
			TextView emailEdit = (TextView) findViewById(R.id.customerview_email);
			TextView priceLevelEdit = (TextView) findViewById(R.id.customerview_pricelevel);
			TextView termEdit = (TextView) findViewById(R.id.customerview_terms);

			TextView systemIdEdit = (TextView) findViewById(R.id.system_internalid);
			TextView systemExternalIdEdit = (TextView) findViewById(R.id.system_externalid);
			TextView systemLastUpdatedEdit = (TextView) findViewById(R.id.system_lastupdated);
			TextView systemDateCreatedEdit = (TextView) findViewById(R.id.system_datecreated);
			TextView typeEdit = (TextView) findViewById(R.id.customerview_type);

			// fill in data
			addressEdit.setText(AppUtils.isEmpty(address) ? "None" : AppUtils.displayText(address));
			String taxableText = getString(R.string.no);
			if (taxable) {
				// A taxable contact shows the yes string, followed by the tax code in parentheses
				// only when the row has one.
				taxableText = getString(R.string.yes) + (AppUtils.isNotEmpty(taxCode) ? " (" + AppUtils.displayText(taxCode) + ")" : "");
			}
			taxableEdit.setText(taxableText);
			phoneEdit.setText(AppUtils.isEmpty(phone) ? "None" : phone);
			emailEdit.setText(AppUtils.isEmpty(email) ? "None" : email);
			priceLevelEdit.setText(priceLevelString);
			termEdit.setText(termString);

			// The local record id is shown as the internal id.
			systemIdEdit.setText("" + contactId);
			systemExternalIdEdit.setText(externalId);
			systemLastUpdatedEdit.setText(lastUpdatedStr);
			systemDateCreatedEdit.setText(dateCreatedStr);
			// Shows the role label built above, not the numeric type.
			typeEdit.setText(type);

			// vendors have no taxable, price level and terms rows
			if (this.type == 1) {
				AppUtils.setVisible(this, R.id.customerview_taxable_row, false);
				AppUtils.setVisible(this, R.id.customerview_pricelevel_row, false);
				AppUtils.setVisible(this, R.id.customerview_terms_row, false);
			}

			// fill custom fields values
			AppUtils.showCustomerInfo(this, contactId, "customer", 3, dataStore, priceFormat);
			cur.close();

		} else {
			AppUtils.showToast(this, "Customer does not exist.");
			cur.close();
			finish();
		}

		// show actionbar back button
		ActionBar actionBar = getActionBar();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			actionBar.setHomeButtonEnabled(true);
		}

		// title by contact type
		if (this.type == 2) {
			actionBar.setTitle(R.string.title_customer);
		} else if (this.type == 1) {
			actionBar.setTitle(R.string.title_supplier);
		} else {
			actionBar.setTitle(R.string.title_contact);
		}

		// Sales
		if (this.type == 2) {
			TabHost tabs = getTabHost();
			Intent intent = new Intent(this, CustomerSalesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("entity", contactId);
			tabs.addTab(tabs.newTabSpec("sales").setIndicator(createTabIndicator(R.string.customer_tab_sales)).setContent(intent));
		}
		// Payments
		if (this.type == 2) {
			TabHost tabs = getTabHost();
			Intent intent = new Intent(this, CustomerPaymentsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("entity", contactId);
			tabs.addTab(tabs.newTabSpec("payments").setIndicator(createTabIndicator(R.string.customer_tab_payments)).setContent(intent));
		}

		// Projects
		if (AppUtils.isProjectsEnabled(repository) && this.type == 2) {
			TabHost tabs = getTabHost();
			Intent intent = new Intent(this, CustomerProjectsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("entity", contactId);

			tabs.addTab(tabs.newTabSpec("projects").setIndicator(createTabIndicator(R.string.customer_tab_projects)).setContent(intent));
		}

		// Tasks
		getTabHost().addTab(getTabHost().newTabSpec("tasks").setIndicator(createTabIndicator(R.string.customer_tab_tasks))
				.setContent(new Intent(this, TasksActivity.class).putExtra("customer", contactId).putExtra("recordtype", "customer")));

		// Notes
		TabHost tabs = getTabHost();
		Intent intent = new Intent(this, NotesListActivity.class);
		intent.putExtra("recordid", contactId);
		// The notes activity receives the resolved numeric type as a string alongside the record
		// id.
		intent.putExtra("recordtype", "" + type);
		tabs.addTab(tabs.newTabSpec("notes").setIndicator(createTabIndicator(R.string.customer_tab_notes)).setContent(intent));

		// set to initial tab
		if (AppUtils.isNotEmpty(initialTab)) {
			// Runs after every tab exists; a tag with no matching tab, such as "sales" for a
			// vendor, selects nothing and the info tab stays current.
			getTabHost().setCurrentTabByTag(initialTab);
		}

		// add action menu listener
		createAdapter(this, Integer.valueOf(12));

		// add details to save requests
		AppUtils.queueSaveRequest(preferences, new SaveRequest("customer", "" + contactId, entityId, new Date()), repository.getCompanyId());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These item ids are the cases onOptionsItemSelected switches on, so both must change
		// together.
		MenuItem editItem = menu.add(0, 14, 0, "Edit record");
		MenuItemCompat.setShowAsAction(editItem.setIcon(R.drawable.actbar_content_edit), MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu moreMenu = menu.addSubMenu(0, 0, 3, "More");
		final MenuItem moreItem = moreMenu.getItem();
		moreItem.setIcon(R.drawable.actbar_navigation_expand);
		MenuItemCompat.setShowAsAction(moreItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Items 11 and 12 switch the view to the customer or vendor role.
		if (isCustomer && isVendor) {
			moreMenu.add(0, 11, 0, R.string.list_customerview_switch_tocustomer);
			moreMenu.add(0, 12, 0, R.string.list_customerview_switch_tovendor);

		}
		// if customer type, show menu
		if (type == 2) {
			// Item 1 is a submenu holding the quote, sales order, cash sale and invoice items, ids
			// 6 to 9.
			SubMenu transactionMenu = moreMenu.addSubMenu(0, 1, 0, R.string.list_customerview_add_transaction_customer);
			moreMenu.add(0, 2, 0, R.string.list_customerview_accept_payment);

			moreMenu.add(0, 5, 0, R.string.list_customerview_send_statement);
			moreMenu.add(0, 3, 0, R.string.list_customerview_add_notes);
			moreMenu.add(0, 4, 0, R.string.list_customerview_customfields);

			transactionMenu.add(0, 6, 0, R.string.list_customerview_add_quote);
			transactionMenu.add(0, 7, 0, R.string.list_customerview_add_salesorder);
			transactionMenu.add(0, 8, 0, R.string.list_customerview_add_cashsale);
			transactionMenu.add(0, 9, 0, R.string.list_customerview_add_invoice);
		}

		// if supplier type, show menu
		if (type == 1) {
			moreItem.setIcon(R.drawable.actbar_navigation_expand);
			MenuItemCompat.setShowAsAction(moreItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Vendors get a transaction submenu with only the purchase order item 13, plus pay
			// vendor item 10, which onOptionsItemSelected handles like accept payment.
			SubMenu transactionMenu = moreMenu.addSubMenu(0, 1, 0, R.string.list_customerview_add_transaction_vendor);
			moreMenu.add(0, 10, 0, R.string.list_customerview_pay_vendor);

			transactionMenu.add(0, 13, 0, R.string.list_customerview_add_purchaseorder);

		}
		// back to list button
		moreMenu.add(0, 16, 0, "Back to contact list");

		return true;
	}

	@Override
	public void onEditClick(View v) {
		// Same action as menu item 14.
		AppUtils.editContact(this, contactId, this.type);
	}

	public void onListClick(View v) {
		// Unlike menu item 16, this also finishes the screen after opening the list.
		AppUtils.openContactListOfType(this, this.type);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids with no case, such as the submenu holders 0 and 1, still fall through to return
		// true.
		switch (item.getItemId()) {
		case android.R.id.home:
			AppUtils.navigateUp(this);
			break;
		case 13:
			showDialog(3);
			break;
		case 15:
			showDialog(4);
			break;
		case 10:
		// Pay vendor (10) and accept payment (2) share one handler.
		case 2:
			AppUtils.acceptPayment(this, contactId);
			break;
		case 11:
			// 11 switches to type 2 and 12 to type 1; each passes the current tab tag, then
			// finishes this screen.
			AppUtils.switchContactType(this, contactId, 2, getTabHost().getCurrentTabTag());
			finish();
			break;
		case 12:
			AppUtils.switchContactType(this, contactId, 1, getTabHost().getCurrentTabTag());
			finish();
			break;
		case 14:
			AppUtils.editContact(this, contactId, this.type);
			break;
		case 6:
			AppUtils.addQuote(this, contactId);
			break;
		case 7:
			AppUtils.addSalesOrder(this, contactId);
			break;
		case 3:
			// The note is added with the resolved type as a string and 1 as the last argument.
			AppUtils.addNote(this, contactId, "" + type, 1);
			break;
		case 5:
			AppUtils.sendStatement(this, contactId);
			break;
		case 9:
			AppUtils.addInvoice(this, contactId);
			break;
		case 8:
			AppUtils.addCashSale(this, contactId);
			break;
		case 4:
			AppUtils.openCustomFields(this, contactId, "customer", 3);
			break;
		case 16:
			AppUtils.openContactListOfType(this, this.type);
			break;

		}
		return true;

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 3 (menu item 13) adds a purchase order for this vendor.
		if (id == 3) {
			return new AlertDialog.Builder(this).setTitle("Add purchase order").setMessage("Add a purchase order for " + entityId + "?")
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.newTransaction(ContactViewActivity.this, "purchaseorder", contactId);
						}
					}).setNegativeButton(R.string.no, null).create();
		}
		return super.onCreateDialog(id);
	}

	public void onPhoneContactClick(View v) {
		// Opens the linked device contact through the Contacts provider URI with its id appended,
		// offered through a chooser; does nothing when no contact is linked, which is also when
		// the button is hidden.
		if (AppUtils.isNotEmpty(phoneContactId)) {
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + phoneContactId)), null));

		}
	}

}
