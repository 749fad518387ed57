/*
 * Lists the price levels of one record, with each level's name, percentage and calculated price,
 * under a header row. A click opens the record behind that row.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ProductPriceLevelsActivity extends BaseSimpleListActivity {

  private long recordId;
  /**
   * The number format is created once per activity and passed, through the activity, to the row
   * binder that formats the level values.
   */
  DecimalFormat percentFormat;

  public ProductPriceLevelsActivity() {
    percentFormat = (DecimalFormat) NumberFormat.getInstance();
  }

  /**
   * A no-op handler, so the layout's add button does nothing on this screen.
   */
  public void onAddClick(View view) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_generic_tab_list);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Without extras, `recordId` stays 0 and the cursor is queried for id 0.
      this.recordId = extras.getLong("recordid");
    }

    registerForContextMenu(getListView());

    int row_header = R.layout.row_header_pricelevel;
    addHeaderRow(row_header);

    Cursor aCursor = ListDataStore.priceLevelsCursor(sessionState, this.recordId);
    // The activity manages the cursor's lifecycle, so it is not closed here.
    startManagingCursor(aCursor);

    String[] from = new String[] { "pl_name", "pl_pct", "calculatedprice", "_id" };
    int[] to = new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };

    SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item_pricelevel, aCursor, from, to);

    adapter.setViewBinder(new PriceLevelPercentBinder(this));

    setListAdapter(adapter);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    super.onListItemClick(list, view, position, id);

    // position is offset by one for the header row
    Cursor aCursor = (Cursor) getListAdapter().getItem(position - 1);
    // The row's "_id" is the one read from the price-levels cursor and is what `openRecord`
    // receives.
    long recordId = AppUtils.getLong(aCursor, "_id");

    AppUtils.editPriceLevel(this, recordId);
  }

}
