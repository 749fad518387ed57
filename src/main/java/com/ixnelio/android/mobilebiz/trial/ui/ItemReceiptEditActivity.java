/*
 * Lets the user edit the item receipt for one purchase order. onCreate reads the order id, receipt
 * id and action from the launching intent, loads the receipt through the session, fills the header
 * views and inflates one table row per receipt line. Each row's views are tagged with strings
 * built from their line, and onSaveClick finds them again by those tags to copy the edits back
 * before saving. The receive date is kept in receiveDate, which seeds the date picker and is
 * carried across recreation through the saved instance state. When action is 2, only the order id
 * is looked up from the receipt id and nothing is loaded or shown.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ItemReceiptEditActivity extends BaseActivity {
	
	/**
	 * Both ids come from the "purchaseorder" and "id" extras and stay 0 when the intent carries no
	 * extras.
	 */
	private long purchaseOrderId, receiptId;
	/**
	 * Read from the "action" extra: 2 resolves the order from the receipt id, and only 1 persists
	 * the receipt on save.
	 */
	private int action;
	
	private DatePickerDialog.OnDateSetListener dateSetListener = new ItemReceiptEditDateSetListener(this);
	Calendar receiveDate;
	private ReceiptInfo receipt;
	private TableLayout linesTable;
	private Button dateButton;
	private TextView poText;
	private TextView vendorText;
	private EditText memoEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itemreceipt_edit);
		// Keeps the soft keyboard closed when the screen opens, even though the memo and row
		// fields are editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			purchaseOrderId = extras.getLong("purchaseorder");
			receiptId = extras.getLong("id");
			action = extras.getInt("action");
		}
		linesTable = (TableLayout) findViewById(R.id.ir_tbl_lines);

		dateButton = (Button) findViewById(R.id.ir_date);
		memoEdit = (EditText) findViewById(R.id.ir_memo);
		poText = (TextView) findViewById(R.id.ir_po);
		vendorText = (TextView) findViewById(R.id.ir_vendor);
		
		
		if (action == 2) {
			purchaseOrderId = session.getPurchaseOrderIdByReceipt(receiptId);
		} else {
		// A null receipt leaves every field empty, and no rows are added.
		receipt = session.loadReceipt(purchaseOrderId);
		if (receipt != null) {
			receiveDate = receipt.date;
			if (receiveDate == null)
				receiveDate = Calendar.getInstance();
			// A date restored from saved state takes precedence over the receipt's own date, so a
			// date picked before a rotation is kept.
			if (savedInstanceState != null)
				receiveDate = (Calendar) savedInstanceState.getSerializable("receiveDate");
			dateButton.setText(AppUtils.formatDate(sessionState, receiveDate.getTime()));
			memoEdit.setText(receipt.description);
			poText.setText(receipt.code);
			vendorText.setText(receipt.name);
		
		
			ArrayList<ReceiptLine> lines = receipt.lines;
			for (int i = 0 ; i < lines.size() ; i++) {
				ReceiptLine line = lines.get(i);
				TableRow row = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_itemreceipt_edit_row, null);
				CheckBox cbox = ((CheckBox) row.findViewById(R.id.ir_row_cbox));
				// The tag strings join a prefix with the line's string form, and onSaveClick
				// rebuilds the same strings, so each line must produce a distinct, unchanged
				// string between the two calls.
				cbox.setTag("cbox" + line);
				TextView itemText = (TextView) row.findViewById(R.id.ir_row_item);
				EditText memoText = (EditText) row.findViewById(R.id.ir_row_memo);
				memoText.setTag("memo" + line);
				EditText qtyText = (EditText) row.findViewById(R.id.ir_row_qty);
				qtyText.setTag("qty" + line);
				TextView onHandText = (TextView) row.findViewById(R.id.ir_row_onhand);
				TextView remainingText = (TextView) row.findViewById(R.id.ir_row_remaining);
				
				itemText.setText(line.getCode());
				memoText.setText(line.getNote());
				qtyText.setText(AppUtils.formatAmount(line.getCost()));
				onHandText.setText(AppUtils.formatAmount(line.getQty()));
				remainingText.setText(AppUtils.formatAmount(line.getCost()));
			
				// Rows with an even index (0, 2, 4 and so on) get the alternate background, which
				// stripes the table starting with the first row.
				if ((i % 2) == 0)
					row.setBackgroundColor(AppUtils.getAlternateRowColor());
				linesTable.addView(row);
			}
		}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// showDialog creates each id's dialog once and then reuses it, so the picker opens on the
		// value receiveDate held the first time it was shown; receiveDate is only set once a
		// receipt has been loaded.
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this, dateSetListener, receiveDate.get(Calendar.YEAR), receiveDate
					.get(Calendar.MONTH), receiveDate.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	public void onReceiveDateClick(View v) {
		showDialog(1);
	}
	
	@Override
	public void onSaveClick(View v) {
		EditText memoText = (EditText) findViewById(R.id.ir_memo);
		// The header edits go onto the receipt object before the lines are walked, so a single
		// saveReceipt call carries all of them.
		receipt.description =  AppUtils.getText(memoText);
		receipt.date = receiveDate;
		
		ArrayList<ReceiptLine> lines = receipt.lines;
		for (int i = 0 ; i < lines.size() ; i++) {
			ReceiptLine line = lines.get(i);
			// The lines are looked up by the tags that onCreate set, in the same order, so each
			// line gets back the values from its own row.
			CheckBox cbox= ((CheckBox) linesTable.findViewWithTag("cbox" + line));
			EditText memoText2 = (EditText) linesTable.findViewWithTag("memo" + line);
			EditText qtyText = (EditText) linesTable.findViewWithTag("qty" + line);
			
			line.setActive(cbox.isChecked());
			line.setDiscount(AppUtils.parseAmount(qtyText.getText()));
			line.setNote(AppUtils.getText(memoText2));
		}
		
		// For any action other than 1 the edits stay in memory only; a positive id from
		// saveReceipt counts as success.
		if (action == 1) {
			long rv = session.saveReceipt(receipt);
			AppUtils.showToast(this, rv > 0 ? "Record was saved" : "Failed to save record");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the picked date so that onCreate can restore it after recreation.
		outState.putSerializable("receiveDate", receiveDate);
	}

}
