/*
 * Lists the statuses for one transaction type, taken from the "transactiontype" extra, and lets
 * the user search, add, edit and delete them. The base list class calls queryAll, or queryCursor
 * with the search text, and binds the result through createAdapter. Every query, title and menu
 * decision reads the transactionType field that onCreate sets. refresh runs on each resume, so
 * changes made in the status editor appear when the user returns. The Add action is hidden for
 * invoices and cash sales, and system statuses cannot be deleted.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DecimalFormat;

public class SalesStatusActivity extends BaseSearchableListActivity_ {

  /**
   * Set once in onCreate from the intent, then used to scope every query, title, editor launch and
   * menu choice.
   */
  private String transactionType;

  DecimalFormat decimalFormat = new DecimalFormat("0.#");

  @Override
  protected final Cursor queryCursor(final String filter) {
    // Filtered variant used while the search box has text; results stay limited to the current
    // transaction type.
    return session.searchStatuses(sessionState, transactionType, filter);
  }

  @Override
  protected final void onItemClick(final ListView l, final View v, final int position, final long id) {
    super.onItemClick(l, v, position, id);
    // The row id passed in is used directly as the status id for the editor, so no lookup is
    // needed.
    AppUtils.editStatus(this, id, transactionType);
  }

  @Override
  protected final CursorAdapter createAdapter() {

    String[] cols = new String[] { "name", "probability" };
    int[] to = new int[] { R.id.text1 };

    SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.simple_list_item_1,
        this.cursor, cols, to);

    // Only estimates get SalesStatusNameBinder; other types keep SimpleCursorAdapter's default
    // binding of the mapped columns.
    if (AppUtils.isEstimate(this.transactionType))
      adapter.setViewBinder(new SalesStatusNameBinder(this));

    return adapter;
  }

  @Override
  protected final Cursor queryAll() {
    return session.getStatuses(sessionState, transactionType);
  }

  @Override
  public void onAddClick(final View v) {
    // The two checks are independent. An estimate opens the new-quote-status screen and a sales
    // order opens the new-sales-order-status screen; any other type does nothing here.
    if (AppUtils.isEstimate(this.transactionType))
      AppUtils.newQuoteStatus(this);

    if (AppUtils.isSalesOrder(this.transactionType))
      AppUtils.newSalesOrderStatus(this);

  }

  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

    boolean itemSelected = false;

    switch (item.getItemId()) {
    case R.id.menu_delete:
      // info.id is the row id of the long-pressed status; refresh reloads the cursor so the
      // deleted row disappears.
      session.deleteStatus(info.id);
      AppUtils.showToast(this, "Status was deleted.");
      refresh();
      itemSelected = true;
      break;
    case R.id.menu_edit:
      AppUtils.editStatus(this, info.id, transactionType);
      itemSelected = true;
      break;
    default:
      // Unhandled items go to the base class so its own context actions keep working.
      itemSelected = super.onContextItemSelected(item);
      break;
    }

    return itemSelected;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so it is in effect when the activity's window and
    // views are built.
    Screens.applyTheme(this);
    super.onCreate(savedInstanceState);
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      this.transactionType = extras.getString("transactiontype");
    }

    setContentView(R.layout.activity_transactionstatus_list);
    registerForContextMenu(this.getListView());

    addCountBoxHeader();

    // The checks are independent, so whichever type matches sets the title; with no match the
    // activity keeps its default title.
    if (AppUtils.isEstimate(this.transactionType))
      setTitle(R.string.title_status_quote);

    if (AppUtils.isSalesOrder(this.transactionType))
      setTitle(R.string.title_status_salesorder);

    if (AppUtils.isInvoice(this.transactionType))
      setTitle(R.string.title_status_invoice);

    if (AppUtils.isCashSale(this.transactionType))
      setTitle(R.string.title_status_cashsale);

    if (AppUtils.isCustomerPayment(this.transactionType))
      setTitle(R.string.title_status_customerpayment);

    initSearchBox();
  }

  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle("Actions");
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

    MenuInflater mi = getMenuInflater();
    mi.inflate(R.menu.ctx_list_statuses, menu);

    Long id = info.id;
    if (id != null) {
      // Loads the long-pressed status only to read its issystem flag, and closes the cursor right
      // after that check.
      Cursor cursor = session.getStatus(id);
      if (cursor.moveToFirst()) {
        // System statuses cannot be deleted
        if (AppUtils.getInt(cursor, "issystem") == 1)
          AppUtils.setMenuItemVisible(menu, R.id.menu_delete, false);
      }
      cursor.close();
    }

    // The Add entry from the menu resource is hidden for invoices and cash sales, the same rule
    // the options menu applies.
    if (AppUtils.isInvoice(transactionType) || AppUtils.isCashSale(transactionType)) {
      AppUtils.setMenuItemVisible(menu, R.id.menu_add, false);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    // onOptionsItemSelected dispatches on the ids Menu.FIRST and Menu.FIRST + 1; 2 is the
    // always-show-as-action flag.
    MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Add")
        .setIcon(R.drawable.actbar_content_new), 2);
    MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Lists")
        .setIcon(R.drawable.actbar_list), 2);

    MenuItem addItem = menu.findItem(Menu.FIRST);
    // Add is hidden rather than left out, so both ids exist for every type.
    if (AppUtils.isInvoice(transactionType)
        || AppUtils.isCashSale(transactionType)) {
      addItem.setVisible(false);
    }
    return true;
  }

  public void onListClick(final View v) {
    AppUtils.showLists(this);
    // Finishes so that Back from the lists screen does not return to this one.
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {

    case android.R.id.home:
      AppUtils.goHome(this);
      break;

    case Menu.FIRST:
      // Passing null works because onAddClick never reads its view argument.
      onAddClick(null);
      break;
    case Menu.FIRST + 1:
      AppUtils.showLists(this);
      break;
    }
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads on every resume, so statuses added or edited in the editor appear when the user
    // comes back.
    refresh();
  }
}
