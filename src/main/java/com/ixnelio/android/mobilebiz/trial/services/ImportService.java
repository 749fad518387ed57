/*
 * Imports tab-separated item or entity files into the shared data store and counts what was added
 * and updated. onCreate starts a background HandlerThread and the ImportHandler on its looper.
 * onStartCommand forwards each start request's extras to that handler, so onCreate must run first.
 * Both import methods first turn the caller's map of logical column name to file position into a
 * lookup by position. They match header labels against custom fields for unmapped positions, then
 * write one row per line inside a single transaction. updateMode chooses insert-only,
 * update-then-insert, or update-only, and pref_setlimit caps the rows processed.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.ManageDataActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImportService extends Service {

	NotificationManager notificationManager;
	private volatile Looper looper;
	private volatile ImportHandler handler;

	private ReportDatabase2 dataManager;

	/**
	 * Text matching TRUE, YES, Y or T becomes "1", and FALSE, NO, N or F becomes "0", ignoring
	 * case. Any other text, null included, takes the default. A null default yields null. For
	 * example, "yes" gives "1", and "maybe" gives "1" with default true, "0" with false, and null
	 * with null.
	 */
	private static String parseBooleanText(String input,
			Boolean defaultIfNeither) {
		String retVal = "1";
		if ("TRUE".equalsIgnoreCase(input) || "YES".equalsIgnoreCase(input)
				|| "Y".equalsIgnoreCase(input) || "T".equalsIgnoreCase(input)) {
			retVal = "1";
		} else if ("FALSE".equalsIgnoreCase(input)
				|| "NO".equalsIgnoreCase(input) || "N".equalsIgnoreCase(input)
				|| "F".equalsIgnoreCase(input)) {
			retVal = "0";
		} else {
			if (defaultIfNeither != null) {
				retVal = (defaultIfNeither).booleanValue() ? "1" : "0";
			} else {
				retVal = null;
			}
		}
		return retVal;
	}

	/**
	 * columns maps each logical name to a zero-based file position, and keyCols names the logical
	 * columns whose values select rows to update. updateMode 1 inserts every row, 0 updates
	 * matching rows and inserts when none match, and any other value only updates. The returned
	 * map holds "total", "added" and "updated". All three are zero when filePath has no text.
	 */
	final HashMap<String, Integer> importItems(final String filePath,
			final HashMap<String, Integer> columns,
			final HashMap<String, Integer> keyCols, final int updateMode,
			final long pref_setlimit) {
		int totalItemsAdded = 0;
		int totalItemsUpdated = 0;
		if (AppUtils.hasText(filePath)) {
			File file = new File(filePath);
			BufferedReader br = null;
			boolean transactionBegun = false;
			try {
				// If two logical names share a position, only one survives, whichever the key set
				// yields last.
				Map<Integer, String> colNumToNameMap = new HashMap<Integer, String>();
				Set<String> colNameSet = columns.keySet();
				for (String colName : colNameSet) {
					colNumToNameMap.put(columns.get(colName), colName);
				}
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> keyValues = new ArrayList<String>();
				br = new BufferedReader(new FileReader(file));
				String line = null;
				ContentValues cv = new ContentValues();
				CompanySettings companySettings = dataManager
						.getCompanySettings();
				// Maps category name to id. Categories created during the import are added here,
				// so later rows with the same name reuse the new id instead of creating it again.
				HashMap<String, String> categoryIds = new HashMap<String, String>();
				Cursor cCategories1 = dataManager.getCategories(
						companySettings, null);
				int numCategories1 = cCategories1.getCount();
				for (int y = 0; y < numCategories1; y++) {
					cCategories1.moveToPosition(y);
					categoryIds.put(AppUtils.readColumn(cCategories1, "name"),
							AppUtils.readColumn(cCategories1, "_id"));
				}
				cCategories1.close();
				// Maps tax code name to id, so file values are stored as ids.
				HashMap<String, String> taxcodeIds = new HashMap<String, String>();
				Cursor cTaxcodes = dataManager.getTaxCodes(companySettings);
				for (int i = 0, nNumTaxCodes = cTaxcodes.getCount(); i < nNumTaxCodes; i++) {
					cTaxcodes.moveToPosition(i);
					taxcodeIds.put(AppUtils.readColumn(cTaxcodes, "name"),
							AppUtils.readColumn(cTaxcodes, "_id"));
				}
				cTaxcodes.close();
				HashMap<Integer, String> customColumnMap = new HashMap<Integer, String>();
				HashMap<String, String> customFieldsMap = new HashMap<String, String>();
				// Maps each upper-cased custom field label to its field name. Fields without a
				// field name are left out and can never be matched from the header.
				ArrayList<ReportField> customFields = dataManager
						.getFieldList(4, companySettings.getCompanyId());
				int numCustomFields = customFields.size();
				for (int z = 0; z < numCustomFields; z++) {
					ReportField cf = customFields.get(z);
					String fieldName = cf.getFieldName();
					// Labels are stored upper-cased, and header labels are upper-cased before the
					// lookup.
					String label = cf.getLabel().toUpperCase();
					if (AppUtils.hasText(fieldName)) {
						customFieldsMap.put(label, fieldName);
					}
				}
				// One transaction covers the whole file. transactionBegun lets the finally block
				// end it only when it was actually begun. The success mark is set only after the
				// loop finishes.
				dataManager.beginTransaction();
				transactionBegun = true;
				// The first non-blank line is the header, so blank lines before it are skipped and
				// never treated as data.
				boolean firstLine = true;
				while ((line = br.readLine()) != null) {
					if (!AppUtils.isBlank(line)) {
						if (firstLine) {
							// header
							String[] customFieldLabels = line.split("\t");
							// Positions that already have a logical name are ignored here. Any
							// other position whose label matches a custom field label, ignoring
							// case, becomes a custom column. For example, with columns {name:0}
							// and a header "Name\tColour", position 1 maps to the custom field
							// labelled "COLOUR" if one exists.
							if (customFieldLabels != null) {
								for (int n = 0; n < customFieldLabels.length; n++) {
									if (!AppUtils.hasText(colNumToNameMap
											.get(n))) {
										String customFieldLabel = customFieldLabels[n];
										if (AppUtils
												.hasText(customFieldLabel)) {
											String customFieldCode = customFieldsMap
													.get(customFieldLabel.toUpperCase());
											if (AppUtils
													.hasText(customFieldCode)) {
												customColumnMap.put(n,
														customFieldCode);
											}
										}
									}
								}
							}
							firstLine = false;
						} else {
							// cv, keys and keyValues are reused for every row, so they must be
							// cleared or values from the previous row would leak into this one.
							cv.clear();
							keys.clear();
							keyValues.clear();
							// The try is per row, so a bad row is logged and skipped while later
							// rows continue in the same transaction.
							try {
								// split drops trailing empty strings, so empty cells at the end of
								// a line set no value and leave those columns untouched on update.
								String[] cols = line.split("\t");
								for (int i = 0; cols != null && i < cols.length; i++) {
									String column = null;
									String val = cols[i];
									String colName = colNumToNameMap.get(i);
									if (colName != null) {
										if (colName.equals("internalid")) {
											column = "_id";
										}
										if (colName.equals("name")) {
											column = "itemid";
										}
										if (colName.equals("description")) {
											column = "description";
											// A literal backslash followed by n in the file
											// becomes a real line break.
											val = val.replace("\\n", "\n");
										}
										if (colName.equals("type")) {
											val = AppUtils.toItemType(val);
											column = "itemtype";
										}
										if (colName.equals("price")) {
											column = "retailprice";
										}
										if (colName.equals("priceunit")) {
											column = "pricingunit";
										}
										if (colName.equals("cost")) {
											column = "purchaseprice";
										}
										if (colName.equals("isinactive")) {
											// Unrecognised text leaves the item active, since the
											// default here is false.
											val = parseBooleanText(val, false);
											column = "isinactive";
										}
										if (colName.equals("istaxable")) {
											val = parseBooleanText(val, true);
											column = "istaxable";
										}
										if (colName.equals("taxcode")) {
											if (AppUtils.hasText(val)) {
												// A tax code name not in the lookup becomes null,
												// which is stored as an empty value.
												val = taxcodeIds.get(val);
											}
											column = "itemtaxcode";
										}
										if (colName.equals("barcode")) {
											column = "barcode";
										}
										if (colName.equals("onhand")) {
											column = "onhand";
										}
										if (colName.equals("available")) {
											column = "availableqty";
										}
										if (colName.equals("categoryname")) {
											if (AppUtils.hasText(val)) {
												// An unknown category name is created on the spot
												// and its new id cached. Cell text is therefore
												// enough to create categories.
												String catId = categoryIds
														.get(val);
												if (catId == null) {
													catId = dataManager
															.addCategory(
																	companySettings,
																	1, val)
															+ "";
													categoryIds.put(val, catId);
												}
												val = catId + "";
											}
											column = "category";
										}
										if (colName.equals("picture")) {
											column = "itempicurl";
										}
									} else {
										// Positions with no logical name fall back to the custom
										// columns found in the header. Positions matched by
										// neither are ignored.
										column = customColumnMap.get(i);
									}
									if (column != null) {
										cv.put(column, val);
										// Keys are checked by logical name, but they record the
										// database column and the converted value. For example, a
										// "name" key of ABC becomes itemid = ABC. Custom columns
										// have a null logical name here.
										if (keyCols.get(colName) != null) {
											keys.add(column);
											keyValues.add(val);
										}
									}
								}
								// Every row is tagged with the current company, whatever the file
								// holds.
								cv.put("itemcompany",
										companySettings.getCompanyId());
								// Insert-only mode drops any internalid value so the store assigns
								// the id.
								if (updateMode == 1) {
									cv.remove("_id");
									dataManager.insertItem(cv);
									totalItemsAdded++;
								} else {
									// The update matches on the key columns gathered from this
									// row, and the count of changed rows is added as returned. One
									// line can therefore count as several updates.
									int rowsUpdated = dataManager
											.updateRecord("item", cv, keys,
													keyValues);
									if (rowsUpdated > 0) {
										totalItemsUpdated += rowsUpdated;
									} else {
										// no entry found to update
										if (updateMode == 0) {
											// insert as new item
											cv.remove("_id");
											dataManager.insertItem(cv);
											totalItemsAdded++;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Stops once added plus updated reaches or passes the limit; 0 or less means no
					// limit. One update matching several rows can step past the limit.
					if (pref_setlimit > 0
							&& pref_setlimit <= (totalItemsAdded + totalItemsUpdated)) {
						break;
					}
				}
				// Reached only when the loop ends at end of file or at the limit. An exception
				// thrown outside the per-row try skips it.
				dataManager.setTransactionSuccessful();
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						// The reader may already have been closed above. Closing a BufferedReader
						// a second time has no effect.
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (transactionBegun) {
					dataManager.endTransaction();
				}
			}
		}
		// The counts are returned even after a failure, so they show only what was done before it.
		HashMap<String, Integer> statsMap = new HashMap<String, Integer>();
		statsMap.put("total", totalItemsAdded + totalItemsUpdated);
		statsMap.put("added", totalItemsAdded);
		statsMap.put("updated", totalItemsUpdated);
		return statsMap;
	}

	/**
	 * Posts the import notification under the serviceid_csv id, replacing any earlier one, and
	 * onDestroy cancels that same id. Tapping it opens ManageDataActivity.
	 */
	static void showImportNotification(ImportService service, String text) {
		service.getText(R.string.app_name);
		PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
				new Intent(service, ManageDataActivity.class), PendingIntent.FLAG_IMMUTABLE);
		Notification mNotification = new Notification.Builder(service).setSmallIcon(R.drawable.stat_sys_download_anim)
				.setContentTitle("CSV Import").setContentText(text).setContentIntent(contentIntent).build();
		service.notificationManager.notify(R.string.serviceid_csv,
				mNotification);
	}

	/**
	 * Works the same way as importItems, but for entities. It has no category lookup, takes custom
	 * fields from a different field list, stores a blank email as one space, and marks inserted
	 * entities as customers unless the file says otherwise.
	 */
	final HashMap<String, Integer> importEntities(final String filePath,
			final HashMap<String, Integer> columns,
			final HashMap<String, Integer> keyCols, final int updateMode,
			final long pref_setlimit) {
		int totalItemsAdded = 0;
		int totalItemsUpdated = 0;
		if (AppUtils.hasText(filePath)) {
			File f = new File(filePath);
			BufferedReader br = null;
			boolean transactionBegun = false;
			try {
				Map<Integer, String> colNumToNameMap = new HashMap<Integer, String>();
				Set<String> colNameSet = columns.keySet();
				for (String colName : colNameSet) {
					colNumToNameMap.put(columns.get(colName), colName);
				}
				ArrayList<String> keys = new ArrayList<String>();
				ArrayList<String> keyValues = new ArrayList<String>();
				br = new BufferedReader(new FileReader(f));
				String line = null;
				ContentValues cv = new ContentValues();
				CompanySettings companySettings = dataManager
						.getCompanySettings();
				HashMap<String, String> taxcodeIds = new HashMap<String, String>();
				Cursor cTaxcodes = dataManager.getTaxCodes(companySettings);
				for (int i = 0, nNumTaxCodes = cTaxcodes.getCount(); i < nNumTaxCodes; i++) {
					cTaxcodes.moveToPosition(i);
					taxcodeIds.put(AppUtils.readColumn(cTaxcodes, "name"),
							AppUtils.readColumn(cTaxcodes, "_id"));
				}
				cTaxcodes.close();
				HashMap<Integer, String> customColumnMap = new HashMap<Integer, String>();
				HashMap<String, String> customFieldsMap = new HashMap<String, String>();
				ArrayList<ReportField> customFields = dataManager
						.getFieldList(3, companySettings.getCompanyId());
				int numCustomFields = customFields.size();
				for (int z = 0; z < numCustomFields; z++) {
					ReportField cf = (ReportField) customFields.get(z);
					String fieldName = cf.getFieldName();
					// Labels are upper-cased to match the upper-cased header labels.
					String label = cf.getLabel().toUpperCase();
					if (AppUtils.hasText(fieldName)) {
						customFieldsMap.put(label, fieldName);
					}
				}
				dataManager.beginTransaction();
				transactionBegun = true;
				boolean firstLine = true;
				while ((line = br.readLine()) != null) {
					if (!AppUtils.isBlank(line)) {
						if (firstLine) {
							// header
							String[] customFieldLabels = line.split("\t");
							if (customFieldLabels != null) {
								for (int n = 0; n < customFieldLabels.length; n++) {
									if (!AppUtils.hasText(colNumToNameMap
											.get(n))) {
										String customFieldLabel = customFieldLabels[n];
										if (AppUtils
												.hasText(customFieldLabel)) {
											String customFieldCode = customFieldsMap
													.get(customFieldLabel.toUpperCase());
											if (AppUtils
													.hasText(customFieldCode)) {
												customColumnMap.put(n,
														customFieldCode);
											}
										}
									}
								}
							}
							firstLine = false;
						} else {
							cv.clear();
							keys.clear();
							keyValues.clear();
							try {
								String[] cols = line.split("\t");
								for (int i = 0; cols != null && i < cols.length; i++) {
									String column = null;
									String colName = colNumToNameMap.get(i);
									String val = cols[i];
									if (colName != null) {
										if (colName.equals("internalid")) {
											column = "_id";
										}
										if (colName.equals("name")) {
											column = "entityid";
										}
										if (colName.equals("iscustomer")) {
											// iscustomer and isvendor default to "0" for
											// unrecognised text, and iscompany defaults to "1".
											// istaxable passes a null default, so unrecognised
											// text stores null.
											val = parseBooleanText(val, false);
											column = "iscustomer";
										}
										if (colName.equals("isvendor")) {
											val = parseBooleanText(val, false);
											column = "isvendor";
										}
										if (colName.equals("iscompany")) {
											val = parseBooleanText(val, true);
											column = "iscompany";
										}
										if (colName.equals("istaxable")) {
											val = parseBooleanText(val, null);
											column = "istaxable";
										}
										if (colName.equals("taxcode")) {
											column = "taxcode";
											if (AppUtils.hasText(val)) {
												// A tax code name not in the lookup becomes null.
												String tempVal = taxcodeIds
														.get(val);
												val = tempVal;
											}
										}
										if (colName.equals("termdays")) {
											column = "termdays";
										}
										if (colName.equals("email")) {
											column = "email";
											// A blank email is stored as a single space rather
											// than empty text.
											if (AppUtils.isBlank(val)) {
												val = " ";
											}
										}
										if (colName.equals("phone")) {
											column = "phone";
										}
										if (colName.equals("address1")) {
											column = "addr1";
										}
										if (colName.equals("address2")) {
											column = "addr2";
										}
										if (colName.equals("city")) {
											column = "city";
										}
										if (colName.equals("state")) {
											column = "state";
										}
										if (colName.equals("country")) {
											column = "country";
										}
										if (colName.equals("zip")) {
											column = "zip";
										}
									} else {
										column = customColumnMap.get(i);
									}
									if (column != null) {
										cv.put(column, val);
										if (keyCols.get(colName) != null) {
											keys.add(column);
											keyValues.add(val);
										}
									}
								}
								// Every entity is tagged with the current company.
								cv.put("entitycompany",
										companySettings.getCompanyId());
								if (updateMode == 1) {
									cv.remove("_id");
									// A new entity is a customer unless the file's iscustomer
									// column says otherwise; an update changes only what the
									// file's columns hold.
									if (!cv.containsKey("iscustomer")) {
										cv.put("iscustomer", 1);
									}
									dataManager.insertEntity(cv);
									totalItemsAdded++;
								} else {
									int rowsUpdated = dataManager
											.updateRecord("entity", cv, keys,
													keyValues);
									if (rowsUpdated > 0) {
										totalItemsUpdated += rowsUpdated;
									} else {
										if (updateMode == 0) {
											// insert as new entity
											cv.remove("_id");
											// The fallback insert keeps the same iscustomer
											// default as insert-only mode.
											if (!cv.containsKey("iscustomer")) {
												cv.put("iscustomer", 1);
											}
											dataManager.insertEntity(cv);
											totalItemsAdded++;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (pref_setlimit > 0
							&& pref_setlimit <= (totalItemsAdded + totalItemsUpdated)) {
						break;
					}
				}
				// Set only after the loop completes, as in importItems.
				dataManager.setTransactionSuccessful();
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (transactionBegun) {
					dataManager.endTransaction();
				}
			}
		}
		HashMap<String, Integer> statsMap = new HashMap<String, Integer>();
		statsMap.put("total", totalItemsAdded + totalItemsUpdated);
		statsMap.put("added", totalItemsAdded);
		statsMap.put("updated", totalItemsUpdated);
		return statsMap;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The notification manager must be set here because showImportNotification and onDestroy
		// use it.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		dataManager = ((MyApplication) getApplication()).getDataStore();
		// The thread runs at background priority. getLooper is called after start, so the looper
		// exists before the handler is built on it.
		HandlerThread thr = new HandlerThread("ImportService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thr.start();
		looper = thr.getLooper();
		handler = new ImportHandler(this, looper);
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the worker thread, and any messages not yet handled are
		// dropped.
		looper.quit();
		notificationManager.cancel(R.string.serviceid_csv);
		Toast.makeText(ImportService.this, "Import is finished.",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The start id, flags and intent extras travel in the message, so the handler thread gets
		// them instead of the main thread.
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		msg.arg2 = flags;
		msg.obj = intent.getExtras();
		handler.sendMessage(msg);
		// START_NOT_STICKY means the system does not restart the service after killing it, so an
		// unfinished import is not resumed.
		return Service.START_NOT_STICKY;
	}
}
