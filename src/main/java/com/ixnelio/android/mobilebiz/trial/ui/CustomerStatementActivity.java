/*
 * Builds and shows an account statement for one customer, then lets the user preview it as a PDF
 * or email it. The chosen customer, nine date fields and the sale-type filter feed
 * refreshStatement, which loads a SaleStore through the session, redraws the line table with a
 * running balance and stores the totals back on that store. Email templates are loaded into shared
 * title, body, html-flag and cc/bcc fields, with placeholders filled from the current statement,
 * so a refresh must happen before a template is applied. Dialog ids 1 to 6 and menu ids Menu.FIRST
 * to Menu.FIRST + 3 tie the buttons and menu to their handlers.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.Sale;
import com.ixnelio.android.mobilebiz.trial.util.SaleStore;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class CustomerStatementActivity extends BaseActivity_ {

	private Button customerNameButton;
	public File pdfFile;
	/**
	 * Current statement. It is replaced on every refresh and read by template replacement, date
	 * updates and PDF template editing.
	 */
	SaleStore statement;

	Long customerId = Long.valueOf(0);
	String customerEmail;
	/**
	 * Statement, start and end dates are kept as separate year, month and day fields in Calendar
	 * form, so months run from 0 (January) to 11; they are saved and restored as plain ints.
	 */
	int statementYear;
	int statementMonth;
	int statementDay;
	int startYear;
	int startMonth;
	int startDay;
	int endYear;
	int endMonth;
	int endDay;
	private TableLayout lineTable;
	private Button statementDateButton;
	private Button startDateButton;
	private Button endDateButton;
	private CheckBox openSalesCheckBox;
	private Spinner salesTypeSpinner;
	/**
	 * Labels of the sales-type spinner, indexed by its selected position in refreshStatement.
	 */
	private String[] saleTypes;
	private String previousBalanceLabel = "Previous balance (Forwarded)";

	/**
	 * True once a default template was applied or a list of templates to choose from was built.
	 */
	boolean templateLoaded;
	/**
	 * Key/label pairs of selectable email templates; it stays null when no templates were found or
	 * loading failed, and dialog 4 reads its labels.
	 */
	CheckableItemList templateList;
	private String templateFile;
	private boolean emailFromTemplate;
	CheckableItemList dateRangeList;

	/**
	 * Sale-type filters passed to loadStatement, chosen from the spinner on each refresh;
	 * excludeSaleTypes is null when both types are included.
	 */
	String[] includeSaleTypes = null;
	String[] excludeSaleTypes = null;
	String emailTitle;
	String emailBody;
	boolean emailIsHtml;
	String[] ccList;
	String[] bccList;

	private boolean fromSlideMenu;

	/**
	 * Each picker and spinner callback is a separate class that receives this activity and uses
	 * its fields.
	 */
	private AdapterView.OnItemSelectedListener salesTypeSelectedListener = new StatementItemSelectedListener(
			this);

	private DatePickerDialog.OnDateSetListener startDateSetListener = new StatementDateSetListener(
			this);
	private DatePickerDialog.OnDateSetListener endDateSetListener = new StatementEndDateSetListener(
			this);
	private DatePickerDialog.OnDateSetListener statementDateSetListener = new StatementAltDateSetListener(
			this);

	/**
	 * Created while the activity is constructed on the main thread, so work posted to it runs on
	 * the UI thread.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Sets a row's description and the sale's memo. Text without a brace is used as it is; text
	 * with placeholders goes to StatementTextTask, and a failure to start it is only logged,
	 * leaving the description blank. The unresolved text is returned in either case.
	 */
	private String applyLineText(Sale saleDiscount, TextView description,
			String sId, String linetxt, boolean isPayment) {
		// Placeholders in the line text are resolved in the background
		if (linetxt.contains("{")) {
			try {
				(new StatementTextTask(this, saleDiscount, description,
						linetxt, sId, isPayment)).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			description.setText(linetxt);
			saleDiscount.setMemo(linetxt);
		}
		return linetxt;
	}

	/**
	 * Fills placeholders in a line template from the sale (or payment) record whose id is given as
	 * a decimal string.
	 */
	String buildLineText(String saleId, String lineText, boolean isPayment) {
		Cursor sale = isPayment ? session.getPayment(Long.parseLong(saleId)) : session.fetchSale(new Long(saleId));
		try {
			return ActivityHelper.processTemplate(this, session, sale,
					preferences, numberFormat, lineText, 6);
		} finally {
			sale.close();
		}
	}

	/**
	 * Loads one template row into the email fields. A row marked create-from reads its body from
	 * the template file, which is passed the stored body as well, and a .html or .htm file forces
	 * HTML. A plain HTML body has each newline turned into <br/>. An empty body becomes "".
	 */
	private void applyTemplate(Cursor emailTemplate) {
		templateLoaded = true;
		emailTitle = AppUtils.getString(emailTemplate, "et_title");
		emailBody = AppUtils.getString(emailTemplate, "et_body");
		emailIsHtml = AppUtils
				.getBoolean(emailTemplate, "et_ishtml");
		templateFile = AppUtils.getString(
				emailTemplate, "et_file");
		emailFromTemplate = AppUtils.getBoolean(
				emailTemplate, "et_createfrom");

		if (emailFromTemplate) {
			if (AppUtils.isNotEmpty(templateFile)
					&& (templateFile.endsWith(".html") || templateFile
							.endsWith(".htm")))
				emailIsHtml = true;

			emailBody = AppUtils.readTemplateFile(this, sessionState, templateFile, emailBody);
		} else if (emailIsHtml) {
			emailBody = emailBody.replaceAll("\n", "<br/>");
		}
		if (AppUtils.isEmpty(emailBody))
			emailBody = "";
		String ccTxt = AppUtils.getString(emailTemplate,
				"et_cc");
		String bccTxt = AppUtils.getString(emailTemplate,
				"et_bcc");
		if (AppUtils.isNotEmpty(ccTxt)) {
			// Recipients may be separated by commas or semicolons: "a@x;b@y" gives one element
			// when split on commas, so it is split again on semicolons into two.
			ccList = ccTxt.split(",");
			if (ccList == null || ccList.length == 1)
				ccList = ccTxt.split(";");
		}

		if (AppUtils.isNotEmpty(bccTxt)) {
			bccList = bccTxt.split(",");
			if (bccList == null || bccList.length == 1)
				bccList = bccTxt.split(";");
		}

		// Title and body are joined so their placeholders are replaced in one pass
		String combinedtxt = emailTitle + "::::" + emailBody;
		String replacedtxt = ActivityHelper.replaceStatementFields(this, session,
				preferences, statement, combinedtxt, null, 4, numberFormat);
		// split drops trailing empty strings, so an empty replaced body gives one element and
		// emailBody keeps its "" value; a separator inside the title itself would move text into
		// the body.
		String[] textArr = replacedtxt.split("::::");
		if (textArr != null && textArr.length > 0) {
			emailTitle = textArr[0];
		}
		if (textArr != null && textArr.length > 1) {
			emailBody = textArr[1];
		}
	}

	/**
	 * Header-style rows get 7 px of vertical padding per cell, other rows 4 px; horizontal padding
	 * is always 5 px.
	 */
	private static void setRowPadding(TableRow row, boolean rowBold) {
		int count = row.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = row.getChildAt(i);
			if (rowBold) {
				child.setPadding(5, 7, 5, 7);
			} else {
				child.setPadding(5, 4, 5, 4);
			}
		}
	}

	/**
	 * Runs the refresh or export work off the UI thread; the flag is passed through to
	 * StatementRefreshRunnable unchanged.
	 */
	private void startStatementTask(boolean preview) {
		Thread statementTask = new Thread(new StatementRefreshRunnable(this,
				preview));
		statementTask.start();
	}

	/**
	 * Entries of filter_statement_dates have the form "label|key", stored key first as
	 * CheckableItem takes them. It is called again whenever a new customer is picked, rebuilding
	 * the range list before redrawing.
	 */
	private void initStatement() {
		dateRangeList = new CheckableItemList();
		String[] templateArr = getResources().getStringArray(
				R.array.filter_statement_dates);
		for (int i = 0; i < templateArr.length; i++) {
			String[] tmpl = templateArr[i].split("\\|");
			dateRangeList.add(new CheckableItem(tmpl[1], tmpl[0]));
		}
		refreshStatement();
		updateDateButtons();
		createItemPicker(this, 37, 30);
	}

	/**
	 * Calendar.set(y, m, d) keeps the current time of day, so the dates carry the time of the
	 * call. The end date is captured before the calendar is reused, then the three dates are
	 * copied onto the statement if one exists.
	 */
	final void updateDateButtons() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(statementYear, statementMonth, statementDay);
		Date date = calendar.getTime();
		statementDateButton.setText(AppUtils.formatDate(sessionState,
				date));
		calendar = Calendar.getInstance();
		calendar.set(startYear, startMonth, startDay);
		date = calendar.getTime();
		startDateButton.setText(AppUtils.formatDate(sessionState,
				date));
		calendar = Calendar.getInstance();
		calendar.set(endYear, endMonth, endDay);
		date = calendar.getTime();
		endDateButton.setText(AppUtils.formatDate(sessionState,
				date));
		if (statement != null) {
			Date sDate = calendar.getTime();
			calendar = Calendar.getInstance();
			calendar.set(statementYear, statementMonth, statementDay);
			statement.setStatementDate(calendar.getTime());
			calendar = Calendar.getInstance();
			calendar.set(startYear, startMonth, startDay);
			statement.setStartDate(calendar.getTime());
			statement.setEndDate(sDate);
		}
		// Rebuilds the options menu, which only shows its items once a customer is set.
		invalidateOptionsMenu();
	}

	final long getEmailTemplateId() {
		return session
				.getEmailTemplateId(sessionState);
	}

	/**
	 * Nothing is drawn until a customer id other than 0 is set.
	 */
	final void refreshStatement() {
		if (customerId == 0)
			return;

		// Keep the header and previous balance rows
		int count = lineTable.getChildCount();
		// Removing from the end keeps the indices valid: with 5 children, rows 4, 3 and 2 go and
		// rows 0 and 1 stay.
		for (int i = count - 1; i >= 0; i--) {
			if (i > 1)
				lineTable.removeViewAt(i);
		}

		int selectedPosition = salesTypeSpinner.getSelectedItemPosition();
		String selSaleType = saleTypes[selectedPosition];
		if (selSaleType.equals(getString(R.string.statement_salesype_invoice_only))) {
			includeSaleTypes = new String[]{ "invoice" };
			excludeSaleTypes = new String[]{ "cashsale" };
		} else if (selSaleType.equals(getString(R.string.statement_salesype_cashsale_only))) {
			includeSaleTypes = new String[]{ "cashsale" };
			excludeSaleTypes = new String[]{ "invoice" };
		} else {
			includeSaleTypes = new String[]{ "invoice", "cashsale" };
			excludeSaleTypes = null;
		}

		final TableRow baseRow = (TableRow) findViewById(R.id.statement_line_header);
		final TableRow previousRow = (TableRow) findViewById(R.id.statement_line_previousbal);
		setRowPadding(baseRow, true);
		setRowPadding(previousRow, false);
		final TextView previousDate = (TextView) findViewById(R.id.statement_line_previousbal_date);
		final TextView previousTotal = (TextView) findViewById(R.id.statement_line_previousbal_total);
		final TextView previousDesc = (TextView) findViewById(R.id.statement_line_previousbal_desc);

		double totCharges = 0;
		double totCredits = 0;

		boolean openSales = openSalesCheckBox.isChecked();
		Date startDate = getStartDate();

		// The end and statement dates keep the current time of day, like getStartDate.
		GregorianCalendar gcal = new GregorianCalendar();
		gcal.set(Calendar.YEAR, endYear);
		gcal.set(Calendar.MONTH, endMonth);
		gcal.set(Calendar.DATE, endDay);
		Date endDate = gcal.getTime();

		GregorianCalendar statementCal = new GregorianCalendar();
		statementCal.set(Calendar.YEAR, statementYear);
		statementCal.set(Calendar.MONTH, statementMonth);
		statementCal.set(Calendar.DATE, statementDay);
		Date statementDate = statementCal.getTime();

		// The store is rebuilt for each refresh and its date and open-sales settings are written
		// back right after loading.
		statement = session
				.loadStatement(this, sessionState, customerId, startDate,
						endDate, openSales,
						includeSaleTypes, excludeSaleTypes);
		statement.setOpenSalesOnly(openSales);
		statement.setStartDate(startDate);
		statement.setEndDate(endDate);
		statement.setStatementDate(statementDate);
		// The running balance starts at the previous balance and is updated line by line.
		double total = statement.getPreviousBalance();
		previousDate.setText(AppUtils.formatDate(sessionState,
				getStartDate()));
		previousTotal.setText(numberFormat.format(total));
		previousDesc.setText(previousBalanceLabel);

		final int BG1 = AppUtils.getAlternateRowColor();

		Map<String, String> templates = statement.getLineTemplates();
		int counter = 0;

		List<Sale> saleList = statement.getLines();
		// Rows are numbered from id 1000 and even rows get the alternate color. A payment lowers
		// the balance and a sale raises it: starting at 100, a sale of 50 gives 150 and a payment
		// of 30 then gives 120. The running total is stored on each Sale as its paid amount.
		for (Sale saleDiscount : saleList) {
			final TableRow line = (TableRow) LayoutInflater.from(this).inflate(
					R.layout.row_statement, null);
			line.setId(counter + 1000);

			if ((counter % 2) == 0)
				line.setBackgroundColor(BG1);

			final TextView date = (TextView) line.findViewById(R.id.statement_line_date);
			final TextView sale = (TextView) line.findViewById(R.id.statement_line_sale);
			final TextView description = (TextView) line.findViewById(R.id.statement_line_desc);
			final TextView charges = (TextView) line.findViewById(R.id.statement_line_charges);
			final TextView credits = (TextView) line.findViewById(R.id.statement_line_credits);
			final TextView totalText = (TextView) line
					.findViewById(R.id.statement_line_total);

			String sId = saleDiscount.getSaleId();

			String stype = saleDiscount.getSaleType();
			// Any type other than customerpayment is treated as a charge.
			boolean isPayment = "customerpayment".equalsIgnoreCase(stype);

			double life = saleDiscount.getSaleAmount();
			String customerName = saleDiscount.getCustomerName();
			// These locals shadow the activity's customerId field inside the loop and pick what
			// the sale label links to.
			String customerId = saleDiscount.getCustomerId();
			String customerCode = saleDiscount.getCustomerCode();
			String saleName = saleDiscount.getSaleName();
			String linetxt;
			if (isPayment) {
				totCredits += life;
				sale.setText(customerName);
				credits.setText(numberFormat.format(life));
				// A payment's amount is stored as its discount amount and a sale's as its tax
				// amount.
				saleDiscount.setDiscountAmount(life);
				saleDiscount.setSaleName(customerName);
				linetxt = templates.get("stmt_line_payment");
				total -= life;
			} else {
				totCharges += life;
				sale.setText(saleName);
				charges.setText(numberFormat.format(life));
				saleDiscount.setTaxAmount(life);
				saleDiscount.setSaleName(saleName);
				linetxt = templates.get("stmt_line_newsale");
				total += life;
				// A sale links to its own record
				customerCode = sId;
				customerId = stype;
			}

			applyLineText(saleDiscount, description,
					sId, linetxt, isPayment);

			saleDiscount.setPaidAmount(total);

			String dateTxt = saleDiscount.getSaleDate() != null ? AppUtils
					.formatDate(sessionState, saleDiscount
							.getSaleDate().getTime()) : "";
			date.setText(dateTxt);

			totalText.setText(numberFormat.format(total));

			// Only labels with text become links.
			if (AppUtils.isNotEmpty(sale.getText().toString())) {
				AppUtils.linkRecord(this, sale,
						customerId,
						customerCode);
			}
			lineTable.addView(line);
			counter++;
		}
		// Closing row shows just the final balance in bold.
		TableRow totalRow = (TableRow) LayoutInflater.from(this).inflate(
				R.layout.row_statement, null);
		totalRow.setBackgroundColor(getResources().getColor(R.color.background2));
		final TextView totalText = (TextView) totalRow
				.findViewById(R.id.statement_line_total);
		totalText.setText(numberFormat.format(total));
		totalText.setTypeface(null, Typeface.BOLD);
		lineTable.addView(totalRow);

		TextView statementDueText = (TextView) findViewById(R.id.statement_summary_balance);
		TextView statementChargesText = (TextView) findViewById(R.id.statement_summary_charges);
		TextView statementCreditsText = (TextView) findViewById(R.id.statement_summary_credits);
		TextView statementBalanceText = (TextView) findViewById(R.id.statement_summary_pastbalance);

		statementDueText.setText(numberFormat.format(total));
		statementChargesText.setText(numberFormat.format(totCharges));
		statementCreditsText.setText(numberFormat.format(totCredits));
		statementBalanceText.setText(numberFormat.format(statement
				.getPreviousBalance()));


		// Totals are written back so later template and PDF work sees the same figures as the
		// screen.
		statement.setTotalCharges(totCharges);
		statement.setTotalCredits(totCredits);
		statement.setBalance(total);

	}

	/**
	 * Resets all template state, then tries the first query with the flag true; if that returns
	 * any row, the first one is applied at once and the finally block closes the cursor. Otherwise
	 * every template from the second query is listed for dialog 4. Any exception clears the email
	 * fields and recipient lists.
	 */
	void loadEmailTemplates() {
		Cursor emailTemplates = null;
		ccList = new String[0];
		bccList = new String[0];
		templateList = null;
		templateLoaded = false;
		try {
			// A default template is applied directly, otherwise all templates are offered
			emailTemplates = session.fetchEmailTemplates(sessionState, "customer", 1, true);
			if (emailTemplates.moveToFirst() && AppUtils.getBoolean(emailTemplates, "et_isdefault")) {
				applyTemplate(emailTemplates);
				return;
			}
			emailTemplates.close();
			emailTemplates = session.fetchEmailTemplates(sessionState, "customer", 1, false);
			if (emailTemplates.moveToFirst()) {
				templateLoaded = true;
				templateList = new CheckableItemList();
				// Each template is keyed by its _id and labeled by et_name.
				for (int i = 0; i < emailTemplates.getCount(); i++) {
					emailTemplates.moveToPosition(i);
					String name = AppUtils.getString(emailTemplates, "et_name");
					String id = AppUtils.getString(emailTemplates, "_id");
					templateList.add(new CheckableItem(id, name));
				}
			}
		} catch (Exception e) {
			emailTitle = "";
			emailBody = "";
			emailIsHtml = false;
			ccList = new String[0];
			bccList = new String[0];
			e.printStackTrace();
		} finally {
			if (emailTemplates != null) {
				emailTemplates.close();
			}
		}
	}

	/**
	 * Builds the start date from the stored fields, keeping the current time of day;
	 * refreshStatement uses it both for loading and for the previous-balance row.
	 */
	private Date getStartDate() {
		GregorianCalendar gcal = new GregorianCalendar();
		gcal.set(Calendar.YEAR, startYear);
		gcal.set(Calendar.MONTH, startMonth);
		gcal.set(Calendar.DATE, startDay);
		Date date = gcal.getTime();
		return date;
	}

	/**
	 * Sends to the customer's one stored email address with pdfFile attached, so the file must be
	 * set first; the final argument 1 is passed on unchanged.
	 */
	void sendStatementEmail() {
		AppUtils.sendEmail(this, new String[] { customerEmail }, ccList,
				bccList, emailTitle, emailBody, pdfFile, emailIsHtml,
				"Send mail...", 1);
	}

	/**
	 * optionId is the position chosen in the dialog 4 list; its key is the template's row id.
	 */
	protected final void selectTemplate(int optionId) {
		String selectedId = templateList.getKeyAt(optionId);
		Cursor emailTemplate = session
				.fetchEmailTemplate(new Long(selectedId));
		if (emailTemplate.moveToFirst()) {
			applyTemplate(emailTemplate);
		}
		emailTemplate.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 2 returns a picked customer under the "customer" extra; the customer is loaded,
		// its name shown and the statement rebuilt. Any other result, or a cancel, changes
		// nothing.
		switch (requestCode) {
		case (2):
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					customerId = extras.getLong("customer");
					final Cursor customer = session
							.fetchCustomer(customerId);
					if (customer.moveToFirst()) {
						customerEmail = AppUtils.getString(customer,
								"email");
						String name = AppUtils.getString(customer,
								"entityid");
						customerNameButton.setText(name);
						initStatement();
					}
					customer.close();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerstatement);

		// The home button is shown as an up action; a launch from the slide menu changes that
		// below.
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		setTitle("Statement");

		statementDateButton = (Button) findViewById(R.id.statement_btn_date);
		startDateButton = (Button) findViewById(R.id.statement_btn_startdate);
		endDateButton = (Button) findViewById(R.id.statement_btn_enddate);
		lineTable = (TableLayout) findViewById(R.id.statement_tbl_lines);
		openSalesCheckBox = (CheckBox) findViewById(R.id.statement_cbox_opensales);
		salesTypeSpinner = (Spinner) findViewById(R.id.statement_salestype);
		salesTypeSpinner.setOnItemSelectedListener(salesTypeSelectedListener);
		saleTypes = getResources().getStringArray(R.array.statement_saletypes);

		customerNameButton = (Button) findViewById(R.id.statement_customername);
		customerNameButton.setOnClickListener(new StatementContactPickListener(this));

		// An "id" extra preselects a customer and a "slidemenu" flag changes how home is handled.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			customerId = extras.getLong("id");
			final Cursor customer = session
					.getCustomer(customerId);
			if (customer.moveToFirst()) {
				String name = AppUtils.getString(customer,
						"entityid");
				customerNameButton.setText(name);
				customerEmail = AppUtils.getString(customer,
						"email");
			}
			customer.close();
			fromSlideMenu = extras.getBoolean("slidemenu");
		}

		if(fromSlideMenu)
		{
			ab.setDisplayShowTitleEnabled(false);
			ab.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
		}
		// Default dates: the statement date is today, and the end and start dates are the second
		// and first dates of the range resolved for "m+0".
		DateRange dateRange = new DateRange("m+0");
		Date[] dateRanges = dateRange.resolveDates();

		final Calendar c = Calendar.getInstance();
		statementYear = c.get(Calendar.YEAR);
		statementMonth = c.get(Calendar.MONTH);
		statementDay = c.get(Calendar.DAY_OF_MONTH);

		c.setTime(dateRanges[1]);
		endYear = c.get(Calendar.YEAR);
		endMonth = c.get(Calendar.MONTH);
		endDay = c.get(Calendar.DAY_OF_MONTH);

		c.setTime(dateRanges[0]);
		startYear = c.get(Calendar.YEAR);
		startMonth = c.get(Calendar.MONTH);
		startDay = c.get(Calendar.DAY_OF_MONTH);

		// Saved values replace the defaults, including the customer id and the date range list,
		// although initStatement rebuilds that list below.
		if (savedInstanceState != null) {
			statementYear = savedInstanceState.getInt("stDateYear");
			statementMonth = savedInstanceState.getInt("stDateMonth");
			statementDay = savedInstanceState.getInt("stDateDay");
			startYear = savedInstanceState.getInt("startDateYear");
			startMonth = savedInstanceState.getInt("startDateMonth");
			startDay = savedInstanceState.getInt("startDateDay");
			endYear = savedInstanceState.getInt("endDateYear");
			endMonth = savedInstanceState.getInt("endDateMonth");
			endDay = savedInstanceState.getInt("endDateDay");
			customerId = savedInstanceState.getLong("customerid");
			dateRangeList = (CheckableItemList) savedInstanceState
					.getSerializable("dateList");
		}

		initStatement();
	}

	/**
	 * Ids 1 to 3 open date pickers seeded from the current fields. Id 4 is the template chooser
	 * and needs templateList filled by loadEmailTemplates first. Id 5 offers the two customize
	 * modes and id 6 lists the date ranges built in initStatement.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this, startDateSetListener,
					startYear, startMonth, startDay);
			break;
		case 2:
			dialog = new DatePickerDialog(this, endDateSetListener,
					endYear, endMonth, endDay);
			break;
		case 3:
			dialog = new DatePickerDialog(this, statementDateSetListener,
					statementYear, statementMonth, statementDay);
			break;
		case 4:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Select an email template")
					.setSingleChoiceItems(templateList.getLabels(), -1,
							new StatementOptionClickListener(this))
					.setPositiveButton(R.string.ok,
							new StatementPdfClickListener(this))
					.setNegativeButton(R.string.cancel,
							new StatementCancelClickListener(this)).create();
			break;
		case 5:
			final String[] modes = new String[2];
			modes[0] = "PDF template";
			modes[1] = "Email template";
			dialog = new AlertDialog.Builder(this)
					.setTitle("Customize")
					.setItems(modes, new StatementOptionsListener(this))
					.setNegativeButton(R.string.cancel,
							new StatementDismissListener(this)).create();
			break;
		case 6:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Select a date range").setItems(dateRangeList.getLabels(),
					new DateRangeSelectListener(this))
					.setNegativeButton(R.string.cancel,
							new StatementNoopClickListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items appear only once a customer is chosen; updateDateButtons invalidates the menu so
		// this runs again.
		if(customerId > 0)
		{
			MenuItem item = null;
			item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Email");
			android.support.v4.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
			item = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Preview");
			android.support.v4.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
			SubMenu subMenu = menu.addSubMenu("Customize");
			item = subMenu.getItem();
			android.support.v4.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
			subMenu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "PDF template");
			subMenu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, "Email template");
		}

		return true;
	}

	public void onCustomizeClick(View source) {
		showDialog(5);
	}

	/**
	 * Email and preview both start the background task and differ only in the flag passed.
	 */
	public void onEmailClick(View source) {
		startStatementTask(true);
	}

	public void onEndDateClick(View source) {
		showDialog(2);
	}

	/**
	 * The open-sales check box is read on every refresh, so toggling it only needs a redraw.
	 */
	public void onOpenSalesClick(View source) {
		refreshStatement();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			onEmailClick(null);
			break;
		case (Menu.FIRST + 1):
			onPreviewPDFClick(null);
			break;
		case (Menu.FIRST + 2):
			AppUtils.editPdfTemplate(this, customerId, statement);
			break;
		// The email template option edits the stored template only when its id is above 0;
		// otherwise a message is shown.
		case (Menu.FIRST + 3):
			if (getEmailTemplateId() > 0)
				AppUtils.editEmailTemplate(this,
						getEmailTemplateId());
			else
				AppUtils.showMessage(this, "No email template to edit.");
			break;
		// Home goes to the app's home screen when launched from the slide menu and otherwise just
		// closes this screen.
		case android.R.id.home:
			if(fromSlideMenu)
				AppUtils.goHome(this);
			else
				finish();
			break;
		default:
			break;
		}
		return true;
	}

	public void onPickDateRangeClick(View source) {
		showDialog(6);
	}

	public void onPreviewPDFClick(View source) {
		startStatementTask(false);
	}

	/**
	 * Also runs after returning from template editing or the customer picker, so the table always
	 * matches the current fields.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshStatement();
	}

	/**
	 * Keys must match those read back in onCreate; customerId is unboxed here and must not be
	 * null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("stDateYear", statementYear);
		outState.putInt("stDateMonth", statementMonth);
		outState.putInt("stDateDay", statementDay);
		outState.putInt("startDateYear", startYear);
		outState.putInt("startDateMonth", startMonth);
		outState.putInt("startDateDay", startDay);
		outState.putInt("endDateYear", endYear);
		outState.putInt("endDateMonth", endMonth);
		outState.putInt("endDateDay", endDay);
		outState.putLong("customerid", customerId);
		outState.putSerializable("dateList", dateRangeList);
	}

	public void onStartDateClick(View source) {
		showDialog(1);
	}


	public void onStatementDateClick(View source) {
		showDialog(3);
	}

}
