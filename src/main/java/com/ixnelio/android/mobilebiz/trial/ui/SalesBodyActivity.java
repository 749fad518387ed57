/*
 * Edits the header of a sales or purchase transaction (customer or vendor, dates, terms, status,
 * number, project, addresses, memo and custom fields). Mode 1 creates a new record and mode 2
 * updates an existing one. onCreate seeds the shared fields from the launching intent, the stored
 * transaction or the saved instance bundle. loadTerms and updateTermsAndDates then keep term days,
 * due date and buttons consistent. Pickers, managed dialogs and onActivityResult feed choices back
 * into those fields, which saveTransaction writes through actions. Location updates run between
 * onResume and onPause only while a bill or ship address request is pending, and fill that address
 * by reverse geocoding.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.CustomFieldHelper;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Implements LocationListener so that this same instance can be passed to requestLocationUpdates
 * and later to removeUpdates; both must see the same listener for updates to stop.
 */
public class SalesBodyActivity extends BaseActivity_ implements LocationListener {

	ReportDatabase2 actions;
	/**
	 * Ids for the managed dialogs built in onCreateDialog. Ids 1897 and 2873 go to
	 * customFieldHelper instead, so any new id here must not reuse those values.
	 */
	private static final int DIALOG_SELECT_DATE = 1;
	private static final int DIALOG_SELECT_DUEDATE = 2;
	private static final int DIALOG_TRANSACTION_STATUS = 3;
	private static final int DIALOG_TERM_LIST = 4;
	private static final int DIALOG_ADDRESS_EMPTY = 6;
	private static final int DIALOG_ERROR_LICENSE = 231;
	private static final int DIALOG_PROJECT_LIST = 5;
	private static final int DIALOG_IMPORT_ITEMS = 7;
	private static final int DIALOG_CHANGE_TRANSACTION_NUMBER = 8;
	private static final int DIALOG_DUPLICATE_CONTACTS = 9;

	/**
	 * Position in projectList, with -1 meaning no project. The instance bundle stores it by
	 * position rather than by project id.
	 */
	int selectedProjectIndex = -1;
	/**
	 * Terms id that saveTransaction writes when no term row has exactly the current termDays.
	 */
	private long defaultTermsId;
	protected String statusId;
	protected String statusName;
	private String selectedDate;
	private String transactionNo;
	/**
	 * Transaction number shown when the screen opened; saveTransaction compares tranNo against it
	 * to decide whether a number is written.
	 */
	private String originalTranNo;
	private long transactionId;
	private String transactionType;
	protected String customerName;
	Button customerButton;
	Button dateButton;
	Button dueDateButton;
	Button statusButton;
	Button tranNoButton;
	private Button termsButton;
	protected EditText billAddressField;
	protected EditText shipAddressField;
	protected EditText memoField;
	private String[] termNames;
	private String[] projectNames;
	/**
	 * Each entry holds the term's day count (from t_days) in its id slot, not a row id;
	 * updateTermsAndDates matches termDays against that string.
	 */
	ArrayList<PriceLevel> termList;
	private ArrayList<PriceLevel> projectList;
	private Cursor transactionCursor;
	/**
	 * 1 creates a new transaction and 2 edits transactionId; read from the "mode" extra,
	 * defaulting to 1.
	 */
	private int mode;
	long customerId;
	/**
	 * Day count taken from the customer record; it only applies while useCustomerTerm is set, and
	 * that flag is consumed by the next updateTermsAndDates call.
	 */
	private int customerTermDays;
	private String selectedTermId;
	int termDays;
	int selectedTermIndex;
	LocationManager locationManager;
	String locationProvider;
	/**
	 * Set when the user asks to fill the bill or ship address from the current location;
	 * startLocationUpdates registers only while one of these is true, and onLocationChanged clears
	 * both only after a successful fill.
	 */
	boolean requestedBillAddress;
	boolean requestedShipAddress;
	int selectedContactPosition;
	ArrayList<PickerItem> contactMatches = new ArrayList<PickerItem>();
	/**
	 * View id of the address field that useLastKnownLocation writes into, either R.id.tran_address
	 * or R.id.tran_address_ship.
	 */
	int addressFieldId;
	private boolean scanMode;
	/**
	 * When true, saveTransaction always writes tranNo and passes the flag on to actions, even if
	 * the number equals originalTranNo.
	 */
	boolean countFromNewNumber;
	String tranNo;

	private Map<String, Calendar> customDateFields;
	private Map<String, Calendar> customTimeFields;
	private ArrayList<ReportField> customFields;
	private String selectedCustomDateField;
	private String selectedCustomTimeField;
	private ReportField selectedBarcodeField;

	/**
	 * Year, zero-based month and day of the transaction and due dates. The buttons, term days and
	 * saved values are all rebuilt from these six ints rather than stored separately.
	 */
	int tranYear;
	int tranMonth;
	int tranDay;
	int dueYear;
	int dueMonth;
	int dueDay;
	boolean useCustomerTerm;
	CustomFieldHelper customFieldHelper;
	
	/**
	 * Ids are compared as strings because PriceLevel keeps them as strings. Returns -1 when the
	 * list has not been loaded or the project is not among the customer's projects.
	 */
	private int indexOfProject(long projectId) {
		if (projectList != null) {
			for (int i = 0; i < projectList.size(); i++) {
				PriceLevel pl = projectList.get(i);
				if (pl.id.equals("" + projectId)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns an empty string when the location is null, the geocoder finds nothing, or any step
	 * throws. Callers treat that empty result as a failure.
	 */
	private String addressFromLocation(Location location) {
		String returnAddress = "";
		try {
			if (location != null) {
				double lat = location.getLatitude();
				double lng = location.getLongitude();

				Geocoder geocoder = new Geocoder(this, AppUtils.getLocale(sessionState.getSetting("co_locale")));
				StringBuilder sb = new StringBuilder();

				// Asks for at most one result; getFromLocation throws an IOException when no
				// geocoding backend answers, which lands in the catch below.
				List<Address> addressList = geocoder.getFromLocation(lat, lng,
						1);
				if (addressList.size() > 0) {
					Address a = addressList.get(0);
					for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
						sb.append(a.getAddressLine(i)).append("\n");

					sb.append(a.getCountryName());
				}
				returnAddress = sb.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnAddress;
	}
	/**
	 * Attaches a BodyAddressSpan over the whole label text so a tap on the label acts on the
	 * paired address field; without the LinkMovementMethod the span would not receive clicks.
	 */
	private void linkAddressLabel(TextView label, EditText addressEditText) {
		BodyAddressSpan addressSpan = new BodyAddressSpan(this, addressEditText);
		label.setMovementMethod(LinkMovementMethod.getInstance());
		// The cast assumes the label's text is already a Spannable; setSpan then covers from 0 to
		// the full length.
		Spannable labelText = (Spannable) label.getText();
		labelText.setSpan(addressSpan, 0, labelText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	/**
	 * A null argument keeps the current termDays. Otherwise it stores the given days and moves the
	 * due date that many days past the transaction date. With 7 days and a transaction on day 28
	 * of a 30-day month, the due date becomes day 5 of the next month.
	 */
	void updateDueDate(Integer days) {
		if (days != null) {
			termDays = days;
		}
		Calendar tranDate = Calendar.getInstance();
		tranDate.set(tranYear, tranMonth, tranDay);
		// Calendar.add on DAY_OF_WEEK adds whole days and carries into month and year just as DATE
		// would, so a negative termDays moves the due date back.
		tranDate.add(Calendar.DAY_OF_WEEK, termDays);

		dueYear = tranDate.get(Calendar.YEAR);
		dueMonth = tranDate.get(Calendar.MONTH);
		dueDay = tranDate.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * Shows the project row only when projects are enabled, and labels the button with the
	 * selected project or "not set". When offerImport is true and a project is selected, it
	 * reconciles the project's addresses with the form.
	 */
	void refreshProjectRow(boolean offerImport) {
		AppUtils.setViewVisible(this, R.id.tran_projectsrow,
				AppUtils.isProjectEnabled(sessionState));
		Button btn = (Button) findViewById(R.id.tran_projectbtn);
		String projectId = null;
		String label = getString(R.string.notset);
		if (selectedProjectIndex != -1 && projectList != null) {
			PriceLevel pl = projectList.get(selectedProjectIndex);
			label = pl.name;
			projectId = pl.id;
		}
		btn.setText(label);

		// Both form addresses blank: the project's addresses are copied in silently. Otherwise the
		// import dialog is offered only if a non-blank project address differs from the current
		// one. Identical or blank project addresses never prompt.
		if (offerImport && AppUtils.isNotBlank(projectId)) {
			boolean hasAddress = false;
			Cursor c = actions.fetchProject(new Long(
					projectId));
			if (c.moveToFirst()) {
				String newBillTo = AppUtils.getCursorString(c, "pr_billto");
				String newShipTo = AppUtils.getCursorString(c, "pr_shipto");
				String billTo = AppUtils.getEditTextValue(this, R.id.tran_address);
				String shipTo = AppUtils.getEditTextValue(this, R.id.tran_address_ship);

				if (AppUtils.isBlank(billTo) && AppUtils.isBlank(shipTo)) {
					AppUtils.setEditTextValue(this, R.id.tran_address,
							newBillTo);
					AppUtils.setEditTextValue(this, R.id.tran_address_ship,
							newShipTo);
				} else {
					if (AppUtils.isNotBlank(newBillTo)) {
						if (!newBillTo.equals(billTo))
							hasAddress = true;
					}

					if (AppUtils.isNotBlank(newShipTo)) {
						if (!newShipTo.equals(shipTo))
							hasAddress = true;
					}
				}
			}
			c.close();

			if (hasAddress) {
				showDialog(DIALOG_IMPORT_ITEMS);
			}
		}
	}
	/**
	 * Loads the chosen customer's name, billing address and term days into the form. It then
	 * clears the project selection, because the project list belongs to the previous customer.
	 */
	void loadCustomer(long id) {
		Cursor c = actions.fetchCustomer(id);

		if (c.moveToFirst()) {
			this.customerName = AppUtils.getCursorString(c, "entityid");
			this.updateCustomerLabel();

			// Get the preferred billto address from the database
			String billingAddress = AppUtils.nullToEmpty(c.getString(c
					.getColumnIndex("billto")));
			// Only the bill address is replaced; the ship address keeps whatever the form already
			// holds.
			billAddressField.setText(billingAddress);

			String termDaysStr = AppUtils.getCursorString(c, "termdays");
			// This has to be computed before customerId is reassigned below. Re-selecting the same
			// customer leaves the current terms alone, while a new customer with term days
			// overrides them.
			boolean customerChanged = id != customerId;
			if (AppUtils.isNotBlank(termDaysStr) && customerChanged) {
				this.customerTermDays = new Integer(termDaysStr);
				this.useCustomerTerm = true;
			}
			// Runs only when the customer row exists; it needs termList and termsButton, both of
			// which onCreate sets up before any picker result can arrive.
			updateTermsAndDates();
		}
		customerId = id;
		selectedProjectIndex = -1;
		refreshProjectRow(false);
		c.close();
	}

	// Fills the requested address field from the last known location, or waits for a location update
	private void useLastKnownLocation() {
		// A cached fix is used at once when it geocodes to a non-empty address. In any other case
		// the method falls through to live updates and shows the spinner next to the requested
		// field.
		if (AppUtils.isNotBlank(locationProvider)) {
			Location lastLocation = locationManager.getLastKnownLocation(locationProvider);
			if (lastLocation != null) {
				String address = addressFromLocation(lastLocation);
				if (AppUtils.isNotBlank(address)) {
					((EditText) findViewById(addressFieldId)).setText(address);
					return;
				}
			}
		}
		// startLocationUpdates registers only if requestedBillAddress or requestedShipAddress is
		// already set, so those flags have to be raised before this call.
		startLocationUpdates();
		if (addressFieldId == R.id.tran_address) {
			AppUtils.setViewVisible(this, R.id.bill_progress, true);
		}
		if (addressFieldId == R.id.tran_address_ship) {
			AppUtils.setViewVisible(this, R.id.ship_progress, true);
		}
	}

	/**
	 * Requests updates at most every 10000 ms or every 1 metre of movement. A null provider or a
	 * refused request throws, which is caught and printed. The null check covers the time after
	 * onDestroy clears locationManager.
	 */
	final void startLocationUpdates() {
		if (requestedBillAddress || requestedShipAddress) {
			try {
				if (locationManager != null) {
					locationManager.requestLocationUpdates(locationProvider, 10000,
							1, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * removeUpdates is called whether or not updates were requested; any exception is printed and
	 * ignored.
	 */
	private void stopLocationUpdates() {
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilds termList from every term row of the company, then builds termNames in the same
	 * order so that index i in the term dialog maps to termList entry i. It finishes by
	 * recomputing terms and dates, which needs termsButton to be bound already.
	 */
	private void loadTerms() {
		termList = new ArrayList<PriceLevel>();
		Cursor c = actions.fetchTerms(sessionState.getCompanyId());

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);

				String id = AppUtils.getCursorString(c, "t_days");
				String name = AppUtils.getCursorString(c, "t_name");

				termList.add(new PriceLevel(id, name));
			}
		}
		c.close();

		termNames = new String[termList.size()];
		for (int i = 0; i < termList.size(); i++) {
			PriceLevel pl = termList.get(i);
			termNames[i] = pl.name;
		}
		updateTermsAndDates();
	}
	/**
	 * Lists only the current customer's projects; projectNames follows the same order, so a dialog
	 * click index is also a projectList index. selectedProjectIndex is not touched here.
	 */
	private void loadProjects() {
		this.projectList = new ArrayList<PriceLevel>();
		Cursor c = actions.fetchCustomerProjects(sessionState
				.getCompanyId(), this.customerId);

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);

				String id = AppUtils.getCursorString(c, "_id");
				String name = AppUtils.getCursorString(c, "pr_name");
				this.projectList.add(new PriceLevel(id, name));
			}
		}
		c.close();

		projectNames = new String[projectList.size()];
		for (int i = 0; i < projectList.size(); i++) {
			PriceLevel pl = this.projectList.get(i);
			projectNames[i] = pl.name;
		}
	}
	/**
	 * Settles termDays either from the customer (one-shot) or from the gap between the current
	 * transaction and due dates, re-derives the due date, and labels the terms button with a
	 * matching named term or with a plain day count.
	 */
	final void updateTermsAndDates() {
		Calendar tranCal = Calendar.getInstance();
		tranCal.set(tranYear, tranMonth, tranDay);
		long tranMillis = tranCal.getTimeInMillis();

		Calendar dueCal = Calendar.getInstance();
		dueCal.set(dueYear, dueMonth, dueDay);
		long dueMillis = dueCal.getTimeInMillis();

		if (useCustomerTerm) {
			termDays = customerTermDays;
			useCustomerTerm = false;
		} else {
			// Otherwise calculate term days
			termDays = (int) Math.round((dueMillis - tranMillis) / 86400000.0);
		}
		updateDueDate(termDays);
		updateDateButtons();

		// The search is by day count, so a term named for 30 days is chosen whenever termDays is
		// 30, whatever due date produced it.
		selectedTermIndex = -1;
		for (int i = 0; i < termList.size(); i++) {
			PriceLevel pl = termList.get(i);
			if ((termDays + "").equals(pl.id)) {
				selectedTermIndex = i;
				break;
			}
		}

		if (selectedTermIndex >= 0) {
			PriceLevel pl = termList.get(selectedTermIndex);
			String label = pl.name;
			termDays = new Integer(pl.id);
			termsButton.setText(label);
		} else {
			String days = getString(R.string.days).toLowerCase();
			selectedTermIndex = -1;
			termsButton.setText(termDays + " " + days);
		}
	}
	private void updateCustomerLabel() {
		if (!AppUtils.isBlank(this.customerName)) {
			customerButton.setText(this.customerName);
		}
	}

	/**
	 * Formats both dates for display and relabels or hides the due-date parts by transaction type.
	 * Estimates say "expires", purchase orders get their own due-date label, and cash sales show
	 * neither due date nor terms.
	 */
	private void updateDateButtons() {
		Calendar tranCal = Calendar.getInstance();
		tranCal.set(tranYear, tranMonth, tranDay);
		dateButton.setText(AppUtils.formatDisplayDate(
				sessionState, tranCal.getTime()));

		Calendar dueCal = Calendar.getInstance();
		dueCal.set(dueYear, dueMonth, dueDay);
		dueDateButton.setText(AppUtils.formatDisplayDate(
				sessionState, dueCal.getTime()));

		if (this.isEstimate()) {
			TextView dueLabel = (TextView) findViewById(R.id.tran_duedatelabel);
			dueLabel.setText(R.string.title_estimate_expires);
		}

		if (this.isPurchaseOrder()) {
			TextView dueLabel = (TextView) findViewById(R.id.tran_duedatelabel);
			dueLabel.setText(R.string.title_po_duedate);
		}

		if (this.isCashSale()) {
			LinearLayout layout = (LinearLayout) this
					.findViewById(R.id.tran_duedatelayout);
			layout.setVisibility(View.GONE);

			layout = (LinearLayout) this.findViewById(R.id.tran_termslayout);
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * The transactionType checks compare the literal first, so a null or empty type simply matches
	 * none of them.
	 */
	private boolean isEstimate() {
		return "estimate".equals(transactionType);
	}

	private boolean isSalesOrder() {
		return "salesorder".equals(transactionType);
	}

	private boolean isInvoice() {
		return "invoice".equals(transactionType);
	}

	private boolean isCashSale() {
		return "cashsale".equals(transactionType);
	}

	private boolean isPurchaseOrder() {
		return "purchaseorder".equals(transactionType);
	}

	private boolean isVendorBill() {
		return "vendorbill".equals(transactionType);
	}

	private boolean isVendorTransaction() {
		return isVendorBill() || isPurchaseOrder();
	}

	/**
	 * Only a customer is required. When one is set, the method gathers the header fields into
	 * ContentValues, updates the row in mode 2 or inserts it otherwise, and then leaves for the
	 * transaction's edit or view screen.
	 */
	void saveTransaction() {
		String err = "";

		err += customerId == 0 ? "Customer is required.\n" : "";

		if (!AppUtils.isBlank(err)) {
			new AlertDialog.Builder(this).setTitle("Cannot save").setPositiveButton("Ok", null)
			.setIcon(R.drawable.indicator_input_error).setMessage(err).show();
		} else {
			// Only year, month and date are set; the time of day stays at the current time, and
			// formatDbDate decides what is kept.
			Calendar tranCal = new GregorianCalendar();
			tranCal.set(Calendar.YEAR, tranYear);
			tranCal.set(Calendar.MONTH, tranMonth);
			tranCal.set(Calendar.DATE, tranDay);

			Calendar dueCal = new GregorianCalendar();
			dueCal.set(Calendar.YEAR, dueYear);
			dueCal.set(Calendar.MONTH, dueMonth);
			dueCal.set(Calendar.DATE, dueDay);

			ContentValues tranValues = new ContentValues();
			// Tax type is recorded only when creating; edits keep the stored value.
			if (1 == mode) {
				tranValues.put("trantaxtype", actions.getTaxSettings().getTaxType());
			}
			tranValues.put("transtatus", statusId);
			tranValues.put("entity", customerId);
			tranValues.put("trandate", AppUtils.formatDbDate(tranCal
					.getTime()));
			tranValues.put("tranduedate", AppUtils.formatDbDate(dueCal
					.getTime()));
			tranValues.put("trantype", transactionType);
			tranValues.put("billaddress", AppUtils.textToString(billAddressField
					.getText()));
			tranValues.put("shipaddress", AppUtils.textToString(shipAddressField
					.getText()));
			tranValues.put("tranmemo",
					AppUtils.textToString(memoField.getText()));

			// The number is written only when it was changed or the user asked to count from it.
			// If the dialog left tranNo blank, originalTranNo is written instead, so "tranno"
			// never receives an empty value here.
			if (!originalTranNo.equals(tranNo) || countFromNewNumber) {
				tranNo = AppUtils.isNotBlank(tranNo) ? tranNo : originalTranNo;
				tranValues.put("tranno", tranNo);
			}

			if (AppUtils.isProjectEnabled(sessionState)) {
				tranValues.put("tranproject", selectedProjectId());
			}
			tranValues.put("trancompany", sessionState.getCompanyId());

			// Looks up the term row by day count; with no row for, say, 11 days, the company
			// default terms id from onCreate is used.
			Cursor cursor = actions.fetchTermByDays(
					sessionState.getCompanyId(), termDays);
			long termsId = defaultTermsId;
			if (cursor.moveToFirst()) {
				termsId = AppUtils.getCursorLong(cursor, "_id");
			}
			cursor.close();

			// Terms are stored only for invoices, estimates and sales orders; other types save
			// without tranterms or trantermdays.
			if (isInvoice() || isEstimate() || isSalesOrder()) {
				tranValues.put("tranterms", new Long(termsId));
				tranValues.put("trantermdays", new Integer(termDays));
			}

			customFieldHelper.putCustomValues(tranValues);

			// Mode 2 updates the existing row by _id. Otherwise the discount-before-tax setting is
			// recorded and insertTransaction returns the new id, which the navigation below relies
			// on.
			if (mode == 2) {
				tranValues.put("_id", transactionId);
				actions.updateTransaction(tranValues, countFromNewNumber, sessionState);
				AppUtils.showToast(this, "Transaction was updated.");

			} else {
				Boolean discountBeforeTax = AppUtils.isDiscountBeforeTax(this,
						sessionState);

				tranValues.put("applydiscb4tax", discountBeforeTax);
				transactionId = actions.insertTransaction(
						tranValues, countFromNewNumber);
			}

			// In scan mode the next screen is the transaction editor, otherwise the transaction
			// view; this screen finishes either way.
			if (scanMode) {
				AppUtils.openTransactionEdit(this, transactionId);
				finish();
			} else {
				AppUtils.openTransactionView(this, transactionId);
				finish();
			}
		}
	}
	/**
	 * Returns null when no project is selected or the project list has not been loaded; the id is
	 * the string form of the project row id.
	 */
	private String selectedProjectId() {
		String id = null;
		if (selectedProjectIndex != -1 && projectList != null && selectedProjectIndex <= projectList.size()) {
			PriceLevel pl =  projectList.get(selectedProjectIndex);
			id = pl != null ? pl.id : null;
		}

		return id;
	}
	/**
	 * Invoices, cash sales, purchase orders and vendor bills hide the status row. Estimates and
	 * sales orders keep it, and when no status is set yet they take a default from a numbered
	 * company setting and look up its name. Integer.valueOf requires that setting to be numeric.
	 */
	protected final void initStatus() {
		if (isInvoice() || isCashSale() || isPurchaseOrder() || isVendorBill()) {
			LinearLayout statusRow = (LinearLayout) this
					.findViewById(R.id.tran_statusrow);
			statusRow.setVisibility(View.GONE);
		} else {
			if (isEstimate() && AppUtils.isBlank(statusId)) {
				statusId = ""
						+ AppUtils.getCursorValue(sessionState, actions.getCompanySetting(
								sessionState.getCompanyId(),
								7));
				statusName = actions.getStatusName(Integer.valueOf(statusId).intValue());
			}

			if (isSalesOrder() && AppUtils.isBlank(statusId)) {
				statusId = "" + AppUtils.formatTermValue(sessionState, actions.getCompanySetting(
						sessionState.getCompanyId(),
						14));
				statusName = actions.getStatusName(Integer.valueOf(statusId).intValue());
			}

			if (isPurchaseOrder() && AppUtils.isBlank(statusId)) {
				statusId = actions.getCompanySetting(
						sessionState.getCompanyId(),
						21)
						+ "";
				statusName = actions.getStatusName(Integer.valueOf(statusId).intValue());
			}

			if (isVendorBill() && AppUtils.isBlank(statusId)) {
				statusId = actions.getCompanySetting(
						sessionState.getCompanyId(),
						28)
						+ "";
				statusName = actions.getStatusName(Integer.valueOf(statusId).intValue());
			}

			// The button keeps its layout text when no status name was found.
			if (!AppUtils.isBlank(statusName)) {
				statusButton.setText(statusName);
			}
		}
	}
	/**
	 * Copies the selected project's non-blank bill and ship addresses over the form fields without
	 * checking what they hold; blank project addresses leave the fields unchanged.
	 */
	protected final void fillAddressesFromProject() {
		String projectId = selectedProjectId();

		if (AppUtils.isNotBlank(projectId)) {
			Cursor cursor = actions.fetchProject(new Long(
					projectId));

			if (cursor.moveToFirst()) {
				String projectBillTo = AppUtils
						.getCursorString(cursor, "pr_billto");
				String projectShipTo = AppUtils
						.getCursorString(cursor, "pr_shipto");

				if (AppUtils.isNotBlank(projectBillTo)) {
					((EditText) this.findViewById(R.id.tran_address))
					.setText(projectBillTo);
				}

				if (AppUtils.isNotBlank(projectShipTo)) {
					((EditText) this.findViewById(R.id.tran_address_ship))
					.setText(projectShipTo);
				}
			}
			cursor.close();
		}
	}
	/**
	 * Request codes: 1 is the customer picker, 2 is the phone contact picker, 3 is a project
	 * picker; 4209 and 9353 belong to custom fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (RESULT_OK == resultCode) {
				Bundle extras = data.getExtras();

				if (extras != null) {
					// This local shadows the field, so loadCustomer still compares against the
					// previous customerId and can tell a real change.
					long customerId = extras.getLong("customer");
					loadCustomer(customerId);
					AppUtils.setViewEnabled(this, R.id.tran_projectbtn, true);
				}
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				ArrayList<PickerItem> matches = new ArrayList<PickerItem>();
				if (data != null) {
					String name = "";
					String email = "";
					String phone = "";
					// Reads the picked contact's id and display name, then the first email and
					// first phone found for that id; any of them stays "" when absent.
					Cursor managedCursor = managedQuery(data.getData(), null, null, null, null);
					if (managedCursor.moveToFirst()) {
						long id = managedCursor.getLong(managedCursor.getColumnIndex(ContactsContract.Contacts._ID));
						name = managedCursor.getString(managedCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

						Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{String.valueOf(id)}, null);
						if (emailCursor.moveToFirst()) {
							email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						}
						if (emailCursor != null) {
							emailCursor.close();
						}

						Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(id)}, null);
						if (phoneCursor.moveToFirst()) {
							phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						if (phoneCursor != null) {
							phoneCursor.close();
						}

					}
					stopManagingCursor(managedCursor);
					managedCursor.close();

					// Existing customers that match the contact's name, email or phone are
					// collected as candidates for the duplicate dialog.
					Cursor c = actions.findMatchingCustomers(sessionState.getCompanyId(),
							name, email, phone);

					if (c.moveToFirst()) {
						for (int i = 0; i < c.getCount(); i++) {
							c.moveToPosition(i);

							long id = AppUtils.getCursorLong(c, "_id");
							name = AppUtils.getCursorString(c, "entityid");
							email = AppUtils.getCursorString(c, "email");
							phone = AppUtils.getCursorString(c, "phone");

							matches.add(new PickerItem(this, id, name, email, phone));
						}
					}
					c.close();
				}

				contactMatches = matches;
				// No match: the contact is turned into a customer (type 1 for vendor transactions,
				// 2 otherwise) and loaded. One or more matches: the user chooses in
				// DIALOG_DUPLICATE_CONTACTS, which reads contactMatches.
				if (contactMatches.isEmpty()) {
					Long customerId = ActivityHelper.resolveContact(this,
							actions, sessionState, data, isVendorTransaction() ? 1 : 2);
					loadCustomer(customerId.longValue());

					AppUtils.setViewEnabled(this, R.id.tran_projectbtn, true);
				} else {
					showDialog(DIALOG_DUPLICATE_CONTACTS);
				}
			}
			break;

		case 3:
			if (RESULT_OK == resultCode) {
				Bundle extras = data.getExtras();

				if (extras != null) {
					long projectId = extras.getLong("project");
					// The list is reloaded first so that the picked project, possibly just
					// created, has a position; passing true may then offer its addresses.
					loadProjects();
					selectedProjectIndex = indexOfProject(projectId);
					refreshProjectRow(true);
				}
			}
			break;

		// Code 4209 has no break, so it continues into the 9353 branch, which reloads the fields
		// and passes the result on to the helper.
		case 4209:
			customFieldHelper.loadCustomFields();

		case 9353:
			customFieldHelper.loadCustomFields();
			customFieldHelper.handleResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Stores the picked transaction date and recomputes. Unless a customer term is pending, the
	 * due date stays put and termDays becomes the new gap; moving the date 3 days later turns 30
	 * days into 27.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar tranCal = Calendar.getInstance();
			tranCal.set(year, monthOfYear, dayOfMonth);
			tranYear = tranCal.get(Calendar.YEAR);
			tranMonth = tranCal.get(Calendar.MONTH);
			tranDay = tranCal.get(Calendar.DATE);
			updateTermsAndDates();
		}
	};

	/**
	 * Storing a new due date and recomputing makes termDays the gap from the transaction date, so
	 * the terms button may switch to a matching named term or a plain day count.
	 */
	private DatePickerDialog.OnDateSetListener dueDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar dueCal = Calendar.getInstance();
			dueCal.set(year, monthOfYear, dayOfMonth);

			// Set new term based on wanted days from starting
			dueYear = dueCal.get(Calendar.YEAR);
			dueMonth = dueCal.get(Calendar.MONTH);
			dueDay = dueCal.get(Calendar.DATE);
			updateTermsAndDates();
		}
	};
	/**
	 * Opens the system contact picker; the result comes back to onActivityResult under request
	 * code 2.
	 */
	public void onAddFromPhoneClick(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 2);
	}
	@Override
	public void onCancelClick(View view) {
		finish();
	}
	public void onChangeTranNoClick(View view) {
		showDialog(DIALOG_CHANGE_TRANSACTION_NUMBER);
	}
	/**
	 * Seeds the dates with today, overlays any saved instance state, then applies the intent mode:
	 * mode 1 prepares a new transaction from the extras, mode 2 loads the stored transaction on a
	 * first start. It then sets the number and title, builds the status, date, terms and project
	 * rows, picks a location provider and initializes the custom fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that it is in place when the window and
		// action bar are created.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		actions = session;

		setContentView(R.layout.activity_transaction_new);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBar ab = this.getSupportActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		customerButton = (Button) findViewById(R.id.tran_customerbtn);
		dateButton = (Button) findViewById(R.id.tran_datebtn);
		dueDateButton = (Button) findViewById(R.id.tran_duedatebtn);
		statusButton = (Button) findViewById(R.id.tran_statusbtn);
		billAddressField = (EditText) findViewById(R.id.tran_address);
		shipAddressField = (EditText) findViewById(R.id.tran_address_ship);
		memoField = (EditText) findViewById(R.id.tran_memo);

		tranNoButton = (Button) findViewById(R.id.btn_tranno);
		termsButton = (Button) findViewById(R.id.tran_termsbtn);

		// Get the company's default terms ID
		this.defaultTermsId = actions.getDefaultTermsId(this.sessionState
				.getCompanyId());
		TextView addressLabel = (TextView) findViewById(R.id.tran_address_label);
		TextView addressShipLabel = (TextView) findViewById(R.id.tran_address_ship_label);

		linkAddressLabel(addressLabel, billAddressField);
		linkAddressLabel(addressShipLabel, shipAddressField);

		Calendar tranCal = Calendar.getInstance();
		tranYear = tranCal.get(Calendar.YEAR);
		tranMonth = tranCal.get(Calendar.MONTH);
		tranDay = tranCal.get(Calendar.DATE);

		Calendar dueCal = Calendar.getInstance();
		dueYear = dueCal.get(Calendar.YEAR);
		dueMonth = dueCal.get(Calendar.MONTH);
		dueDay = dueCal.get(Calendar.DATE);

		// Restored values replace the defaults; the mode 1 branch below can still override
		// customer fields, while mode 2 re-reads the database only when there is no saved state.
		if (savedInstanceState != null) {
			customerId = savedInstanceState.getLong("mCustomerId");
			customerName = savedInstanceState.getString("mCustomerName");
			transactionId = savedInstanceState.getLong("mTransactionId");
			selectedDate = savedInstanceState.getString("selectedDate");
			transactionNo = savedInstanceState.getString("mTransactionNo");
			originalTranNo = savedInstanceState.getString("origTranNumber");
			tranNo = savedInstanceState.getString("newTranNumber");
			countFromNewNumber = savedInstanceState.getBoolean("countFromNewNumber");
			transactionType = savedInstanceState.getString("mTransactionType");

			statusId = savedInstanceState.getString("mStatusId");
			statusName = savedInstanceState.getString("mStatusName");
			tranYear = savedInstanceState.getInt("mTranYear");
			tranMonth = savedInstanceState.getInt("mTranMonth");
			tranDay = savedInstanceState.getInt("mTranDay");
			dueYear = savedInstanceState.getInt("mDueYear");
			dueMonth = savedInstanceState.getInt("mDueMonth");
			dueDay = savedInstanceState.getInt("mDueDay");
			selectedTermId = savedInstanceState.getString("selectedTermId");
			termDays = savedInstanceState.getInt("selectedTermDays");
			useCustomerTerm = savedInstanceState.getBoolean("useCustomerTerm");
			selectedProjectIndex = savedInstanceState.getInt("selectedProjectIndex");
			loadProjects();

			selectedContactPosition = savedInstanceState.getInt("selectedContactPosition");

			requestedBillAddress = savedInstanceState.getBoolean("requestedBillAddress");
			requestedShipAddress = savedInstanceState.getBoolean("requestedShipAddress");
			customDateFields = (Map<String, Calendar>) savedInstanceState.getSerializable("customDateFlds");
			customTimeFields = (Map<String, Calendar>) savedInstanceState.getSerializable("customTimeFlds");
			customFields = (ArrayList<ReportField>) savedInstanceState.getSerializable("customFields");
			selectedCustomDateField = savedInstanceState.getString("selectedCustomDateField");
			selectedCustomTimeField = savedInstanceState.getString("selectedCustomTimeField");
			selectedBarcodeField = (ReportField)savedInstanceState.getSerializable("selectedBarcodeField");
			// The helper is rebuilt from its saved fields and selections so that custom values
			// entered before recreation survive.
			customFieldHelper = new CustomFieldHelper(this, actions, transactionType, 1, customFields, customDateFields, selectedCustomDateField, customTimeFields, selectedCustomTimeField, selectedBarcodeField);
		}

		Bundle extras = getIntent().getExtras();

		this.mode = extras != null && extras.containsKey("mode") ? extras
				.getInt("mode") : 1;

		switch (mode) {
		case 1: {
			String customerAddress = "";
			// A customer passed in the intent fills the name, term days and billing address. On a
			// first start its term days replace the type default through useCustomerTerm when
			// loadTerms runs.
			if (extras != null && extras.containsKey("customer")) {
				this.customerId = extras.getLong("customer");
				Cursor c = actions.fetchCustomer(customerId);

				if (c.moveToFirst()) {
					this.customerName = c.getString(c
							.getColumnIndex("entityid"));

					this.customerTermDays = AppUtils.getCursorInt(c, "termdays");

					if (savedInstanceState == null) {
						this.useCustomerTerm = true;
					}

					String billingAddress = c.getString(c
							.getColumnIndex("billto"));

					customerAddress = c.getString(c.getColumnIndex("billto"));
					billAddressField.setText(AppUtils.nullToEmpty(billingAddress));
				}
				c.close();
			}

			transactionType = extras != null && extras.containsKey("transactiontype") ? extras
					.getString("transactiontype") : "";
					scanMode = extras != null && extras.containsKey("scanmode") ? extras.getBoolean("scanmode") : false;

					// For vendor transactions the ship-to field is filled with the company's own
					// name instead of the customer's billing address.
					if (this.isVendorTransaction()) {
						customerAddress = this.sessionState.getCompanyName();
					}

					shipAddressField.setText(AppUtils.nullToEmpty(customerAddress));

					// Estimates, invoices and sales orders take their default term days from
					// company settings; other types keep 7. A blank setting gives 0, so the due
					// date equals the transaction date.
					String defaultDaysStr = "7";

					CompanySettings settings = this.sessionState;

					if (this.isEstimate()) {
						defaultDaysStr = settings.getSetting("co_termdays_estimate");
					}

					if (this.isInvoice()) {
						defaultDaysStr = settings.getSetting("co_termdays_invoice");
					}

					if (this.isSalesOrder()) {
						defaultDaysStr = settings.getSetting("co_termdays_order");
					}

					if (savedInstanceState == null) {
						this.termDays = AppUtils.isNotBlank(defaultDaysStr) ? Integer
								.parseInt(defaultDaysStr) : 0;
								updateDueDate(termDays);
					}

							// An unlicensed user who opens a pro-only transaction type is sent to
							// GetPro and this screen finishes before any of the setup below runs.
							if (!AppUtils.isLicensed(this) && actions.isProTransactionType(transactionType)) {
								// Redirect to GetPro activity
								Intent intent = new Intent(this, GetPro.class);
								intent.putExtra("trantype", transactionType);
								this.startActivity(intent);
								finish();
								return;
							}

							break;
		}

		case 2: {
			if (savedInstanceState == null) {
				// Only a first start reads the database; after recreation the bundle already holds
				// these values, and re-reading would overwrite the user's unsaved edits.
				this.transactionId = extras.getLong("transaction");
				transactionCursor = actions.fetchTransaction(transactionId);
				AppUtils.getCursorString(transactionCursor, "tranno");
				customerId = transactionCursor.getLong(transactionCursor
						.getColumnIndex("ENTITY_ID"));
				customerName = transactionCursor.getString(transactionCursor
						.getColumnIndex("entityid"));

				customerTermDays = AppUtils.getCursorInt(transactionCursor, "termdays");

				statusId = transactionCursor.getString(transactionCursor
						.getColumnIndex("transtatus"));

				statusName = transactionCursor.getString(transactionCursor
						.getColumnIndex("name"));
				selectedDate = AppUtils.toDisplayDate(this.sessionState,
						transactionCursor.getString(transactionCursor
								.getColumnIndex("trandate")));
				transactionNo = transactionCursor.getString(transactionCursor
						.getColumnIndex("tranid"));
				originalTranNo = AppUtils.getCursorString(transactionCursor,
						"tranno");

				transactionType = transactionCursor.getString(transactionCursor
						.getColumnIndex("trantype"));

				String memo = transactionCursor.getString(transactionCursor
						.getColumnIndex("tranmemo"));
				memoField.setText(AppUtils.nullToEmpty(memo));

				String billAddress = transactionCursor.getString(transactionCursor
						.getColumnIndex("billaddress"));
				billAddressField.setText(AppUtils.nullToEmpty(billAddress));

				String shipAddress = transactionCursor.getString(transactionCursor
						.getColumnIndex("shipaddress"));
				shipAddressField.setText(AppUtils.nullToEmpty(shipAddress));

				// The stored transaction and due dates replace today's defaults, so
				// updateTermsAndDates later derives termDays from their gap.
				tranCal = AppUtils.getCursorCalendar(transactionCursor, "trandate");
				tranYear = tranCal.get(Calendar.YEAR);
				tranMonth = tranCal.get(Calendar.MONTH);
				tranDay = tranCal.get(Calendar.DATE);

				dueCal = AppUtils.getCursorCalendar(transactionCursor, "tranduedate");
				dueYear = dueCal.get(Calendar.YEAR);
				dueMonth = dueCal.get(Calendar.MONTH);
				dueDay = dueCal.get(Calendar.DATE);

				selectedTermId = AppUtils.getCursorString(
						transactionCursor, "tranterms");
				termDays = AppUtils.getCursorInt(transactionCursor, "trantermdays");

				long projectId = AppUtils.getCursorLong(transactionCursor,
						"tranproject");
				// Projects are loaded here so the stored project id can be turned into a list
				// position.
				loadProjects();
				selectedProjectIndex = indexOfProject(projectId);
				transactionCursor.close();
			}
			break;
		}
		}

		// The title shows the stored transaction id when there is one, otherwise a number from
		// getTransactionNumber called with false. originalTranNo is filled by the same method
		// called with true only when still blank.
		String title = !AppUtils.isBlank(transactionNo) ? transactionNo
				: actions.getTransactionNumber(transactionType, sessionState, false);
				originalTranNo = AppUtils.isBlank(originalTranNo) ? actions.getTransactionNumber(
						transactionType, sessionState, true) : originalTranNo;

				setTitle(title);

				// The editable number starts equal to the original, so saveTransaction writes no
				// number unless the dialog changes it or count-from-new is set.
				tranNo = originalTranNo;
				tranNoButton.setText(tranNo);

				updateCustomerLabel();
				initStatus();
				updateDateButtons();

				if (this.isVendorTransaction()) {
					TextView label = (TextView) findViewById(R.id.tran_customer_label);
					label.setText(R.string.vendor);

					label = (TextView) findViewById(R.id.tran_address_label);
					label.setText(R.string.title_po_vendoraddress);
				}

				// loadTerms must run after the dates are final; it computes termDays, the due date
				// and the terms label in one pass.
				loadTerms();
				refreshProjectRow(false);

				locationManager = (LocationManager) this
						.getSystemService(LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				// Picks the best enabled provider for fine accuracy at low power, allowing cost;
				// when none is enabled this stays null and location requests fail quietly.
				this.locationProvider = locationManager
						.getBestProvider(criteria, true);

				// After recreation the spinners reappear for any address request still pending;
				// onResume then restarts updates.
				AppUtils.setViewVisible(this, R.id.bill_progress,
						requestedBillAddress);
				AppUtils.setViewVisible(this, R.id.ship_progress,
						requestedShipAddress);

				// A fresh helper is made only on a first start; otherwise the one built from the
				// saved bundle is kept. initialize runs in both cases.
				if (savedInstanceState == null) {//new activity created
					customFieldHelper = new CustomFieldHelper(this, actions, 1, transactionId, transactionType);
				}
				customFieldHelper.initialize();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	/**
	 * Called by showDialog the first time an id is shown, or again after removeDialog. Ids 1897
	 * and 2873 are built by the custom field helper; every other id is built here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1897) {
			return customFieldHelper.createDialog();

		} else if (id == 2873) {
			return customFieldHelper.createOtherDialog();

		} else {
			Dialog dialog = null;

			switch (id) {
			case DIALOG_SELECT_DATE:
				dialog = new DatePickerDialog(this, startDateListener, tranYear,
						tranMonth, tranDay);
				break;

			case DIALOG_SELECT_DUEDATE:
				dialog = new DatePickerDialog(this, dueDateListener, dueYear,
						dueMonth, dueDay);
				break;

			case DIALOG_TRANSACTION_STATUS:
				// The status list comes straight from a cursor of this type's statuses, with the
				// current statusId pre-checked by its position in that cursor.
				Cursor c = actions.fetchStatuses(sessionState,
						transactionType);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				int selectedIndex = AppUtils.findCursorIndex(c, statusId + "");
				dialog = builder.setTitle("Select a status").setSingleChoiceItems(c,
						selectedIndex, "name", new BodyCursorPickListener(this, c)).create();
				break;

			case DIALOG_TERM_LIST:
				dialog = new AlertDialog.Builder(this).setTitle("Select one")
				.setItems(termNames, new BodyItemPickListener(this))
				.setNegativeButton(R.string.cancel, new BodyNegativeListener(this)).create();

				break;

			case DIALOG_PROJECT_LIST: {
				// Projects are reloaded so that a newly picked customer's projects appear; the
				// dialog offers select, add new, clear and cancel.
				loadProjects();
				dialog = new AlertDialog.Builder(this)
				.setTitle("Select one")
				.setItems(projectNames, new BodyStatusSelectListener(this))
				.setPositiveButton("Add new", new BodyConfirmListener(this))
				.setNeutralButton(R.string.notset, new BodyClearSelectionListener(this))
				.setNegativeButton(R.string.cancel, new BodyCancelListener(this))
				.create();
				break;
			}

			case DIALOG_ADDRESS_EMPTY:
				dialog = new AlertDialog.Builder(this).setMessage("Use your current location?")
				.setPositiveButton(R.string.yes, new BodyPostClickListener(this))
				.setNegativeButton(R.string.no, new BodyDialogCloseListener(this))
				.create();
				break;

			case DIALOG_IMPORT_ITEMS: {
				String transactionName = AppUtils.getTransactionLabel(this, transactionType);

				// Builds the prompt asking whether to use the project's address, using the
				// transaction type's label in the message.
				transactionName.toLowerCase();
				dialog = new AlertDialog.Builder(this).setMessage(
						"Use the project's address for this " + transactionName + " ?")
						.setPositiveButton(R.string.yes, new BodyRefreshListener(this))
						.setNegativeButton(R.string.no, new BodyIgnoreListener(this))
						.create();
				break;
			}

			case DIALOG_CHANGE_TRANSACTION_NUMBER: {
				LayoutInflater factory = LayoutInflater.from(this);
				final View view = factory.inflate(R.layout.dialog_tranno_change,
						null);

				TextView tranNoText = (TextView) view.findViewById(R.id.text1);
				CheckBox countText = (CheckBox) view.findViewById(R.id.cbox1);
				tranNoText.setText(tranNo);
				// When the number is unchanged, the count-from-new box is cleared before being
				// shown, so the option only carries over together with an edited number.
				if (originalTranNo.equals(tranNo)) {
					countFromNewNumber = false;
				}
				countText.setChecked(countFromNewNumber);

				dialog = new AlertDialog.Builder(this).setTitle("Transaction Number")
				.setView(view)
				.setPositiveButton(R.string.ok, new BodyNoteConfirmListener(this,
						tranNoText, countText))
				.setNegativeButton(R.string.cancel, new BodyNoopListener(this))
				.create();

				break;
			}

			// Lists each candidate customer as its name in upper case followed by its note and
			// description on indented lines when those are not blank; selectedContactPosition
			// marks the checked row.
			case DIALOG_DUPLICATE_CONTACTS: {
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setTitle("Contact could be one of your existing customers below");
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
						R.layout.simple_list_item_single_choice);
				for (PickerItem nextMatch : contactMatches) {
					String matchText = nextMatch.name.toUpperCase();

					matchText += AppUtils.isNotBlank(nextMatch.note) ? "\n  "
							+ nextMatch.note : "";
							matchText += AppUtils.isNotBlank(nextMatch.description) ? "\n  "
									+ nextMatch.description : "";

									listAdapter.add(matchText);
				}
				builder2.setSingleChoiceItems(listAdapter, selectedContactPosition,
						new BodyIndexSelectListener(this));
				dialog = builder2
						.setPositiveButton("Use selected", new BodyProjectConfirmListener(this))
						.setNegativeButton(R.string.cancel, new BodyNeutralListener(this))
						.create();
				break;
			}

			case DIALOG_ERROR_LICENSE:
				dialog = AppUtils.createLicenseDialog(this);
				break;

			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
			}

			return dialog;
		}
	}
	/**
	 * Adds save (item id 2) and cancel (item id 3) as always-visible action items;
	 * onOptionsItemSelected maps those ids back.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final int GROUPID = Menu.CATEGORY_CONTAINER;

		MenuItem save = menu.add(GROUPID, 2,
				1, R.string.save).setIcon(R.drawable.actbar_content_save);
		android.support.v4.view.MenuItemCompat.setShowAsAction(save, MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem cancel = menu.add(GROUPID,
				3, 2, R.string.cancel).setIcon(
						R.drawable.actbar_content_remove);
		android.support.v4.view.MenuItemCompat.setShowAsAction(cancel, MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}
	/**
	 * Stops any pending location updates and drops the manager reference; startLocationUpdates and
	 * stopLocationUpdates both check for null afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocationUpdates(); // Stop the location manager
		this.locationManager = null;
	}//onDestroy()
	/**
	 * Hides both spinners, reverse-geocodes the fix and stops further updates. A non-empty address
	 * goes into each requested field and clears both request flags. An empty one only shows a
	 * failure toast and leaves the flags set, so onResume would request updates again.
	 */
	@Override
	public void onLocationChanged(Location location) {
		try {
			AppUtils.setViewVisible(this, R.id.bill_progress, false);
			AppUtils.setViewVisible(this, R.id.ship_progress, false);

			String address = this.addressFromLocation(location);
			this.stopLocationUpdates();

			if (AppUtils.isNotBlank(address)) {
				if (requestedBillAddress) {
					((EditText) this.findViewById(R.id.tran_address))
					.setText(address);
				}

				if (requestedShipAddress) {
					((EditText) this.findViewById(R.id.tran_address_ship))
					.setText(address);
				}

				AppUtils.showToast(this, "Your location was used");

				requestedBillAddress = false;
				requestedShipAddress = false;
			} else {
				AppUtils.showToast(this, "Failed to get your location");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The home button and item 3 both close the screen without saving; item 2 saves.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			result = true;
			break;
		}

		case 2: {
			saveTransaction();
			result = true;
			break;
		}

		case 3: {
			this.onCancelClick(null);
			result = true;
			break;
		}

		default: {
			result = super.onOptionsItemSelected(item);
		}
		}

		return result;
	}

	/**
	 * Updates stop whenever the screen leaves the foreground; onResume starts them again if a
	 * request is still pending.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopLocationUpdates();
	}
	/**
	 * removeDialog discards the cached instance after it is prepared, so the next showDialog runs
	 * onCreateDialog again with fresh projects, number or contact matches. The term list is only
	 * reloaded, which also recomputes dates.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_PROJECT_LIST:
			removeDialog(id);
			loadProjects();
			break;

		case DIALOG_TERM_LIST:
			loadTerms();
			break;

		case DIALOG_CHANGE_TRANSACTION_NUMBER:
			removeDialog(id);
			break;

		case DIALOG_DUPLICATE_CONTACTS:
			removeDialog(id);
			break;

		default:
			break;
		}

		if (id == 1897) {
			customFieldHelper.prepareDialog(dialog);
		} else if (id == 2873) {
			customFieldHelper.prepareOtherDialog(dialog);
		}
	}
	/**
	 * Updates for the disabled provider are dropped; onProviderEnabled registers again while an
	 * address request is pending.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		locationManager.removeUpdates(this);
	}
	@Override
	public void onProviderEnabled(String provider) {
		startLocationUpdates();
	}
	@Override
	protected void onResume() {
		super.onResume();
		startLocationUpdates();
	}
	@Override
	public void onSaveClick(View v) {
		saveTransaction();

	}
	/**
	 * Writes the same keys that onCreate reads back. customFieldHelper.saveState runs before its
	 * getters so that the stored custom field values reflect the current inputs.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong("mCustomerId", customerId);
		outState.putString("mCustomerName", customerName);
		outState.putLong("mTransactionId", transactionId);
		outState.putString("mTransactionNo", transactionNo);
		outState.putString("origTranNumber", originalTranNo);
		outState.putString("newTranNumber", tranNo);
		outState.putBoolean("countFromNewNumber", countFromNewNumber);
		outState.putString("mTransactionType", transactionType);
		outState.putString("selectedDate", selectedDate);

		outState.putString("mStatusId", statusId);
		outState.putString("mStatusName", statusName);
		outState.putInt("mTranYear", tranYear);
		outState.putInt("mTranMonth", tranMonth);
		outState.putInt("mTranDay", tranDay);
		outState.putInt("mDueYear", dueYear);
		outState.putInt("mDueMonth", dueMonth);
		outState.putInt("mDueDay", dueDay);

		outState.putString("selectedTermId", selectedTermId);
		outState.putInt("selectedTermDays", termDays);
		outState.putBoolean("useCustomerTerm", useCustomerTerm);

		outState.putInt("selectedProjectIndex", selectedProjectIndex);
		outState.putInt("selectedContactPosition", selectedContactPosition);

		outState.putBoolean("requestedBillAddress", requestedBillAddress);
		outState.putBoolean("requestedShipAddress", requestedShipAddress);

		customFieldHelper.saveState();
		outState.putSerializable("customDateFlds",
				(Serializable) customFieldHelper.getDateFields());
		outState.putSerializable("customTimeFlds",
				(Serializable) customFieldHelper.getTimeFields());
		outState.putSerializable("customFields", customFieldHelper.getCustomFields());
		outState.putString("selectedCustomDateField", customFieldHelper.getSelectedDateField());
		outState.putString("selectedCustomTimeField", customFieldHelper.getSelectedTimeField());
		outState.putSerializable("selectedBarcodeField", customFieldHelper.getBarcodeField());
	}
	/**
	 * Opens the contacts list with action 5, filtered to vendors (type 1) or customers (type 2);
	 * the chosen id comes back under request code 1.
	 */
	public void onSelectCustomerClick(View view) {
		Intent intent = new Intent(this, ContactsActivity.class);
		intent.putExtra("action", 5);
		int contactType = this.isVendorTransaction() ? 1 : 2;
		intent.putExtra("type", contactType);
		this.startActivityForResult(intent, 1);
	}
	public void onSelectDateClick(View view) {
		this.showDialog(DIALOG_SELECT_DATE);
	}
	public void onSelectDueDateClick(View view) {
		this.showDialog(DIALOG_SELECT_DUEDATE);
	}
	public void onSelectProjectClick(View view) {
		this.showDialog(DIALOG_PROJECT_LIST);
	}
	public void onSelectStatusClick(View view) {
		this.showDialog(DIALOG_TRANSACTION_STATUS);
	}
	/**
	 * Provider status changes are ignored; only enable, disable and location callbacks affect
	 * updates.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	/**
	 * Opens the term list dialog, whose onPrepareDialog step reloads the terms first.
	 */
	public void onTermsClick(View view) {
		this.showDialog(DIALOG_TERM_LIST);
	}
}
