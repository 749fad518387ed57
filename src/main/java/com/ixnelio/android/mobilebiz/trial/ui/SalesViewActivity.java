/*
 * Shows one stored sales or purchase transaction in a tabbed screen and runs the actions offered
 * on it. onCreate reads the transaction id from the intent extras, loads its cursor, fills the
 * header, and adds tabs for lines, receipts, payments, details, notes and attachments according to
 * the type and the recurring flag; onResume reloads the cursor on every return.
 * onCreateOptionsMenu builds Edit, Share and More submenus whose item ids handleMenuAction
 * dispatches, and the print-template picker reaches the same dispatcher through runActionForIndex.
 * The static helpers loadEmailTemplates, emailTransaction, printAsHtml and applyTemplate read and
 * write shared fields: subject, body, HTML flag, cc and bcc lists, pdfFile and transactionCursor.
 * Whatever template was loaded last is what gets sent.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseTabActivity;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.core.PlanMap;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.TransactionTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SalesViewActivity extends BaseTabActivity {

	/**
	 * Set to dataStore in onCreate, so both names refer to the same store object.
	 */
	ReportDatabase2 db;
	/**
	 * True once a default template has been loaded or a list of templates was found;
	 * loadEmailTemplates resets it to false before each lookup.
	 */
	boolean hasEmailTemplates;
	/**
	 * Id and name pairs offered in dialog 5 when no default email template exists. It is null when
	 * a default was used, and it is kept across recreation through onSaveInstanceState.
	 */
	PriceLevelList emailTemplates;
	boolean isHtml;
	/**
	 * Subject and body are rendered by loadEmailFields and then passed unchanged to the mail
	 * helpers in emailTransaction.
	 */
	public String emailSubject = "";
	String emailBody = "";
	/**
	 * Template file name, read only when the template says its body comes from a file.
	 */
	private String templateFile = "";
	private boolean isCreatedFromFile;
	/**
	 * Status type codes passed to getStatusIds in onCreateOptionsMenu to decide whether void,
	 * close or unclose is offered.
	 */
	private int[] convertedStatuses = new int[]{ 8, 9, 10 };
	String tranId;
	/**
	 * emailTransaction reads this as the attachment, or as the first entry of the zip, so it must
	 * point at the generated document before emailTransaction runs.
	 */
	File pdfFile;
	/**
	 * Created with the no-argument constructor while the activity is being built, so it is bound
	 * to that thread's looper and posted tasks run there.
	 */
	Handler handler = new Handler();
	/**
	 * Posted by postDialogTask when printAsHtml finds no writable storage.
	 */
	Runnable noTemplateTask = new SalesViewDismissDialogTask(this);
	/**
	 * Filled from the template's comma or semicolon separated lists; loadEmailTemplates resets
	 * both arrays to empty so addresses from an earlier template are not reused.
	 */
	String[] ccAddresses;
	String[] bccAddresses;
	/**
	 * Labels for dialog 12; their order must match the index mapping in runActionForIndex, where
	 * index 0 becomes menu id 26, index 1 becomes 27, and so on.
	 */
	private String[] printTemplateNames = new String[] { "Sale Totals",
			"Sale Columns", "Other Areas", "Extra Grid", "Watermark",
			"Template File" };
	/**
	 * Stays -1 when the intent has no extras, and getTransaction is then called with -1.
	 */
	long transactionId;
	/**
	 * Raw "trantype" column value; the is-type helpers compare it against fixed lowercase strings.
	 */
	String transactionType;
	/**
	 * True when getRecurringId returns a positive id. It removes the payments and receipts tabs,
	 * most edit items, the share-by-message items and the recent-items entry.
	 */
	private boolean recurring;
	boolean pendingFlag;
	/**
	 * Shared by nearly every method. reloadTransaction replaces it and closes the previous one, so
	 * do not keep references to it across a reload.
	 */
	Cursor transactionCursor;
	private ActionBar actionBar;
	/**
	 * From the "scanmode" extra. When it is set, onCreate also turns on the scan-item button
	 * preference and passes the flag to the line items tab.
	 */
	private boolean scanMode;
	/**
	 * Tag of the tab to select once all tabs are added; an empty value keeps the default tab.
	 */
	private String initialTab;
	/**
	 * Posted to the handler by postRefreshTask so background work can hand a step back to the
	 * handler's thread.
	 */
	Runnable refreshTask = new SalesViewShowDialogTask(this);
	/**
	 * Read from the "sign_enabled" preference, default true, and used only to show or hide the
	 * Signature menu item.
	 */
	private boolean signEnabled;
	/**
	 * Both date views are looked up in loadTransactionDetails before any colouring, and
	 * setDateColor depends on that having happened.
	 */
	private TextView dateView;
	private TextView dueDateView;

	/**
	 * Taken from the linked entity's "email" column in onCreate. It is the only recipient address
	 * passed to the mail helpers.
	 */
	public String customerEmail;
	/**
	 * Filled from the result of request 7 before billExpenses is started with request 8.
	 */
	ArrayList<ContentValues> expenses;

	/**
	 * Static entry point so helper classes outside this activity can render a template through the
	 * private buildTemplateText.
	 */
	static String applyTemplate(SalesViewActivity activity,
			String templateText, int printTemplate) {
		return activity.buildTemplateText(templateText, printTemplate);
	}

	/**
	 * Renders templateText against the current transaction cursor in the given mode. When the text
	 * is empty it first prepares a looper on the calling thread, shows the no-template prompt
	 * (dialog 3), removes the progress dialog (1) and enters Looper.loop, which blocks that thread
	 * until its looper quits. Looper.prepare throws if the thread already has a looper, so this
	 * branch only works on a thread without one.
	 */
	private String buildTemplateText(String templateText, int printTemplate) {
		if (AppUtils.isEmpty(templateText)) {
			Looper.prepare();
			showDialog(3);
			removeDialog(1);
			Looper.loop();
		}
		String render = ActivityHelper.processTemplate(this,
				dataStore, transactionCursor, preferences, amountFormat,
				templateText, printTemplate);

		return render;
	}

	/**
	 * Copies one template row from c into the email fields and renders subject and body against
	 * the transaction. Both callers must have moved c to a valid row first.
	 */
	private void loadEmailFields(Cursor c) {
		hasEmailTemplates = true;
		emailSubject = AppUtils.getString(c, "et_title");
		emailBody = AppUtils.getString(c, "et_body");
		isHtml = AppUtils.getBoolean(c, "et_ishtml");
		templateFile = AppUtils.getString(c, "et_file");
		isCreatedFromFile = AppUtils.getBoolean(c, "et_createfrom");
		// For file-based templates, a ".html" or ".htm" file name forces HTML mode, and otherwise
		// the stored flag is kept. The body is then read from the file, with the stored body
		// passed as the fallback.
		if (isCreatedFromFile) {
			isHtml = (AppUtils.isNotEmpty(templateFile)
					&& (templateFile.endsWith(".html") || templateFile
							.endsWith(".htm"))) || isHtml;
			emailBody = AppUtils.readTemplateFile(this,
					repository, templateFile, emailBody);
		} else {
			// Only typed HTML bodies get their newlines turned into line breaks; file bodies are
			// used as read.
			if (isHtml) {
				emailBody = emailBody.replaceAll("\n", "<br/>");
			}

		}
		// Normalises an empty body to "" before it is joined to the subject below.
		if (AppUtils.isEmpty(emailBody)) {
			emailBody = "";
		}
		String cc = AppUtils.getString(c, "et_cc");
		String bcc = AppUtils.getString(c, "et_bcc");
		// Comma is tried first. If it yields a single element the list is split on semicolons
		// instead, so "x;y" becomes two entries while "x,y" is already two.
		if (AppUtils.isNotEmpty(cc)) {
			ccAddresses = cc.split(",");
			if (ccAddresses == null || ccAddresses.length == 1) {
				ccAddresses = cc.split(";");
			}
		}
		if (AppUtils.isNotEmpty(bcc)) {
			bccAddresses = bcc.split(",");
			if (bccAddresses == null || bccAddresses.length == 1) {
				bccAddresses = bcc.split(";");
			}
		}

		// subject and body are merged together and split again afterwards
		String[] rc = ActivityHelper.processTemplate(this,
				dataStore, transactionCursor, preferences, amountFormat,
				emailSubject + "::::" + emailBody, isHtml ? 3 : 4)
				.split("::::");
		// Mode 3 renders as HTML and mode 4 as plain text. String.split drops trailing empty
		// parts, so if the rendered body is empty rc has one element and emailBody keeps its
		// unrendered value. A separator inside the body cuts it off at that point.
		if (rc != null && rc.length > 0) {
			emailSubject = rc[0];
		}
		if (rc != null && rc.length > 1) {
			emailBody = rc[1];
		}
	}

	/**
	 * success is the processed flag to store, true for menu item 7 and false for item 12. The
	 * toast reports whether setProcessed succeeded, not the flag value.
	 */
	private void showUpdateResult(boolean success, long value) {
		AppUtils.showToast(this,
				dataStore.setProcessed(success, value) ? "Transaction was updated."
						: "Failed to update the transaction.");
	}

	/**
	 * Moves the cursor to its first row and sets the action bar title to "tranid"; it does nothing
	 * for an empty or null cursor. actionBar must already be assigned.
	 */
	private void updateTitle() {
		if (transactionCursor != null && transactionCursor.moveToFirst()) {
			String tranid = AppUtils.getString(transactionCursor, "tranid");
			actionBar.setTitle(tranid);
		}
	}

	private void setDateColor(int color) {
		dateView.setTextColor(color);
		dueDateView.setTextColor(color);
	}

	/**
	 * Reopens the cursor only when it is null or closed, then fills the header views from the
	 * first row and colours the dates. It needs the content view set, so onCreate calls it after
	 * setContentView.
	 */
	private void loadTransactionDetails() {
		if (null == transactionCursor || transactionCursor.isClosed()) {
			transactionCursor = dataStore.getTransaction(transactionId);
		}
		if (transactionCursor.moveToFirst()) {
			String pricename = transactionCursor.getString(transactionCursor
					.getColumnIndex("entityid"));
			tranId = transactionCursor.getString(transactionCursor
					.getColumnIndex("tranid"));
			String tranDate = AppUtils.toDisplayDate(repository,
					transactionCursor.getString(transactionCursor
							.getColumnIndex("trandate")));
			String tranDueDate = AppUtils.toDisplayDate(
					repository,
					transactionCursor.getString(transactionCursor
							.getColumnIndex("tranduedate")));
			String pricelevel = transactionCursor.getString(transactionCursor
					.getColumnIndex("name"));
			String tranStatus = transactionCursor.getString(transactionCursor
					.getColumnIndex("transtatus"));
			((TextView) findViewById(R.id.tran_customer)).setText(pricename);
			((TextView) findViewById(R.id.tran_date)).setText(tranDate);
			((TextView) findViewById(R.id.tran_duedate)).setText(tranDueDate);
			((TextView) findViewById(R.id.tran_status)).setText(pricelevel);
			
			
			// Cached here so setDateColor can reach both views later in this method.
			dateView = (TextView) findViewById(R.id.tran_date);
			dueDateView = (TextView) findViewById(R.id.tran_duedate);
			
			dateView.setText(tranDate);
			dueDateView.setText(tranDueDate);

			// Estimates relabel the due date and cash sales hide the due-date row, so only
			// non-cash-sale types get the green not-due colour further down.
			if (isEstimate()) {
				((TextView) findViewById(R.id.tran_duedatelabel))
						.setText(R.string.title_estimate_expires);
			}
			if (isCashSale()) {
				findViewById(R.id.tran_duedatelayout).setVisibility(
						View.GONE);
			}

			int defaultColor = Color.parseColor("#228b22");
			int tranType = AppUtils.getInt(transactionCursor, "type");
			// Overdue means the time returned by stripTime is strictly later than the parsed due
			// date. A due date equal to that value is not overdue, and a missing or unparsable due
			// date goes to the not-due branch.
			Calendar now = AppUtils.stripTime(Calendar.getInstance());
			// past the due date: mark overdue types in red
			Date dueDate = AppUtils.parseDate(AppUtils.getString(transactionCursor, "tranduedate"));
			if (dueDate != null && now.getTimeInMillis() > dueDate.getTime() ) {
				boolean special = false;
				// Rows with type 1, 2 or 3 are never coloured red. For the other types each
				// transaction kind lists the type codes that turn red. When nothing matches, no
				// colour is set and the views keep the colour they last had.
				if (tranType == 3 ||
						tranType == 1 ||
							tranType == 2) {
					special = true;
				}
				if (!special) {
					if (isEstimate()) {
						// Estimates turn red for every type except 8 and 9. The other kinds below
						// list the codes that do turn red.
						if (tranType != 8 && tranType != 9) {
							setDateColor(Color.RED);
						}
					}
					if (isInvoice()) {
						if (tranType == 5 || tranType == 4) {
							setDateColor(Color.RED);
						}
					}
					if (isSalesOrder()) {
						if (tranType == 14) {
							setDateColor(Color.RED);
						}
					}
					if (isPurchaseOrder()) {
						if (tranType == 21 
								|| tranType == 22
									|| tranType == 23) {
							setDateColor(Color.RED);
						}
					}
					if (isVendorBill()) {
						if (tranType == 29 
								|| tranType == 28) {
							setDateColor(Color.RED);
						}
					}
				}
			} else {
				// show green if not yet due and it's not a cash sale
				if (!isCashSale()) {
					setDateColor(defaultColor);
				}
			}

			// Purchase orders get their own due-date label; this runs after the colour logic and
			// does not affect it.
			if (isPurchaseOrder()) {
				((TextView) findViewById(R.id.tran_duedatelabel))
						.setText(R.string.title_po_duedate);
			}
		}
	}

	/**
	 * Dispatches an options-menu id. Ids 1 to 43 match those added in onCreateOptionsMenu.
	 * runActionForIndex also routes 25 to 30 here, and 30 appears only through that path. Unknown
	 * ids do nothing.
	 */
	void handleMenuAction(int itemId) {
		switch (itemId) {
		case 30:
			AppUtils.editTemplateFile(this);
			break;
		case 31:
			// The PDF path posts a listener wrapping a SalesPdfTask with false. Item 33 below does
			// the same with true and a different listener, and that is the path used by "Send as
			// email".
			new Handler().post(new SalesViewLoadListenerB(this,
					new SalesPdfTask(this, false)));
			break;
		case 32:
			// Print as HTML runs on a new background thread rather than on the handler.
			new Thread(new SalesViewReloadTask(this)).start();
			break;
		case 33:
			new Handler().post(new SalesViewLoadListenerA(this,
					new SalesPdfTask(this, true)));
			break;
		case 34: {

			// send sms
			String template = this.dataStore
					.getSmsTemplate(this.transactionType, repository);

			if (AppUtils.isEmpty(template)) {
				// not set. lets set a default template
				ContentValues values = ActivityHelper.createDefaultSmsTemplate(this,
						transactionType, repository);
				this.dataStore.insertMessageTemplate(values);
				template = this.dataStore
						.getSmsTemplate(this.transactionType, repository);
			}

			if (AppUtils.isNotEmpty(template)) {
				template = ActivityHelper.processTemplate(this,
						dataStore, transactionCursor, preferences, amountFormat,
						template, 5);
			}

			String body = template;
			
			
			String phonenumber = AppUtils.getString(transactionCursor, "phone");
			/*
			 * Lets save it to the clipboard
			 */
			try {
				// Copying to the clipboard is best effort. Any failure is swallowed so the SMS
				// chooser still opens.
				final android.text.ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(body);
				AppUtils.showToast(this, "Message was copied to clipboard");
			} catch (Exception e) {
			}

			Uri uri = Uri.parse("sms:" + phonenumber);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", body);
			// Request code 6 makes onActivityResult offer the SMS note dialog (16).
			startActivityForResult(
					Intent.createChooser(intent, "Send SMS"),
					6);

			break;
		}
		case 35:
			goToList();
			break;
		case 36:
			AppUtils.changeStatus(this, transactionId);
			break;
		case 37: {
			// The receipts tab of a fresh view of this transaction is opened and this activity
			// finishes, whether or not the receipt was created.
			long receiptId = this.dataStore.receivePurchaseOrder(transactionId, repository);
			AppUtils.showToast(this, receiptId > 0 ? "PO was received in full"
					: "Failed to receive PO");
			AppUtils.viewTransactionTab(this, transactionId, "receipts");
			finish();
			break;
		}
		case 38: {
			// bill po
			// requires pro
			boolean billProEnabled = AppUtils.isPro(this);
			// The same gate is used by items 9, 13, 14 and 15: a pro licence, or a trial limit not
			// yet reached for the target type. Otherwise GetPro opens with that type and this
			// screen closes.
			if (billProEnabled
					|| !dataStore.isTrialLimitReached("vendorbill")) {
				long billId = this.dataStore
						.billPurchaseOrder(repository, transactionId);
				AppUtils.viewTransaction(this, billId);
			} else {
				Intent i = new Intent(this, GetPro.class);
				i.putExtra("trantype", "vendorbill");
				startActivity(i);
				finish();
			}
			break;
		}
		case 39:
			showDialog(15);
			break;
		case 40:
			AppUtils.memorizeTransaction(this, transactionId, transactionType);
			break;
		case 41:
			// Opens the recurring setup by the id getRecurringId returns. The menu only offers
			// this item for recurring transactions.
			AppUtils.editMemorized(
					this,
					this.dataStore.getRecurringId(transactionId));
			break;
		case 42: {
			// expenses;
			Intent intent = new Intent("com.mobilebizco.atworkseries.EXPENSES");
			// Request code 7 returns the selected expenses, and onActivityResult then asks to bill
			// them.
			intent.putExtra("ACTION",
					"com.mobilebizco.atworkseries.ACTION_GET_EXPENSES");
			intent.putExtra("TRANID", tranId);
			startActivityForResult(intent, 7);
			break;
		}
		case 43:
			startActivity(new Intent(this, ItemReceiptEditActivity.class).putExtra("action", 1).putExtra("purchaseorder", transactionId));
			break;
		case 1:
			AppUtils.editTransactionHeader(this, transactionId);
			break;
		case 2:
			AppUtils.openCustomFields(this, transactionId, transactionType, 1);
			break;
		case 3:
			AppUtils.applyDiscount(this, transactionId);
			break;
		case 4:
			AppUtils.applyTax(this, transactionId);
			break;
		case 5:
			// The Close confirmation (dialog 14) is only shown for invoices; for other types item
			// 5 does nothing.
			this.repository.getCompanyId();
			if (isInvoice()) {
				showDialog(14);
			}
			break;
		case 6:
			showDialog(13);
			break;
		case 7:
			// Reloading before invalidateOptionsMenu makes the rebuilt menu read the new processed
			// flag from the fresh cursor.
			showUpdateResult(true, transactionId);
			reloadTransaction();
			invalidateOptionsMenu();
			break;
		case 8:
			AppUtils.openSignature(this, transactionId, 5);
			break;
		case 9: {
			// Copy now
			// requires pro
			boolean transactionProEnabled = AppUtils.isPro(this);
			// The empty branch falls through to the copy. The else branch leaves the switch before
			// any copy is made.
			if (transactionProEnabled
					|| !dataStore.isTrialLimitReached(transactionType)) {
			} else {
				Intent intent1 = new Intent(this, GetPro.class);
				intent1.putExtra("trantype", transactionType);
				startActivity(intent1);
				finish();
				break;
			}
			long companyid = this.repository.getCompanyId();
			// The copy is opened even when copyTransaction returned a non-positive id; only the
			// toast differs.
			long id = this.dataStore.copyTransaction(transactionId, companyid,
					false);
			// activate the copy
			if (id > 0) {
				AppUtils.showToast(this,
						"This is the copied transaction.");
			} else {
				AppUtils.showToast(this,
						"Failed to COPY the transaction.");
			}
			AppUtils.viewTransaction(this, id);
			finish();
			break;
		}
		case 10:
			showDialog(2);
			break;
		case 11:
			showDialog(11);
			break;
		case 12:
			showUpdateResult(false, transactionId);
			reloadTransaction();
			invalidateOptionsMenu();
			break;
		case 13: {
			// requires pro
			boolean salOrdProEnabled = AppUtils.isPro(this);
			if (salOrdProEnabled
					|| !dataStore.isTrialLimitReached("salesorder")) {
			} else {
				Intent intent1 = new Intent(this, GetPro.class);
				intent1.putExtra("trantype", "salesorder");
				startActivity(intent1);
				finish();
				break;
			}
			long orderTranId = dataStore.convertToSalesOrder(
					repository.getCompanyId(), this.transactionId);
			AppUtils.viewTransaction(this, orderTranId);
			break;
		}
		case 14: {
			long companyid = this.repository.getCompanyId();
			// requires pro
			boolean invProEnabled = AppUtils.isPro(this);
			if (invProEnabled
					|| !dataStore.isTrialLimitReached("invoice")) {
			} else {
				Intent intent1 = new Intent(this, GetPro.class);
				intent1.putExtra("trantype", "invoice");
				startActivity(intent1);
				finish();
				break;
			}

			/*
			 * Might be from estimate or sales order
			 */
			long invoiceTranId;
			// Any type other than an estimate is treated as an order here, and the same holds for
			// the cash-sale conversion below.
			if (isEstimate()) {
				invoiceTranId = this.dataStore.convertEstimateToInvoice(
						companyid, this.transactionId);
				AppUtils.viewTransaction(this, invoiceTranId);
			} else {
				invoiceTranId = this.dataStore.convertOrderToInvoice(
						companyid, this.transactionId);
				AppUtils.viewTransaction(this, invoiceTranId);
			}

			break;
		}
		case 15: {
			// requires pro
			long companyid = this.repository.getCompanyId();
			boolean cashSaleProEnabled = AppUtils.isPro(this);
			if (cashSaleProEnabled
					|| !dataStore.isTrialLimitReached("cashsale")) {
			} else {
				Intent intent1 = new Intent(this, GetPro.class);
				intent1.putExtra("trantype", "cashsale");
				startActivity(intent1);
				finish();
				break;
			}

			long invoiceTranId;
			if (isEstimate()) {
				invoiceTranId = this.dataStore.convertEstimateToCashSale(
						companyid, this.transactionId);
				AppUtils.viewTransaction(this, invoiceTranId);
			} else {
				invoiceTranId = this.dataStore.convertOrderToCashSale(
						companyid, this.transactionId);
				AppUtils.viewTransaction(this, invoiceTranId);
			}

			break;
		}
		case 16:
			// UNCLOSE
			if (isInvoice() || isCashSale()) {
				// Only invoices and cash sales can be reopened, and the menu adds item 16 only for
				// those two types.
				boolean success = this.dataStore.reopenTransaction(
						this.transactionId);
				AppUtils.showToast(this,
						success ? "Transaction was opened."
								: "Failed to OPEN the transaction.");
				reloadTransaction();
				invalidateOptionsMenu();
			}
			break;
		case 17: {
			// "linkid" holds the id of the source transaction; when it is empty nothing happens
			// and this screen stays open.
			String createdfromform = AppUtils.getString(transactionCursor,
					"linkid");
			if (!AppUtils.isEmpty(createdfromform)) {
				AppUtils.viewTransaction(this,
						Long.valueOf(createdfromform));
				finish();
			}
			break;
		}
		case 18: {
			// Only the first converted transaction is opened; the cursor is closed whether or not
			// a row was found.
			Cursor cf = this.dataStore.getConvertedTransaction(transactionId);
			if (cf.moveToFirst()) {
				long id2 = AppUtils.getLong(cf,
						"_id");
				AppUtils.viewTransaction(this, id2);
				finish();
			}
			cf.close();
			break;
		}
		case 19:
			AppUtils.viewCustomer(this, AppUtils.getLong(
					transactionCursor, "entity"));
			break;
		case 20: {
			long projectid = AppUtils.getLong(
					transactionCursor, "tranproject");
			// A non-positive project id means the transaction has no project, and a toast names
			// the transaction type instead.
			if (projectid > 0) {
				AppUtils.viewProject(this, projectid,
						AppUtils.getLong(
								transactionCursor,
								"entity"));
			} else {
				AppUtils.showToast(this, "This "
						+ AppUtils.getTransactionTypeName(this,
								transactionType)
								.toLowerCase()
						+ " has no project");
			}
			break;
		}
		case 21:
			AppUtils.viewVendor(this, AppUtils.getLong(
					transactionCursor, "entity"));
			break;
		case 22:
			// The mode argument is 1 for the email template list (item 22) and 3 for the SMS list
			// (item 23).
			AppUtils.openTemplateList(this, transactionType,
					1);
			break;
		case 23:
			AppUtils.openTemplateList(this, transactionType,
					3);
			break;
		case 24:
			showDialog(12);
			break;
		case 25:
			// Items 25 to 29 open the per-type print template editors. Sale totals, sale columns
			// and extra grid receive the parsed type; the others receive the raw string.
			AppUtils.editOtherAreasTemplate(this, transactionType);
			break;
		case 26:
			AppUtils.editSaleTotalsTemplate(this,
					AppUtils.parseType(transactionType));
			break;
		case 27:
			AppUtils.editSaleColumnsTemplate(this,
					AppUtils.parseType(transactionType));
			break;
		case 28:
			AppUtils.editExtraGridTemplate(this,
					AppUtils.parseType(transactionType));
			break;
		case 29:
			AppUtils.editWatermarkTemplate(this, transactionType);
			break;
		}
	}

	private boolean isEstimate() {
		return "estimate"
				.equals(this.transactionType);
	}

	/**
	 * Resets the email fields, then queries with the last flag true. If the first row is marked
	 * default it is loaded directly. Otherwise the query is repeated with false and each row
	 * becomes an id and name pair for dialog 5. In that path subject and body keep their earlier
	 * values until loadEmailTemplate runs. Any exception clears subject, body, HTML flag and
	 * address lists.
	 */
	static void loadEmailTemplates(SalesViewActivity activity) {
		Cursor cursor = null;
		activity.ccAddresses = new String[0];
		activity.bccAddresses = new String[0];
		activity.emailTemplates = null;
		activity.hasEmailTemplates = false;
		try {
			cursor = activity.dataStore.getEmailTemplates(activity.repository,
					activity.transactionType, 1, true);
			if (cursor.moveToFirst() && AppUtils.getBoolean(cursor, "et_isdefault")) {
				// a default template exists, use it directly
				activity.loadEmailFields(cursor);
			} else {
				// The first cursor is closed before the variable is reassigned, and the finally
				// block then closes whichever cursor is current.
				cursor.close();
				// no default, let the user pick one of the templates
				cursor = activity.dataStore.getEmailTemplates(activity.repository,
						activity.transactionType, 1, false);
				if (cursor.moveToFirst()) {
					activity.hasEmailTemplates = true;
					activity.emailTemplates = new PriceLevelList();
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						String name = AppUtils.getString(cursor, "et_name");
						String id = AppUtils.getString(cursor, "_id");
						activity.emailTemplates.add(new PriceLevel(id, name));
					}
				}
			}
		} catch (Exception e) {
			activity.emailSubject = "";
			activity.emailBody = "";
			activity.isHtml = false;
			activity.ccAddresses = new String[0];
			activity.bccAddresses = new String[0];
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private boolean isInvoice() {
		return "invoice"
				.equals(this.transactionType);
	}

	private boolean isCashSale() {
		return "cashsale"
				.equals(this.transactionType);
	}

	/**
	 * Picks one of three sends. The single document file is sent when attachments are off or none
	 * are stored. A zip of the document and its attachments is sent when zipping is enabled.
	 * Otherwise the helper sends every file in the list.
	 */
	static void emailTransaction(SalesViewActivity activity) {
		boolean useAttachments = activity.repository.getBoolean("co_att_use", false);
		boolean zipAttachments = activity.repository.getBoolean("co_att_zip", false);
		ArrayList<String> files = new ArrayList<>();
		if (useAttachments) {
			activity.repository.getCompanyId();
			Cursor cursor = activity.dataStore.getAttachments(activity.transactionId,
					activity.transactionType);
			// The document is added only when at least one attachment row exists, so an empty
			// attachment table leaves the list empty and the single-file path is used. Attachment
			// paths whose file no longer exists are skipped.
			if (cursor.moveToFirst()) {
				files.add(activity.pdfFile.getPath());
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String path = AppUtils.getString(cursor, "at_path");
					try {
						if (new File(path).exists()) {
							files.add(path);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			cursor.close();
		}
		if (files.isEmpty()) {
			AppUtils.sendEmail(activity, new String[] { activity.customerEmail },
					activity.ccAddresses, activity.bccAddresses,
					activity.emailSubject, activity.emailBody, activity.pdfFile,
					activity.isHtml, "Send mail...", 1);
		} else if (zipAttachments) {
			File zipFile = new File(AppUtils.getAttachmentZipPath(activity,
					activity.repository));
			// An existing zip is overwritten. On failure the stack trace is printed and no
			// email is sent.
			try {
				if (!zipFile.exists()) {
					zipFile.getParentFile().mkdirs();
					zipFile.createNewFile();
				}
				// Each file is copied in 1024-byte chunks until read returns no bytes, then its
				// entry is closed and index is advanced.
				byte[] buffer = new byte[1024];
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
				Iterator<String> iterator = files.iterator();
				// index counts completed entries, so only the first path, the document, gets a
				// root entry name. For a document and two attachments the zip holds the document's
				// name, then "files/" plus each attachment name.
				int index = 0;
				while (iterator.hasNext()) {
					String path = iterator.next();
					FileInputStream in = new FileInputStream(path);
					File file = new File(path);
					// the transaction PDF goes to the root, attachments into "files"
					zip.putNextEntry(new ZipEntry(index == 0 ? file.getName()
							: "files" + File.separator + file.getName()));
					while (true) {
						int read = in.read(buffer);
						if (read <= 0) {
							zip.closeEntry();
							in.close();
							index++;
							break;
						}
						zip.write(buffer, 0, read);
					}
				}
				zip.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			AppUtils.sendEmail(activity, new String[] { activity.customerEmail },
					activity.ccAddresses, activity.bccAddresses,
					activity.emailSubject, activity.emailBody, zipFile,
					activity.isHtml, "Send mail...", 1);
		} else {
			AppUtils.sendEmailWithAttachments(activity,
					new String[] { activity.customerEmail },
					activity.ccAddresses, activity.bccAddresses,
					activity.emailSubject, activity.emailBody, files,
					activity.isHtml);
		}
	}

	private boolean isSalesOrder() {
		return "salesorder"
				.equals(this.transactionType);
	}

	/**
	 * Static so background tasks can ask for refreshTask to run on the handler's thread.
	 */
	static void postRefreshTask(SalesViewActivity activity) {
		activity.handler.post(activity.refreshTask);
	}

	private boolean isPurchaseOrder() {
		return "purchaseorder"
				.equals(this.transactionType);
	}

	/**
	 * Writes the transaction as an HTML file on external storage and opens it in a viewer. With no
	 * writable storage it posts noTemplateTask, shows a toast, and blocks the calling thread in
	 * its own looper. Looper.prepare throws on a thread that already has one.
	 */
	static void printAsHtml(SalesViewActivity activity) {
		if (!AppUtils.isSdCardWritable()) {
			Looper.prepare();
			activity.postDialogTask();
			AppUtils.showToast(activity, "SD card is not available or writable.");
			Looper.loop();
		} else {
			String template = AppUtils.getPrintTemplate(activity.preferences,
					activity.transactionType, 2);
			// The default print template is installed once and then read again; the rendered file
			// is produced in mode 2.
			if (AppUtils.isEmpty(template)) {
				// not set. lets create a default print template
				ActivityHelper.installDefaultTemplate(activity,
						activity.preferences, activity.transactionType);
				template = AppUtils.getPrintTemplate(activity.preferences,
						activity.transactionType, 2);
			}
			// An optional company file-name template is rendered in mode 3 and passed through
			// toSafeFileName; when it is empty the transaction number is used instead.
			String fileName = activity.repository.getString("co_doc_salename");
			if (AppUtils.isNotEmpty(fileName)) {
				fileName = AppUtils.toSafeFileName(
						activity.buildTemplateText(fileName, 3), "", 2);
			}
			String html = activity.buildTemplateText(template, 2);
			try {
				File folder = null;
				if (AppUtils.isSdCardWritable()) {
					File externalStorageDirectory = Environment.getExternalStorageDirectory();
					folder = new File(externalStorageDirectory,
							AppUtils.getStorageDirName(activity,
									activity.repository.getCompanyId(),
									activity.repository.getCompanyName()));
				}
				File htmlFolder = new File(folder, "htmls");
				htmlFolder.mkdirs();
				String tranid = AppUtils.getString(activity.transactionCursor, "tranid");
				String trantype = AppUtils.getString(activity.transactionCursor, "trantype");
				// For example a tranid of "INV#12" gives the base name "inv_12", which then goes
				// through toSafeFileName and has spaces replaced with underscores.
				String baseName = tranid.replace("#", "_").toLowerCase();
				String name = AppUtils.toSafeFileName(
						!AppUtils.isNotEmpty(fileName) ? baseName : fileName, "", 2)
						.replaceAll(" ", "_");
				// The file goes under htmls/<trantype>/<name>.html inside the company storage
				// folder, and the type subfolder is created if missing.
				String relativePath = trantype + File.separator + name + ".html";
				File htmlFile = new File(htmlFolder, relativePath);
				if (!htmlFile.getParentFile().exists()) {
					htmlFile.getParentFile().mkdirs();
				}
				// Template resources are copied next to the folder before the file is written;
				// writeHtmlFile returns the File that is actually opened.
				ActivityHelper.copyTemplateResources(activity.repository, folder);
				File output = ActivityHelper.writeHtmlFile(activity.repository,
						html, htmlFolder, baseName, trantype, htmlFile);
				Intent intent = new Intent();
				// NEW_TASK is added so the viewer starts in its own task. An IOException is only
				// printed, and no viewer opens.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(output), "text/html");
				activity.startActivity(intent);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isVendorBill() {
		return "vendorbill"
				.equals(this.transactionType);
	}

	private void goToList() {
		AppUtils.viewTransactionList(this, transactionType);
		finish();
	}

	/**
	 * Lets background code such as printAsHtml hand noTemplateTask to the handler's thread.
	 */
	final void postDialogTask() {
		handler.post(noTemplateTask);
	}

	/**
	 * Always replaces the cursor, and the previous one is closed here.
	 */
	private void reloadTransaction() {
		Cursor previous = transactionCursor;
		transactionCursor = dataStore.getTransaction(transactionId);
		// The old cursor is closed only when it is a different object and still open, so a reused
		// cursor is not closed under the new reference.
		if (previous != null && previous != transactionCursor && !previous.isClosed()) {
			previous.close();
		}
		// Header and title are refreshed only when the new cursor is usable.
		if (transactionCursor != null && !transactionCursor.isClosed()) {
			updateTitle();
			loadTransactionDetails();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		/*
		 * Show dialog to add note after pdf is emailed
		 */
		try {
			// Request 1 comes back from the email chooser and request 6 from the SMS chooser. Each
			// offers its prefilled note dialog only when the "co_notes_afteremail" company setting
			// is on.
			if (requestCode == 1) {
				if (repository.getBoolean(
						"co_notes_afteremail", false)) {
					showDialog(4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (requestCode == 6) {
				if (repository
						.getBoolean("co_notes_afteremail",
								false)) {
					showDialog(16);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			getTabHost().setCurrentTabByTag(
					"notes");
		}

		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			getTabHost().setCurrentTabByTag(
					"notes");
		}

		// Request 5 is the signature screen started by menu item 8; a successful result reloads
		// the header.
		if (requestCode == 5
				&& resultCode == Activity.RESULT_OK) {
			reloadTransaction();
		}

		if (requestCode == 7 && resultCode == Activity.RESULT_OK
				&& intent != null) {
			// get expenses
			expenses = intent.getParcelableArrayListExtra("EXPENSES");
			// ask to bill it
			AppUtils.billExpenses(this, tranId, 8);
		}
		

		// The "submitted" extra decides whether a note is wanted, and SalesExpenseSaveTask saves
		// the billed expenses asynchronously with an empty list for the resulting transactions.
		if (requestCode == 8 && resultCode == Activity.RESULT_OK
				&& intent != null) {
			boolean wantsNote = intent.getBooleanExtra("submitted", false);
			ArrayList<String> expensetrans = new ArrayList<String>();
			new SalesExpenseSaveTask(this, intent, expensetrans, 
					wantsNote).execute();
		}

		// Request 9 reopens this same transaction in a new view.
		if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
			AppUtils.viewTransaction(this,
					transactionId);
		}
	}

	@Override
	public void onCancelClick(View v) {
		// Passing null opens the transaction list without a type filter, unlike onListClick, which
		// keeps the current type.
		AppUtils.viewTransactionList(this, null);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window picks it up.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		db = dataStore;
		transactionId = -1;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			transactionId = extras.getLong("transaction");
			initialTab = extras.getString("tab");
			scanMode = extras.getBoolean("scanmode", false);
			if (scanMode) {
				// Scan mode is persisted as the scan-item button preference, so the button stays
				// on after this screen.
				preferences.edit()
						.putBoolean("sales_scanitem_btn", true).commit();
			}
		}

		this.transactionCursor = dataStore.getTransaction(transactionId);
		// A missing transaction finishes the activity at once, and none of the tabs or header
		// setup runs.
		if (!transactionCursor.moveToFirst()) {
			AppUtils.showToast(this, "Transaction does not exist.");
			finish();
		} else {

			if (transactionCursor.moveToFirst()) {
				transactionType = AppUtils.getString(transactionCursor, "trantype");
				recurring = dataStore.getRecurringId(transactionId) > 0;
			}

			// Load transaction details header
			actionBar = getActionBar();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				actionBar.setHomeButtonEnabled(true);
			}
			
			actionBar.setDisplayHomeAsUpEnabled(false);
			
			actionBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
			
			// Runs before setContentView because it only needs the action bar, not the layout.
			updateTitle();
			this.setContentView(R.layout.activity_transaction_view);

			AppUtils.setViewVisible(this, R.id.tran_memorize_row, recurring);
			String trantype = AppUtils.getString(transactionCursor, "tranid");
			((TextView) findViewById(R.id.title_text)).setText(trantype);
			
			
			// Restored values are read after the cursor has been loaded from the intent id, so
			// they affect the later tabs and menus but not the cursor already loaded.
			if (savedInstanceState != null) {
				transactionId = savedInstanceState
						.getLong("transactionId");
				transactionType = savedInstanceState
						.getString("transactionType");
				emailTemplates = (PriceLevelList) savedInstanceState
						.getSerializable("emailTemplates");
			}
			signEnabled = preferences.getBoolean(
					"sign_enabled", true);

			// The line items tab is added for the six supported types and always comes first; tab
			// order follows the addTab calls.
			if (isInvoice() || isEstimate() || isSalesOrder() || isCashSale()
					|| isPurchaseOrder() || isVendorBill()) {
				TabHost tabHost = this.getTabHost();
				Intent intent2 = new Intent(this,
						SalesViewLineActivity.class);

				intent2.putExtra("transaction", transactionId);
				intent2.putExtra("scanmode", scanMode);

				tabHost.addTab(tabHost
						.newTabSpec("saleitems")
						.setIndicator(createTabIndicator(R.string.tab_transaction_saleitems))
						.setContent(intent2));
			}

			// purchase orders will have Recs/Bill tab
			if (!recurring && isPurchaseOrder()) {
				TabHost tabHost = this.getTabHost();
				Intent intent = new Intent(this,
						ReceiptsAndBillsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("transaction", transactionId);
				tabHost.addTab(tabHost
						.newTabSpec("receipts")
						.setIndicator(createTabIndicator(R.string.tab_transaction_receipts_bills))
						.setContent(intent));
			}
			if (!recurring && (isInvoice() || isCashSale())) {
				TabHost tabHost = this.getTabHost();
				// The payments and attachments screens are addressed by class name built from this
				// package rather than by class reference.
				Intent intent = new Intent().setClassName(this,
						getClass().getPackage().getName() + ".PaymentsActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("transaction", transactionId);
				intent.putExtra("action", 1);
				tabHost.addTab(tabHost
						.newTabSpec("payments")
						.setIndicator(createTabIndicator(R.string.tab_transaction_payments))
						.setContent(intent));
			}

			// Must run before the recent-items entry below, because it sets tranId.
			loadTransactionDetails();

			TabHost tabHost = this.getTabHost();
			Intent intent = new Intent(this,
					SalesDetailsActivity.class);
			intent.putExtra("transaction", transactionId);

			tabHost.addTab(tabHost
					.newTabSpec("details")
					.setIndicator(createTabIndicator(R.string.tab_transaction_details))
					.setContent(intent));

			TabHost tabHost2 = this.getTabHost();
			Intent intent2 = new Intent(this,
					NotesListActivity.class);

			intent2.putExtra("recordid", transactionId);
			intent2.putExtra("recordtype", transactionType);

			tabHost2.addTab(tabHost2
					.newTabSpec("notes")
					.setIndicator(createTabIndicator(R.string.tab_transaction_notes))
					.setContent(intent2));

			if (repository.getBoolean(
					"co_att_use", false)) {
				TabHost tabHost3 = this.getTabHost();
				Intent intent3 = new Intent().setClassName(this,
						getClass().getPackage().getName() + ".SalesAttachmentsActivity");
				intent3.putExtra("ref", transactionId);
				intent3.putExtra("reftype", transactionType);
				intent3.putExtra("mode", "list");

				tabHost3.addTab(tabHost3
						.newTabSpec("attachments")
						.setIndicator(
								createTabIndicator(R.string.tab_transaction_attachments))
						.setContent(intent3));
			}

			// load the customer's email address
			String entity = transactionCursor.getString(transactionCursor
					.getColumnIndex("entity"));
			// The entity id is read as a string and converted with toLong; when no entity row is
			// found customerEmail stays unset.
			Cursor c1 = this.dataStore.getEntity(AppUtils.toLong(entity));
			if (c1.moveToFirst()) {
				customerEmail = AppUtils.getString(c1, "email");
			}
			c1.close();
			
			if (!AppUtils.isEmpty(initialTab)) {
				getTabHost().setCurrentTabByTag(initialTab);
			}

			createAdapter(this, 11);

			// Only non-recurring transactions go to the recent list, keyed by type, id as text and
			// the number loaded above.
			if (!recurring) {
				AppUtils.addRecentItem(preferences, new SaveRequest(
						transactionType, transactionId + "", tranId, new Date()),
						this.repository.getCompanyId());
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids match the showDialog calls. Ids without a case here go to the base class.
		final Dialog dialog;
		switch (id) {
		case 12:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Edit Print templates")
					.setItems(printTemplateNames,
							new SalesViewPickListener(this))
					.setNegativeButton(R.string.cancel,
							new SalesViewNeutralListenerF(this)).create();
			break;

		// Dialog 1 is the PDF progress dialog; its message is set on every show by
		// onPrepareDialog.
		case 1:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Please confirm")
					.setMessage("Are you sure you want to delete this transaction?")
					.setPositiveButton(R.string.ok,
							new SalesViewSaveListener(this))
					.setNegativeButton(R.string.cancel,
							new SalesViewNeutralListenerI(this))
					.create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_no_configured_template)
					.setMessage(R.string.dialog_msg_no_configured_template)
					.setPositiveButton(R.string.yes,
							new SalesViewHelperListener(this))
					.setNegativeButton(R.string.later,
							new SalesViewNeutralListenerD(this)).create();
			break;
		case 4:
			// Dialog 4 is prefilled with a note such as "Emailed PDF invoice on <today>. ", and
			// the user can edit it before saving it on the transaction.
			String emailedOn = AppUtils
					.getDateFormat(this.repository).format(new Date());
			String emailed_pdf = "Emailed PDF "
					+ AppUtils.getTransactionTypeLabel(this, transactionType)
							.toLowerCase() + " on "
					+ emailedOn + ". ";

			LayoutInflater factory1 = LayoutInflater.from(this);
			final View textEntryView1 = factory1.inflate(
					R.layout.dialog_simple_textform, null);
			final TextView text1 = (TextView) textEntryView1
					.findViewById(R.id.text1);
			text1.setText(emailed_pdf);
			// We want prefilled messages!
			dialog = new AlertDialog.Builder(this)
					.setTitle("Email Note")
					.setMessage(
							"Add note to "
									+ AppUtils
											.getTransactionTypeLabel(this,
													transactionType)
											.toLowerCase()
									+ " record?")
					.setView(textEntryView1)
					.setPositiveButton(R.string.yes,
							new SalesViewTextConfirmListenerA(this, text1))
					.setNegativeButton(R.string.no,
							new SalesViewNeutralListenerG(this)).create();
			break;
		case 16:
			// Dialog 16 mirrors dialog 4 for messages sent by SMS, with "by SMS" in the prefilled
			// text.
			String sentOn = AppUtils
					.getDateFormat(this.repository).format(new Date());
			String text2 = "Sent "
					+ AppUtils.getTransactionTypeLabel(this, transactionType)
							.toLowerCase() + " by SMS on "
					+ sentOn + ". ";

			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.dialog_simple_textform, null);
			final TextView text = (TextView) textEntryView
					.findViewById(R.id.text1);
			text.setText(text2);
			// We want prefilled messages!
			dialog = new AlertDialog.Builder(this)
					.setTitle("SMS Note")
					.setMessage(
							"Add note to "
									+ AppUtils
											.getTransactionTypeLabel(this,
													transactionType)
											.toLowerCase()
									+ " record?")
					.setView(textEntryView)
					.setPositiveButton(R.string.yes,
							new SalesViewTextConfirmListenerB(this, text))
					.setNegativeButton(R.string.no,
							new SalesViewNeutralListenerH(this)).create();
			break;
		case 5:
			// emailTemplates must be non-null here, so dialog 5 is only valid after
			// loadEmailTemplates took the no-default path. No item is preselected.
			dialog = new AlertDialog.Builder(this)
					.setTitle("Select an email template")
					.setSingleChoiceItems(emailTemplates.getLabels(), -1,
							new SalesViewItemClickListener(this))
					.setPositiveButton(R.string.ok,
							new SalesViewReloadListener(this))
					.setNegativeButton(R.string.cancel,
							new SalesViewNeutralListenerE(this)).create();
			break;
		case 6:
			ProgressDialog progressDialog2 = new ProgressDialog(this);
			progressDialog2.setMessage("Please wait ...");
			progressDialog2.setIndeterminate(true);
			progressDialog2.setCancelable(true);
			dialog = progressDialog2;
			break;
		case 13:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Please confirm")
					.setMessage(
							"Are you sure you want to VOID this transaction?")
					.setPositiveButton(R.string.ok,
							new SalesViewDeleteListener(this))
					.setNegativeButton(R.string.cancel,
							new SalesViewNeutralListenerA(this)).create();
			break;
		case 14:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Please confirm")
					.setMessage(
							"Are you sure you want to CLOSE this transaction?")
					.setPositiveButton(R.string.ok,
							new SalesViewRetryListener(this))
					.setNegativeButton(R.string.cancel,
							new SalesViewNeutralListenerB(this)).create();
			break;
		case 15:
			// The checked states start from the "sales_showitem_btn" preference, default true, and
			// the "sales_scanitem_btn" preference, default false.
			dialog = new AlertDialog.Builder(this)
					.setTitle("Select buttons to show")
					.setMultiChoiceItems(
							new String[] { "Add Item button", "Scan Item button" },
							new boolean[] {
									preferences
											.getBoolean(
													"sales_showitem_btn",
													true),
									preferences
											.getBoolean(
													"sales_scanitem_btn",
													false) },
							new SalesViewOptionsListener(this))
					.setPositiveButton(R.string.ok,
							new SalesViewNeutralListenerC(this)).create();
			break;
		case 231:
			dialog = AppUtils.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int transtatus = AppUtils.getInt(transactionCursor, "transtatus");
		String transactionLabel = AppUtils.getTransactionTypeLabel(this, transactionType).toLowerCase();
		SubMenu editMenu = menu.addSubMenu(Menu.NONE, Menu.NONE, 1, "Edit");
		MenuItem edititem = editMenu.getItem();
		edititem.setIcon(R.drawable.actbar_content_edit);
		
		android.support.v4.view.MenuItemCompat.setShowAsAction(edititem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		SubMenu shareMenu = menu.addSubMenu(Menu.NONE, Menu.NONE, 2, "Share");
				MenuItem item = shareMenu.getItem();
				item.setIcon(R.drawable.actbar_social_share);
				
				android.support.v4.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		SubMenu moreMenu = menu.addSubMenu(Menu.NONE, Menu.NONE, 3, "More");
				item = moreMenu.getItem();
				item.setIcon(R.drawable.actbar_navigation_expand);
		
				android.support.v4.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
				
		boolean isInstalledExpenses = AppUtils.isExpensesInstalled(this);
		if (isCashSale()) {
			editMenu.add(Menu.NONE, 1, 0, "Customer, dates, status, etc");
			editMenu.add(Menu.NONE, 3, 0, "Apply discount");
			editMenu.add(Menu.NONE, 4, 0, "Apply tax");
			editMenu.add(Menu.NONE, 8, 0, "Signature");
			
			if (!recurring) {
				editMenu.add(Menu.NONE, 7, 0, "Mark as processed");
				editMenu.add(Menu.NONE, 12, 0, "Mark as not processed");
				editMenu.add(Menu.NONE, 9, 0, "Copy " + transactionLabel);
				editMenu.add(Menu.NONE, 40, 0, "Memorize " + transactionLabel);
				editMenu.add(Menu.NONE, 6, 0, "Void " + transactionLabel);
				editMenu.add(Menu.NONE, 16, 0, "Unclose " + transactionLabel).setVisible(false);
				editMenu.add(Menu.NONE, 10, 0, "Delete " + transactionLabel);
			}
			
			editMenu.add(Menu.NONE, 2, 0, "Custom fields");

			if (isInstalledExpenses) {
				editMenu.add(Menu.NONE, 42, 0, "Bill expenses");
			}
		}
		if (isEstimate()) {
			editMenu.add(Menu.NONE, 1, 0, "Customer, dates, status, etc");
			if (!recurring) {
				editMenu.add(Menu.NONE, 36, 0, "Change status");
				editMenu.add(Menu.NONE, 13, 0, "Convert to order").setVisible(false);
				editMenu.add(Menu.NONE, 14, 0, "Convert to invoice").setVisible(false);
				editMenu.add(Menu.NONE, 15, 0, "Convert to cash sale").setVisible(false);
			}
			editMenu.add(Menu.NONE, 3, 0, "Apply discount");
			editMenu.add(Menu.NONE, 4, 0, "Apply tax");
			editMenu.add(Menu.NONE, 8, 0, "Signature");
			if (!recurring) {
					editMenu.add(Menu.NONE, 7, 0, "Mark as processed");
					editMenu.add(Menu.NONE, 12, 0, "Mark as not processed");
					editMenu.add(Menu.NONE, 9, 0, "Copy " + transactionLabel);
					editMenu.add(Menu.NONE, 40, 0, "Memorize " + transactionLabel);
					editMenu.add(Menu.NONE, 10, 0, "Delete " + transactionLabel);
			}

				editMenu.add(Menu.NONE, 2, 0, "Custom fields");
		}
		if (isInvoice()) {
			editMenu.add(Menu.NONE, 1, 0, "Customer, dates, status, etc");
			editMenu.add(Menu.NONE, 3, 0, "Apply discount");
			editMenu.add(Menu.NONE, 4, 0, "Apply tax");
			editMenu.add(Menu.NONE, 8, 0, "Signature");
			if (!recurring) {
				editMenu.add(Menu.NONE, 7, 0, "Mark as processed");
				editMenu.add(Menu.NONE, 12, 0, "Mark as not processed");
				editMenu.add(Menu.NONE, 9, 0, "Copy " + transactionLabel);
				editMenu.add(Menu.NONE, 40, 0, "Memorize " + transactionLabel);
				editMenu.add(Menu.NONE, 5, 0, "Close " + transactionLabel);
				editMenu.add(Menu.NONE, 16, 0, "Unclose " + transactionLabel).setVisible(false);

				editMenu.add(Menu.NONE, 6, 0, "Void " + transactionLabel);
				editMenu.add(Menu.NONE, 10, 0, "Delete " + transactionLabel);
			}

				editMenu.add(Menu.NONE, 2, 0, "Custom fields");
			
			if (isInstalledExpenses) {
				editMenu.add(Menu.NONE, 42, 0, "Bill expenses");
			}
		}
		if (isSalesOrder()) {
			editMenu.add(Menu.NONE, 1, 0, "Customer, dates, status, etc");
			if (!recurring) {
				editMenu.add(Menu.NONE, 36, 0, "Change status");
				editMenu.add(Menu.NONE, 14, 0, "Convert to invoice");
				editMenu.add(Menu.NONE, 15, 0, "Convert to cash sale");
			}
			editMenu.add(Menu.NONE, 8, 0, "Signature");
			editMenu.add(Menu.NONE, 3, 0, "Apply discount");
			editMenu.add(Menu.NONE, 4, 0, "Apply tax");
			if (!recurring) {
				editMenu.add(Menu.NONE, 7, 0, "Mark as processed");
				editMenu.add(Menu.NONE, 12, 0, "Mark as not processed");
				editMenu.add(Menu.NONE, 9, 0, "Copy " + transactionLabel);
				editMenu.add(Menu.NONE, 40, 0, "Memorize " + transactionLabel);
				editMenu.add(Menu.NONE, 10, 0, "Delete " + transactionLabel);
			}
				editMenu.add(Menu.NONE, 2, 0, "Custom fields");
		}
		if (isPurchaseOrder()) {
			editMenu.add(Menu.NONE, 1, 0, "Customer, dates, status, etc");
			editMenu.add(Menu.NONE, 2, 0, "Custom fields");

			if (!recurring) {
				// Receive actions appear only when the status is among the ids getStatusIds
				// returns for codes 21 to 24; Bill PO uses codes 22, 23 and 25.
				ArrayList<Integer> invreceived = this.dataStore
						.getStatusIds(this.repository.getCompanyId(),
								new int[] { 21, 22, 23, 24 });

				if (invreceived.contains(transtatus)) {
					editMenu.add(Menu.NONE, 37, 0, "Receive PO");
					editMenu.add(Menu.NONE, 43, 0, "Receive items");
				}
				ArrayList<Integer> invbilled = this.dataStore
						.getStatusIds(this.repository.getCompanyId(),
								new int[] { 22, 23, 25 });

				if (invbilled.contains(transtatus)) {
					editMenu.add(Menu.NONE, 38, 0, "Bill PO");
				}
				
			}
			
			editMenu.add(Menu.NONE, 8, 0, "Signature");
			if (!recurring) {
				editMenu.add(Menu.NONE, 7, 0, "Mark as processed");
				editMenu.add(Menu.NONE, 12, 0, "Mark as not processed");
				editMenu.add(Menu.NONE, 9, 0, "Copy " + transactionLabel);
				editMenu.add(Menu.NONE, 10, 0, "Delete " + transactionLabel);
			}
		}

		if (isVendorBill()) {
			editMenu.add(Menu.NONE, 1, 0, "Customer, dates, status, etc");
			editMenu.add(Menu.NONE, 4, 0, "Apply tax");
			editMenu.add(Menu.NONE, 3, 0, "Apply discount");
				editMenu.add(Menu.NONE, 2, 0, "Custom fields");
			editMenu.add(Menu.NONE, 8, 0, "Signature");
			if (!recurring) {
				editMenu.add(Menu.NONE, 7, 0, "Mark as processed");
				editMenu.add(Menu.NONE, 12, 0, "Mark as not processed");
				editMenu.add(Menu.NONE, 9, 0, "Copy " + transactionLabel);
				editMenu.add(Menu.NONE, 10, 0, "Delete " + transactionLabel);
			}
		}

		// purchase orders and vendor bills go to the vendor, the rest to the customer
		boolean hasCustomers = !isVendorBill() && !isPurchaseOrder();
		// Purchase orders and vendor bills link to the vendor, and every other type links to the
		// customer.
		if (hasCustomers) {
			moreMenu.add(Menu.NONE, 19, 0, "Go to customer");
		} else {
			moreMenu.add(Menu.NONE, 21, 0, "Go to vendor");
		}

		CompanySettings repository = this.repository;

		boolean isProjectInstalledPrefs = AppUtils
				.isProjectsEnabled(repository);
		long tranProjectId = AppUtils.getLong(transactionCursor,
				"tranproject");

		// The project link needs both the projects setting and a positive project id on the
		// transaction.
		if (isProjectInstalledPrefs && tranProjectId > 0) {
			moreMenu.add(Menu.NONE, 20, 0, "Go to project");
		}

		moreMenu.add(Menu.NONE, 39, 0, "Show item buttons");

		if (!recurring) {
			moreMenu.add(Menu.NONE, 17, 0, "Go to created from").setVisible(false);
			moreMenu.add(Menu.NONE, 18, 0, "Converted to").setVisible(false);
			
			moreMenu.add(Menu.NONE, 35, 0, "Back to transaction list");
		} else {
			moreMenu.add(Menu.NONE, 41, 0, "Go to recurring transaction setup");
		}

		// share menu
		if (!recurring) {
			shareMenu.add(Menu.NONE, 34, 0, "Send as SMS");
			shareMenu.add(Menu.NONE, 33, 0, "Send as email");
		}
		shareMenu.add(Menu.NONE, 31, 0, "Print as PDF");
		shareMenu.add(Menu.NONE, 32, 0, "Print as HTML (no internet)");
		SubMenu templateMenu = shareMenu.addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE, "Modify templates");
		templateMenu.setHeaderTitle("Modify templates");
		templateMenu.add(Menu.NONE, 22, 0, "Email template");
		templateMenu.add(Menu.NONE, 23, 0, "Sms template");
		templateMenu.add(Menu.NONE, 24, 0, "Print template");

		// Items 13, 14 and 15 exist only for non-recurring estimates and orders. Item 13 is added
		// only for estimates, which is why convertToOrder is touched only inside the estimate
		// branch.
		if (this.isEstimate() || this.isSalesOrder()) {
			final MenuItem convertedTo = menu.findItem(18);
			menu.findItem(38);
			final MenuItem convertToCashSale = menu.findItem(15);
			final MenuItem convertToInvoice = menu.findItem(14);
			final MenuItem convertToOrder = menu.findItem(13);
			Cursor cConverted = dataStore.getConvertedTransaction(transactionId);
			// Once a converted transaction exists, its number is shown and the invoice and
			// cash-sale conversions are hidden. While none exists, the conversions are shown only
			// when the transaction is not recurring.
			if (cConverted.moveToFirst()) {
				String convTranId = AppUtils.getString(cConverted,
						"tranid");
				convertedTo.setTitle("Converted to " + "(" + convTranId
						+ ")");
				// converted: show what to, and offer no second conversion
				convertedTo.setVisible(true);
				convertToInvoice.setVisible(false);
				convertToCashSale.setVisible(false);
			} else {
				// not converted yet, offer the conversions
				if (!recurring) {
					convertToInvoice.setVisible(true);
					if (isEstimate()) {
						convertToOrder.setVisible(true);
						convertToCashSale.setVisible(true);
					}
					convertedTo.setVisible(false);
				}
			}
			cConverted.close();
		}

		if (isSalesOrder() || isInvoice() || isVendorBill()) {
			final MenuItem createdFrom = menu.findItem(17);
			// Item 17 is only added for non-recurring transactions, hence the null check. The
			// title shows the source number only when the linked row exists.
			if (createdFrom != null) {
				long linkId = AppUtils.getLong(transactionCursor,
							"linkid");
				Cursor cc = dataStore.getTransaction(linkId);
				if (cc.moveToFirst()) {
					String reftranId = AppUtils.getString(cc,
							"tranid");
					createdFrom.setVisible(true);
					createdFrom.setTitle("Created from " + "(" + reftranId
							+ ")");
				}
				cc.close();
			}
			
		}

		// Sales orders have no void, close or unclose items, so each lookup can be null and is
		// checked.
		if (isInvoice() || isCashSale() || isSalesOrder()) {
			MenuItem voidMenu = menu.findItem(6);
			MenuItem closeMenu = menu.findItem(5);
			MenuItem reopenMenu = menu.findItem(16);

			// Status types 8, 9 and 10 (closed, void, converted) count as converted or closed here.
			// They hide void and close and offer unclose, and are never shown red as overdue.
			ArrayList<Integer> invreceived = this.dataStore.getStatusIds(
					this.repository.getCompanyId(), this.convertedStatuses);

			// With a closed, void or converted status, unclose replaces void and close; any other
			// status shows void and close and hides unclose.
			if (invreceived.contains(transtatus)) {
				if (voidMenu != null) {
					voidMenu.setVisible(false);
				}
				if (closeMenu != null) {
					closeMenu.setVisible(false);
				}
				if (reopenMenu != null) {
					reopenMenu.setVisible(true);
				}
			} else {
				if (voidMenu != null) {
					voidMenu.setVisible(true);
				}
				if (closeMenu != null) {
					closeMenu.setVisible(true);
				}
				if (reopenMenu != null) {
					reopenMenu.setVisible(false);
				}
			}
		}

		// signature
		final MenuItem signatureMenu = menu.findItem(8);
		if (signEnabled) {
			signatureMenu.setVisible(true);
		} else {
			signatureMenu.setVisible(false);
		}

		// Processed status
		final MenuItem processedMenu = menu.findItem(7);
		final MenuItem notProcessedMenu = menu.findItem(12);
		// Exactly one of the two processed items is visible, chosen by the "tranprocessed" column
		// of the current cursor.
		boolean isProcessed = AppUtils.getBoolean(transactionCursor, "tranprocessed");
		if (processedMenu != null) {
			processedMenu.setVisible(!isProcessed);
		}
		if (notProcessedMenu != null) {
			notProcessedMenu.setVisible(isProcessed);
		}

		// delete, copy, memorize
		final MenuItem copyMenu = menu.findItem(9);
		final MenuItem deleteMenu = menu.findItem(10);
		final MenuItem memorizeMenu = menu.findItem(40);
		final MenuItem changeStatus = menu.findItem(36);
		// Statuses in LOCKED_STATUSES hide copy, delete, memorize and change status. The opposite
		// case shows nothing here; items keep the visibility they were given when added.
		ArrayList<Integer> invreceived = this.dataStore.getStatusIds(
				this.repository.getCompanyId(), TransactionTypes.LOCKED_STATUSES);
		if (invreceived.contains(transtatus)) {
			if (copyMenu != null) {
				copyMenu.setVisible(false);
			}
			if (deleteMenu != null) {
				deleteMenu.setVisible(false);
			}
			if (memorizeMenu != null) {
				memorizeMenu.setVisible(false);
			}
			if (changeStatus != null) {
				changeStatus.setVisible(false);
			}
		}

		return true;
	}

	/**
	 * Dialog id 7 has no case in onCreateDialog here, so the base class builds it.
	 */
	public void onDropClick(View v) {
		showDialog(7);
	}

	@Override
	public void onEditClick(View v) {
		// onPrepareDialog removes dialog 9 whenever it is prepared.
		showDialog(9);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button goes to the home screen; every other id goes to handleMenuAction. The
		// method returns true in every case, including a null item.
		if (item != null) {
	        // Handle presses on the action bar items
	        switch (item.getItemId()) {
	            case android.R.id.home:
	            	AppUtils.goHome(this);
	                return true;
	            default:
	            	handleMenuAction(item.getItemId());
	            	
	            	return true;
	        }
		}
		return true;
	}

	public void onPayClick(View v) {
		// Opens the payment screen for this transaction with 0 as the extra id argument.
		AppUtils.addPayment(this, transactionId, 0L);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// The progress message is rebuilt on each show and names the currently selected plan
		// entry; when the application has no settings it stays empty.
		case 1:
			ProgressDialog progress = (ProgressDialog) dialog;
			
			String message =  "";

			PlanMap appSettings = ((MyApplication) this.getApplication())
					.getAppSettings();
			if (appSettings != null) {
				message = "Generating PDF attachment.. ["
						+ appSettings.getSelectedName() + "] ";
			}

			progress.setMessage(message);
			break;

		case 9:
			removeDialog(id);
			break;

		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means changes made in child screens appear in the header when
		// the user returns.
		reloadTransaction();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only id, type and the template list are saved; onCreate restores them after the cursor
		// is already loaded.
		outState.putLong("transactionId", transactionId);
		outState.putString("transactionType",
				transactionType);
		outState.putSerializable("emailTemplates",
				emailTemplates);
	}

	public void onListClick(View v) {
		AppUtils.viewTransactionList(this, transactionType);
		finish();
	}

	public void onShareClick(View v) {
		showDialog(8);
	}

	/**
	 * Voids through the data store using the company id, then reloads and rebuilds the menu so
	 * void and unclose reflect the new status.
	 */
	protected final void voidTransaction() {
		AppUtils.showToast(this,
				this.dataStore.voidTransaction(
						this.repository.getCompanyId(), transactionId,
						transactionType) ? "Transaction was voided."
						: "Failed to VOID the transaction.");
		reloadTransaction();
		invalidateOptionsMenu();
	}

	/**
	 * The same pattern as voidTransaction: store call, toast with the outcome, reload, then menu
	 * rebuild.
	 */
	protected final void closeTransaction() {
		boolean success = this.dataStore.closeTransaction(
				this.repository.getCompanyId(), this.transactionId);
		AppUtils.showToast(this,
				success ? "Transaction was closed."
						: "Failed to CLOSE the transaction.");
		reloadTransaction();
		invalidateOptionsMenu();
	}

	/**
	 * index is a position in printTemplateNames. For example 2 ("Other Areas") maps to item 25,
	 * and 5 ("Template File") maps to item 30. Any other index leaves -1, which matches no case in
	 * handleMenuAction.
	 */
	protected final void runActionForIndex(int index) {
		// maps the print template list to the menu actions
		int itemId = -1;
		switch (index) {
		case 0:
			itemId = 26;
			break;
		case 1:
			itemId = 27;
			break;
		case 2:
			itemId = 25;
			break;
		case 3:
			itemId = 28;
			break;
		case 4:
			itemId = 29;
			break;
		case 5:
			itemId = 30;
			break;
		}
		handleMenuAction(itemId);
	}

	protected final void addNote(String data) {
		Date date = new Date();
		// The note is stored against this transaction with the current time and the false flag,
		// and the notes tab is then selected so it shows.
		this.dataStore.addNote(data, date,
				transactionId, transactionType, false);
		getTabHost().setCurrentTabByTag("notes");
	}

	protected final void deleteTransaction() {
		// No confirmation happens here; the delete confirmation dialog is expected to come first.
		// The list of this type opens afterwards.
		this.dataStore.deleteTransaction(
				transactionId);
		AppUtils.showToast(this, "Transaction was deleted.");
		goToList();
	}

	/**
	 * itemIndex is the position chosen in dialog 5. Its stored id string is parsed to a long, and
	 * the matching template row is loaded into the email fields when it exists.
	 */
	protected final void loadEmailTemplate(int itemIndex) {
		String templateId = this.emailTemplates.getKeyAt(itemIndex);
		Cursor c = this.dataStore.getEmailTemplate(Long
				.valueOf(templateId));
		if (c.moveToFirst()) {
			loadEmailFields(c);
		}
		c.close();
	}
}
