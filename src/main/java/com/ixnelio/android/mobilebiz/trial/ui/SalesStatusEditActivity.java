/*
 * Creates or edits a single status for a transaction type. onCreate reads the mode, transaction
 * type and status id from the intent and picks a layout; in mode 2 it fills the fields from the
 * stored row. onSaveClick later turns the fields into ContentValues and either updates that row or
 * inserts a new one. Both paths finish the activity, so the calling status list reloads on resume.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class SalesStatusEditActivity extends BaseActivity_ {

  /**
   * 2 means editing an existing status; any other value, including 0 when the extra is missing,
   * creates a new one.
   */
  private int mode;
  private String transactionType;

  /**
   * Boxed id of the status being edited; in create mode it is replaced by the id that insertStatus
   * returns.
   */
  private Long statusId;

  private EditText nameEdit;

  private EditText probabilityEdit;

  /**
   * Read from the stored row in edit mode; new statuses are always inserted with type 0.
   */
  private int type;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    Screens.applyTheme(this);
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(true);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mode = extras.getInt("mode");
      transactionType = extras.getString("transactiontype");
      statusId = extras.getLong("status");
    }
    if (AppUtils.isEstimate(transactionType))
      setTitle(R.string.title_status_quote);

    if (AppUtils.isSalesOrder(transactionType))
      setTitle(R.string.title_status_salesorder);

    if (AppUtils.isInvoice(transactionType))
      setTitle(R.string.title_status_invoice);

    if (AppUtils.isCashSale(transactionType))
      setTitle(R.string.title_status_cashsale);

    if (AppUtils.isCustomerPayment(transactionType))
      setTitle(R.string.title_status_customerpayment);

    // Only "estimate" gets the quote layout. probabilityEdit can be null when the chosen layout
    // lacks that field, so every use checks for null.
    setContentView("estimate".equals(transactionType) ? R.layout.activity_status_quote_edit
        : R.layout.activity_status_edit);

    nameEdit = (EditText) findViewById(R.id.status_name);
    probabilityEdit = (EditText) findViewById(R.id.status_probability);

    // Mode 2 edits an existing status
    if (mode == 2) {
      // Reads name, type and probability by column name before closing the cursor.
      Cursor cursor = session.getStatus(statusId);
      String name = AppUtils.getString(cursor, "name");
      type = AppUtils.getInt(cursor, "type");
      String probability = AppUtils.getString(cursor, "probability");

      cursor.close();

      // Runs with the stored type before any field is filled in.
      AppUtils.checkStatusType(this, type);

      nameEdit.setText(name);
      // The old name is also set as the hint, so it stays visible if the field is cleared.
      nameEdit.setHint(name);
      if (probabilityEdit != null)
        probabilityEdit.setText(probability);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Save")
        .setIcon(R.drawable.actbar_content_save), 2);
    MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Cancel")
        .setIcon(R.drawable.actbar_content_remove), 2);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {

    case android.R.id.home:
      // Up navigation goes through onCancelClick just like Cancel, so it never saves.
      onCancelClick(null);
      break;
    case Menu.FIRST:
      onSaveClick(null);
      break;
    case Menu.FIRST + 1:
      onCancelClick(null);
      break;
    }
    return true;
  }

  @Override
  public void onSaveClick(final View v) {
    String name = nameEdit.getText().toString();
    String probability = null;
    if (probabilityEdit != null)
      probability = probabilityEdit.getText().toString();

    ContentValues cv = new ContentValues();

    cv.put("name", name);
    cv.put("category", transactionType);
    // A blank probability is left out of the values, so an update keeps the stored probability
    // instead of overwriting it.
    if (AppUtils.isNotEmpty(probability))
      cv.put("probability", probability);

    if (mode == 2) {
      cv.put("_id", statusId);

      AppUtils.showToast(this,
          session.updateStatus(statusId.longValue(), cv) ? "Status was updated."
              : "Failed to update status.");
    }
    else {
      // Example: saving "Open" for a sales order inserts name "Open", category set to the type
      // string, and type 0. A returned id of 0 or less is reported as a failure.
      cv.put("type", 0);
      statusId = session.insertStatus(cv, sessionState);

      AppUtils.showToast(this,
          statusId > 0L ? "Status was added."
              : "Failed to add status. " + transactionType);
    }

    // Finishes after success and failure alike; the toast is the only report of an error.
    finish();
  }
}
