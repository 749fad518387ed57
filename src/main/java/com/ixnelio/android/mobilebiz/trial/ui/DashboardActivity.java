/*
 * Builds the home dashboard: an expandable list of menu sections plus a row of shortcut buttons,
 * and routes taps to record lists, new-record screens, reports and setup screens. onCreate loads
 * shortcut states, link arrays and reminder date ranges from resources and preferences, then
 * installs a DashboardAdapter. onResume re-checks the lock and first-steps state and rebuilds the
 * list through refreshList. Most choices go through numbered dialogs built in onCreateDialog,
 * whose callbacks act by matching the picked text against string resources. Preference writes
 * (shortcuts, reminder ranges, lock flags) are committed at once, so the next rebuild or launch
 * sees them.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseExpandableListActivity_;
import com.ixnelio.android.mobilebiz.trial.core.KeyValueTable;
import com.ixnelio.android.mobilebiz.trial.ui.menu.SideMenu;
import com.ixnelio.android.mobilebiz.trial.ui.reports.DashboardReportStore;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportType;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReport;
import com.ixnelio.android.mobilebiz.trial.ui.reports.SavedReports;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;

/**
 * Relies on preferences, dataStore and sessionState from BaseExpandableListActivity_; every id
 * passed to showDialog here needs a matching case in onCreateDialog.
 */
public class DashboardActivity extends BaseExpandableListActivity_ {
	private SideMenu sideMenu;
	ExpandableListAdapter adapter;
	ArrayList<MenuSection> groups;
	/**
	 * Group expanded after every refreshList; it is saved in onSaveInstanceState and restored in
	 * onCreate, and starts at 0, so the first group opens by default.
	 */
	int lastExpandedGroup;
	private String[] saleTypes;
	private String[] setupLinks;
	private String[] customizeLinks;
	private String[] customFieldLinks;
	private String[] addLinks;
	/**
	 * One PriceLevel per entry of the dashboard_setup_shortcuts array; each entry's key and
	 * checked flag decide whether a shortcut button shows. Dialog 13 edits the checked flags, and
	 * the list is stored as JSON under shortcutsPrefKey.
	 */
	PriceLevelList shortcuts;
	KeyValueTable reminderDateRanges;
	KeyValueTable memorizedDateRanges;
	/**
	 * Positions of the current range keys in their KeyValueTable, used as the preselected row of
	 * dialogs 8 to 11; index 4 refers to memorizedDateRanges, the others to reminderDateRanges.
	 */
	int reminderRange1Index;
	int reminderRange2Index;
	int reminderRange3Index;
	int reminderRange4Index; // for memorized
	/**
	 * Range keys passed to AppUtils.showReminders, stored under the preferences
	 * reminder_daterange_1 to reminder_daterange_4.
	 */
	String reminderRange1;
	String reminderRange2;
	String reminderRange3;
	String reminderRange4;// for memorized
	/**
	 * Read from a per-company preference with a default of 10.
	 */
	private int recentRecordsMaxSize;
	private String prefPrefix = "dashboard_";
	/**
	 * Evaluates to "dashboard_shortcuts"; onCreate reads this key and saveShortcuts writes it.
	 */
	String shortcutsPrefKey = prefPrefix + "shortcuts";

	/**
	 * Each listener below only opens a dialog: 2 is sale type, 8 to 11 are the reminder date
	 * ranges, 12 is recent records, 13 is shortcuts and 15 is saved reports.
	 */
	private View.OnClickListener saleTypeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(2);
		}
	};

	View.OnClickListener reminderRange1ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(8);
		}
	};

	View.OnClickListener reminderRange2ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(9);
		}
	};

	View.OnClickListener reminderRange3ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(10);
		}
	};

	View.OnClickListener reminderRange4ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(11);
		}
	};

	View.OnClickListener recentRecordsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(12);
		}
	};

	View.OnClickListener shortcutsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(13);
		}
	};

	View.OnClickListener savedReportsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(15);
		}
	};

	/**
	 * Stores the date range picked in one of the reminder dialogs and rebuilds the list
	 */
	void onDateRangeSelected(int index, int dialogId) {
		// The dialog id picks the slot. The clicked row index becomes a key through getKey, and
		// slot 11 uses the memorized table. An unknown id stores nothing, but the list is still
		// rebuilt.
		switch (dialogId) {
		case 8:
			reminderRange1Index = index;
			reminderRange1 = reminderDateRanges.getKey(index);
			preferences.edit().putString("reminder_daterange_1", reminderRange1).commit();
			break;
		case 9:
			reminderRange2Index = index;
			reminderRange2 = reminderDateRanges.getKey(index);
			preferences.edit().putString("reminder_daterange_2", reminderRange2).commit();
			break;
		case 10:
			reminderRange3Index = index;
			reminderRange3 = reminderDateRanges.getKey(index);
			preferences.edit().putString("reminder_daterange_3", reminderRange3).commit();
			break;
		case 11:
			reminderRange4Index = index;
			reminderRange4 = memorizedDateRanges.getKey(index);
			preferences.edit().putString("reminder_daterange_4", reminderRange4).commit();
			break;
		}
		// Rebuilds the list so the sections show data for the new range.
		refreshList();
	}

	/**
	 * Adds the saved dashboard reports to the section; returns false when there are none
	 */
	boolean addSavedReports(MenuSection section) {
		// Adds a header entry (position 8) that opens the dashboard report, then one entry per
		// report at position 5. Each report entry's key is "<id>_<type>", for example id 42 with
		// type 3 gives "42_3", and onChildClick splits it back apart. The count text stays blank
		// when the report hides its count.
		ArrayList<SavedReport> reports = SavedReports.listForDashboard(session, sessionState);
		if (!reports.isEmpty()) {
			section.addItem(new MenuEntry(this, "Report dashboard", 8, "", ""));
			for (SavedReport report : reports) {
				long reportId = report.getId();
				String name = report.getName();
				int type = report.getType();
				long count = report.getCount();
				String countText = report.isCountShown() ? String.valueOf(count) : "";
				section.addItem(new MenuEntry(this, name, 5, countText, reportId + "_" + type));
			}
			return true;
		}
		return false;
	}

	/**
	 * When the stored lock flags are true, opens LockHome in mode 1 and finishes this screen, so
	 * the dashboard does not stay behind the lock screen.
	 */
	private void redirectIfLocked() {
		final boolean lockHome = preferences.getBoolean("lock_home", false);
		final boolean lockStart = preferences.getBoolean("lock_start", false);

		if (lockHome && lockStart) {
			Intent intent = new Intent(this, LockHome.class);
			intent.putExtra("mode", 1);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Shows the company name either as the title or as a subtitle under the app name, depending on
	 * a Screens setting. It runs in both onCreate and onResume, so a company change made elsewhere
	 * appears on return.
	 */
	private void setupActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
		bar.setHomeButtonEnabled(true);

		if (Screens.isCompanyTitleShown(this)) {
			bar.setTitle(getTitleText());
		}
		else {
			bar.setTitle(getString(R.string.app_name));
			bar.setSubtitle(getTitleText());
		}
	}

	/**
	 * Falls back to a default name built from the company id when the stored company name is
	 * empty.
	 */
	private String getTitleText() {
		String title = sessionState.getCompanyName();
		if (!AppUtils.isNotEmpty(title)) {
			title = AppUtils.getDefaultCompanyName(this, String.valueOf(sessionState.getCompanyId()));
		}
		return title;
	}

	/**
	 * Builds a fresh adapter instead of updating the old one, so every section reads the current
	 * state again. It then re-expands the remembered group, which the new adapter would otherwise
	 * show collapsed; the first group when the remembered one is gone (no saved reports left).
	 */
	final void refreshList() {
		adapter = new DashboardListAdapter(this);
		setListAdapter(adapter);
		if (lastExpandedGroup >= adapter.getGroupCount()) {
			lastExpandedGroup = 0;
		}
		getExpandableListView().expandGroup(lastExpandedGroup);
	}

	private void saveShortcuts() {
		// Stores the whole list, labels and checked flags together, so restoreFromJson in onCreate
		// can put it back.
		preferences.edit().putString(shortcutsPrefKey, shortcuts.toJson()).commit();
	}

	/**
	 * Shows or hides the shortcut buttons to match the shortcut list
	 */
	protected final void applyShortcutStates() {
		// Maps each known key to a button in the activity layout. Empty keys are skipped, and keys
		// with no button here, such as "customize" or "setup", change nothing in this method.
		for (int i = 0; i < shortcuts.size(); i++) {
			PriceLevel shortcut = shortcuts.getItem(i);
			String key = shortcut.key;
			boolean state = shortcut.checked;

			if (AppUtils.isNotEmpty(key)) {
				if (key.equalsIgnoreCase("estimate")) {
					AppUtils.setViewVisible(this, R.id.shortcut_quotes, state);
				}
				if (key.equalsIgnoreCase("salesorder")) {
					AppUtils.setViewVisible(this, R.id.shortcut_orders, state);
				}
				if (key.equalsIgnoreCase("invoice")) {
					AppUtils.setViewVisible(this, R.id.shortcut_invoices, state);
				}
				if (key.equalsIgnoreCase("cashsale")) {
					AppUtils.setViewVisible(this, R.id.shortcut_cashsales, state);
				}
				if (key.equalsIgnoreCase("item")) {
					AppUtils.setViewVisible(this, R.id.shortcut_items, state);
				}
				if (key.equalsIgnoreCase("lock")) {
					AppUtils.setViewVisible(this, R.id.shortcut_lock, state);
				}
			}
		}
	}

	protected final void onSalesStatusSelected(int item) {
		// The index refers to the same array that dialog 14 shows, so the two must keep the same
		// order. Matching ignores case.
		String selectedStatus = getResources().getStringArray(R.array.dashboard_sales_statuses)[item];

		if (selectedStatus.equalsIgnoreCase(getString(R.string.dashboard_sales_statuses_quotes))) {
			AppUtils.showQuoteStatuses(this);
		}

		if (selectedStatus.equalsIgnoreCase(getString(R.string.dashboard_sales_statuses_orders))) {
			AppUtils.showOrderStatuses(this);
		}

	}

	/**
	 * Uses the same key-to-button mapping as applyShortcutStates, but looks up the buttons inside
	 * the given view instead of the activity. A null view changes nothing. GONE removes hidden
	 * buttons from the layout entirely.
	 */
	protected final void updateShortcutVisibility(View view) {
		for (int i = 0; i < shortcuts.size(); i++) {
			PriceLevel shortcut = shortcuts.getItem(i);
			String key = shortcut.key;
			boolean state = shortcut.checked;

			if (AppUtils.isNotEmpty(key)) {
				View widget = null;
				if (view != null) {
					if (key.equalsIgnoreCase("estimate")) {
						widget = view.findViewById(R.id.shortcut_quotes);
					}
					if (key.equalsIgnoreCase("salesorder")) {
						widget = view.findViewById(R.id.shortcut_orders);
					}
					if (key.equalsIgnoreCase("invoice")) {
						widget = view.findViewById(R.id.shortcut_invoices);
					}
					if (key.equalsIgnoreCase("cashsale")) {
						widget = view.findViewById(R.id.shortcut_cashsales);
					}
					if (key.equalsIgnoreCase("item")) {
						widget = view.findViewById(R.id.shortcut_items);
					}
					if (key.equalsIgnoreCase("lock")) {
						widget = view.findViewById(R.id.shortcut_lock);
					}
					if (widget != null) {
						widget.setVisibility(state ? View.VISIBLE : View.GONE);
					}
				}
			}
		}
	}

	/**
	 * The index refers to setupLinks, the array shown by dialog 4. Links are matched by their
	 * text, so each array entry must equal its string resource, ignoring case. Sales status opens
	 * the second-level dialog 14.
	 */
	protected final void onSetupLinkClick(int item) {
		String selectedLink = setupLinks[item];
		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_managedata))) {
			startActivity(new Intent(this, ManageDataActivity.class));
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_settings))) {
			startActivity(new Intent(this, PreferencesActivity.class));
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_companysetup))) {
			AppUtils.showCompanySetup(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_paymentmethods))) {
			AppUtils.showPaymentMethods(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_salesstatus))) {
			showDialog(14);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_transaction_numbers))) {
			AppUtils.showTransactionNumbers(this);
		}
	}

	/**
	 * Handles picks from dialog 6. Custom fields opens dialog 7 as a further chooser instead of a
	 * screen.
	 */
	protected final void onCustomizeLinkClick(int item) {
		String selectedLink = customizeLinks[item];
		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_emailtemplates))) {
			AppUtils.showEmailTemplates(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_smstemplates))) {
			AppUtils.showSmsTemplates(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_printsetup))) {
			AppUtils.showPrintSetup(this);
		}
		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_customfields))) {
			showDialog(7);
		}
	}

	/**
	 * Handles picks from dialog 7, one screen per custom field kind.
	 */
	protected final void onCustomFieldLinkClick(int item) {
		String selectedLink = customFieldLinks[item];
		if (selectedLink.equalsIgnoreCase(getString(R.string.custom_body_fields))) {
			AppUtils.showCustomBodyFields(this);
		}
		if (selectedLink.equalsIgnoreCase(getString(R.string.custom_column_fields))) {
			AppUtils.showCustomColumnFields(this);
		}
		if (selectedLink.equalsIgnoreCase(getString(R.string.custom_entity_fields))) {
			AppUtils.showCustomEntityFields(this);
		}
		if (selectedLink.equalsIgnoreCase(getString(R.string.custom_item_fields))) {
			AppUtils.showCustomItemFields(this);
		}
		if (selectedLink.equalsIgnoreCase(getString(R.string.custom_company_fields))) {
			AppUtils.showCustomCompanyFields(this);
		}
		if (selectedLink.equalsIgnoreCase(getString(R.string.custom_project_fields))) {
			AppUtils.showCustomProjectFields(this);
		}
	}

	/**
	 * Handles picks from dialog 5. A payment first needs a customer, so it opens ContactsActivity
	 * with action 5, type 2 and request code 10, and onActivityResult finishes the job.
	 */
	protected final void onAddLinkClick(int item) {
		String selectedLink = addLinks[item];
		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_quote))) {
			AppUtils.newQuote(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_salesorder))) {
			AppUtils.newSalesOrder(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_cashsale))) {
			AppUtils.newCashSale(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_invoice))) {
			AppUtils.newInvoice(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_customer))) {
			AppUtils.newCustomer(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_vendor))) {
			AppUtils.newVendor(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_purchaseorder))) {
			AppUtils.newPurchaseOrder(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_itemreceipt))) {
			AppUtils.newItemReceipt(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_item))) {
			AppUtils.newItem(this);
		}

		if (selectedLink.equalsIgnoreCase(getString(R.string.dashboard_new_payment))) {
			Intent intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("action", 5);
			intent.putExtra("type", 2);
			startActivityForResult(intent, 10);
		}
	}

	protected final void onSaleTypeClick(int item) {
		// Unlike the other handlers, this one compares with case-sensitive equals.
		String selectedType = this.saleTypes[item];

		if (getString(R.string.quote).equals(selectedType)) {
			AppUtils.newQuote(this);
		}

		if (getString(R.string.salesorder).equals(selectedType)) {
			AppUtils.newSalesOrder(this);
		}

		if (getString(R.string.cashsale).equals(selectedType)) {
			AppUtils.newCashSale(this);
		}

		if (getString(R.string.invoice).equals(selectedType)) {
			AppUtils.newInvoice(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 10, the customer pick for a new payment, is handled. A missing "customer"
		// extra reads as 0 through Bundle.getLong, and a cancelled pick does nothing.
		switch (requestCode) {
		case 10: {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					long customerID = bundle.getLong("customer");

					AppUtils.newPayment(this, customerID);
				}
			}
			break;
		}
		}
	}

	public void onAddClick(View v) {
		showDialog(5);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// The entry's own position field picks the action, not its place in the list.
		MenuEntry item = groups.get(groupPosition).items.get(childPosition);
		switch (item.position) {
		case 1:
			AppUtils.showReminders(this, 1, reminderRange1);
			break;
		case 2:
			AppUtils.showReminders(this, 2, reminderRange2);
			break;
		case 3:
			AppUtils.showReminders(this, 3, reminderRange3);
			break;
		case 4: // memorized
			// Narrows the memorized range to two values: "today" stays "today", and any other key
			// becomes "thisweek".
			String thisDate = "today".equals(reminderRange4) ? "today" : "thisweek";
			AppUtils.showMemorizedTransactions(this, null, thisDate);
			break;
		case 5: // saved report, key is "<id>_<type>"
			if (item.position == 8) {
				AppUtils.showReport(this, ReportType.DASHBOARD, null);

			} else {
				String encKey = item.key;
				// Example: "42_3" opens record 42 of type 3. A key without two numeric parts
				// throws while parsing.
				String[] keyParts = encKey.split("_");

				long id1 = new Long(keyParts[0]).longValue();
				int type = new Integer(keyParts[1]).intValue();
				AppUtils.openRecord(this, id1, type);

			}

			break;
		case 6: // recent records
			// SaveRequest splits the stored key into code and name; name holds the record id and
			// code picks the screen. Customer, item and item receipt have their own screens, the
			// other known codes open through showTransaction, and unknown codes are ignored.
			SaveRequest request = new SaveRequest(item.key);

			if (AppUtils.isNotEmpty(request.name)) {
				long recordID = new Long(request.name);

				if ("customer".equals(request.code)) {
					AppUtils.showCustomer(this, recordID);
				}

				if ("item".equals(request.code)) {
					AppUtils.showItem(this, recordID);
				}

				if ("estimate".equals(request.code)) {
					AppUtils.showTransaction(this, recordID);
				}

				if ("salesorder".equals(request.code)) {
					AppUtils.showTransaction(this, recordID);
				}

				if ("purchaseorder".equals(request.code)) {
					AppUtils.showTransaction(this, recordID);
				}

				if ("itemreceipt".equals(request.code)) {
					AppUtils.showItemReceipt(this, recordID);
				}

				if ("vendorbill".equals(request.code)) {
					AppUtils.showTransaction(this, recordID);
				}

				if ("cashsale".equals(request.code)) {
					AppUtils.showTransaction(this, recordID);
				}

				if ("invoice".equals(request.code)) {
					AppUtils.showTransaction(this, recordID);
				}

			}
			break;
		case 8:
			AppUtils.showReport(this, ReportType.DASHBOARD, null);
			break;
		case 10:
			AppUtils.showReport(this, ReportType.SALES_BY_MONTH, null);
			break;
		case 12:
			AppUtils.showReport(this, ReportType.SALES_BY_QTR, null);
			break;
		case 13:
			AppUtils.showReport(this, ReportType.SALES_BY_YEAR, null);
			break;
		case 14:
			AppUtils.showReport(this, ReportType.SALES_BY_CUSTOMER, null);
			break;
		case 15:
			AppUtils.showReport(this, ReportType.CUSTOMER_AGING, null);
			break;
		case 16:
			AppUtils.showReport(this, ReportType.SALES_BY_ITEM, null);
			break;
		case 17:
			AppUtils.showReports(this);
			break;

		}
		// Always reports the click as handled, even for positions with no case.
		return true;
	}

	public void onCoClick(View v) {
		// Opens the sync-version prompt, dialog 18.
		showDialog(18);
	}

	public void onCompanyClick(View v) {
		AppUtils.showCompanies(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that inflated views use
		// it.
		Screens.applyTheme(this);

		super.onCreate(savedInstanceState);

		// finish() inside redirectIfLocked does not stop this method, so the rest of setup still
		// runs.
		redirectIfLocked();

		setupActionBar();

		setContentView(R.layout.activity_dashboard);

		// Restores the expanded group after a rotation or process restore.
		if (savedInstanceState != null) {
			lastExpandedGroup = savedInstanceState.getInt("lastExpandedGroupPosition");
			shortcuts = (PriceLevelList) savedInstanceState.getSerializable("shortcutList");
		}

		// Default list from resources. Each entry is split on a literal '|', escaped because split
		// takes a regex, and its two parts are given to PriceLevel in reverse order.
		shortcuts = new PriceLevelList();
		String[] scList = getResources().getStringArray(R.array.dashboard_setup_shortcuts);

		for (int i = 0; i < scList.length; i++) {
			String[] scParts = scList[i].split("\\|");
			shortcuts.add(new PriceLevel(scParts[1], scParts[0]));
		}

		// The preference is empty until saveShortcuts has run once; restoreFromJson lays the saved
		// states over the defaults.
		final String savedShortcuts = preferences.getString(shortcutsPrefKey, "");

		shortcuts.restoreFromJson(savedShortcuts);

		// Only on the first run, with nothing saved, are these keys forced to checked.
		if (AppUtils.isEmpty(savedShortcuts)) {
			// Make sure essential shortcuts become visible
			shortcuts.checkKeys(new String[] { "item", "customize", "setup" });
		}

		// A list kept across a rotation or process restore takes precedence over the stored one.
		if (savedInstanceState != null && savedInstanceState.getSerializable("shortcutList") != null) {
			shortcuts = (PriceLevelList) savedInstanceState.getSerializable("shortcutList");
		}

		applyShortcutStates();

		setupLinks = getResources().getStringArray(R.array.dashboard_setup_links);
		customizeLinks = getResources().getStringArray(R.array.dashboard_customize_links);
		customFieldLinks = getResources().getStringArray(R.array.dashboard_customfield_links);

		addLinks = getResources().getStringArray(R.array.dashboard_add_links);

		// The preference key is per company; for example, company 7 uses "recentrec_co_maxsize_7".
		recentRecordsMaxSize = preferences.getInt("recentrec_co_maxsize_" + sessionState.getCompanyId(), 10);

		reminderDateRanges = AppUtils.loadDateFilters(this, R.array.date_filters_reminders);
		memorizedDateRanges = AppUtils.loadDateFilters(this, R.array.date_filters_memorized);

		// "w+0" is the default key when nothing is stored. The lookups below turn each key into
		// the row that its dialog preselects.
		reminderRange1 = preferences.getString("reminder_daterange_1", "w+0");
		reminderRange2 = preferences.getString("reminder_daterange_2", "w+0");
		reminderRange3 = preferences.getString("reminder_daterange_3", "w+0");
		reminderRange4 = preferences.getString("reminder_daterange_4", "w+0");

		reminderRange1Index = reminderDateRanges.indexOfKey(reminderRange1);
		reminderRange2Index = reminderDateRanges.indexOfKey(reminderRange2);
		reminderRange3Index = reminderDateRanges.indexOfKey(reminderRange3);
		reminderRange4Index = memorizedDateRanges.indexOfKey(reminderRange4);

		adapter = new DashboardListAdapter(this);

		setListAdapter(adapter);

		ExpandableListView elv = getExpandableListView();
		elv.setDivider(getResources().getDrawable(R.color.list_divider));
		elv.setDividerHeight(1);
		elv.setFocusable(true);

		registerForContextMenu(elv);

		this.saleTypes = getResources().getStringArray(R.array.dashboard_sale_types);

		// The side menu is toggled from onOptionsItemSelected.
		sideMenu = new SideMenu(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs opened through showDialog are created once per id and reused. The preselected
		// rows in 8 to 11 and the checked states in 13 are therefore read when a dialog is first
		// built.
		switch (id) {
		case 2:
			return new AlertDialog.Builder(this).setTitle("Choose sale type")
					.setItems(this.saleTypes, new DashboardSelectListener(this)).create();
		case 4:
			return new AlertDialog.Builder(this).setTitle("Setup")
					.setItems(setupLinks, new DashboardHandleCListener(this)).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel */
						}
					}).create();
		case 5:
			return new AlertDialog.Builder(this).setTitle("New Record")
					.setItems(addLinks, new DashboardHandleDListener(this)).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel */
						}
					}).create();
		case 6:
			return new AlertDialog.Builder(this).setTitle("Customize")
					.setItems(customizeLinks, new DashboardHandleEListener(this)).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel */
						}
					}).create();
		case 7:
			return new AlertDialog.Builder(this).setTitle("Select one below")
					.setItems(customFieldLinks, new DashboardHandleFListener(this)).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel */
						}
					}).create();
		case 8:
			// A single-choice list does not close on its own, so each callback dismisses its
			// dialog after storing the pick.
			return new AlertDialog.Builder(this).setTitle("Date range for reminder").setSingleChoiceItems(
					reminderDateRanges.getValues(), reminderRange1Index, new DashboardSetOption8Listener(this)).create();
		case 9:
			return new AlertDialog.Builder(this).setTitle("Date range for reminder").setSingleChoiceItems(
					reminderDateRanges.getValues(), reminderRange2Index, new DashboardSetOption9Listener(this)).create();
		case 10:
			return new AlertDialog.Builder(this).setTitle("Date range for reminder").setSingleChoiceItems(
					reminderDateRanges.getValues(), reminderRange3Index, new DashboardSetOption10Listener(this)).create();
		case 11:
			return new AlertDialog.Builder(this).setTitle("Date range for reminder").setSingleChoiceItems(
					memorizedDateRanges.getValues(), reminderRange4Index, new DashboardSetOption11Listener(this)).create();
		case 12:
			// Has no item list, only buttons; clearing the history rebuilds the list so the
			// recent-records section empties at once.
			return new AlertDialog.Builder(this).setTitle("Recent Records")
					.setNeutralButton("Clear history", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							AppUtils.clearRecentRecords(DashboardActivity.this, preferences);
							refreshList();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			
			
		case 13:
			// Toggling an item sets it in the shortcut list at once. OK persists the shortcut list
			// and rebuilds the dashboard.
			return new AlertDialog.Builder(this).setTitle("More shortcuts")
					.setMultiChoiceItems(shortcuts.getLabels(), shortcuts.getCheckedStates(),
							new DashboardMultiChoiceListener(this)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							saveShortcuts();
							refreshList();
						}
					}).create();
		case 14: // Sales Status type
			return new AlertDialog.Builder(this).setTitle("Choose a status type ")
					.setItems(R.array.dashboard_sales_statuses, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							onSalesStatusSelected(item);
						}
					}).create();
		case 15: // reports
			return new AlertDialog.Builder(this).setTitle("Saved Reports")
					.setItems(R.array.dashboard_report_options, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Only rows 0, 7 and 10 of dashboard_report_options do anything; other
							// rows just close the dialog.
							switch (item) {
							case 0:
								AppUtils.createReport(DashboardActivity.this);
								break;
							case 7:
								AppUtils.showReports(DashboardActivity.this);
								break;
							case 10:
								AppUtils.showCompanies(DashboardActivity.this);
								break;
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							/* User clicked Cancel */
						}
					}).create();
		case 16: // set device email
			// Shown by onLockClick when no device email is stored; Yes opens the email entry.
			return new AlertDialog.Builder(DashboardActivity.this)
					.setTitle("Cannot lock")
					.setMessage("A device email is required to recover PIN in case you forget. Enter the email now?")
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							AppUtils.setDeviceEmail(DashboardActivity.this);
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		case 17: // set device PIN
			// Shown by onLockClick when no PIN is stored.
			return new AlertDialog.Builder(DashboardActivity.this)
					.setTitle("Cannot lock")
					.setMessage("Would you like to set up a PIN first?")
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							startActivity(new Intent(DashboardActivity.this, LockHome.class).putExtra("mode", 3));
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		case 18: // Upgrade prompt
			// "Later" only closes the dialog. "Don't want" stores false under
			// Constants.PREF_UPGRADE_BANNER.
			return new AlertDialog.Builder(DashboardActivity.this)
					.setMessage(
							"Auto sync and multi-user version is now available.\n\nSync your data on all your Android devices, or share your data (or work with) other people. Give it a try.")
					.setPositiveButton("Play Store", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.openPlayStore(DashboardActivity.this, "com.example.mobilebiz.sync");
						}
					}).setNeutralButton("Later", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setNegativeButton("Don't want", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppUtils.preferences(DashboardActivity.this).edit().putBoolean(
									Constants.PREF_UPGRADE_BANNER, false).commit();
						}
					}).create();
		case 1: // reset or refresh the dashboard
			return new AlertDialog.Builder(this).setTitle("Dashboard")
					.setMessage("Put the default reports back on the dashboard?")
					.setPositiveButton("Reset", new ConfirmRefreshListener(this))
					.setNeutralButton("Refresh", new DashboardRefreshListener(this))
					.setNegativeButton(R.string.cancel, new DashboardCancelListener(this)).create();
		case 3: // dashboard reports
			return new AlertDialog.Builder(this).setTitle("Dashboard reports")
					.setItems(R.array.dashboard_options, new DashboardOptionsListener(this)).create();
		case 19: // remove a report from the dashboard; removed before each showing so the list is current
			ArrayList<SavedReport> reports = SavedReports.listForDashboard(session, sessionState);
			String[] names = new String[reports.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = reports.get(i).getName();
			}
			return new AlertDialog.Builder(this).setTitle("Remove from dashboard")
					.setItems(names, new DashboardRemoveListener(this)).create();
		case 20: // account
			String email = preferences.getString("dev_email", "");
			return new AlertDialog.Builder(this).setTitle("Account")
					.setMessage(AppUtils.isEmpty(email) ? "No email is set for this device." : "Signed in as " + email)
					.setPositiveButton("Sign out", new DashboardSignOutListener(this))
					.setNeutralButton("Forget email", new DashboardLogoutListener(this))
					.setNegativeButton(R.string.cancel, new DashboardCancelListener(this)).create();
		case 21: // system message: what is new in this version
			return new AlertDialog.Builder(this).setTitle("What's new")
					.setMessage(AppUtils.readAsset(this, "whats_new.txt"))
					.setPositiveButton(R.string.ok, new DashboardCloseListener(this))
					.setNegativeButton("Don't show again", new DashboardHideSystemMessageListener(this)).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_dashboard, menu);
		// Only the first item of the inflated menu gets the show-as-action setting.
		MenuItem item = menu.getItem(0);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The system message stays in the menu until it is hidden (DashboardHideSystemMessageListener).
		menu.findItem(R.id.menu_message).setVisible(preferences.getBoolean("system.message", true));
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Takes the report at this place of the dashboard's report list (as dialog 19 shows it) off
	 * the dashboard, whether it was put there by its flag or by the dashboard list.
	 */
	final void removeDashboard(int which) {
		ArrayList<SavedReport> reports = SavedReports.listForDashboard(session, sessionState);
		if (which >= 0 && which < reports.size()) {
			long reportId = reports.get(which).getId();
			DashboardReportStore.setDashboardReport(session, sessionState, reportId, false);
			session.takeOffDashboard(reportId);
			refreshList();
		}
	}

	public void onCustomizeClick(View v) {
		showDialog(6);
	}

	public void onListCashSalesClick(View v) {
		AppUtils.listCashSales(this);
	}

	public void onListCustomersClick(View v) {
		AppUtils.listContacts(this, 2);
	}

	public void onListInvoicesClick(View v) {
		AppUtils.listInvoices(this, true);
	}

	public void onListItemsClick(View v) {
		AppUtils.listItems(this);
	}

	public void onListQuotesClick(View v) {
		AppUtils.listQuotes(this, true);
	}

	public void onListSalesClick(View v) {
		AppUtils.listSales(this, null);
	}

	public void onListSalesOrdersClick(View v) {
		AppUtils.listSalesOrders(this, true);
	}

	public void onListsClick(View v) {
		AppUtils.showLists(this);
	}

	public void onLockClick(View v) {
		// Locking needs both a device email and a PIN. Each missing one shows its dialog and stops
		// here.
		final String email = preferences.getString("dev_email", null);

		if (AppUtils.isEmpty(email)) {
			showDialog(16);
			return;
		}

		final String pin = preferences.getString("lock_pin", null);

		if (AppUtils.isEmpty(pin)) {
			showDialog(17);
			return;
		}

		// Sets both lock flags so that redirectIfLocked opens the lock screen now and on later
		// visits.
		preferences.edit().putBoolean("lock_home", true).commit();
		preferences.edit().putBoolean("lock_start", true).commit();

		redirectIfLocked();
		finish();
	}

	public void onManageDataClick(View v) {
		Intent intent = new Intent(this, ManageDataActivity.class);
		// With CLEAR_TOP, an existing ManageDataActivity in the task is brought forward and the
		// activities above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The lists item and the home icon both toggle the side menu; every item is reported as
		// handled.
		switch (item.getItemId()) {
		case R.id.menu_lists:
			sideMenu.toggle();
			break;
		case android.R.id.home:
			sideMenu.toggle();
			break;
		case R.id.menu_dashboard:
			showDialog(3);
			break;
		case R.id.menu_remove_report:
			removeDialog(19);
			showDialog(19);
			break;
		case R.id.menu_refresh:
			showDialog(1);
			break;
		case R.id.menu_message:
			showDialog(21);
			break;
		case R.id.menu_account:
			removeDialog(20);
			showDialog(20);
			break;
		case R.id.menu_scanbarcodes:
			startActivity(new Intent(this, ScanBarcodeActivity.class));
			break;
		case R.id.menu_about:
			startActivity(new Intent(this, InfoActivity.class));
			break;
		case R.id.menu_otherapps:
			startActivity(new Intent(this, OtherAppsActivity.class));
			break;
		}
		return true;
	}

	public void onQuickbooksClick(View v) {
		AppUtils.showQuickbooks(this);
	}

	public void onReportsClick(View v) {
		AppUtils.showReports(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		redirectIfLocked();

		// Reloads the session from the data store, because it may have changed, for example after
		// a company switch, while this screen was away.
		sessionState = session.getSessionState();

		// The stored text is parsed with Boolean, so any value other than "true" (ignoring case)
		// counts as not done and opens FirstSteps. This method keeps running after finish().
		boolean firstStepsTaken = new Boolean(sessionState.getVariable("co_firststeps", "false"));
		if (!firstStepsTaken) {
			Intent firstSteps = new Intent(this, FirstSteps.class);
			startActivity(firstSteps);
			finish();
		}

		setupActionBar();

		refreshList();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saves the expanded group and the shortcut list for onCreate to read back.
		state.putInt("lastExpandedGroupPosition", lastExpandedGroup);
		state.putSerializable("shortcutList", shortcuts);
	}

	public void onSettingsClick(View v) {
		startActivity(new Intent(this, PreferencesActivity.class));
	}

	public void onSetupClick(View v) {
		showDialog(4);
	}
}
