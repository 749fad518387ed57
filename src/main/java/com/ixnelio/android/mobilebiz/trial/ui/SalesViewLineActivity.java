/*
 * Shows the lines of one transaction, given by the "transaction" extra, under a header row that
 * holds totals, tax labels and line buttons, and handles every line action. onResume reloads the
 * transaction each time, fills the header, then calls updateLineButtons and loadLines. Actions
 * that change lines either reload the list or reopen the transaction. Items arrive from a product
 * picker, as one id or many, or from two flows run by BarcodeScanController; all of these come
 * back through onActivityResult. selectedLine keeps the chosen line across a picker round trip and
 * is saved with instance state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.TransactionTypes;

import java.util.ArrayList;

public class SalesViewLineActivity extends BaseSimpleListActivity {

  ReportDatabase2 dataStore;

  /**
   * Context-menu item ids: onCreateContextMenu adds them and onContextItemSelected dispatches on
   * the same values.
   */
  private static final int MENU_CT_EDIT_LINE = 1;

  private static final int MENU_CT_COPY_LINE = 2;
  private static final int MENU_CT_COPY_LINE_TO = 3;
  private static final int MENU_CT_COPY_ALL_LINES_TO = 4;

  private static final int MENU_CT_DELETE_LINE = 5;

  private static final int MENU_CT_MOVE_LINE_UP = 6;
  private static final int MENU_CT_MOVE_LINE_DOWN = 7;

  private static final int MENU_CT_GOTO_ITEM = 8;

  /**
   * Dialog ids that onCreateDialog maps to BarcodeScanController's quantity and not-found dialogs.
   */
  private static final int DIALOG_ADDITEM = 27532;
  private static final int DIALOG_ITEMNOTFOUND = 27554;

  /**
   * Reassigned on every resume and read only inside onResume.
   */
  private Cursor transactionCursor;

  /**
   * -1 until onCreate reads the extra; every session call in this class uses it as the current
   * transaction.
   */
  long transactionId = -1L;

  private String transactionType;

  /**
   * Runs the scanning flow and holds the quantity used for scanned items; created in onCreate.
   */
  private BarcodeScanController lineActions;

  /**
   * Despite its name, this view is added through addHeaderRow, so it sits at list position 0 and
   * shifts every line down by one.
   */
  private View footerView;

  /**
   * Line chosen for "Copy line to"; kept until the picker returns with request code 2.
   */
  private long selectedLine;

  /**
   * Compared against the locked status ids in updateLineButtons.
   */
  private int transactionStatus;

  private boolean taxInclusive;

  /**
   * Set from the "scanmode" extra; when true, the screen goes straight into scanning.
   */
  private boolean scanMode;

  /**
   * Adds one item id with the given quantity through the same addItems call used for lists of ids.
   * It then names the item in a toast from its "itemid" column, using an empty name if no row is
   * found.
   */
  private void addItemToSale(long itemId, double qty) {
    ContentValues cv = new ContentValues();

    ArrayList<String> ids = new ArrayList<String>();
    ids.add(itemId + "");
    session.addItems(sessionState, this.transactionId, ids, qty);

    String itemName = "";
    Cursor item = session.getItem(itemId);
    if (item.moveToFirst()) {
      itemName = AppUtils.getString(item, "itemid");

    }
    item.close();

    AppUtils.showShortToast(this, "Added " + itemName + " to sale");

    // Restarts scanning at once so several items can be scanned in a row.
    lineActions.startScan();
  }

  private void loadLines() {
    Cursor cursor = session.getTransactionLines(transactionId);
    // The activity manages this cursor's lifecycle, so it is not closed here even though each
    // reload replaces it.
    startManagingCursor(cursor);

    // The column-title row shows only when the transaction has at least one line.
    AppUtils.setViewVisible(this, R.id.subtitle_text_row, cursor.getCount() > 0);

    String[] cols = new String[] { "itemid", "grossamt", "quantity", "memo" };

    SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this,
        R.layout.list_item_transactionline, cursor, cols, new int[] { R.id.text1,
            R.id.text2, R.id.text3, R.id.text4 });

    // LineItemViewBinder takes over binding of the four mapped columns into the row views.
    cursorAdapter.setViewBinder(new LineItemViewBinder(this));
    setListAdapter(cursorAdapter);
  }

  private boolean isPurchaseOrder() {
    // Purchase orders get a restricted product picker and no tax, discount or shipping rows.
    return "purchaseorder".equals(transactionType);
  }

  @SuppressWarnings("unlikely-arg-type")
  public final void updateLineButtons() {
    // The buttons change only while the status is not locked. For a locked status their visibility
    // stays as the layout or an earlier call left it.
    if (!session.getStatusIds(sessionState.getCompanyId(),
        TransactionTypes.LOCKED).contains(transactionStatus)) {
      boolean showItemButton = preferences.getBoolean(
          "sales_showitem_btn", true);
      boolean scanItemButton = preferences.getBoolean(
          "sales_scanitem_btn", false);

      // Show edit item button?
      footerView.findViewById(R.id.tran_editlinebtn).setVisibility(
          showItemButton ? View.VISIBLE : View.GONE);

      // The scan button needs both the preference and an installed app that answers the ZXing SCAN
      // intent.
      boolean hasScanner = AppUtils.isIntentAvailable(this,
          "com.google.zxing.client.android.SCAN");

      // Show scan item button?
      footerView.findViewById(R.id.tran_scanlinebtn).setVisibility(
          scanItemButton && hasScanner ? View.VISIBLE : View.GONE);

    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    // Request code 1 comes from onAddLineClick, and 2 and 3 from the transaction pickers in
    // onContextItemSelected. 17328 and 30295 are results handed to BarcodeScanController.
    switch (requestCode) {

    case 1: {
      if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
          // A multi-select result carries "items". AddLineItemsTask adds those lines in the
          // background, and the early return skips super.onActivityResult.
          if (extras.containsKey("items")) {
            ArrayList<String> itemIds = extras.getStringArrayList("items");
            if (itemIds != null && !itemIds.isEmpty()) {
              Double qty = extras.getDouble("itemqty", 1D);
              if (qty == null)
                qty = 1D;

              if (!itemIds.isEmpty())
                new AddLineItemsTask(this, itemIds, qty).execute();

              return;
            }
          }

          // A single "item" result opens the new-line editor for that item instead of adding it
          // directly.
          if (extras.containsKey("item")) {
            Long item = extras.getLong("item");
            if (item != null) {
              AppUtils.openNewLine(this, Long.valueOf(transactionId), item);
              return;
            }
          }
        }
      }
    }
      break;
    case 30295:
      if (resultCode == RESULT_OK) {
        long itemId = lineActions.onScanResult(resultCode, intent);

        // An id of 0 or less means nothing matched, and nothing is added; otherwise the quantity
        // held by lineActions is used.
        if (itemId > 0)
          addItemToSale(itemId, lineActions.quantity);

      }
      break;
    case 17328:
      if (resultCode == RESULT_OK) {
        long itemId = lineActions.parseItemResult(resultCode, intent);

        if (itemId > 0)
          addItemToSale(itemId, lineActions.quantity);
      }
      break;
    case 2:
      if (resultCode == RESULT_OK && intent != null) {
        long selectedTranId = intent.getLongExtra("transaction", 0);

        if (selectedTranId > 0) {
          Cursor tran = session.getTransaction(selectedTranId);
          // Checks that the picked transaction exists before copying selectedLine into it, then
          // opens that transaction.
          if (tran.moveToFirst() &&
              session.copyLine(selectedLine, selectedTranId, sessionState)) {
            AppUtils.showToast(this, "Line was copied to this transaction");
            AppUtils.openTransaction(this, selectedTranId, null, false);
          } else
            AppUtils.showToast(this, "Failed to copy line");
          tran.close();
        }
      }
      break;
    case 3:
      if (resultCode == RESULT_OK && intent != null) {
        long selectedTranId = intent.getLongExtra("transaction", 0);

        if (selectedTranId > 0) {
          Cursor tran = session.getTransaction(selectedTranId);
          // Copies every line of this transaction, not only the selected one.
          if (tran.moveToFirst() &&
              session.copyLines(this.transactionId, selectedTranId,
                  sessionState)) {
            AppUtils.showToast(this, "All lines were copied to this transaction");
            AppUtils.openTransaction(this, selectedTranId, null, false);
          } else
            AppUtils.showToast(this, "Failed to copy lines");
          tran.close();
        }

      }
      break;
    }
    // Reached for all request codes except the early returns in case 1.
    super.onActivityResult(requestCode, resultCode, intent);
  }

  public void onAddLineClick(final View v) {
    Intent intent = new Intent(this, ProductsActivity.class);
    intent.putExtra("action", 5);
    intent.putExtra("allowMultiSelect", true);
    if (isPurchaseOrder())
      intent.putExtra("itemtype", "1");

    // Code 1 routes the picked ids back to onActivityResult; for purchase orders the list is
    // limited with itemtype "1".
    startActivityForResult(intent, 1);
  }

  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    switch (item.getItemId()) {

    case MENU_CT_EDIT_LINE: {
      // The header row takes list position 0, so a line's position is its 1-based line number.
      AppUtils.editLine(this, Long.valueOf(transactionId), Long.valueOf(info.id), info.position);
    }
      break;

    case MENU_CT_COPY_LINE: {
      AppUtils.copyLine(this, Long.valueOf(transactionId), Long.valueOf(info.id));
    }
      break;

    case MENU_CT_COPY_LINE_TO: {

      selectedLine = info.id;
      AppUtils.startForResult(this,
          AppUtils.createTransactionPicker(session, sessionState.getCompanyId(),
              this.transactionId), 2);
    }
      break;
    case MENU_CT_COPY_ALL_LINES_TO: {

      selectedLine = info.id;

      AppUtils.startForResult(this,
          AppUtils.createTransactionPicker(session, sessionState.getCompanyId(),
              this.transactionId), 3);
    }
      break;

    case MENU_CT_DELETE_LINE: {

      // After deleting, reopens the transaction screen and finishes this one instead of reloading
      // the list.
      session.deleteLine(info.id, transactionType, sessionState);
      AppUtils.showTransaction(this, transactionId);
      finish();
    }
      break;

    case MENU_CT_MOVE_LINE_UP: {
      // Moving changes the stored line order, so the list is rebuilt from a fresh cursor.
      session.moveLine(transactionId, info.id, true);
      loadLines();
    }
      break;

    case MENU_CT_MOVE_LINE_DOWN: {
      session.moveLine(transactionId, info.id, false);
      loadLines();
    }
      break;

    case MENU_CT_GOTO_ITEM: {
      // A line with no linked item gives 0 or less and is ignored.
      long itemId = session.getLineItemId(info.id, sessionState);
      if (itemId > 0)
        AppUtils.showItem(this, itemId);
    }
      break;

    }
    // Returns true for every id, so unmatched items never reach the base class.
    return true;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    dataStore = session;
    setContentView(R.layout.list_transactionlines);

    lineActions = new BarcodeScanController(this, session, sessionState);

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      transactionId = bundle.getLong("transaction");
      scanMode = bundle.getBoolean("scanmode", false);
    }
    if (savedInstanceState != null) {
      // Restores the line picked for "Copy line to" if the activity was recreated while the picker
      // was open.
      selectedLine = savedInstanceState.getLong("selectedLine");
    }

    registerForContextMenu(getListView());

    // This header holds the totals and line buttons that onResume fills in.
    footerView = addHeaderRow(R.layout.row_new_action_transactionline);

    if (scanMode) {
      // Turns the scan-button preference on so updateLineButtons shows the button, then starts the
      // scan flow right away.
      preferences.edit().putBoolean("sales_scanitem_btn", true).commit();
      lineActions.showItemNotFoundDialog();
    }
  }

  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    menu.setHeaderTitle("Actions for line " + info.position);
    menu.add(ContextMenu.NONE, MENU_CT_EDIT_LINE, ContextMenu.NONE, "Edit");
    menu.add(ContextMenu.NONE, MENU_CT_MOVE_LINE_UP, ContextMenu.NONE, "Move up");
    menu.add(ContextMenu.NONE, MENU_CT_MOVE_LINE_DOWN, ContextMenu.NONE,
        "Move down");
    menu.add(ContextMenu.NONE, MENU_CT_DELETE_LINE, ContextMenu.NONE,
        "Remove line");
    menu.add(ContextMenu.NONE, MENU_CT_COPY_LINE, ContextMenu.NONE, "Copy line");
    menu.add(ContextMenu.NONE, MENU_CT_COPY_LINE_TO, ContextMenu.NONE,
        "Copy line to");
    menu.add(ContextMenu.NONE, MENU_CT_COPY_ALL_LINES_TO, ContextMenu.NONE,
        "Copy all lines to");
    menu.add(ContextMenu.NONE, MENU_CT_GOTO_ITEM, ContextMenu.NONE, "Go to item");

  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog = null;
    switch (id) {
    case DIALOG_ADDITEM:
      dialog = lineActions.createQuantityDialog();
      break;
    case DIALOG_ITEMNOTFOUND:
      dialog = lineActions.createNotFoundDialog();
      break;
    default:
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
    // Tapping a line opens the same line editor as the Edit context action.
    AppUtils.editLine(this, Long.valueOf(transactionId), Long.valueOf(id), position);
  }

  @Override
  protected void onResume() {

    super.onResume();

    // Reloaded on every resume so totals and status reflect changes made in line editors. When no
    // row comes back, the header and list are left untouched.
    transactionCursor = session.getTransaction(transactionId);

    if (transactionCursor != null && transactionCursor.moveToFirst()) {

      transactionType = AppUtils.getString(transactionCursor, "trantype");
      transactionStatus = transactionCursor.getInt(transactionCursor.getColumnIndex("transtatus"));

      double shippingAmount = transactionCursor.getDouble(transactionCursor.getColumnIndex("transhipamt"));
      double discountAmount = transactionCursor.getDouble(transactionCursor.getColumnIndex("trandiscount"));
      double taxAmount = transactionCursor.getDouble(transactionCursor.getColumnIndex("trantaxamt"));
      double tax2Amount = transactionCursor.getDouble(transactionCursor.getColumnIndex("trantax2amt"));
      double grossAmount = transactionCursor.getDouble(transactionCursor.getColumnIndex("trangrossamt"));
      // Each amount is rounded with AppUtils.round before numberFormat writes it into the header.
      double tranAmount = transactionCursor.getDouble(transactionCursor.getColumnIndex("tranamount"));

      transactionStatus = transactionCursor.getInt(transactionCursor.getColumnIndex("transtatus"));
      taxInclusive = AppUtils.getBoolean(transactionCursor, "trantaxinc");

      ((TextView) footerView.findViewById(R.id.tran_subtotal)).setText(numberFormat.format(AppUtils.round(grossAmount)));
      ((TextView) footerView.findViewById(R.id.tran_discounttotal)).setText(numberFormat.format(AppUtils.round(discountAmount)));
      ((TextView) footerView.findViewById(R.id.tran_taxtotal)).setText(numberFormat.format(AppUtils.round(taxAmount)));
      ((TextView) footerView.findViewById(R.id.tran_shiptotal)).setText(numberFormat.format(AppUtils.round(shippingAmount)));
      ((TextView) footerView.findViewById(R.id.tran_total)).setText(numberFormat.format(AppUtils.round((tranAmount))));

      ((TextView) footerView.findViewById(R.id.text1)).setText("Description");
      ((TextView) footerView.findViewById(R.id.text2)).setText("Gross Amt");
      ((TextView) footerView.findViewById(R.id.text3)).setText("Qty");

      String tranTaxType = AppUtils.getString(transactionCursor, "trantaxtype");
      boolean tranTaxable = AppUtils.getBoolean(transactionCursor, "trantaxable");

      // An explicit trantaxtype wins; otherwise a taxable transaction counts as type 2 and a
      // non-taxable one as type 1. Example: an empty type with trantaxable false gives 1, so the
      // second-tax row stays hidden.
      int taxType = AppUtils.isNotEmpty(tranTaxType)
          ? AppUtils.getInt(transactionCursor, "trantaxtype") : tranTaxable ? 2 : 1;

      // Tax types 3 and 4 carry a second tax amount
      boolean showTax2Amount = taxType == 3 ||
          taxType == 4;

      if (showTax2Amount) {
        // The second-tax row and its total are made visible only for types 3 and 4.
        AppUtils.setViewVisible(this, R.id.tran_tax2total_row, true);
        ((TextView) footerView.findViewById(R.id.tran_tax2total)).setText(numberFormat.format(AppUtils.round(tax2Amount)));
      }

      CompanySettings prefs = session.getCompanySettings();

      TextView taxLabel = (TextView) footerView.findViewById(R.id.tran_taxtotal_lbl);
      TextView tax2Label = (TextView) footerView.findViewById(R.id.tran_tax2total_lbl);

      // Labels come from company settings for this transaction type and tax type; empty labels
      // fall back to the tax1 and tax2 string resources.
      String tax1Label = prefs.getTaxLabel(transactionType,
          taxType);

      String tax2Label_ = prefs.getTax2Label(transactionType,
          taxType);

      if (AppUtils.isEmpty(tax1Label))
        tax1Label = getString(R.string.tax1);

      if (AppUtils.isEmpty(tax2Label_))
        tax2Label_ = getString(R.string.tax2);

      // Tax-inclusive transactions prefix both labels; example: a label "X" is shown as "Inc X:".
      if (taxInclusive) {
        tax1Label = "Inc " + tax1Label;
        tax2Label_ = "Inc " + tax2Label_;
      }

      taxLabel.setText(tax1Label + ":");
      tax2Label.setText(tax2Label_ + ":");

      // Runs after transactionStatus is read above, because the lock check depends on it.
      updateLineButtons();

      // Purchase orders hide the tax, second-tax, discount and shipping rows, which overrides the
      // second-tax row shown above.
      if (isPurchaseOrder()) {
        AppUtils.setViewVisible(this, R.id.tran_taxtotal_row, false);
        AppUtils.setViewVisible(this, R.id.tran_tax2total_row, false);
        AppUtils.setViewVisible(this, R.id.tran_discounttotal_row, false);
        AppUtils.setViewVisible(this, R.id.tran_shiptotal_row, false);
      }

      // Lines load last, after the header is filled.
      loadLines();
    }

    if (transactionCursor != null)
      transactionCursor.close();

  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so the "Copy line to" target survives recreation before the picker returns.
    outState.putLong("selectedLine", selectedLine);
  }

  public void onScanClick(final View v) {
    // Starts the same scan flow that scan mode starts in onCreate.
    lineActions.showItemNotFoundDialog();
  }
}
