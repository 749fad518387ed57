/*
 * Lists the payments recorded against one parent transaction and lets the user add, edit, delete,
 * print, email or SMS each one. onCreate reads the transaction id from the intent extras, loads
 * that transaction and its customer's email, then loadPayments binds the payment rows and fills
 * the totals row. Context-menu actions hand work to helper runnables, tasks and listeners that
 * share this activity's fields: transactionCursor holds the selected payment, and subject, body,
 * ccAddresses, bccAddresses and bodyIsHtml hold the email built from a template.
 * postShowDialogTask and postDismissDialogTask post to a Handler created with the activity, so the
 * dialog runnables run on its main thread whichever thread calls them.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.core.PlanMap;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.TransactionTypes;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Customer payments activity.
 * 
 */
public class PaymentsActivity extends BaseSimpleListActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; each
	 * value must stay distinct.
	 */
	private static final int DIALOG_PROGRESS = 1;
	private static final int DIALOG_NOTEMPLATE = 2;
	private static final int DIALOG_NOTE = 3;
	private static final int DIALOG_SELECT_EMAIL_TEMPLATE = 4;
	private static final int DIALOG_WAIT = 5;
	private static final int DIALOG_SMSNOTE = 6;

	/**
	 * Request codes compared in onActivityResult; REQUEST_EMAIL is also handed to
	 * AppUtils.sendEmail so the mail result comes back here.
	 */
	private static final int REQUEST_EMAIL = 1;
	private static final int REQUEST_SMS = 2;

	/**
	 * Context-menu item ids added in onCreateContextMenu and matched in onContextItemSelected.
	 */
	private static final int MENU_EDIT = 1;
	private static final int MENU_PRINT = 2;
	private static final int MENU_EMAIL = 3;
	private static final int MENU_SMS = 4;
	private static final int MENU_DELETE = 5;

	// holds the ID of the parent transaction
	long transactionId;

	// temp file to store attachment
	File attachmentFile;

	// cursor to invoice transaction
	Cursor paymentCursor;

	// cursor to selected payment record
	Cursor transactionCursor;

	// cursor to the customer (phone for SMS)
	Cursor customerCursor;

	// cursor to invoice payment details
	private Cursor listCursor;

	// totals row view
	private View footerView;

	// type of transaction selected
	private String transactionType;

	// flag indicating a template has been loaded or not
	boolean templateLoaded;

	/**
	 * True when body holds HTML: taken from the template's et_ishtml flag, or forced true by an
	 * .html or .htm template file, and passed on to sendEmail.
	 */
	boolean bodyIsHtml;

	// indicates whether email body is read from the template file
	private boolean createdFromTemplate;

	// list of email templates
	PriceLevelList emailTemplates;

	// list of CC and BCC addresses
	String[] ccAddresses;

	String[] bccAddresses;

	// customer email address
	public String recipientEmail;

	// current subject and body
	public String subject = "";

	String body = "";

	// current template file
	private String templateFile = "";

	// handler and runnables
	Handler handler = new Handler();
	Runnable dismissDialogTask = new PaymentsDismissDialogRunnable(this);

	Runnable showDialogTask = new PaymentsShowDialogRunnable(this);

	/**
	 * Passes type 3, the same type loadFromCursor uses when the body is HTML.
	 */
	static String renderHtmlTemplate(PaymentsActivity activity, String text) {
		return activity.renderTemplate(text, 3);
	}

	/**
	 * Fills tmplBody with values from transactionCursor, so that cursor must already point at the
	 * payment; printPayment sets it before calling here.
	 */
	final String renderTemplate(String tmplBody, int transactionType) {
		// A blank template prepares a looper for the calling thread, shows the no-template dialog,
		// removes the progress dialog and then enters Looper.loop, which blocks that thread.
		if (AppUtils.isBlank(tmplBody)) {
			Looper.prepare();
			showDialog(DIALOG_NOTEMPLATE);
			removeDialog(DIALOG_PROGRESS);
			Looper.loop();
		}

		return ActivityHelper.processTemplate(this, session, transactionCursor,
				preferences, numberFormat, tmplBody, transactionType);
	}

	/**
	 * Copies one email template row into the shared email fields and sets templateLoaded; it must
	 * run after transactionCursor is set, because the subject and body are filled from it at the
	 * end.
	 */
	private void loadFromCursor(Cursor tCursor) {
		templateLoaded = true;
		subject = AppUtils.getString(tCursor, "et_title");
		body = AppUtils.getString(tCursor, "et_body");
		bodyIsHtml = AppUtils.getBoolean(tCursor, "et_ishtml");
		templateFile = AppUtils.getString(tCursor, "et_file");
		createdFromTemplate = AppUtils.getBoolean(tCursor, "et_createfrom");

		// With et_createfrom set, the body is read from the template file, and a file name ending
		// in .html or .htm forces HTML: "receipt.htm" gives true, while "receipt.txt" keeps
		// et_ishtml.
		if (createdFromTemplate) {
			bodyIsHtml = AppUtils.isNotBlank(templateFile)
					&& (templateFile.endsWith(".html") || templateFile.endsWith(".htm")) ? true
					: bodyIsHtml;
			body = AppUtils
					.readTemplateFile(this, sessionState, templateFile, body);
		} else {
			// A stored plain body flagged as HTML has its newlines turned into breaks, so
			// "Hi\nThanks" becomes "Hi<br/>Thanks".
			body = bodyIsHtml ? body.replaceAll("\n", "<br/>") : body;
		}

		// prevent from becoming literal string "null"
		body = AppUtils.isBlank(body) ? "" : body;

		String ccAddressString = AppUtils.getString(tCursor, "et_cc");
		String bccAddressString = AppUtils.getString(tCursor, "et_bcc");
		// Addresses are split on commas first, and a result of one element is split again on
		// semicolons: "a@x;b@y" gives one piece by comma, then two by semicolon.
		if (AppUtils.isNotBlank(ccAddressString)) {
			ccAddresses = ccAddressString.split(",");
			// fall back to semicolon-delimited values
			if (ccAddresses == null || ccAddresses.length == 1) {
				ccAddresses = ccAddressString.split(";");
			}
		}

		if (AppUtils.isNotBlank(bccAddressString)) {
			bccAddresses = bccAddressString.split(",");
			// fall back to semicolon-delimited values
			if (bccAddresses == null || bccAddresses.length == 1) {
				bccAddresses = bccAddressString.split(";");
			}
		}

		// process subject and body together, separated by a marker
		String session = subject + "::::" + body;
		session = ActivityHelper.processTemplate(this, this.session,
				transactionCursor, preferences, numberFormat, session,
				bodyIsHtml ? 3 : 4);

		// The marker splits the result back: piece 0 becomes the subject and piece 1 the body.
		String[] parts = session.split("::::");
		if (parts != null && parts.length > 0)
			subject = parts[0];
		if (parts != null && parts.length > 1)
			body = parts[1];
	}

	/**
	 * Points transactionCursor at the payment, renders the print template into an HTML file under
	 * the company storage folder and opens it in a chooser; nothing is written when external
	 * storage is not writable.
	 */
	static void printPayment(PaymentsActivity activity, long paymentId) {
		activity.transactionCursor = activity.session.getPayment(paymentId);
		if (!AppUtils.isSdCardWritable()) {
			AppUtils.showToast(activity, "SD card is not availeable or writable.");
		} else {
			// A blank print template makes a default one, which is then read again.
			String template = AppUtils.getPrintTemplate(activity.preferences, "customerpayment", 2);
			if (AppUtils.isBlank(template)) {
				ActivityHelper.installDefaultTemplate(activity, activity.preferences, "customerpayment");
				template = AppUtils.getPrintTemplate(activity.preferences, "customerpayment", 2);
			}
			// The optional company file-name pattern co_doc_paymentname is rendered with type 3
			// and turned into a file name; when it is blank the transaction id is used instead.
			String fileName = activity.sessionState.getString("co_doc_paymentname");
			if (AppUtils.isNotBlank(fileName)) {
				fileName = AppUtils.toSafeFileName(activity.renderTemplate(fileName, 3), "", 2);
			}
			String html = activity.renderTemplate(template, 2);
			try {
				File baseDir;
				if (AppUtils.isSdCardWritable()) {
					File externalStorageDirectory = Environment.getExternalStorageDirectory();
					baseDir = new File(externalStorageDirectory,
							AppUtils.getStorageDirName(activity, activity.sessionState.getCompanyId(),
									activity.sessionState.getCompanyName()));
				} else {
					baseDir = null;
				}
				File htmlDir = new File(baseDir, "htmls");
				htmlDir.mkdirs();
				String tranId = AppUtils.getString(activity.transactionCursor, "tranid");
				String tranType = AppUtils.getString(activity.transactionCursor, "trantype");
				// The default name swaps '#' for '_' and lowercases: "PAY#12" gives "pay_12".
				// Spaces in either name become underscores.
				String defaultName = tranId.replace("#", "_").toLowerCase();
				String name = (!AppUtils.isNotBlank(fileName) ? defaultName : fileName).replaceAll(" ", "_");
				// The file goes into a subfolder named by the transaction type,
				// htmls/<trantype>/<name>.html, and that folder is created if it is missing.
				File htmlFile = new File(htmlDir, tranType + File.separator + name + ".html");
				if (!htmlFile.getParentFile().exists()) {
					htmlFile.getParentFile().mkdirs();
				}
				// The file returned by writeHtmlFile, not htmlFile itself, is the one opened in
				// the viewer.
				File output = ActivityHelper.writeHtmlFile(activity.sessionState, html, htmlDir,
						defaultName, tranType, htmlFile);

				// open generated file in a viewer
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(output), "text/html");
				activity.startActivity(Intent.createChooser(intent, null));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds the payments of transactionId to the list and fills the totals row; it runs again
	 * after a delete to refresh both.
	 */
	private void loadPayments() {
		listCursor = session.getPaymentsForTransaction(transactionId);
		startManagingCursor(listCursor);
		// The subtitle row is shown only when at least one payment exists.
		AppUtils.setViewVisible(this, R.id.subtitle_text_row,
				listCursor.getCount() > 0);

		String[] from = new String[] { "name", "tranamount", "trandate",
				"tranmemo" };
		int[] to = new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.list_item_payment, listCursor, from, to);
		// PaymentsCursorViewBinder controls how the mapped columns are shown in each row.
		adapter.setViewBinder(new PaymentsCursorViewBinder(this));
		setListAdapter(adapter);

		// paymentCursor must be the parent transaction loaded in onCreate; with no row the total
		// is 0.
		double amountDue = session.getAmountDue(transactionId);
		// draw totals, using bigdecimals of the formatted amounts
		double amountTotal = paymentCursor.moveToFirst() ? AppUtils.getDouble(
				paymentCursor, "tranamount") : 0;
		// The paid amount is total minus due, taken from the formatted strings as BigDecimal so
		// double rounding does not leak in: 100.00 - 35.50 gives 64.50. The strings from
		// formatAmount must parse as BigDecimal.
		double totalPaid = new BigDecimal(AppUtils.formatAmount(amountTotal))
				.subtract(new BigDecimal(AppUtils.formatAmount(amountDue)))
				.doubleValue();
		((TextView) footerView.findViewById(R.id.pay_totaldue))
				.setText(numberFormat.format(amountTotal));
		((TextView) footerView.findViewById(R.id.pay_totalpaid))
				.setText(numberFormat.format(totalPaid));
		((TextView) footerView.findViewById(R.id.pay_balance))
				.setText(numberFormat.format(amountDue));
	}

	/**
	 * Resets the email state, then loads the flagged customer-payment template at once if one
	 * exists; otherwise it fills emailTemplates with every template for the picker dialog.
	 */
	static void loadEmailTemplates(PaymentsActivity activity) {
		Cursor cursor = null;
		activity.ccAddresses = new String[0];
		activity.bccAddresses = new String[0];
		activity.emailTemplates = null;
		activity.templateLoaded = false;
		try {
			// load the flagged template directly if there is one, else offer the list
			cursor = activity.session.getEmailTemplates(activity.sessionState, "customerpayment", 1, true);
			if (cursor.moveToFirst() && AppUtils.getBoolean(cursor, "et_isdefault")) {
				activity.loadFromCursor(cursor);
				// Returning here still runs the finally block, so that cursor is closed.
				return;
			}
			cursor.close();
			cursor = activity.session.getEmailTemplates(activity.sessionState, "customerpayment", 1, false);
			if (cursor.moveToFirst()) {
				// templateLoaded is true in both branches, and emailTemplates is non-null only in
				// this one.
				activity.templateLoaded = true;
				activity.emailTemplates = new PriceLevelList();
				// Each entry pairs the row's _id with its et_name, in cursor order; selectTemplate
				// looks up the key by that same index.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = AppUtils.getString(cursor, "et_name");
					String id = AppUtils.getString(cursor, "_id");
					activity.emailTemplates.add(new PriceLevel(id, name));
				}
			}
		} catch (Exception e) {
			activity.subject = "";
			activity.body = "";
			activity.bodyIsHtml = false;
			activity.ccAddresses = new String[0];
			activity.bccAddresses = new String[0];
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Sends to the customer address found in onCreate with the fields built by loadFromCursor; the
	 * result returns to onActivityResult as REQUEST_EMAIL.
	 */
	static void sendPaymentEmail(PaymentsActivity activity) {
		AppUtils.sendEmail(activity, new String[] { activity.recipientEmail }, activity.ccAddresses,
				activity.bccAddresses, activity.subject, activity.body, activity.attachmentFile,
				activity.bodyIsHtml, "Send mail...", Integer.valueOf(REQUEST_EMAIL));
	}

	static void postShowDialogTask(PaymentsActivity activity) {
		activity.handler.post(activity.showDialogTask);
	}

	static void postDismissDialogTask(PaymentsActivity activity) {
		activity.handler.post(activity.dismissDialogTask);
	}

	/**
	 * which is the index chosen in the template picker; the key is parsed as a Long, so a
	 * non-numeric key throws NumberFormatException.
	 */
	protected final void selectTemplate(int which) {
		String et_id = emailTemplates.getKeyAt(which);
		Cursor cursor = session.getEmailTemplate(new Long(et_id));
		if (cursor.moveToFirst())
			loadFromCursor(cursor);
		cursor.close();
	}

	/**
	 * Notes are stored against the parent transaction and its type, dated now.
	 */
	protected final void addNote(String note) {
		session.addNote(note, new Date(), transactionId, transactionType, false);
	}

	/**
	 * Offers a note only after a successful send that had an attachment, and only when the company
	 * setting co_notes_afteremail is on; it defaults to the notes_afteremail preference. SMS
	 * checks the same two settings. Exceptions are ignored, so no prompt appears.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		try {
			// prompt to add note after email is done
			if (requestCode == REQUEST_EMAIL && attachmentFile != null
					&& resultCode == RESULT_OK) {
				boolean defValue = preferences.getBoolean(
						"notes_afteremail", false);
				if (sessionState.getBoolean(
						"co_notes_afteremail", defValue))
					showDialog(DIALOG_NOTE);
			}
		} catch (Exception e) {
		}

		try {
			// prompt to add note after SMS
			if (requestCode == REQUEST_SMS && attachmentFile != null
					&& resultCode == RESULT_OK) {
				boolean defValue = preferences.getBoolean(
						"notes_afteremail", false);
				if (sessionState.getBoolean(
						"co_notes_afteremail", defValue))
					showDialog(DIALOG_SMSNOTE);
			}
		} catch (Exception e) {
		}
	}

	public void onAddPaymentClick(View v) {
		AppUtils.openAddPayment(this, transactionId);
	}

	/**
	 * info.id is the payment row id, and listCursor is moved to the clicked position before each
	 * action. Print runs on a new thread, email posts a PDF task and SMS runs a copy task.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case MENU_DELETE:
			// After a delete the list and totals are rebuilt from fresh queries.
			session.deletePayment(info.id);
			loadPayments();
			return true;
		case MENU_PRINT:
			listCursor.moveToPosition(info.position);
			new Thread(new PaymentsReloadRunnable(this, info.id)).start();
			return true;
		case MENU_EMAIL:
			listCursor.moveToPosition(info.position);
			PaymentsPdfTask task1 = new PaymentsPdfTask(this, info.id);
			new Handler().post(new PaymentsExecuteTaskRunnable(this, task1));
			return true;
		case MENU_SMS:
			listCursor.moveToPosition(info.position);
			new PaymentsCopyMessageTask(this, info.id).execute();
			break;
		case MENU_EDIT:
			listCursor.moveToPosition(info.position);
			AppUtils.editPayment(this, transactionId, info.id);
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_list);

		Bundle extras = getIntent().getExtras();
		// Without extras, transactionId keeps its default of 0.
		transactionId = extras != null ? extras.getLong("transaction")
				: transactionId;
		paymentCursor = session.getTransaction(transactionId);
		startManagingCursor(paymentCursor);
		if (paymentCursor.moveToFirst()) {
			transactionType = AppUtils.getString(paymentCursor, "trantype");
		}

		// emailTemplates is restored so the template picker still works after the activity is
		// recreated.
		if (savedInstanceState != null) {
			emailTemplates = (PriceLevelList) savedInstanceState
					.getSerializable("emailTemplates");
		}

		// The totals row is added through addHeaderRow; it holds the three totals and the add
		// button.
		footerView = addHeaderRow(R.layout.row_new_action_payments);

		// apply context menu to list
		registerForContextMenu(getListView());

		// When the parent's status is one of the company's locked statuses, the add-payment button
		// is hidden.
		boolean hasTransaction = paymentCursor.getCount() > 0;
		int transtatus = hasTransaction ? (int) AppUtils.getNumber(paymentCursor, "transtatus") : 0;
		if (hasTransaction && session
				.getStatuses(sessionState.getCompanyId(), TransactionTypes.LOCKED)
				.contains(transtatus)) {
			Button addbtn = (Button) footerView.findViewById(R.id.pay_addbtn);
			addbtn.setVisibility(View.GONE);
		}

		// get recipient info
		long entityId = hasTransaction ? paymentCursor.getLong(paymentCursor
				.getColumnIndex("entity")) : 0;
		// The customer's email becomes recipientEmail; if the entity has no row it stays null.
		customerCursor = session.getEntity(entityId);
		startManagingCursor(customerCursor);
		if (customerCursor.moveToFirst()) {
			recipientEmail = AppUtils.getString(customerCursor, "email");
		}

		// Runs last because it needs paymentCursor and footerView from the steps above.
		loadPayments();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Actions");
		// Each item gets its own group and order value, so the list reads Edit, Email, SMS, Print,
		// Delete.
		menu.add(0, MENU_EDIT, 0, "Edit").setIcon(R.drawable.ic_menu_edit);
		menu.add(1, MENU_EMAIL, 1, "Email");
		menu.add(2, MENU_SMS, 2, "SMS");
		menu.add(3, MENU_PRINT, 3, "Print");
		menu.add(4, MENU_DELETE, 4, "Delete");
	}

	/**
	 * Android builds each managed dialog once and reuses it until removeDialog is called, so note
	 * texts keep the date from when they were first created.
	 */
	@Override
	protected Dialog onCreateDialog(int code) {
		Dialog pd = null;
		AlertDialog.Builder builder = null;

		switch (code) {
		case DIALOG_PROGRESS:
			// progress dialog used by all transactions
			pd = new ProgressDialog(this);
			((ProgressDialog) pd).setMessage("Generating PDF attachment..");
			((ProgressDialog) pd).setCancelable(true);
			break;
		case DIALOG_WAIT:
			pd = new ProgressDialog(this);
			((ProgressDialog) pd).setMessage("Please wait ...");
			((ProgressDialog) pd).setIndeterminate(true);
			((ProgressDialog) pd).setCancelable(true);
			break;
		// Pre-fills an editable SMS note with today's date; Yes goes to PaymentsSearchListener
		// with the edited text.
		case DIALOG_SMSNOTE:
				String dateString = AppUtils.getDateFormat(sessionState).format(new Date());
				String note = "Sent " + AppUtils.getTypeName(this, "customerpayment").toLowerCase()
						+ " by SMS on " + dateString + ". ";

				LayoutInflater factory2 = LayoutInflater.from(this);
	
				final View textEntryView2 = factory2.inflate(R.layout.dialog_simple_textform, null);
				final TextView editText2 = (TextView) textEntryView2.findViewById(R.id.text1);
				editText2.setText(note);
	
				builder = new AlertDialog.Builder(this)
						.setTitle("SMS Note")
						.setMessage(
								"Add note to "
										+ AppUtils.getTypeName(this, transactionType).toLowerCase()
										+ " record?").setView(textEntryView2)
						.setPositiveButton(R.string.yes, new PaymentsSearchListener(this, editText2))
						.setNegativeButton(R.string.no, new PaymentsCancelListener(this));
	
				pd = builder.create();
				break;
		// The email note follows the same pattern, and PaymentsFilterListener receives the text.
		case DIALOG_NOTE:
			String date = AppUtils.getDateFormat(sessionState).format(new Date());
			note = "Emailed PDF " + AppUtils.getTypeName(this, "customerpayment").toLowerCase() + " on "
					+ date + ". ";

			LayoutInflater factory = LayoutInflater.from(this);

			final View textEntryView = factory.inflate(R.layout.dialog_simple_textform, null);
			final TextView editText = (TextView) textEntryView.findViewById(R.id.text1);
			editText.setText(note);

			builder = new AlertDialog.Builder(this)
					.setTitle("Email Note")
					.setMessage(
							"Add note to "
									+ AppUtils.getTypeName(this, transactionType).toLowerCase()
									+ " record?").setView(textEntryView)
					.setPositiveButton(R.string.yes, new PaymentsFilterListener(this, editText))
					.setNegativeButton(R.string.no, new PaymentsNoopListener(this));

			pd = builder.create();
			break;
		case DIALOG_NOTEMPLATE:
			builder = new AlertDialog.Builder(this).setTitle(
					R.string.dialog_title_no_configured_template).setMessage(
					R.string.dialog_msg_no_configured_template);
			pd = builder.setPositiveButton(R.string.yes, new PaymentsConfirmListener(this)).setNegativeButton(R.string.later, new PaymentsNeutralListener(this)).create();
			break;
		// emailTemplates must be non-null before this dialog is shown; -1 preselects nothing, and
		// a click reaches PaymentsSelectItemListener.
		case DIALOG_SELECT_EMAIL_TEMPLATE:
			int checkedItem = -1;
			builder = new AlertDialog.Builder(this)
					.setTitle("Select an email template")
					.setSingleChoiceItems(emailTemplates.getLabels(),
							checkedItem, new PaymentsSelectItemListener(this))
					.setPositiveButton(R.string.ok, new PaymentsRefreshListener(this))
					.setNegativeButton(R.string.cancel, new PaymentsNoopListener2(this));
			pd = builder.create();
			break;
		default:
			pd = super.onCreateDialog(code);
			break;
		}

		return pd;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// open activity for further action
		AppUtils.editPayment(this, transactionId, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			// fall through to super! (for default item check)
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs before every showing; the progress message names the selected app setting, and it
	 * becomes empty when getAppSettings returns null.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_PROGRESS:
			String customMessage = "";
			PlanMap settings = ((MyApplication) getApplication())
					.getAppSettings();
			if (settings != null)
				customMessage = "Generating PDF attachment.. ["
						+ settings.getSelectedName() + "] ";
			((ProgressDialog) dialog).setMessage(customMessage);
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * emailTemplates is saved for onCreate to restore, so PriceLevelList must be Serializable.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("emailTemplates", emailTemplates);
	}
}
