/*
 * Lists the item receipts and vendor bills linked to the transaction given by the "transaction"
 * extra, below a header row, binding number, total quantity, status, amount and date through
 * ReceiptsViewBinder. Tapping a row opens a receipt or a bill screen, chosen by the row's
 * trantype.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;

public class ReceiptsAndBillsActivity extends BaseSimpleListActivity {

	private long entityId;
	private long transactionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_receipts);
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Without extras transactionId stays 0.
			this.transactionId = extras.getLong("transaction");
		}
		Cursor c = this.session.getTransaction(this.transactionId);
		this.entityId = AppUtils.getLong(c, "entity");
		c.close();

		this.addHeaderRow(R.layout.row_header_sales_receipts);

		Cursor cursor = this.session.getReceiptsAndBills(this.transactionId);
		this.startManagingCursor(cursor);
		// from and to pair up by position: tranid goes to text1 and trandate to text5.
		String[] from = new String[] { "tranid", "TOTAL_QTY", "STATUS_NAME", "tranamount",
				"trandate" };
		int[] to = new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 };

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.list_item_sales_receipts, cursor, from, to);

		adapter.setViewBinder(new ReceiptsViewBinder(this));

		this.setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The list has a header row, so adapter positions are shifted by one
		Cursor cursor = (Cursor) getListAdapter().getItem(position - 1);
		// Only "itemreceipt" and "vendorbill" open a screen; any other type does nothing. The row
		// id is passed on as the record id.
		String trantype = AppUtils.getString(cursor, "trantype");
		if (trantype.equals("itemreceipt")) {
			AppUtils.showItemReceipt(this, id);
		}
		if (trantype.equals("vendorbill")) {
			AppUtils.showVendorBill(this, id, null, false);
		}


	}
}
