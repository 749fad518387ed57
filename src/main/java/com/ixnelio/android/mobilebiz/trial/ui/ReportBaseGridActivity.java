/*
 * Runs a saved report on screen. It loads one report row by the id passed in the intent, turns the
 * row's stored criteria into a filter object, and reruns the report through ReportLoadTask
 * whenever the filter or the sort changes. The row's rpt_type decides everything type-specific:
 * type 7 uses ItemFilter and item custom columns, and every other type uses SalesSearchFilter and
 * transaction columns. Subclasses supply the default criteria, the resource ids and the PDF
 * decision, and must call initReport before the menu or any action reads reportCursor or
 * filterCriteria. Request code 1 returns from the filter screen and request code 2 from save-as,
 * and handleActivityResult handles both. Exports write a CSV or PDF file under the session's
 * directories and hand it to ReportExportTask, while convertCsvToPdf renders a CSV through an HTML
 * template and posts it to a remote service to get a PDF.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;

import com.samskivert.mustache.Mustache;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.core.PlanMap;
import com.ixnelio.android.mobilebiz.trial.ui.reports.DashboardReportStore;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportLinkListener;
import com.ixnelio.android.mobilebiz.trial.ui.reports.ReportsHomeActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class ReportBaseGridActivity extends BaseActivity_ implements ActionBar.OnNavigationListener, ReportLinkListener {
  /**
   * Dialog id for the more-options list opened by onMoreClick; createDialog switches on it.
   */
  protected static final int SAVE_REPORT_ID = 2;
  /**
   * Dialog id for the delete confirmation, shown from menu item 12.
   */
  protected static final int DELETE_REPORT_ID = 3;

  /**
   * Read from the intent's "id" extra and stays 0 when the intent has no extras; it keys save,
   * rename, delete and the dashboard toggles.
   */
  private long reportId;
  /**
   * Report row from session.getReport, positioned on its first row by initReport; rpt_title,
   * rpt_type, rpt_criteria and rpt_parent are read from it, and onDestroy closes it.
   */
  protected Cursor reportCursor;
  /**
   * ItemFilter when rpt_type is 7 and SalesSearchFilter otherwise, and the sort handler casts on
   * that pairing; its toJson string is what gets stored as rpt_criteria and passed to the
   * filter and save-as screens.
   */
  protected ColorNames filterCriteria;
  private ArrayList<String[]> rowKeys;
  /**
   * When true, the menu leaves out Save, rename and delete, and the more-options dialog uses the
   * template options array.
   */
  boolean isChildReport;
  /**
   * Null-checked before paging, so the Top and Bottom items do nothing until it is assigned.
   */
  WebView webView;
  /**
   * Flag handed to ReportLoadTask by reloadReport and again after a filter result comes back.
   */
  protected boolean refreshOnLoad = true;
  
  /**
   * Criteria string used when neither the intent nor the stored report supplies a non-empty one,
   * and when the filter screen asks for a reset.
   */
  protected String getDefaultCriteria() {
    return getReportCriteria();
  }
  protected Integer getColumnsResId() {
    return getSortFieldsResId();
  }
  protected Integer getFilterResId() {
    return getFilterFieldsResId();
  }

  /**
   * Builds the comma separated list of the columns of the filter resource followed by the
   * custom field columns of the report type.
   */
  String getSelectedColumns() {
    // Each filter entry is split on "|" and its second part is kept, so entries "Name|c.name" and
    // "Date|t.date" give "c.name,t.date"; custom columns, if non-empty, follow after one more
    // comma.
    Integer filterResId = getFilterResId();
    String columns = "";
    if (filterResId != null) {
      String[] entries = getResources().getStringArray(filterResId);
      for (int i = 0; entries != null && i < entries.length; i++) {
        String[] parts = entries[i].split("\\|");
        if (parts != null && parts.length > 0) {
          columns = columns + (i > 0 ? "," + parts[1] : parts[1]);
        }
      }
    }
    String customColumns;
    // Type 7 reports take item custom columns ("i"); all other types take transaction columns
    // ("t").
    if (AppUtils.getInt(reportCursor, "rpt_type") == 7) {
      customColumns = AppUtils.getItemCustomColumns(session, sessionState.getCompanyId(), "i");
    } else {
      customColumns = AppUtils.getCustomColumns(session, sessionState.getCompanyId(), "t");
    }
    return columns + (AppUtils.isNotEmpty(customColumns) ? "," + customColumns : "");
  }
  
  @Override
  public final boolean onNavigationItemSelected(int position, long id) {
    // Row keys hold the attendance time at index 0 and the employee id at index 1; both are parsed
    // as numbers, so text that is not a number throws NumberFormatException.
    String[] keys = rowKeys.get(position);
    String employee_id = keys[1];
    String attendance_time = keys[0];
    if (attendance_time != null && employee_id != null) {
      AppUtils.openRecord(this, new Long(attendance_time), new Integer(employee_id));
      // The grid closes only when a record was opened, but the method returns true either way.
      finish();
    }
    return true;
  }

  @Override
  public void onReportLinkSelected(String linkType, Map<Integer, String> parameters) {
    // Record links carry three positional parameters (0, 1, 2) that go unchanged to openEntity.
    // The two link types are tested separately, not as else-if.
    if ("TO_RECORD".equals(linkType)) {
      final String attendance_time = parameters.get(0);
      final String employee_id = parameters.get(1);
      final String attendance_type = parameters.get(2);
      new ReportJavascriptInterface(this, this).openEntity(attendance_time, employee_id, attendance_type);
    }
    if ("SORTCOLUMN".equals(linkType)) {
    	String columnName = parameters.get(0);
    	String sortDirection = parameters.get(1);
    	// The direction is flipped: "asc" becomes "desc", and anything else, including a missing
    	// value, becomes "asc". For example, column "total" with "asc" sets the sort to "total
    	// desc".
    	if ("asc".equals(sortDirection)) {
    		sortDirection = "desc";
    	} else {
    		sortDirection = "asc";
    	}
    	// The cast must match the filter class that loadCriteria built for the same rpt_type.
    	switch (AppUtils.getInt(reportCursor, "rpt_type")) {
        case 7:
          ((ItemFilter)filterCriteria).setSort1(columnName + " " + sortDirection);
          break;
        default:
          ((SalesSearchFilter)filterCriteria).setSort1(columnName + " " + sortDirection);
      }
    	// Passing false marks the rerun as not manual.
    	refreshReport(false);
    }
  }

  public void onFilterClick(View v) {
	// Retrieve the display names of all available columns.
    ArrayList<CheckableItem> contactTableColumns = new ArrayList<CheckableItem>();
    // Custom fields of every table are gathered, each prefixed with its alias (c., tl., t., i.,
    // pr.); this combined list is passed only for type 8.
    contactTableColumns.addAll(getContactFilterItems());
    contactTableColumns.addAll(getTableFilterItems());
    contactTableColumns.addAll(getTableLinkFilterItems());
    contactTableColumns.addAll(getItemFilterItems());
    contactTableColumns.addAll(getProductFilterItems());
  	// Each type gets matching custom fields: contacts for 3, items for 4 and 7 (7 opens the item
  	// filter screen), all tables for 8 and transactions otherwise. Request code 1 routes the
  	// result to handleActivityResult.
  	switch (AppUtils.getInt(reportCursor, "rpt_type")) {
        case 3:
          AppUtils.showFilterSort(this, filterCriteria.toJson(), getColumnsResId(), getFilterResId(), getContactFilterItems(), getContactFilterItems(), getHiddenViewIds(), applyButtonIds(), Integer.valueOf(1));
          break;
        case 4:
          AppUtils.showFilterSort(this, filterCriteria.toJson(), getColumnsResId(), getFilterResId(), getItemFilterItems(), getItemFilterItems(), getHiddenViewIds(), applyButtonIds(), Integer.valueOf(1));
          break;
        case 7:
          AppUtils.startItemFilter(this, filterCriteria.toJson(), getColumnsResId(), getFilterResId(), getItemFilterItems(), getItemFilterItems(), getHiddenViewIds(), applyButtonIds(), Integer.valueOf(1));
          break;
        case 8:
          AppUtils.showFilterSort(this, filterCriteria.toJson(), getColumnsResId(), getFilterResId(), contactTableColumns, contactTableColumns, getHiddenViewIds(), applyButtonIds(), Integer.valueOf(1));
          break;
        default:
          AppUtils.showFilterSort(this, filterCriteria.toJson(), getColumnsResId(), getFilterResId(), getTableFilterItems(), getTableFilterItems(), getHiddenViewIds(), applyButtonIds(), Integer.valueOf(1));
      }
  }

  /**
   * Button ids sent to the filter screen together with the hidden view ids.
   */
  private static int[] applyButtonIds() {
	    return new int[]{R.id.btn_applyandsave};
	  }
  
  /**
   * Turns transaction custom fields into CheckableItems pairing the field name prefixed with "t."
   * and the field label; a field "po" labelled "PO" becomes ("t.po", "PO"). An empty field list
   * gives an empty list.
   */
  private ArrayList<CheckableItem> getTableFilterItems() {
	    ArrayList<CheckableItem> attendanceItems = new ArrayList<CheckableItem>();
	    ArrayList<ReportField> columns = session.getTransactionCustomFields(sessionState.getCompanyId());
	    if (columns.size() > 0) {
	      for (int i = 0; i < columns.size(); i++) {
	        ReportField reportField = columns.get(i);
	        String nameBlue = new StringBuilder("t.").append(reportField.getName()).toString();
	        String nameRed = reportField.getLabel();
	        attendanceItems.add(new CheckableItem(nameBlue, nameRed));
	      }
	    }
	    return attendanceItems;
	  }
  /**
   * Same pattern for item custom fields with the "i." prefix.
   */
  private ArrayList<CheckableItem> getItemFilterItems() {
	    ArrayList<CheckableItem> attendanceItems = new ArrayList<CheckableItem>();
	    ArrayList<ReportField> columns = session.getItemCustomFields(sessionState.getCompanyId());
	    if (columns.size() > 0) {
	      for (int i = 0; i < columns.size(); i++) {
	        ReportField reportField = columns.get(i);
	        String nameBlue = new StringBuilder("i.").append(reportField.getName()).toString();
	        String nameRed = reportField.getLabel();
	        attendanceItems.add(new CheckableItem(nameBlue, nameRed));
	      }
	    }
	    return attendanceItems;
	  }
  /**
   * Same pattern for product custom fields with the "pr." prefix.
   */
  private ArrayList<CheckableItem> getProductFilterItems() {
	    ArrayList<CheckableItem> attendanceItems = new ArrayList<CheckableItem>();
	    ArrayList<ReportField> columns = session.getProductCustomFields(sessionState.getCompanyId());
	    if (columns.size() > 0) {
	      for (int i = 0; i < columns.size(); i++) {
	        ReportField reportField = columns.get(i);
	        String nameBlue = new StringBuilder("pr.").append(reportField.getName()).toString();
	        String nameRed = reportField.getLabel();
	        attendanceItems.add(new CheckableItem(nameBlue, nameRed));
	      }
	    }
	    return attendanceItems;
	  }
  /**
   * Same pattern for transaction line custom fields with the "tl." prefix.
   */
  private ArrayList<CheckableItem> getTableLinkFilterItems() {
	    ArrayList<CheckableItem> attendanceItems = new ArrayList<CheckableItem>();
	    ArrayList<ReportField> columns = session.getTransactionLineCustomFields(sessionState.getCompanyId());
	    if (columns.size() > 0) {
	      for (int i = 0; i < columns.size(); i++) {
	        ReportField reportField = columns.get(i);
	        String nameBlue = new StringBuilder("tl.").append(reportField.getName()).toString();
	        String nameRed = reportField.getLabel();
	        attendanceItems.add(new CheckableItem(nameBlue, nameRed));
	      }
	    }
	    return attendanceItems;
	  }
  /**
   * Same pattern for contact custom fields with the "c." prefix.
   */
  private ArrayList<CheckableItem> getContactFilterItems() {
	    ArrayList<CheckableItem> attendanceItems = new ArrayList<CheckableItem>();
	    ArrayList<ReportField> columns = session.getContactCustomFields(sessionState.getCompanyId());
	    if (columns.size() > 0) {
	      for (int i = 0; i < columns.size(); i++) {
	        ReportField reportField = columns.get(i);
	        String nameBlue = new StringBuilder("c.").append(reportField.getName()).toString();
	        String nameRed = reportField.getLabel();
	        attendanceItems.add(new CheckableItem(nameBlue, nameRed));
	      }
	    }
	    return attendanceItems;
	  }
  
  /**
   * View ids the filter screen is told to hide for this report.
   */
  protected int[] getHiddenViewIds() {
    return getFilterViewIds();
  }

  /**
   * With no extras nothing is loaded, so reportCursor stays null and reportId stays 0.
   */
  protected final void initReport(Bundle savedInstanceState) {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      reportId = extras.getLong("id");
      reportCursor = session.getReport(reportId);
      // An empty cursor means no report has this id, and the screen closes before criteria are
      // loaded, leaving filterCriteria null.
      if (!reportCursor.moveToFirst()) {
        AppUtils.showMessage(this, "Report was not found.");
        finish();
        return;
      }
      String rptTitle = AppUtils.getString(reportCursor, "rpt_title");
      ActionBar actionbar = getSupportActionBar();
      actionbar.setDisplayShowHomeEnabled(false);
      actionbar.setDisplayHomeAsUpEnabled(true);
      actionbar.setTitle(rptTitle);
	  setTitle("Saved Report");
      // Load report criteria
      loadCriteria();
      final String rptParent = AppUtils.getString(reportCursor, "rpt_parent");
      // isChildReport is set only when rpt_parent is empty and is never reset to false here.
      if (AppUtils.isEmpty(rptParent)) {
        isChildReport = true;
      }
      // sessionState is refetched after the criteria are built.
      sessionState = session.getSessionState();
    }
    // A saved filter replaces the one just loaded, so changes made before the activity was
    // recreated are kept.
    if (savedInstanceState != null) {
      filterCriteria = (ColorNames) savedInstanceState.getSerializable("filterCriteria");
    }
  }

  /**
   * Precedence runs from the "criteria" intent extra to the stored rpt_criteria to the default.
   * The first fallback tests for null and the second for emptiness, so an empty-string extra skips
   * the stored criteria and goes straight to the default.
   */
  protected final void loadCriteria() {
    final Bundle extras = getIntent().getExtras();
    String criteria = null;
    if (extras != null) {
      criteria = extras.getString("criteria");
    }

    String rptCriteria = AppUtils.getString(reportCursor, "rpt_criteria");
    if (criteria == null) {
      criteria = rptCriteria;
    }
    if (AppUtils.isEmpty(criteria)) {
      criteria = getDefaultCriteria();
    }
    // Same type split as the reset in handleActivityResult and the sort handler.
    switch (AppUtils.getInt(reportCursor, "rpt_type")) {
      case 7:
        filterCriteria = new ItemFilter(criteria);
        break;
      default:
        filterCriteria = new SalesSearchFilter(criteria);
        break;
    }
  }

  protected final void reloadReport() {
    // Uses refreshOnLoad, whereas refreshReport lets the caller choose the flag.
    new ReportLoadTask(this, this, refreshOnLoad).execute(new Void[0]);
  }

  protected final void refreshReport(boolean isManualRefresh) {
    new ReportLoadTask(this, this, isManualRefresh).execute(new Void[0]);
  }

  final void saveAs(Context activity) {
    // Request code 2, and handleActivityResult finishes this screen when save-as returns
    // RESULT_OK.
    int requestId = 2;
    AppUtils.startSaveAs((Activity) activity, reportId, filterCriteria.toJson(), Integer.valueOf(requestId));
  }

  protected final void renameReport(Context activity) {
    AppUtils.startRename((Activity) activity, reportId);
  }

  protected final void listAllReports(Context activity) {
    // Opens the reports home on its items tab, then closes this screen.
    AppUtils.startReportsHome((Activity) activity, ReportsHomeActivity.TAB_ITEMS);
    finish();
  }

  protected String getReportTitle() {
    final String rptTitle = AppUtils.getString(reportCursor, "rpt_title");
    return rptTitle;
  }

  protected final void toggleResultCount() {
  	// toggleShowResultCount returns the new state, which picks the message.
  	AppUtils.showMessage(this, session.toggleShowResultCount(reportId) ? "Number of results is shown on dashboard" : "Number of results is hidden on dashboard.");
  }

  protected final void toggleDashboardReport(Context activity) {
    ReportDatabase2 session = this.session;
    SharedPreferences prefs = preferences;
    // The message is picked by the boolean returned from
    // DashboardReportStore.toggleDashboardReport.
    AppUtils.showMessage(this, DashboardReportStore.toggleDashboardReport(activity, session, sessionState, reportId) ? "Report is now shown on dashboard" : "Report is now hidden on dashboard.");
  }

  protected String getFileBaseName() {
    final String rptTitle = AppUtils.getString(reportCursor, "rpt_title");
    // The title becomes a lowercased file name using "_", and createCsvFile and createPdfFile wrap
    // it as "rpt_" plus the name plus the extension.
    return AppUtils.toSafeFileName(rptTitle, "_", 0).toLowerCase();
  }

  protected final void deleteReport() {
    // The screen closes whether or not the delete succeeded.
    boolean success = session.deleteReport(reportId);
    AppUtils.showMessage(this, success ? "Report was deleted." : "Failed to delete report.");
    finish();
  }

  protected final void emailCsvResults(Context activity) {
    File file = createCsvFile(activity);
    if (file != null) {
      // Email passes "csv" with the first flag true and the second false; exportAllResults passes
      // "all" with both false, and previewPdfResults passes "pdf" with only the second flag true.
      new ReportExportTask(this, this, file, "csv", "Report was saved to sdcard.", "Failed to export the report.", true, false).execute(new Void[0]);
    }
  }

  /**
   * 
   * @return non-null if successful
   */
  private File createCsvFile(Context activity) {
    // A base name of "sales_summary" gives "rpt_sales_summary.csv". The directory is created if
    // missing, an existing file is returned as it is, and null comes back only when createNewFile
    // throws.
    String fileName = "rpt_" + getFileBaseName() + ".csv";
    File path = AppUtils.getCsvDirectory(activity, sessionState);
    if (!path.exists()) {
      path.mkdirs();
    }
    File file = new File(path, fileName);
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        AppUtils.showMessage(this, "Cannot access the sdcard. " + e.getMessage());
        file = null;
      }
    }
    return file;
  }

  protected final void exportAllResults(Context activity) {
    File file = createCsvFile(activity);
    if (file != null) {
      new ReportExportTask(this, this, file, "all", "Report was saved to sdcard.", "Failed to export the report.", false, false).execute(new Void[0]);
    }
  }

  /**
   * 
   * @return non-null if successful
   */
  private File createPdfFile(Context activity) {
    // Same steps as createCsvFile, with ".pdf" in the PDF directory.
    String fileName = "rpt_" + getFileBaseName() + ".pdf";
    File path = AppUtils.getPdfDirectory(activity, sessionState);
    if (!path.exists()) {
      path.mkdirs();
    }
    File file = new File(path, fileName);
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        AppUtils.showMessage(this, "Cannot access the sdcard. " + e.getMessage());
        file = null;
      }
    }
    return file;
  }

  protected final void saveFilterCriteria(Bundle outState) {
    // Pairs with the "filterCriteria" key read back in initReport.
    outState.putSerializable("filterCriteria", filterCriteria);
  }

  // ============================ MENU ======================

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
  	// Ids match those added in onCreateOptionsMenu; unknown ids fall through, and every item is
  	// reported as handled.
  	switch (item.getItemId()) {
  		case 1:
  			onFilterClick(null);
  			break;
  		case 2:
  			onSaveClick(null);
  			break;
  		case 3:
  			saveAs(this);
  			break;
  		case 4:
  			renameReport(this);
  			break;
  		case 5:
  			exportAllResults(this);
  			break;
  		case 6:
  			previewPdfResults(this);
  			break;
  		case 7:
  			emailPdfResults(this);
  			break;
  		case 8:
  			emailCsvResults(this);
  			break;
  		case 9:
  			listAllReports(this);
  			break;
  		case 10:
  			toggleDashboardReport(this);
  			break;
  		case 11:
  			toggleResultCount();
  			break;
  		case 12:
  			// The confirmation is built in the DELETE_REPORT_ID case of createDialog.
  			showDialog(DELETE_REPORT_ID);
  			break;
  		case 13:
  			if (webView != null) {
  				webView.pageUp(true);
  			}
  			break;
  		case 14:
  			if (webView != null) {
  				webView.pageDown(true);
  			}
  			break;
  		case android.R.id.home:
  			// The home button acts as cancel.
  			onCancelClick(null);
  			break;
  		default:
  			break;
  	}
   return true;
  }

  public void onRefreshClick(View v) {
    // A manual refresh, so the flag is true.
    new ReportLoadTask(this, this, true).execute(new Void[0]);
  }

  public void onSaveAsClick(View v) {
    saveAs(this);
  }

  @Override
  public void onSaveClick(View v) {
    // Only rpt_criteria is updated, keyed by _id, and loadCriteria reads that column next time
    // when the intent carries no criteria.
    ContentValues values = new ContentValues();
    values.put("_id", Long.valueOf(reportId));
    values.put("rpt_criteria", filterCriteria.toJson());
    boolean success = session.updateReport(values);
    AppUtils.showMessage(this, success ? "Report was saved" : "Failed to save report");
  }

  // =====================
  public void onListClick(View v) {
  	// Opens the report list and closes this screen.
  	AppUtils.startReportList(this);
  	finish();
  }

  public void onMoreClick(View v) {
    showDialog(SAVE_REPORT_ID);
  }

  /** Called when report more options link is clicked. Report moreoptions item dialog */
  protected final Dialog createDialog(Context context, int id) {
    // Ids other than the two dialog constants give null.
    final Dialog result;
    switch (id) {
    case SAVE_REPORT_ID:
        // Child reports get the template options array, and list clicks go to
        // ReportBaseGridMenuClickListener.
        result = new AlertDialog.Builder(context)//
          .setTitle("Saved Reports")
          .setItems(isChildReport ? R.array.report_more_options_template : R.array.report_more_options, new ReportBaseGridMenuClickListener(this, context))
          .setNegativeButton(R.string.cancel, new ReportBaseGridNoOpClickListener(this))//
          .create();
      break;
    case DELETE_REPORT_ID:
        // Built with this activity rather than the passed context; Yes goes to
        // ReportBaseGridConfirmClickListener with that context.
        result = new AlertDialog.Builder(this)//
          .setTitle("Confirm")//
          .setMessage("Really delete this report?")//
          .setPositiveButton(R.string.yes, new ReportBaseGridConfirmClickListener(this, context))//
          .setNegativeButton(R.string.cancel, new ReportBaseGridCancelClickListener(this))//
          .create();
      break;
    default:
      result = null;
    }
    return result;
  }

  // ========
  /**
   * handle response from the actions of spawned screens.
   */
  protected final void handleActivityResult(int requestCode, int resultCode, Intent intent) {
    // Request 1 comes back from the filter screen and request 2 from save-as; other codes are
    // ignored.
    switch (requestCode) {
    case 1:
      if (resultCode == Activity.RESULT_OK) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
          // The returned criteria replace the filter, and if "reset" is set they are replaced
          // again by the default for the report's type.
          filterCriteria = (ColorNames) extras.getSerializable("criteria");
          // report criteria has been reset to default
          if (extras.getBoolean("reset")) {
            String defaultCriteria = getDefaultCriteria();
            switch (AppUtils.getInt(reportCursor, "rpt_type")) {
              case 7:
                filterCriteria = new ItemFilter(defaultCriteria);
                break;
              default:
                filterCriteria = new SalesSearchFilter(defaultCriteria);
                break;
            }
          }
          // The report reruns only when the result carried extras.
          refreshReport(refreshOnLoad);
        }
      }
      break;
    case 2:
        if (resultCode == Activity.RESULT_OK) {
          finish();
        }
        break;
    default:
        break;
    }
  }
  
  protected final void previewPdfResults(Context activity) {
	// When offline, only a message is shown and no file is created.
	if (!AppUtils.isOnline(this)) {
	  AppUtils.showMessage(this, "Internet connection is required");
	} else {
	  File file = createPdfFile(activity);
	  if (file != null) {
	    new ReportExportTask(this, this, file, "pdf", "Report was saved to sdcard.", "Failed to export the report.", false, true).execute(new Void[0]);
	  }
	}
  }
  
  protected final void emailPdfResults(Context activity) {
	// Same online check as the preview, then the email variant of the PDF export.
	if (!AppUtils.isOnline(this)) {
	  AppUtils.showMessage(this, "Internet connection is required");
	} else {
	  File file = createPdfFile(activity);
	  if (file != null) {
	    new ReportExportTask(this, this, file, "pdf", "Report was saved to sdcard.", "Failed to export the report.", true, false).execute(new Void[0]);
	  }
	}
  }

  /**
   * Returns null when shouldConvertToPdf is false, when storage is not mounted or the device is
   * offline, when the reply is not application/pdf, or when an IOException occurs.
   */
  protected final File convertCsvToPdf(String inputFilePath, String fileName) {
    ArrayList<Line> hresult = new ArrayList<Line>();
    File outputFile = null;
    boolean shouldConvertToPdf = shouldConvertToPdf(inputFilePath, fileName);
    if (shouldConvertToPdf) {
    	if (!AppUtils.isSdCardWritable() || !AppUtils.isOnline(this)) {
    		return null;
    	}
        try {
          File file = new File(inputFilePath);
          BufferedReader reader = new BufferedReader(new FileReader(file));
          try {
          
          String line;
          int m = 0;
          // Blank lines are skipped and not counted, and only the first non-empty line gets the
          // extra byte 0. Lines "H", "", "A" give Line("H", 0) and Line("A").
          while ((line = reader.readLine()) != null) {
              if (!(AppUtils.isEmpty(line))) {
                if (m == 0) {
                  hresult.add(new Line(line, (byte) 0));
                } else {
                  hresult.add(new Line(line));
                }
                m++;
              }
          }
          
          } finally {
            reader.close();
          }
          Mustache.Compiler engine = Mustache.compiler().escapeHTML(false).defaultValue("");
          Map<String, Object> data = new HashMap<String, Object>();
          data.put("lines", hresult);
          data.put("report_name", getReportTitle());
          data.put("report_date", AppUtils.formatDate(sessionState, new Date()));
          data.put("company_name", sessionState.getCompanyName());
          // Address, phone and email are joined with "<br/>", skipping an empty phone or email,
          // and newlines then become "<br/>" too. Address "A\nB" with phone "P" gives
          // "A<br/>B<br/>P".
          String companyInfo = sessionState.getAddress() + (AppUtils.isNotEmpty(sessionState.getPhone()) ? "<br/>" + sessionState.getPhone() : "");
          companyInfo += (AppUtils.isNotEmpty(sessionState.getEmail()) ? "<br/>" + sessionState.getEmail() : "");
          data.put("company_info", AppUtils.isNotEmpty(companyInfo) ? companyInfo.replaceAll("\\n", "<br/>") : "");
          // The template asset and the data map go through engine.a, and its string result is the
          // page sent to the server.
          String dataString = engine.compile(AppUtils.readAsset(this, "templates/pdf/report-template.html")).execute(data);
    	    HttpURLConnection connection = null;
    	    try {
    	      PlanMap plan = ((MyApplication) getApplication()).getAppSettings();
    	      // The endpoint comes from the app settings' selected key, and without settings it is
    	      // an empty string. new URL("") then throws MalformedURLException, which is caught
    	      // below, so null is returned.
    	      String validurl = plan != null ? plan.getSelectedKey() : "";
    	      // The rendered page is URL-encoded into the "data" form field, and "format=Letter-L"
    	      // is added.
    	      String urlParameters = "data=" + URLEncoder.encode(dataString, "utf-8") + "&format=Letter-L";
    	      URL url = new URL(validurl);
    	      connection = (HttpURLConnection) url.openConnection();
    	      connection.setDoOutput(true);
    	      // Redirects are not followed automatically.
    	      connection.setInstanceFollowRedirects(false);
    	      connection.setRequestMethod("POST");
    	      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    	      connection.setRequestProperty("charset", "utf-8");
    	      connection.setUseCaches(false);
    	      DataOutputStream wr = new DataOutputStream(connection.getOutputStream ());
    	      // The URL-encoded body is ASCII only, so writing one byte per character keeps it
    	      // intact.
    	      wr.writeBytes(urlParameters);
    	      wr.flush();
    	      wr.close();
    	      BufferedInputStream result = new BufferedInputStream(connection.getInputStream());
    	      String contentType = connection.getContentType();
    	      // Only a PDF reply is saved, named after the input CSV with ".csv" replaced by
    	      // ".pdf" in the PDF directory, so "rpt_sales.csv" gives "rpt_sales.pdf".
    	      if ("application/pdf".equalsIgnoreCase(contentType)) {
    	        File path = AppUtils.getPdfDirectory(this, sessionState);
    	    	String outputFileName = file.getName().replace(".csv", ".pdf");
    	    	outputFile = new File(path, outputFileName);
    	    	outputFile.getParentFile().mkdirs();
    	    	outputFile.createNewFile();
    	    	AppUtils.copyToFile(result, outputFile);
    	      }

    	    } catch (MalformedURLException e) {
    	      e.printStackTrace();
    	    } catch (IOException e) {
    	      e.printStackTrace();
    	    } finally {
    	      if (connection != null) {
    	        // Disconnects in finally, so the connection is released on success and on every
    	        // caught failure.
    	        connection.disconnect();
    	      }
    	    }
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
    }
    return outputFile;
  }
  
  /**
   * Decides whether convertCsvToPdf does any work for the given file.
   */
  protected boolean shouldConvertToPdf(String inputFilePath, String fileName) {
    return true;
  }

  protected String transformCriteria(String criteria) {
    return criteria;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
		// The Scroll submenu holds Top (13) and Bottom (14), which page the WebView.
		SubMenu subMenu1 = menu.addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE, "Scroll");
		android.support.v4.view.MenuItemCompat.setShowAsAction(subMenu1.getItem(), MenuItem.SHOW_AS_ACTION_ALWAYS);
		subMenu1.add(Menu.NONE, 13, Menu.NONE, "Top");
		subMenu1.add(Menu.NONE, 14, Menu.NONE, "Bottom");
		MenuItem itemFilter = menu.add(Menu.NONE, 1, Menu.NONE, "Filter").setIcon(R.drawable.actbar_collections_sort_by_size);
		android.support.v4.view.MenuItemCompat.setShowAsAction(itemFilter, MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Save, rename and delete are left out for child reports, matching the template options
		// list.
		if (!this.isChildReport) {
			MenuItem itemSave = menu.add(Menu.NONE, 2, Menu.NONE, "Save").setIcon(R.drawable.actbar_content_save);
			android.support.v4.view.MenuItemCompat.setShowAsAction(itemSave, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		SubMenu moreSubMenu = menu.addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE, "More");
		final MenuItem item = moreSubMenu.getItem();
		item.setIcon(R.drawable.actbar_navigation_expand);
		android.support.v4.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		moreSubMenu.add(Menu.NONE, 3, Menu.NONE, "Copy");
		if (!this.isChildReport) {
			moreSubMenu.add(Menu.NONE, 4, Menu.NONE, "Change report name");
		}
		moreSubMenu.add(Menu.NONE, 5, Menu.NONE, "Export results");
		moreSubMenu.add(Menu.NONE, 6, Menu.NONE, "Preview PDF results");
		moreSubMenu.add(Menu.NONE, 7, Menu.NONE, "Email PDF results");
		moreSubMenu.add(Menu.NONE, 8, Menu.NONE, "Email CSV results");
		moreSubMenu.add(Menu.NONE, 9, Menu.NONE, "List all reports");
		moreSubMenu.add(Menu.NONE, 10, Menu.NONE, "Show/hide report on dashboard");
		moreSubMenu.add(Menu.NONE, 11, Menu.NONE, "Show/hide results on dashboard");
		if (!this.isChildReport) {
			moreSubMenu.add(Menu.NONE, 12, Menu.NONE, "Delete this report");
		}
	    return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is null when initReport found no extras, and errors while closing are only
		// printed.
		if(reportCursor != null) {
			try {
				reportCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
	    // Delegates unchanged to the superclass.
	    return super.onKeyUp(keyCode, event);
	  }

	// ============================ REPORT SCREENS ======================
	// The report screens (sales and payment registers, monthly taxes, item reports) read the
	// store, the company and the filter under these names; onCreate and syncFilter keep them set.

	protected ReportDatabase2 db;
	/** Money format handed to the HTML builder. */
	protected DecimalFormat dbHelper;
	protected DecimalFormat displayOptions;
	protected CompanySettings account;
	protected CompanySettings settings;
	protected CompanySettings appSettings;
	/** The report filter while a report is built or exported (filterCriteria at that time). */
	protected ColorNames searchFilter;
	protected ColorNames reportFilter;
	/** The report row, as reportCursor. */
	protected Cursor reportInfo;
	/** Address an emailed report goes to: the company's email. */
	String emailAddress;
	/** True while the more-options dialog offers the short (summary) menu. */
	boolean summary;
	/** The columns of the report as the filter names them. */
	final ReportModel model = new ReportModel();

	final class ReportModel {
		/** The column list of the criteria; empty when it names none. */
		String getFilter() {
			return filterCriteria == null ? null : filterCriteria.getCols();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = session;
		dbHelper = moneyFormat;
		displayOptions = moneyFormat;
		account = sessionState;
		settings = sessionState;
		appSettings = sessionState;
		emailAddress = sessionState.getEmail();
	}

	private void syncFilter() {
		searchFilter = filterCriteria;
		reportFilter = filterCriteria;
		reportInfo = reportCursor;
	}

	/** Every column of the report: those of its filter resource and its custom columns. */
	static String getDefaultFilter(ReportBaseGridActivity activity) {
		return activity.getSelectedColumns();
	}

	/** The report page for the given columns. */
	final String buildHtml(String columns) {
		syncFilter();
		return buildReportText(columns);
	}

	/** Writes the report rows of the given columns to a CSV file; true once written. */
	final boolean writeCsv(String path, String columns) {
		syncFilter();
		return exportCsv(path, columns);
	}

	/**
	 * Writes the rows as CSV beside the PDF and has the PDF service turn them into the PDF; true
	 * when the PDF came back.
	 */
	final boolean writePdf(String path, String columns) {
		String csvPath = path.endsWith(".pdf") ? path.substring(0, path.length() - 4) + ".csv" : path;
		if (!writeCsv(csvPath, columns)) {
			return false;
		}
		return convertCsvToPdf(csvPath, new File(path).getName()) != null;
	}

	protected boolean exportCsv(String fileLocation, String columns) {
		return exportToCsv(fileLocation, columns);
	}

	protected boolean exportToCsv(String fileLocation, String columns) {
		return false;
	}

	protected String buildReportText(String columns) {
		return buildReport(columns);
	}

	protected String buildReport(String columns) {
		return "";
	}

	protected String getReportCriteria() {
		return buildCriteria();
	}

	protected String buildCriteria() {
		return "";
	}

	protected Integer getSortFieldsResId() {
		return getSortFieldsId();
	}

	protected Integer getSortFieldsId() {
		return getSortArrayRes();
	}

	protected Integer getSortArrayRes() {
		return getSortOptionsRes();
	}

	protected Integer getSortOptionsRes() {
		return null;
	}

	protected Integer getFilterFieldsResId() {
		return getSortLabelsId();
	}

	protected Integer getSortLabelsId() {
		return getFieldsArrayRes();
	}

	protected Integer getFieldsArrayRes() {
		return getFieldNamesRes();
	}

	protected Integer getFieldNamesRes() {
		return null;
	}

	protected int[] getFilterViewIds() {
		return getColumnWidths();
	}

	protected int[] getColumnWidths() {
		return null;
	}

	protected String getSortFields() {
		return getSelectedColumns();
	}

	protected String getTitleWithSuffix() {
		return getReportTitle();
	}

	protected String getReportSubtitle() {
		return null;
	}

	protected boolean isFiltered(String title, String subtitle) {
		return false;
	}

	/** Column titles a report gives; the grids take their titles from the columns they add. */
	public void applyColumnTitles(String titleString, Map<Integer, String> columnTitleMap) {
	}

	public void applyFilters(String target, Map<Integer, String> value) {
		applyColumnTitles(target, value);
	}

	public void setColumnTitles(String tableName, Map<Integer, String> columnTitles) {
		applyColumnTitles(tableName, columnTitles);
	}

	/** Runs the report; nothing when initReport found no report. */
	protected final void loadReport() {
		if (filterCriteria != null) {
			reloadReport();
		}
	}

	protected final void loadReport(boolean isManualRefresh) {
		if (filterCriteria != null) {
			refreshReport(isManualRefresh);
		}
	}

	/** The criteria of the intent or the report row, as initReport loads them. */
	protected final void loadFilter() {
		loadCriteria();
	}

	protected final void saveReportState(Bundle outState) {
		saveFilterCriteria(outState);
	}

	protected final void saveState(Bundle outState) {
		saveFilterCriteria(outState);
	}

	protected final void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.getSerializable("filterCriteria") != null) {
			filterCriteria = (ColorNames) savedInstanceState.getSerializable("filterCriteria");
		}
	}

	protected final Dialog createReportDialog(Context context, int id) {
		return createDialog(context, id);
	}

	// more-options actions (ReportBaseGridMenuClickListener)

	final void emailReport(Context context) {
		emailPdfResults(context);
	}

	final void printReport(Context context) {
		previewPdfResults(context);
	}

	final void shareReport(Context context) {
		emailCsvResults(context);
	}

	final void exportPdfFile(Context context) {
		File file = createPdfFile(context);
		if (file != null) {
			new ReportExportTask(this, context, file, "pdf", "Report was saved to sdcard.", "Failed to export the report.", false, false).execute(new Void[0]);
		}
	}

	final void exportCsvFile(Context context) {
		File file = createCsvFile(context);
		if (file != null) {
			new ReportExportTask(this, context, file, "csv", "Report was saved to sdcard.", "Failed to export the report.", false, false).execute(new Void[0]);
		}
	}

	/** Spreadsheets open the CSV file. */
	final void exportExcel(Context context) {
		exportCsvFile(context);
	}

	/** Writes the report page to an HTML file and opens it in the browser. */
	final void openInBrowser(Context context) {
		String columns = model.getFilter();
		String html = buildHtml(AppUtils.isEmpty(columns) ? getDefaultFilter(this) : columns);
		File path = AppUtils.getCsvDirectory(context, sessionState);
		path.mkdirs();
		File file = new File(path, "rpt_" + getFileBaseName() + ".html");
		try {
			java.io.Writer writer = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), "UTF-8");
			try {
				writer.write(html);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			AppUtils.showMessage(context, "Cannot access the sdcard. " + e.getMessage());
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(android.net.Uri.fromFile(file), "text/html");
		startActivity(Intent.createChooser(intent, "Open report"));
	}

	final void showFilterDialog(Context context) {
		onFilterClick(null);
	}

	/** Switches between the full and the short more-options menu. */
	final void toggleSummary() {
		summary = !summary;
	}
}
