/*
 * Builds a sectioned list of transaction types and, on a tap, turns the row position back into a
 * type key for AppUtils.listSales. The row labels added in onCreate and the two type arrays must
 * stay in the same order and length, since positions are mapped to keys by index.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.BaseSectionAdapter;

/**
 * Lists the transaction types by section (sales, purchasing); a row opens the list of its type.
 */
public class TransactionsMenu extends BaseSimpleListActivity_ {

	/**
	 * Type keys in the order of the Sales labels; this array's length also fixes where the
	 * Purchasing header row falls.
	 */
	private static final String[] SALES_TYPES = { "estimate", "salesorder", "invoice", "cashsale" };
	private static final String[] PURCHASE_TYPES = { "purchaseorder", "itemreceipt", "vendorbill" };

	BaseSectionAdapter sections = new TransactionsSeparatorAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_lists);
		setTitle("Transactions");
		sections.addSection("Sales", new ArrayAdapter<String>(this, R.layout.simple_list_item_1, R.id.text1,
				new String[] { "Quotes", "Sales orders", "Invoices", "Cash sales" }));
		sections.addSection("Purchasing", new ArrayAdapter<String>(this, R.layout.simple_list_item_1, R.id.text1,
				new String[] { "Purchase orders", "Item receipts", "Vendor bills" }));
		setListAdapter(sections);
	}

	@Override
	protected void onItemClick(ListView l, View v, int position, long id) {
		// Row 0 and row 5 are the section headers.
		if (position >= 1 && position <= SALES_TYPES.length) {
			AppUtils.listSales(this, SALES_TYPES[position - 1]);
		} else if (position > SALES_TYPES.length + 1) {
			// Skips the Sales rows and both headers: position 6 gives 6 - 4 - 2 = 0,
			// purchaseorder; position 5 falls through both branches and does nothing.
			AppUtils.listSales(this, PURCHASE_TYPES[position - SALES_TYPES.length - 2]);
		}
	}
}
