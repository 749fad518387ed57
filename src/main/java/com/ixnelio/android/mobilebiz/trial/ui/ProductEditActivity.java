/*
 * Shows a form for adding or editing one product and stores it through `session`. `onCreate` reads
 * the launch extras, fills the form from the stored row when editing, restores saved state, and
 * prepares the custom-field helper. The type, tax-code, category and barcode pickers return their
 * results through dialogs or `onActivityResult`, and each writes into the fields and views.
 * `saveProduct` reads every input into a `ContentValues`, inserts or updates it, and then either
 * returns the item id to the caller or opens the item's detail screen. `action` 1 means add and 2
 * means edit, as the titles and menus chosen in `onCreate` and `onCreateOptionsMenu` show.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.dialog.ConfirmDialogFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CustomFieldHelper;
import com.ixnelio.android.mobilebiz.trial.util.ReportField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class ProductEditActivity extends BaseActivity_ {

  /**
   * Row id of the product being edited. It stays 0 until an add succeeds, and `deleteProduct`
   * treats 0 as nothing stored yet.
   */
  long itemId;
  private long categoryId;
  private int action = 1;
  /**
   * Index into `itemTypeValues` and `itemTypeEntries`, not a type value. It is -1 until chosen,
   * loaded or restored.
   */
  protected int selectedItemType = -1;
  String[] itemTypeEntries;

  private String[] itemTypeValues;
  private boolean pickItem;
  private boolean scanItem;
  private String initialBarcode;
  private int defaultItemType;
  /**
   * Id of another product found with a scanned barcode. It is kept so the "Existing barcode"
   * dialog's listener can reach it, and it survives recreation through the saved state.
   */
  long existingItemId;

  CustomFieldHelper customFieldHelper;
  private ArrayList<ReportField> customFields;
  private Map<String, Calendar> customDateFlds;
  private Map<String, Calendar> customTimeFlds;
  private String selectedCustomDateField;
  private String selectedCustomTimeField;
  private ReportField selectedBarcodeField;

  /**
   * While false, an add with a blank sales price stops at a confirmation dialog instead of saving.
   */
  boolean salesPriceConfirmed = false;

  Button typeButton;
  EditText taxCodeEdit;
  Button taxCodeButton;
  private EditText barcodeEdit;

  /**
   * Picks which form blocks to show from the type value, not the index. For example, an index of 0
   * with `itemTypeValues` {"1", …} gives type 1.
   */
  void setItemTypeBlocks(int selectedTypeIndex) {

    LinearLayout optBlock = (LinearLayout) findViewById(R.id.item_block_optional);
    RelativeLayout stockBlock = (RelativeLayout) findViewById(R.id.item_block_stocks);

    // An index outside the values array falls back to `defaultItemType`, which is already a type
    // value.
    int selectedType = (selectedTypeIndex != -1 && selectedTypeIndex < itemTypeValues.length) ?
      Integer.valueOf(itemTypeValues[selectedTypeIndex]) : defaultItemType;

    switch (selectedType) {
    // Type 1 only reveals the stock block and leaves the optional block as it is. Types 3 and 5
    // only hide the optional block and leave the stock block as it is.
    case 1:
      stockBlock.setVisibility(View.VISIBLE);
      break;
    case 3:
      optBlock.setVisibility(View.GONE);
      break;
    case 5:
      optBlock.setVisibility(View.GONE);
      break;
    default:
      optBlock.setVisibility(View.VISIBLE);
      stockBlock.setVisibility(View.GONE);
      break;
    }
  }

  /**
   * When no category is given (id 0), the label becomes the company's uncategorized category if
   * one exists. Otherwise the default label text is used.
   */
  private void setCategoryLabel(long categoryId, String categoryName, long companyId) {

    if (categoryId == 0L) {
      categoryName = AppUtils.defaultCategoryLabel(this);

      Long uncategorizedId = session.findCategoryId(companyId + "");
      if (uncategorizedId != null) {
        // This assigns the field, not the shadowing parameter, so a later save stores the
        // uncategorized category's id instead of 0.
        this.categoryId = uncategorizedId.intValue();
        categoryName = getString(R.string.data_uncategorized);
      }
    }

    ((Button) findViewById(R.id.item_categorybtn)).setText(categoryName);
  }

  /**
   * Takes the tax code from the current row of a tax-codes cursor. The button shows name and rate,
   * and the hidden edit keeps the id that `saveProduct` stores.
   */
  void applyTaxCode(Cursor cursor) {
    String taxCodeId = AppUtils.getString(cursor, "_id");
    String taxCodeName = AppUtils.getString(cursor, "name");
    String taxRate = AppUtils.getString(cursor, "rate");
    taxCodeButton.setText(taxCodeName + "  " + taxRate + "%");
    taxCodeEdit.setText(taxCodeId);
  }

  /**
   * Maps a stored type value back to its index. It returns the last index whose value equals
   * `itemType`. If none matches, it returns the last index when `itemType` equals
   * `defaultItemType`, otherwise -1.
   */
  private int indexOfItemType(int itemType) {

    int index1 = -1, index2 = -1;

    for (int i = 0; i < itemTypeValues.length; i++) {
      if (itemType == (Integer.valueOf(itemTypeValues[i]))) {
        index1 = i;
      }

      if (itemType == defaultItemType) {
        index2 = i;
      }
    }

    return (index1 < 0) ? index2 : index1;
  }

  /**
   * Exceptions from the store are shown to the user and count as not deleted, so the screen stays
   * open. On success, data is marked changed before finishing.
   */
  void deleteProduct() {
    if (this.itemId == 0L) {
      AppUtils.showMessage(this, "Nothing to delete.");
    } else {
      boolean deleted;
      try {
        deleted = session.deleteItem(this.itemId);
      } catch (Exception e) {
        AppUtils.showMessage(this, e.getMessage());
        deleted = false;
      }
      if (deleted) {
        AppUtils.showMessage(this, "Product was deleted.");
        AppUtils.markDataChanged(this);
        finish();
      }
    }
  }

  /**
   * The item name is the only required field. It is read into a local that shadows the `itemId`
   * field; the field keeps the row id.
   */
  final void saveProduct() {

    String itemId = AppUtils.trimmed(((EditText) findViewById(R.id.item_code)).getText());
    if (AppUtils.isBlank(itemId)) {
      AppUtils.showError(ProductEditActivity.this, "Item Name is required");
      return;
    }

    String retailPriceStr = ((EditText) findViewById(R.id.item_baseprice)).getText().toString();
    // In add mode, a blank price asks for confirmation and returns without storing anything. Edits
    // never ask.
    if ((action == 1) && AppUtils.isBlank(retailPriceStr) && !salesPriceConfirmed) {

      ConfirmDialogFragment dialog = new ProductEditTextInputCallback(this);
      Bundle args = new Bundle();
      args.putString("msg", "Sales Price was not entered. Keep it blank?");
      dialog.setArguments(args);
      dialog.show(getSupportFragmentManager(), "confirm_price");

    } else {

      String itemDesc = ((EditText) findViewById(R.id.item_description)).getText().toString();
      double retailPrice = AppUtils.parseMoney(retailPriceStr);

      // The purchase-price input is stored as "poprice" and the cost input as "purchaseprice"; the
      // edit load in `onCreate` reads them back into the same inputs.
      double actualPurchasePrice = AppUtils.parseAmount(((EditText) findViewById(R.id.item_purchase_price)).getText());
      double purchasePrice = AppUtils.parseAmount(((EditText) findViewById(R.id.item_cost)).getText());

      String pricingUnitStr = AppUtils.trimmed(((EditText) findViewById(R.id.item_pricingunit)).getText());
      String taxCodeStr = AppUtils.trimmed(((EditText) findViewById(R.id.item_taxcode)).getText());
      int isTaxable = (((ToggleButton) findViewById(R.id.item_taxable)).isChecked() ? 1 : 0);

      double onHand = AppUtils.parseAmount(((EditText) findViewById(R.id.item_stockqty)).getText());
      double availableQty = AppUtils.parseAmount(((EditText) findViewById(R.id.item_availableqty)).getText());

      String barcode = AppUtils.trimmed(((EditText) findViewById(R.id.item_barcode)).getText());
      String pictureUrl = AppUtils.trimmed(((EditText) findViewById(R.id.item_pictureurl)).getText());

      boolean isActive = ((CheckBox) findViewById(R.id.item_active)).isChecked();

      String supplierDesc = AppUtils.trimmed(((EditText) findViewById(R.id.item_purchase_name)).getText());
      ContentValues itemData = new ContentValues();
      itemData.put("itemcompany", (Long) sessionState.companyId());

      itemData.put("category", (Long) categoryId);
      itemData.put("retailprice", (Double) retailPrice);
      // The column holds the inverse of the Active checkbox: checked stores 0.
      itemData.put("isinactive", (isActive ? 0 : 1));
      itemData.put("purchaseprice", (Double) purchasePrice);
      itemData.put("itemid", itemId);

      itemData.put("description", itemDesc);
      itemData.put("pricingunit", pricingUnitStr);
      itemData.put("istaxable", isTaxable);
      itemData.put("itemtaxcode", taxCodeStr);

      itemData.put("poprice", actualPurchasePrice);
      itemData.put("purchasedesc", supplierDesc);
      itemData.put("onhand", onHand);
      itemData.put("availableqty", availableQty);
      itemData.put("barcode", barcode);
      itemData.put("itempicurl", pictureUrl);
      // Converts the selected index back to a type value, or uses `defaultItemType` when the index
      // is -1 or out of range.
      itemData.put("itemtype", (selectedItemType != -1 && selectedItemType < itemTypeValues.length) ? Integer.valueOf(itemTypeValues[selectedItemType]) : defaultItemType);

      // The custom-field values are added last, into the same row data, so one insert or update
      // writes them all.
      customFieldHelper.populateValues(itemData);

      if (action == 1) {
        // The returned id replaces `this.itemId`. A value of 0 or less means the insert failed,
        // and the screen stays open with the id reset to 0.
        this.itemId = session.insertItem(itemData);
        if (this.itemId > 0)
          AppUtils.showMessage(this, "Product was added");
        else {
          AppUtils.showMessage(this, "Product was not added.");
          this.itemId = 0L;
          return;
        }
      }

      if (action == 2) {
        itemData.put("_id", this.itemId);
        session.updateItem(itemData);
        AppUtils.showMessage(this, "Product was updated.");
      }

      // When started to pick or scan an item, the new or updated id goes back to the caller as the
      // result. Otherwise the detail screen for it opens.
      if (pickItem || scanItem) {
        Intent intent = new Intent();
        intent.putExtra("item", this.itemId);

        setResult(RESULT_OK, intent);
        finish();

      } else {
        AppUtils.openItemDetail(this, this.itemId);
        finish();
      }

    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 1 is the barcode scanner launched by `onBarcodeClick`.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        String barcodeData = data.getStringExtra("SCAN_RESULT");
        data.getStringExtra("SCAN_RESULT_FORMAT");

        // Looks for another product of this company with the scanned barcode. The current `itemId`
        // is passed so the product being edited can be told apart from others.
        Cursor aCursor = session.findItemByBarcode(sessionState.companyId(), barcodeData, this.itemId);

        if (aCursor.moveToFirst()) {
          this.existingItemId = AppUtils.getLong(aCursor, "_id");
          aCursor.close();
          // The barcode is not copied into the form here. Dialog 2 asks whether to edit the
          // existing item instead.
          showDialog(2);

        } else {
          EditText barcode = (EditText) findViewById(R.id.item_barcode);
          barcode.setText(barcodeData);
          aCursor.close();
        }
      }
    }

    // Request 2 is the category picker. Its extras carry the chosen id and display name.
    if (requestCode == 2) {
      if (resultCode == RESULT_OK) {
        Bundle extras = data.getExtras();
        if (extras != null) {
          categoryId = (int) extras.getLong("category");
          String strCategory = extras.getString("categoryname");
          setCategoryLabel(categoryId, strCategory, sessionState.companyId());
        }
      }

    }

    // Requests 4209 and 9353 belong to the custom-field helper. Only 9353 also passes the result
    // on to the helper.
    if (requestCode == 4209) {
      customFieldHelper.refresh();
    }

    if (requestCode == 9353) {
      customFieldHelper.refresh();
      customFieldHelper.handleActivityResult(requestCode, resultCode, data);
    }

  }

  public void onBarcodeClick(View view) {
    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
    startActivityForResult(intent, 1);
  }

  public void onCategoryClick(View view) {
    AppUtils.startPickerActivity(this, 2);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The theme is applied before `super.onCreate` so it takes effect before any view is inflated.
    Screens.applyTheme(this);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_product_edit);
    ActionBar bar = getSupportActionBar();
    bar.setDisplayShowHomeEnabled(false);
    bar.setDisplayHomeAsUpEnabled(true);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    itemTypeEntries = getResources().getStringArray(R.array.entries_list_itemtypes);
    itemTypeValues = getResources().getStringArray(R.array.entryvalues_list_itemtypes);
    // The preference is stored as a string, so a non-numeric value would make `Integer.valueOf`
    // throw here.
    defaultItemType = Integer.valueOf(preferences.getString("def_itemtype", "0"));

    typeButton = (Button) findViewById(R.id.item_typebtn);

    taxCodeEdit = (EditText) findViewById(R.id.item_taxcode);
    taxCodeButton = (Button) findViewById(R.id.item_taxcode_btn);

    barcodeEdit = (EditText) findViewById(R.id.item_barcode);

    AppUtils.setViewVisible(this, R.id.item_pictureurl_layout, preferences.getBoolean("use_itempics", false));

    Bundle extras = getIntent().getExtras();

    if (extras != null) {
      action = extras.getInt("action");
      pickItem = extras.getBoolean("pick");
      scanItem = extras.getBoolean("scan");
      initialBarcode = extras.getString("barcode");
      categoryId = extras.getLong("category", 0);
    }

    // A barcode passed at launch only fills the field on a fresh start, so text restored after
    // recreation is not overwritten.
    if (savedInstanceState == null) {
      barcodeEdit.setText(initialBarcode);
    }

    if (extras != null) {
      // Edit mode loads the stored row and copies each column into its input. If the cursor is
      // empty, the inputs get the empty defaults declared below.
      if (action == 2) {
        this.itemId = extras.getLong("item");

        EditText itemid, description, pricingunit, retailprice, purchaseprice, cost, stockqty, availableqty, barcode, pictureurl, taxCode, supplierDesc;
        ToggleButton taxable;
        CheckBox active;
        String itemname = "", description1 = "", pricingunit1 = "", retailprice1 = "", purchaseprice1 = "", cost1 = "", stockqty1 = "", availqty1 = "", barcode1 = "", pictureurl1 = "", supplierDesc1 = "";
        String taxCodeName = "";
        String taxRate = "";
        long taxCodeId = 0L;
        boolean isTaxable = true, isActive = false;
        String categoryName = "";

        int itemType = 0;

        Cursor aCursor = session.getItemCursor(itemId);
        if (aCursor != null && aCursor.moveToFirst()) {

          itemname = aCursor.getString(aCursor.getColumnIndex("itemid"));
          description1 = aCursor.getString(aCursor.getColumnIndex("description"));
          pricingunit1 = aCursor.getString(aCursor.getColumnIndex("pricingunit"));
          retailprice1 = aCursor.getString(aCursor.getColumnIndex("retailprice"));
          purchaseprice1 = aCursor.getString(aCursor.getColumnIndex("poprice"));
          cost1 = aCursor.getString(aCursor.getColumnIndex("purchaseprice"));
          supplierDesc1 = aCursor.getString(aCursor.getColumnIndex("purchasedesc"));
          stockqty1 = aCursor.getString(aCursor.getColumnIndex("onhand"));
          availqty1 = aCursor.getString(aCursor.getColumnIndex("availableqty"));

          itemType = AppUtils.getInt(aCursor, "itemtype");
          barcode1 = aCursor.getString(aCursor.getColumnIndex("barcode"));
          pictureurl1 = aCursor.getString(aCursor.getColumnIndex("itempicurl"));

          isTaxable = AppUtils.getBoolean(aCursor, "istaxable");
          // This holds the stored inactive flag despite its name. The checkbox is later set to its
          // negation.
          isActive = AppUtils.getBoolean(aCursor, "isinactive");

          taxCodeId = AppUtils.getLong(aCursor, "itemtaxcode");
          taxCodeName = AppUtils.getString(aCursor, "TAXCODE_NAME");
          taxRate = AppUtils.getString(aCursor, "TAXRATE");

          categoryId = AppUtils.getInt(aCursor, "category");
          categoryName = aCursor.getString(aCursor.getColumnIndex("CATEGORY_NAME"));

          aCursor.close();
        }

        itemid = (EditText) findViewById(R.id.item_code);
        description = (EditText) findViewById(R.id.item_description);
        pricingunit = (EditText) findViewById(R.id.item_pricingunit);
        retailprice = (EditText) findViewById(R.id.item_baseprice);
        cost = (EditText) findViewById(R.id.item_cost);
        purchaseprice = (EditText) findViewById(R.id.item_purchase_price);
        stockqty = (EditText) findViewById(R.id.item_stockqty);
        availableqty = (EditText) findViewById(R.id.item_availableqty);
        barcode = (EditText) findViewById(R.id.item_barcode);
        pictureurl = (EditText) findViewById(R.id.item_pictureurl);
        taxCode = (EditText) findViewById(R.id.item_taxcode);
        supplierDesc = (EditText) findViewById(R.id.item_purchase_name);

        taxable = (ToggleButton) findViewById(R.id.item_taxable);
        active = (CheckBox) findViewById(R.id.item_active);

        // The tax-code button and hidden id are only filled when the row has a tax-code name.
        if (AppUtils.isNotBlank(taxCodeName)) {
          taxCodeButton.setText(taxCodeName + " " + taxRate + "%");
          taxCode.setText(taxCodeId + "");
        }

        itemid.setText(itemname);
        description.setText(description1);
        pricingunit.setText(pricingunit1);
        retailprice.setText(retailprice1);
        cost.setText(cost1);
        purchaseprice.setText(purchaseprice1);
        supplierDesc.setText(supplierDesc1);

        taxable.setChecked(isTaxable);
        active.setChecked(!isActive);

        // Converts the stored type value to an index for the type button and dialog.
        selectedItemType = indexOfItemType(itemType);

        stockqty.setText(stockqty1);
        availableqty.setText(availqty1);
        barcode.setText(barcode1);
        pictureurl.setText(pictureurl1);

        setCategoryLabel(categoryId, categoryName, sessionState.companyId());

        // The delete button is shown only when the store allows deleting this item.
        AppUtils.setViewVisible(this, R.id.btn_delete, session.canDeleteItem(itemId));

      } else {
        // Add mode: a category id from the extras names the label, and 0 falls back to the
        // uncategorized category.
        Cursor category = session.getCategory(categoryId);
        setCategoryLabel(categoryId, category.getCount() > 0 ? category.getString(category.getColumnIndex("name")) : null, sessionState.companyId());
        category.close();

        String type = extras.getString("type");
        // The "type" extra is taken as an index, not a type value.
        if (AppUtils.isNotBlank(type))
          selectedItemType = new Integer(type).intValue();
      }
    }

    // Restored values come after the extras so they take precedence after recreation. The helper
    // is rebuilt with the saved custom-field values and selections.
    if (savedInstanceState != null) {
      itemId = savedInstanceState.getLong("itemId");
      existingItemId = savedInstanceState.getLong("existingItemId");
      selectedItemType = savedInstanceState.getInt("selectedItemType");
      categoryId = savedInstanceState.getLong("selectedCategoryId");

      customDateFlds = (Map<String, Calendar>) savedInstanceState.getSerializable("customDateFlds");
      customTimeFlds = (Map<String, Calendar>) savedInstanceState.getSerializable("customTimeFlds");
      customFields = (ArrayList<ReportField>) savedInstanceState.getSerializable("customFields");
      selectedCustomDateField = savedInstanceState.getString("selectedCustomDateField");
      selectedCustomTimeField = savedInstanceState.getString("selectedCustomTimeField");
      selectedBarcodeField = (ReportField) savedInstanceState.getSerializable("selectedBarcodeField");

      customFieldHelper = new CustomFieldHelper(this, session, "item", 4, customFields, customDateFlds, selectedCustomDateField, customTimeFlds,
          selectedCustomTimeField, selectedBarcodeField);
    }

    // If no type was set, `defaultItemType` is used. That type value is first converted to an
    // index for the entries, the dialog and `setItemTypeBlocks`; a value not in the list gives 0.
    selectedItemType = (selectedItemType != -1 ? selectedItemType : Math.max(0, Arrays.asList(itemTypeValues).indexOf(defaultItemType + "")));

    // An out-of-range index shows the first entry's text rather than failing.
    String strSelectedType = itemTypeEntries[0];
    if (selectedItemType >= 0 && selectedItemType < itemTypeEntries.length)
      strSelectedType = itemTypeEntries[selectedItemType];

    typeButton.setText(strSelectedType);
    setItemTypeBlocks(selectedItemType);

    // Scanning needs an app that handles the scan intent. Without one, the barcode button is
    // disabled.
    if (!AppUtils.isIntentAvailable(this, "com.google.zxing.client.android.SCAN")) {
      AppUtils.setViewEnabled(this, R.id.item_barcodebtn, false);
    }

    if (action == 1) {
      setTitle(R.string.title_product_add);
    } else {
      setTitle(R.string.title_product_edit);
    }

    // Only a fresh start builds the helper from the stored item. A restored instance already built
    // it from the saved state above, and `initialize` runs in both cases.
    if (savedInstanceState == null) {
      customFieldHelper = new CustomFieldHelper(this, session, 4, itemId, "item");
    }
    customFieldHelper.load();

  }

  @Override
  protected Dialog onCreateDialog(int dialogId) {
    Dialog dialog = null;

    switch (dialogId) {
    case 2:
      // Shown after a scan matches another product. The listeners get the activity, from which
      // they can reach `existingItemId`.
      dialog = new AlertDialog.Builder(this).setTitle("Existing barcode").setMessage("The barcode already exists. Would you like to edit that item instead?")
          .setPositiveButton(R.string.ok, new ProductEditDiscardListener(this)).setNegativeButton(R.string.cancel, new ProductEditCancelListener(this)).create();
      break;

    case 1:
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, R.id.text1, itemTypeEntries);

      // The pre-checked row is the selected index, or `defaultItemType` when none is set.
      int choiceItem = (selectedItemType == -1) ? Integer.valueOf(defaultItemType) : selectedItemType;

      dialog = new AlertDialog.Builder(this).setTitle("Choose a type of item").setSingleChoiceItems(adapter, choiceItem, new ProductEditChoiceListener(this)).create();
      break;

    case 1897:
      dialog = customFieldHelper.createDateDialog();
      break;

    case 2873:
      dialog = customFieldHelper.createTimeDialog();
      break;

    case 4:
      dialog = new AlertDialog.Builder(this).setMessage("Really delete this item?").setPositiveButton(R.string.yes, new ProductEditConfirmListener(this))
          .setNegativeButton(R.string.no, new ProductEditNeutralListener(this)).create();
      break;

    // Tax-code picker backed by a cursor. The pre-checked row is found by matching the hidden
    // tax-code id against the cursor.
    case 3:
      final Cursor taxCodesCursor = session.getTaxCodes(sessionState);
      int taxcodeIndex = AppUtils.findPosition(taxCodesCursor, taxCodeEdit.getText().toString());
      dialog = new AlertDialog.Builder(this).setTitle("Select a tax code")
          .setSingleChoiceItems(taxCodesCursor, taxcodeIndex, "name", new ProductEditCursorListener(this, taxCodesCursor))
          .setPositiveButton("Not Set", new ProductEditClearListener(this)).setNeutralButton("New", new ProductEditReloadListener(this))
          .setNegativeButton(R.string.cancel, new ProductEditDismissListener(this)).create();
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface d) {
          taxCodesCursor.close();
        }
      });
      break;

    default:
      dialog = super.onCreateDialog(dialogId);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();

    if (action == 2) {
      inflater.inflate(R.menu.option_edit_item, menu);
    } else {
      inflater.inflate(R.menu.option_add_item, menu);
    }

    return true;
  }

  @Override
  public void onDeleteClick(View view) {
    showDialog(4);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.menu_cancel:
      onCancelClick(null);
      break;
    case R.id.menu_delete:
      onDeleteClick(null);
      break;
    case R.id.menu_save:
      onSaveClick(null);
      break;
    case android.R.id.home:
      finish();
      break;
    }
    return true;
  }

  @Override
  protected void onPrepareDialog(int dialogId, Dialog dialog) {
    switch (dialogId) {
    // Removing the managed tax-code dialog while preparing it makes the next `showDialog(3)` build
    // it again, with a fresh cursor and the current selection.
    case 3:
      removeDialog(dialogId);
      break;

    case 1897:
      customFieldHelper.prepareDateDialog(dialog);
      break;

    case 2873:
      customFieldHelper.prepareTimeDialog(dialog);
      break;
    default:
      break;
    }
    super.onPrepareDialog(dialogId, dialog);
  }

  @Override
  public void onSaveClick(View view) {
    saveProduct();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Custom-field selections are flushed into the helper before its getters are read, so the
    // saved values match what is on screen.
    super.onSaveInstanceState(outState);

    outState.putLong("itemId", this.itemId);
    outState.putLong("existingItemId", this.existingItemId);
    outState.putInt("selectedItemType", selectedItemType);
    outState.putLong("selectedCategoryId", categoryId);

    customFieldHelper.flush();
    outState.putSerializable("customDateFlds", (Serializable) customFieldHelper.getCustomDateFields());
    outState.putSerializable("customTimeFlds", (Serializable) customFieldHelper.getCustomTimeFields());
    outState.putSerializable("customFields", customFieldHelper.getCustomFields());
    outState.putString("selectedCustomDateField", customFieldHelper.getSelectedDateField());
    outState.putString("selectedCustomTimeField", customFieldHelper.getSelectedTimeField());
    outState.putSerializable("selectedBarcodeField", customFieldHelper.getSelectedBarcodeField());
  }

  public void onSelectItemTypeClick(View view) {
    showDialog(1);
  }

  public void onTaxcodeClick(View view) {
    showDialog(3);
  }

}
