/*
 * Exports customers, items or one of four kinds of transaction as tab-separated text, from a
 * started Android service. onCreate starts a background HandlerThread, and onStartCommand posts
 * each start request's extras to a handler on that thread. exportCsv takes the service as a
 * parameter and picks a writer by its type key. The writer builds the header and rows from the
 * repository's company settings, custom field lists and cursors into a UTF-8 file on external
 * storage. The file may then be uploaded to Dropbox, and an e-mail broadcast may be scheduled,
 * with each step reported through one notification that is replaced each time.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.UploadErrorException;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ManageDataActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class ExportService extends Service {

	/**
	 * Looper of the background thread started in onCreate. onDestroy quits it. The field is
	 * volatile so that other threads see the value assigned in onCreate.
	 */
	private volatile Looper looper;
	/**
	 * Handler bound to that single looper. Messages posted to it by onStartCommand are handled one
	 * after another, off the main thread.
	 */
	private volatile ExportHandler handler;
	/**
	 * Data store taken from the application in onCreate. The writers and the static exportCsv read
	 * company settings, field lists and cursors through it, so it is null until onCreate has run.
	 */
	ReportDatabase2 repository;
	private NotificationManager notificationManager;
	/**
	 * Platform line separator. Every data row begins with it instead of ending with it, so the
	 * header is the first line and the file does not end with a separator.
	 */
	public static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * Writes the requested export to the given file, uploads it to Dropbox when linked
	 * and optionally schedules the e-mail broadcast.
	 */
	static void exportCsv(ExportService service, String type, String userId, String path, boolean sendEmail) {
		// Maps the type key to the plural noun used in notifications. The same six keys choose the
		// writer below. A key matching none of them leaves the new file empty and count at 0.
		String typeLabel = null;
		if(type.equals("customer")) {
			typeLabel = "customers";
		}
		if(type.equals("item")) {
			typeLabel = "items";
		}
		if(type.equals("estimate")) {
			typeLabel = "quotes";
		}
		if(type.equals("salesorder")) {
			typeLabel = "sales orders";
		}
		if(type.equals("cashsale")) {
			typeLabel = "cash sales";
		}
		if(type.equals("invoice")) {
			typeLabel = "invoices";
		}
		// Shown before the storage check so that a start message appears even when the export is
		// refused.
		service.showNotification("Starting export of " + typeLabel + ".");

		BufferedWriter writer = null;
		boolean uploaded = false;
		long count = 0;
		try {
			// Without external storage the method returns before touching the file. The finally
			// block still runs, but writer is null at that point.
			if(!AppUtils.isSdCardAvailable()) {
				service.showNotification("Export failed. SD card is not available.");
				return;
			}
			File file = new File(path);
			boolean created;
			// Any existing file is deleted first, so the export never appends to an old one. When
			// created ends up false, writing, upload and e-mail are all skipped, and the final
			// message reports 0 records.
			if(!file.exists()) {
				created = file.createNewFile();
			}
			else {
				file.delete();
				created = file.createNewFile();
			}
			if(created) {
				// The charset is named explicitly so that the output does not depend on the device
				// default.
				writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
				// Each writer emits its header and then its rows, and returns its count. The
				// customer and item writers return the cursor row count. The transaction writer
				// returns the number of transaction summary rows.
				if(type.equals("customer")) {
					count = service.writeCustomerCsv(writer, userId);
				}
				if(type.equals("item")) {
					count = service.writeItemCsv(writer, userId);
				}
				if(type.equals("estimate")) {
					count = service.writeTransactionCsv(writer, "estimate", userId);
				}
				if(type.equals("salesorder")) {
					count = service.writeTransactionCsv(writer, "salesorder", userId);
				}
				if(type.equals("cashsale")) {
					count = service.writeTransactionCsv(writer, "cashsale", userId);
				}
				if(type.equals("invoice")) {
					count = service.writeTransactionCsv(writer, "invoice", userId);
				}
				// The writer is flushed and closed before the upload so that the whole content is
				// on disk and file.length() matches the bytes that are sent.
				writer.flush();
				writer.close();

				// Upload failures are caught inside this block and only logged. Their only effect
				// is that the final message says "sdcard" instead of "Dropbox and sdcard"; the
				// local export still counts as done.
				if(AppUtils.isDropboxLinked(service)) {
					try {
						DbxClientV2 client = ((MyApplication) service.getApplicationContext()).getDropboxClient();
						// A null client from the application skips the upload without an error.
						if(client != null) {
							CompanySettings settings = service.repository.getCompanySettings();
							// Example: a company folder named "Shop" and a file named
							// "invoices.csv" give the remote path "/Shop/csv/invoices.csv".
							String folder = "/" + AppUtils.getCompanyFolderName(service, settings.getCompanyId(), settings.getCompanyName()) + "/csv";
							String remotePath = folder + "/" + file.getName();
							FileInputStream in = new FileInputStream(file);
							try {
								// Sends file.length() bytes from the stream in one call. The
								// finally block closes the stream whether the upload succeeds or
								// throws.
								client.files().uploadBuilder(remotePath).uploadAndFinish(in, file.length());
							} finally {
								in.close();
							}
							uploaded = true;
						}
						else {
							uploaded = false;
						}
					} catch (FileNotFoundException e) {
						Log.e(ExportService.class.getSimpleName(), "Failed to find the export file on sdcard", e);
						uploaded = false;
					} catch (UploadErrorException e) {
						Log.e(ExportService.class.getSimpleName(), "Failed to export to Dropbox", e);
						uploaded = false;
					} catch (DbxException e) {
						Log.e(ExportService.class.getSimpleName(), "Failed to export to Dropbox", e);
						uploaded = false;
					} catch (IOException e) {
						Log.e(ExportService.class.getSimpleName(), "Failed to export to Dropbox", e);
						uploaded = false;
					}
				}
				else {
					uploaded = false;
				}

				if(sendEmail) {
					//fire the e-mail broadcast one second from now
					Intent intent = new Intent(service, ExportBroadcastReceiver.class);
					// The receiver gets the local file path and the address that getExportEmail
					// reads from the repository.
					intent.putExtra("filename", file.getPath());
					intent.putExtra("email", AppUtils.getExportEmail(service.repository));
					// Request code 0 with FLAG_UPDATE_CURRENT makes every export resolve to the
					// same PendingIntent. A second export scheduled before the alarm fires
					// replaces the extras, and setting the alarm replaces the pending one, so only
					// one e-mail goes out.
					PendingIntent broadcast = PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					// Example: called at 10:00:00.250, the alarm is set for 10:00:01.250.
					// RTC_WAKEUP wakes the device if it is asleep.
					calendar.add(Calendar.SECOND, 1);
					((AlarmManager) service.getSystemService(Context.ALARM_SERVICE))
							.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
				}
			}
		} catch (IOException e) {
			// An IOException while creating, writing or closing the local file ends with a failure
			// message. The return skips the success message. IOExceptions from the upload are
			// handled earlier and never reach this point.
			e.printStackTrace();
			service.showNotification("Export of " + typeLabel + " failed.");
			return;
		} finally {
			// Closes the writer on paths where an exception skipped the close after writing.
			// Closing a BufferedWriter that is already closed has no effect.
			if(writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Example: 12 invoices written with a successful upload give "Exported 12 invoices to
		// Dropbox and sdcard."
		service.showNotification("Exported " + count + " " + typeLabel + " to " + (uploaded ? "Dropbox and sdcard" : "sdcard") + ".");
	}

    /**
     * Every call posts under the same id, so each message replaces the previous one instead of
     * stacking up. Tapping the notification opens ManageDataActivity.
     */
    final void showNotification(String message) {
        final CharSequence text = getText(R.string.app_name);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ManageDataActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.stat_sys_upload_anim)
                .setContentTitle("CSV Export").setContentText(message).setContentIntent(contentIntent).build();
        notificationManager.notify(R.string.serviceid_csv, notification);
    }
	
	/**
	 * Writes the header, then walks the cursor, where each row is one transaction line. On a new
	 * TRAN_ID it first writes a summary row with the transaction totals, then a line row. The five
	 * field lists are fetched once and reused for the header and every row, so the columns keep
	 * the same positions throughout. Column order is: 19 fixed columns, transaction custom fields,
	 * 9 project columns, project custom fields, customer custom fields, line custom fields, item
	 * custom fields.
	 */
	final long writeTransactionCsv(BufferedWriter out, String type, String userId) throws IOException {
	
		//write header
		out.append(" ID").append("\t");
		// The "*" column marks summary rows; line rows leave it empty.
		out.append("*").append("\t");
		out.append("DATE").append("\t");
		out.append("TYPE").append("\t");
		out.append("NUMBER").append("\t");
		out.append("NAME").append("\t");
		out.append("STATUS").append("\t");
		out.append("BILLTO").append("\t");
		out.append("SHIPTO").append("\t");
		out.append("MEMO").append("\t");
		out.append("ITEM").append("\t");
		out.append("AMOUNT").append("\t");
		out.append("QTY").append("\t");
		out.append("RATE").append("\t");
		out.append("TAXRATE").append("\t");
		out.append("TAX").append("\t");
		out.append("SHIPPING").append("\t");
		out.append("DISCOUNT").append("\t");
		out.append("COST").append("\t");
		ArrayList<ReportField> transactionFields, projectFields, lineFields, customerFields, itemFields;
		String id;
		CompanySettings m = repository.getCompanySettings();

		// Fields without an id are skipped here and in every row loop by the same hasValue test.
		// This keeps header and values aligned when a list has blank entries.
		transactionFields = repository.getFieldList(1, m.getCompanyId());
		for(int i=0; i<transactionFields.size(); i++) {
			ReportField info = transactionFields.get(i);
			id = info.getId();
			String name = info.getName();
			name = name.toUpperCase();
			if(AppUtils.hasValue(id)) {
				out.append(AppUtils.safeString(name)).append("\t");
			}
		}
		
		// Nine fixed project columns. Line rows pad them with exactly nine tabs, so adding or
		// removing one here also requires changing that count.
		out.append("PROJ: NAME").append("\t");
		out.append("PROJ: BILLTO").append("\t");
		out.append("PROJ: SHIPTO").append("\t");
		out.append("PROJ: STATUS").append("\t");
		out.append("PROJ: STARTDATE").append("\t");
		out.append("PROJ: ENDDATE").append("\t");
		out.append("PROJ: CONTACT").append("\t");
		out.append("PROJ: EMAIL").append("\t");
		out.append("PROJ: PHONE").append("\t");
		
		projectFields = repository.getFieldList(6, m.getCompanyId());
		for(int i=0; i<projectFields.size(); i++) {
			ReportField info = projectFields.get(i);
			id = info.getId();
			String name = info.getName();
			name = name.toUpperCase();
			if(AppUtils.hasValue(id)) {
				out.append("PROJ: " + AppUtils.safeString(name)).append("\t");
			}
		}
		
		customerFields = repository.getFieldList(3, m.getCompanyId());
		for(int i=0; i<customerFields.size(); i++) {
			ReportField info = customerFields.get(i);
			id = info.getId();
			String name = info.getName();
			name = name.toUpperCase();
			if(AppUtils.hasValue(id)) {
				out.append("CUST: " + AppUtils.safeString(name)).append("\t");
			}
		}
		
		lineFields = repository.getFieldList(2, m.getCompanyId());
		for(int i=0; i<lineFields.size(); i++) {
			ReportField info = lineFields.get(i);
			id = info.getId();
			String name = info.getName();
			name = name.toUpperCase();
			if(AppUtils.hasValue(id)) {
				out.append(AppUtils.safeString(name)).append("\t");
			}
		}

		itemFields = repository.getFieldList(4, m.getCompanyId());
		for(int i=0; i<itemFields.size(); i++) {
			ReportField info = itemFields.get(i);
			id = info.getId();
			String name = info.getName();
			name = name.toUpperCase();
			if(AppUtils.hasValue(id)) {
				out.append("ITEM: " + AppUtils.safeString(name)).append("\t");
			}
		}
		
		Cursor c;
		// previotranId holds the TRAN_ID of the row handled last. A different id on the current
		// row starts a new transaction.
		long tranId, previotranId = 0;
		String tranDate, tranNo, tranType, statusName, billAddress, shipAddress, itemDescStr, transhipamt, tranMemo, tranAmount, 
				transtaxamt, trandiscount, trancost;
		String amountStr, taxRate, qtyStr, priceStr, costStr, itemStr, entityId;
		String taxStr, discountStr;
		String projName, projStartDate, projEndDate, projStatus, projShipAddr, projBillAddr, projContact, projEmail, projPhone;
		int itemLineFieldsCount;
		
		long lineItemCount = 0;
		c = repository.getTransactionCursor(type, userId);
		try {
		
		// For an empty cursor moveToFirst is false, so only the header is written and 0 is
		// returned.
		if(c.moveToFirst()) {
			for (int j = 0; j < c.getCount(); j++) {
				c.moveToPosition(j);
				tranId = AppUtils.getLong(c,"TRAN_ID");
				tranDate = AppUtils.toDisplayDate(m, AppUtils.getString(c,"trandate"));
				tranType = AppUtils.getString(c,"trantype");
				tranNo = AppUtils.getString(c,"tranno");
				entityId = AppUtils.getString(c,"entityid");
				statusName = AppUtils.getString(c,"STATUS_NAME");
				billAddress = AppUtils.getString(c,"billaddress");
				shipAddress = AppUtils.getString(c,"shipaddress");								
				
				itemStr = AppUtils.getString(c,"itemid");
				itemDescStr = AppUtils.getString(c,"memo");
				tranMemo = AppUtils.getString(c,"tranmemo");
				amountStr = AppUtils.formatAmount(AppUtils.getAmount(c,"amount"));
				tranAmount = AppUtils.formatAmount(AppUtils.getAmount(c, "tranamount"));
				trandiscount = AppUtils.getString(c, "trandiscount");
				trancost = AppUtils.getString(c, "trancost");							
				qtyStr = AppUtils.getString(c,"quantity");
				priceStr = AppUtils.formatAmount(AppUtils.getAmount(c,"rate"));
				taxStr = AppUtils.formatAmount(AppUtils.getAmount(c,"taxamt"));
				taxRate = AppUtils.getString(c,"LINE_TAXRATE");
				discountStr = AppUtils.formatAmount(AppUtils.getAmount(c,"discount"));
				costStr = AppUtils.formatAmount(AppUtils.getAmount(c,"itemcost"));	
				
				transtaxamt = AppUtils.getString(c,"trantaxamt");
				transhipamt = AppUtils.getString(c,"transhipamt");
				
				projName = AppUtils.getString(c,"pr_name");
				projStartDate = AppUtils.getString(c,"pr_startdate");
				projEndDate = AppUtils.getString(c,"pr_enddate");
				projStatus = AppUtils.getString(c,"PROJECT_STATUS");							
				projShipAddr = AppUtils.getString(c,"pr_shipto");
				projBillAddr = AppUtils.getString(c,"pr_billto");
				projContact = AppUtils.getString(c,"pr_contact");
				projEmail = AppUtils.getString(c,"pr_email");
				projPhone = AppUtils.getString(c,"pr_phone");
				
				// Addresses and memos are flattened to one line: newlines become "; " and then
				// commas become spaces. Example: "1 Main St,\nSuite 2" becomes "1 Main St ; Suite
				// 2".
				if(AppUtils.hasValue(projBillAddr)) {
					projBillAddr = projBillAddr.replaceAll("\\n", "; ");
				}
				if(AppUtils.hasValue(projBillAddr)) {
					projBillAddr = projBillAddr.replaceAll(",", " ");
				}
				if(AppUtils.hasValue(projShipAddr)) {
					projShipAddr = projShipAddr.replaceAll("\\n", "; ");
				}
				if(AppUtils.hasValue(projShipAddr)) {
					projShipAddr = projShipAddr.replaceAll(",", " ");
				}
				
				// The item id only has its commas replaced; newlines in it are kept.
				if(AppUtils.hasValue(itemStr)) {
					itemStr = itemStr.replaceAll(",", " ");
				}
				if(AppUtils.hasValue(billAddress)) {
					billAddress = billAddress.replaceAll("\\n", "; ");
				}
				if(AppUtils.hasValue(billAddress)) {
					billAddress = billAddress.replaceAll(",", " ");
				}
				if(AppUtils.hasValue(shipAddress)) {
					shipAddress = shipAddress.replaceAll("\\n", "; ");
				}
				if(AppUtils.hasValue(shipAddress)) {
					shipAddress = shipAddress.replaceAll(",", " ");
				}
				if(AppUtils.hasValue(itemDescStr)) {
					itemDescStr = itemDescStr.replaceAll("\\n", "; ");
				}
				if(AppUtils.hasValue(itemDescStr)) {
					itemDescStr = itemDescStr.replaceAll(",", " ");
				}
				if(AppUtils.hasValue(tranMemo)) {
					tranMemo = tranMemo.replaceAll("\\n", "; ");
				}
				if(AppUtils.hasValue(tranMemo)) {
					tranMemo = tranMemo.replaceAll(",", " ");
				}

				//first row of each transaction carries the header-level values
				if(tranId != previotranId) {
					out.append(lineSeparator);
					out.append(String.valueOf(tranId)).append("\t");
					out.append("*").append("\t");
					out.append(AppUtils.safeString(tranDate)).append("\t");
					out.append(AppUtils.safeString(tranType)).append("\t");
					out.append(AppUtils.safeString(tranNo)).append("\t");
					out.append(AppUtils.safeString(entityId)).append("\t");
					out.append(AppUtils.safeString(statusName)).append("\t");
					out.append(AppUtils.safeString(billAddress)).append("\t");
					out.append(AppUtils.safeString(shipAddress)).append("\t");
					out.append(AppUtils.safeString(tranMemo)).append("\t");
					// ITEM, QTY, RATE and TAXRATE stay blank while the transaction totals fill
					// AMOUNT, TAX, SHIPPING, DISCOUNT and COST under the fixed header.
					out.append("").append("\t");
					out.append(AppUtils.safeString(tranAmount)).append("\t");
					out.append("").append("\t");
					out.append("").append("\t");
					out.append("").append("\t");
					out.append(AppUtils.safeString(transtaxamt)).append("\t");
					out.append(AppUtils.safeString(transhipamt)).append("\t");
					out.append(AppUtils.safeString(trandiscount)).append("\t");
					out.append(AppUtils.safeString(trancost)).append("\t");
					previotranId = tranId;					
					
					// Each custom field's id is used as the cursor column name to read its value.
					// Newlines become spaces so that the value stays on one row.
					for(int i=0; i<transactionFields.size(); i++) {
						ReportField info = transactionFields.get(i);
						id = info.getId();
						if(AppUtils.hasValue(id)) {
							String fvalue = AppUtils.safeString(AppUtils.getString(c, id));
							fvalue = fvalue.replaceAll("\\n", " ");
							out.append(fvalue).append("\t");
						}
					}				
					
					//write project info
					out.append(AppUtils.safeString(projName)).append("\t");
					out.append(AppUtils.safeString(projBillAddr)).append("\t");
					out.append(AppUtils.safeString(projShipAddr)).append("\t");
					out.append(AppUtils.safeString(projStatus)).append("\t");
					out.append(AppUtils.safeString(projStartDate)).append("\t");
					out.append(AppUtils.safeString(projEndDate)).append("\t");
					out.append(AppUtils.safeString(projContact)).append("\t");
					out.append(AppUtils.safeString(projEmail)).append("\t");
					out.append(AppUtils.safeString(projPhone)).append("\t");					
					
					//write customfields
					//get project field values					
					for(int i=0; i<projectFields.size(); i++) {
						ReportField info = projectFields.get(i);
						id = info.getId();
						if(AppUtils.hasValue(id)) {
							String fvalue = AppUtils.safeString(AppUtils.getString(c, id));
							fvalue = fvalue.replaceAll("\\n", " ");
							out.append(fvalue).append("\t");
						}
					}
					
					//get customer field values					
					for(int i=0; i<customerFields.size(); i++) {
						ReportField info = customerFields.get(i);
						id = info.getId();
						if(AppUtils.hasValue(id)) {
							String fvalue = AppUtils.safeString(AppUtils.getString(c, id));
							fvalue = fvalue.replaceAll("\\n", " ");
							out.append(fvalue).append("\t");
						}
					}
					
					// Counts summary rows, so the result is the number of transactions, not the
					// number of lines.
					++lineItemCount;
				}
		
				// The line row is written for every cursor row, including the row that just
				// produced a summary row.
				out.append(lineSeparator);
				out.append(String.valueOf(tranId)).append("\t");
				out.append("").append("\t");
				out.append(AppUtils.safeString(tranDate)).append("\t");
				out.append(AppUtils.safeString(tranType)).append("\t");
				out.append(AppUtils.safeString(tranNo)).append("\t");
				out.append(AppUtils.safeString(entityId)).append("\t");
				out.append(AppUtils.safeString(statusName)).append("\t");
				out.append(AppUtils.safeString(billAddress)).append("\t");
				out.append(AppUtils.safeString(shipAddress)).append("\t");
				
				// A line row puts the line memo under MEMO and the item id under ITEM, where the
				// summary row had the transaction memo and a blank.
				out.append(AppUtils.safeString(itemDescStr)).append("\t");
				out.append(AppUtils.safeString(itemStr)).append("\t");
				out.append(AppUtils.safeString(amountStr)).append("\t");
				out.append(AppUtils.safeString(qtyStr)).append("\t");
				out.append(AppUtils.safeString(priceStr)).append("\t");
				out.append(AppUtils.safeString(taxRate)).append("\t");
				out.append(AppUtils.safeString(taxStr)).append("\t");
				out.append(AppUtils.safeString("")).append("\t"); //shipping			
				out.append(AppUtils.safeString(discountStr)).append("\t");
				out.append(AppUtils.safeString(costStr)).append("\t");
				
				//dummy transaction custom fields
				for(int i=0; i<transactionFields.size(); i++) {
					// Padding emits one tab for each column that the summary row fills, using the
					// same hasValue test as the header. This places line and item values under
					// their own headers.
					if(AppUtils.hasValue(transactionFields.get(i).getId())) {
						out.append("\t");
					}
				}
				
				//dummy project fields
				for(int i=0; i<9; i++) {
					out.append("\t");
				}
				//dummy project custom fields
				for(int i=0; i<projectFields.size(); i++) {
					if(AppUtils.hasValue(projectFields.get(i).getId())) {
						out.append("\t");
					}
				}
				
				//dummy customer fields
				for(int i=0; i<customerFields.size(); i++) {
					if(AppUtils.hasValue(customerFields.get(i).getId())) {
						out.append("\t");
					}
				}
				
				//write line report fields
				itemLineFieldsCount = lineFields.size();						
				for(int k=0; k<itemLineFieldsCount; k++) {
					ReportField info = lineFields.get(k);
					id = info.getId();

					if(AppUtils.hasValue(id)) {
						String fvalue = AppUtils.safeString(AppUtils.getString(c, id));
						fvalue = fvalue.replaceAll("\\n", " ");
						out.append(fvalue).append("\t");
					}
				}

				//get item field values					
				for(int i=0; i<itemFields.size(); i++) {
					ReportField info = itemFields.get(i);
					id = info.getId();
					if(AppUtils.hasValue(id)) {
						String fvalue = AppUtils.safeString(AppUtils.getString(c, id));
						fvalue = fvalue.replaceAll("\\n", " ");
						out.append(fvalue).append("\t");
					}
				}
			}
		}
		
			// The return value is computed before the finally block closes the cursor.
			return lineItemCount;
		} finally {
			c.close();
		}
	}

	/**
	 * Writes 17 fixed header columns plus one column per customer custom field with an id, then
	 * one row per cursor row. Returns the cursor row count, which equals the number of data rows
	 * written.
	 */
	final long writeCustomerCsv(BufferedWriter out, String userId) throws IOException {
		
		//write header
		out.append(" ID").append("\t");
		out.append("NAME").append("\t");
		out.append("ISCUSTOMER").append("\t");
		out.append("ISVENDOR").append("\t");
		out.append("ISCOMPANY").append("\t");
		out.append("ISTAXABLE").append("\t");
		out.append("TAXCODE").append("\t");
		out.append("TAXRATE").append("\t");
		out.append("TERMS").append("\t");		      
		out.append("EMAIL").append("\t");
		out.append("PHONE").append("\t");
		out.append("ADDRESS_1").append("\t");
		out.append("ADDRESS_2").append("\t");
		out.append("CITY").append("\t");
		out.append("STATE").append("\t");
		out.append("COUNTRY").append("\t");
		out.append("POSTCODE").append("\t");	
		
		Cursor c;
		
		ArrayList<ReportField> customerFields;
		CompanySettings m = repository.getCompanySettings();

		customerFields = repository.getFieldList(3, m.getCompanyId());
		for(int i=0; i<customerFields.size(); i++) {
			ReportField info = customerFields.get(i);
			String id = info.getId();
			String name = info.getName();
			name = name.toUpperCase();
			if(AppUtils.hasValue(id)) {
				out.append(AppUtils.safeString(name)).append("\t");
			}
		}
		
		// Customers are limited to the company in the settings and to the given user id.
		c = repository.getCustomerCursor(m.getCompanyId(), userId);
		try {

		if(c.moveToFirst()) {
			for (int j = 0; j < c.getCount(); j++) {
				c.moveToPosition(j);
				
				String id = AppUtils.getString(c, "_id");
				String entityid = AppUtils.getString(c, "entityid");
				boolean iscompany = AppUtils.getBoolean(c, "iscompany");
				boolean istaxable = AppUtils.getBoolean(c, "istaxable");
				String name = AppUtils.getString(c, "name");
				String taxrate = AppUtils.getString(c, "taxrate");
				String termdays = AppUtils.getString(c, "termdays");
				String email = AppUtils.getString(c, "email");				
				String phone = AppUtils.getString(c, "phone");
				String addr1 = AppUtils.getString(c, "addr1");
				String addr2 = AppUtils.getString(c, "addr2");
				String city = AppUtils.getString(c, "city");
				String state = AppUtils.getString(c, "state");
				String country = AppUtils.getString(c, "country");
				String zip = AppUtils.getString(c, "zip");				
				boolean iscustomer = AppUtils.getBoolean(c, "iscustomer");
				boolean isvendor = AppUtils.getBoolean(c, "isvendor");
				
				out.append(lineSeparator);								
				out.append(id).append("\t");
				out.append(AppUtils.safeString(entityid)).append("\t");
				// iscustomer and isvendor are written as "T" or empty, while iscompany and
				// istaxable are written as "T" or "F".
				out.append(iscustomer ? "T" : "").append("\t");
				out.append(isvendor ? "T" : "").append("\t");
				out.append(iscompany ? "T" : "F").append("\t");				
				out.append(istaxable ? "T" : "F").append("\t");
				out.append(AppUtils.safeString(name)).append("\t");
				out.append(AppUtils.safeString(taxrate)).append("\t");
				out.append(AppUtils.safeString(termdays)).append("\t");
				out.append(AppUtils.safeString(email)).append("\t");
				out.append(AppUtils.safeString(phone)).append("\t");
				// Only the two address lines have newlines turned into spaces; the other fields
				// are written as stored.
				out.append(AppUtils.safeString(addr1).replaceAll("\\n", " ")).append("\t");
				out.append(AppUtils.safeString(addr2).replaceAll("\\n", " ")).append("\t");
				out.append(AppUtils.safeString(city)).append("\t");
				out.append(AppUtils.safeString(state)).append("\t");
				out.append(AppUtils.safeString(country)).append("\t");
				out.append(AppUtils.safeString(zip)).append("\t");		
				
				//get customer field values					
				for(int i=0; i<customerFields.size(); i++) {
					ReportField info = customerFields.get(i);
					// id now holds the custom field id; the row's own id was already written
					// above.
					id = info.getId();
					if(AppUtils.hasValue(id)) {
						String fvalue = AppUtils.safeString(AppUtils.getString(c, id));
						fvalue = fvalue.replaceAll("\\n", " ");
						out.append(fvalue).append("\t");
					}
				}				
			}
		}
			// getCount is read before the finally block closes the cursor.
			return c.getCount();
		} finally {
			c.close();
		}
	}
	
	/**
	 * Writes 15 fixed header columns plus one column per item custom field with an id, then one
	 * row per cursor row. Returns the cursor row count.
	 */
	final long writeItemCsv(BufferedWriter out, String userId) throws IOException {
		
		//write header		
		out.append(" ID").append("\t");
		out.append("NAME").append("\t");
		out.append("DESCRIPTION").append("\t");
		out.append("TYPE").append("\t");
		out.append("PRICE").append("\t");
		out.append("PRICINGUNIT").append("\t");
		out.append("COST").append("\t");
		out.append("ISINACTIVE").append("\t");
		out.append("ISTAXABLE").append("\t");
		out.append("TAXCODE").append("\t");		
		out.append("BARCODE").append("\t");
		out.append("ON-HAND QTY").append("\t");
		out.append("AVAILABLE QTY").append("\t");
		out.append("CATEGORY").append("\t");
		out.append("PICTURE").append("\t");
		
		ArrayList<ReportField> itemFields;		
		String id, itemid, description, price, uom, taxcode;
		String barcode, category, qtyStr, avqtyStr, cost, picurl;
		int itemtype;
		boolean isinactive, istaxable;
		
		CompanySettings m = repository.getCompanySettings();

		itemFields = repository.getFieldList(4, m.getCompanyId());
		for(int i=0; i<itemFields.size(); i++) {
			ReportField info = itemFields.get(i);
			id = info.getId();
			String name = info.getName();
			name = name.toUpperCase();
			if(AppUtils.hasValue(id)) {
				out.append(AppUtils.safeString(name)).append("\t");
			}
		}
		
		Cursor c;		
		c = repository.getItemCursor(m.getCompanyId(), userId);
		try {
		if(c.moveToFirst()) {
			for (int j = 0; j < c.getCount(); j++) {
				c.moveToPosition(j);
				
				id = AppUtils.getString(c, "_id");
				itemid = AppUtils.getString(c, "itemid");
				description = AppUtils.getString(c, "description");
				itemtype = AppUtils.getInt(c, "itemtype");
				isinactive = AppUtils.getBoolean(c, "isinactive");
				istaxable = AppUtils.getBoolean(c, "istaxable");
				AppUtils.getString(c, "itemtaxcode");
				
				taxcode = AppUtils.getString(c, "TAXCODE_NAME");
				
				AppUtils.getString(c, "category");
				category = AppUtils.getString(c, "CATEGORY_NAME");
						
				price = AppUtils.getString(c, "retailprice");
				cost = AppUtils.getString(c, "purchaseprice");
				barcode = AppUtils.getString(c, "barcode");
				uom = AppUtils.getString(c, "pricingunit");
				
				qtyStr = AppUtils.getString(c, "onhand");
				avqtyStr = AppUtils.getString(c, "availableqty");

				AppUtils.getString(c, "supplier");
				AppUtils.getString(c, "entityid");
				picurl = AppUtils.getString(c, "itempicurl");
				
				out.append(lineSeparator);
				
				out.append(id).append("\t");
				out.append(AppUtils.safeString(itemid)).append("\t");
				// Newlines in the description become the two characters backslash and n, so the
				// text stays on one row and its line breaks can be recovered. Custom values below
				// get spaces instead.
				out.append(AppUtils.safeString(description).replace("\n", "\\n")).append("\t");
				// The numeric item type is written as the label from getItemTypeLabel instead of
				// the number.
				out.append(AppUtils.getItemTypeLabel(itemtype)).append("\t");
				out.append(AppUtils.safeString(price)).append("\t");
				out.append(AppUtils.safeString(uom)).append("\t");
				out.append(AppUtils.safeString(cost)).append("\t");	
				out.append(isinactive ? "T" : "F").append("\t");
				out.append(istaxable ? "T" : "F").append("\t");
								
				out.append(AppUtils.safeString(taxcode)).append("\t");				
				out.append(AppUtils.safeString(barcode)).append("\t");
				out.append(AppUtils.safeString(qtyStr)).append("\t");
				out.append(AppUtils.safeString(avqtyStr)).append("\t");
				out.append(AppUtils.safeString(category)).append("\t");				
				out.append(AppUtils.safeString(picurl)).append("\t");
				
				//get item field values					
				for(int i=0; i<itemFields.size(); i++) {
					ReportField info = itemFields.get(i);
					id = info.getId();
					if(AppUtils.hasValue(id)) {
						String fvalue = AppUtils.safeString(AppUtils.getString(c, id));
						fvalue = fvalue.replaceAll("\\n", " ");
						out.append(fvalue).append("\t");
					}
				}
			}
		}
		
			return c.getCount();
		} finally {
			c.close();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through start requests.
		return null;
	}

	@Override
	public void onCreate() {
		// The notification manager and repository are set before the handler exists, because an
		// export may run as soon as the first message arrives.
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		repository = ((MyApplication) getApplication()).getDataStore();
		// A single background-priority thread, so export requests queue up and run one at a time.
		HandlerThread t = new HandlerThread("ExportService", Process.THREAD_PRIORITY_BACKGROUND);
		t.start();
		this.looper = t.getLooper();
		this.handler = new ExportHandler(this, this.looper);
	}

	@Override
	public void onDestroy() {
		// Quitting the looper discards messages that have not been handled yet. An export already
		// running finishes on its thread. Cancelling the notification also removes the last result
		// message.
		this.looper.quit();
		notificationManager.cancel(R.string.serviceid_csv);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The start id and flags go in arg1 and arg2, and the intent extras go in obj, for the
		// handler on the background thread.
		Message m = handler.obtainMessage();
		m.arg1 = startId;
		m.arg2 = flags;
		m.obj = intent.getExtras();
		handler.sendMessage(m);
		
		// START_NOT_STICKY means the system does not recreate the service to deliver a null intent
		// after killing it, so requests still queued at that time are lost.
		return START_NOT_STICKY;
	}
}
