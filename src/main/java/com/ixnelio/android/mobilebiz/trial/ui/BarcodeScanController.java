/*
 * Runs a barcode scanning loop for an activity. startScan launches the external SCAN intent, and
 * onScanResult looks the scanned text up among the current company's items and keeps the matching
 * item id. The dialogs it builds offer to create a missing item, open a found one, enter a
 * quantity or scan again. The barcode, itemId and quantity fields are state shared with the
 * listener classes wired into those dialogs. onAddItemResult reports the item returned by the item
 * form and then starts the next scan.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public final class BarcodeScanController {

  public BarcodeScanController(final Activity activity, final ReportDatabase2 itemDatabase, final CompanySettings settings) {
    this.activity = activity;
    this.itemDatabase = itemDatabase;
    this.settings = settings;
  }

  /**
   * Hosts the dialogs and activity results; CreateItemListener and GoToItemListener also read it
   * to open item screens.
   */
  Activity activity;

  /**
   * On RESULT_OK, stores the scanned text in barcode and sets itemId to the first match's _id, or
   * to 0 and shows dialog 27554 when no item has that barcode; any other result code returns the
   * previous itemId unchanged.
   */
  public final long onScanResult(final int resultCode, final Intent intent2) {
    if (resultCode == Activity.RESULT_OK) {
      this.barcode = intent2.getStringExtra("SCAN_RESULT");
      final Cursor c2 = itemDatabase.findItemsByBarcode(this.settings.getCompanyId(), this.barcode, null);
      if (c2.moveToFirst()) {
        this.itemId = AppUtils.getLong(c2, "_id");
      } else {
        this.itemId = 0;
        this.activity.showDialog(27554);
      }
      c2.close();
     }
    return this.itemId;
  }

  /**
   * Does nothing when no activity handles the scan action, so no result or message follows;
   * otherwise the result comes back to the activity under request code 30295.
   */
  public final void startScan() {
    if (AppUtils.isIntentAvailable(this.activity, "com.google.zxing.client.android.SCAN")) {
      final Intent intent2 = new Intent("com.google.zxing.client.android.SCAN");
      this.activity.startActivityForResult(intent2, 30295);
    }
  }
 
  /**
   * Reads the id from the returned intent's item extra; a null intent or a missing extra gives 0,
   * and a result that is not OK keeps the previous itemId.
   */
  public final long parseItemResult(final int resultCode, final Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (data != null) {
        this.itemId = data.getLongExtra("item", 0);
      } else {
        this.itemId = 0;
      }
    }
    return this.itemId;
  }

  private ReportDatabase2 itemDatabase;

  private CompanySettings settings;

  /**
   * Last item id from a scan or an item result, with 0 when the lookup found nothing;
   * GoToItemListener opens this id.
   */
  long itemId;

  public final void showItemNotFoundDialog() {
    this.activity.showDialog(27532);
  }

  /**
   * The Continue button hands the inflated view to QuantityConfirmListener, which reads the
   * quantity from it and starts the next scan.
   */
  public final Dialog createQuantityDialog() {
    final View view = this.activity.getLayoutInflater().inflate(R.layout.dialog_scanbarcode_getqty, null);
    final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    final AlertDialog dialog = builder.setTitle("Continuous scan").setView(view)
            .setPositiveButton("Continue", new QuantityConfirmListener(this, view)).create();
    return dialog;
  }

  /**
   * Starts at 1, and QuantityConfirmListener falls back to 1 when the typed text is not a number.
   */
  double quantity = 1;

  /**
   * Looks up the id returned by the item form, shows that item's itemid code or a failure message,
   * then always starts another scan.
   */
  public final void onAddItemResult(final int resultCode, final Intent intent2) {
    this.itemId = parseItemResult(resultCode, intent2);
    final Cursor c3 = this.itemDatabase.getItemCursor(this.itemId);
    if (c3.moveToFirst()) {
      final String itemCode = AppUtils.getString(c3, "itemid");
      AppUtils.showMessage(this.activity, itemCode + " was added");
    } else{
      AppUtils.showMessage(this.activity, "Failed to add item");
    }
    c3.close();
    startScan();
  }

  /**
   * Yes opens the item form with the scanned barcode; No goes straight back to scanning.
   */
  public final Dialog createNotFoundDialog() {
    final Dialog dialog = new AlertDialog.Builder(this.activity).setTitle(
            "Not Found").setMessage("Create item with barcode " + this.barcode + "?")
            .setPositiveButton(R.string.yes, new CreateItemListener(this))
            .setNegativeButton(R.string.no, new ContinueScanListener(this)).create();
    return dialog;
  }

  /**
   * Last scanned text, set in onScanResult and used in the dialog messages and by
   * CreateItemListener.
   */
  public String barcode;

  /**
   * One button resumes scanning; the other opens the item held in itemId.
   */
  public final Dialog createItemFoundDialog() {
    final Dialog dialog = new AlertDialog.Builder(this.activity).setTitle("Items Found")
            .setMessage("Item with barcode " + this.barcode + " already exist.")
            .setPositiveButton("Continue scanning", new ContinueScanningListener(this))
            .setNegativeButton("Go to item", new GoToItemListener(this)).create();
    return dialog;
  }

}
