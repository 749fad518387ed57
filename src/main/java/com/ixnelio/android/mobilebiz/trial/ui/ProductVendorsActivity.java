/*
 * Lists one item's vendor prices and opens the screens that add or edit them. loadVendors queries
 * prices for the intent's record id and binds the vendor and price columns through a custom
 * binder. It runs in onCreate and again in onResume, so the list is queried afresh each time the
 * screen comes back to the front.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ProductVendorsActivity extends BaseSimpleListActivity {
	
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	private long recordId;
	DecimalFormat priceFormat = (DecimalFormat)NumberFormat.getInstance();

	private void loadVendors() {
		Cursor cursor = ListDataStore.getVendorPrices(recordId);
		// The activity deactivates and requeries this cursor along with its own lifecycle.
		startManagingCursor(cursor);
		
		String[] from = new String[] { "entityid", "vp_price" };
		int[] to = new int[] { R.id.text1, R.id.text2};
		SimpleCursorAdapter contacts = new SimpleCursorAdapter(
				this, R.layout.list_item_vendors, cursor, from, to);
		contacts.setViewBinder(new ProductVendorPriceBinder(this));
		setListAdapter(contacts);
	}

	public void onAddVendorPriceClick(View view) {
		AppUtils.addVendorPrice(this, recordId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itemvendors_list);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			recordId = extras.getLong("recordid");
		}
		
		registerForContextMenu(getListView());
		addHeaderRow(R.layout.row_header_vendors);
		
		loadVendors();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadVendors();
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// For a cursor adapter, id is the clicked row's _id value.
		AppUtils.editVendorPrice(this, id);
	}
	
	
}
