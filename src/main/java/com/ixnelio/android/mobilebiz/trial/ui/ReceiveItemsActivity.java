/*
 * Shows one item receipt (goods received against a purchase order) as a header row of vendor,
 * date, PO, memo and totals above a list of its receipt lines, and lets the user edit, reorder,
 * remove and add lines. onCreate reads the ids from the launching intent or from saved state,
 * loads the header with loadRecord and the lines with loadLines, then, if no PO is known, asks the
 * user to pick one; picking a PO creates a new receipt, opens it on a fresh screen and closes this
 * one. Line edits come back through onActivityResult as REQ_EDIT results and are written through
 * the session before the lines are reloaded. Menu choices flow from label dialogs through the
 * on*ActionSelected methods into handleAction, which shows a dialog or opens another screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReceiveItemsActivity extends BaseSimpleListActivity {
	
	/**
	 * Set to this in onCreate; the dialog builders and the PO link in refreshViews use it.
	 */
	Context context;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them. They share
	 * values with the dialog ids, but the two sets never meet.
	 */
	private static final int REQ_VENDOR = 3;

	private static final int REQ_EDIT = 2;
	
	private static final int REQ_PO = 4;
	
	/**
	 * Dialog ids for showDialog, built in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;

	protected static final int DELETE_DIALOG_ID = 2;
	
	protected static final int MORE_DIALOG_ID = 4;

	protected static final int SHARE_DIALOG_ID = 5;

	protected static final int EDIT_DIALOG_ID = 6;

	protected static final int MEMO_DIALOG_ID = 7;
	
	private static final int REMOVE_DIALOG_ID = 3;
	
	/**
	 * Action ids held by ActionItem entries. A tapped label is mapped back to one of these and
	 * passed to handleAction.
	 */
	private static final int MORE_SELECTION_GOTO_VENDOR = 8;

	/**
	 * Item ids for the list's long-press menu, read back in onContextItemSelected.
	 */
	private static final int CONTEXT_GOTO_ITEM = 4;

	private static final int CONTEXT_REMOVE_MEMBER = 3;

	private static final int CONTEXT_MOVE_DOWN_MEMBER = 2;

	private static final int CONTEXT_MOVE_UP_MEMBER = 1;

	private static final int EDIT_MEMO = 2;

	private static final int EDIT_CHANGE_DATE = 1;

	private static final int EDIT_DELETE_RECEIVE = 3;
	
	private static final int MORE_SELECTION_ALL_RECEIPTS = 7;

	private static final int MORE_SELECTION_PO = 6;

	private static final int SHARE_PDF = 5;

	private static final int SHARE_EMAIL = 4;
	
	private int action;

	Long poId;
	Long itemReceiptId;
	
	private Long vendorId;
	private String transactionNo;
	private String tranNumber;
	private String poNo;
	private double totalQty;
	private double totalAmt;
	
	Calendar date;
	String memo;
	
	/**
	 * Starts true and is cleared only when loadRecord finds a row. A receipt with no id keeps it
	 * true, which stops onCreate from asking for a vendor or saving a recent-record entry.
	 */
	private boolean recordMissing = true;
	
	ArrayList<ActionItem> editActions = new ArrayList<ActionItem>();
	ArrayList<ActionItem> moreActions = new ArrayList<ActionItem>();
	ArrayList<ActionItem> shareActions = new ArrayList<ActionItem>();
	
	ArrayList<ReceiptLine> lines = new ArrayList<ReceiptLine>();
	/**
	 * Set by the Remove context action just before REMOVE_DIALOG_ID is shown, and kept across
	 * restarts.
	 */
	long selectedLineId = -1;
	private View headerRow;
	
	/**
	 * Builds fresh lists on each call, so calls from both onCreate and onResume never add a label
	 * twice. The order of the add calls sets the order of the rows in each dialog.
	 */
	private void buildActionLists() {
		editActions = new ArrayList<ActionItem>();
		moreActions = new ArrayList<ActionItem>();
		shareActions = new ArrayList<ActionItem>();
		
		ActionItem a = new ActionItem(EDIT_CHANGE_DATE, "Change date");
		ActionItem b = new ActionItem(EDIT_MEMO, "Edit memo");
		ActionItem c = new ActionItem(EDIT_DELETE_RECEIVE, "Delete");
		ActionItem d = new ActionItem(SHARE_EMAIL, "Send as email");
		ActionItem e = new ActionItem(SHARE_PDF, "Print as PDF");
		ActionItem f = new ActionItem(MORE_SELECTION_GOTO_VENDOR, "Go to Vendor");
		ActionItem g = new ActionItem(MORE_SELECTION_PO, "Go to PO");
		ActionItem h = new ActionItem(MORE_SELECTION_ALL_RECEIPTS, "Show all receipts");
		
		editActions.add(a);
		editActions.add(b);
		editActions.add(c);
		shareActions.add(d);
		shareActions.add(e);
		moreActions.add(f);
		moreActions.add(g);
		moreActions.add(h);
	}

	/**
	 * Runs only for a positive receipt id. If the id is null or 0 nothing is read, and the fields
	 * keep their intent or saved values.
	 */
	private void loadRecord() {
		if (itemReceiptId != null && itemReceiptId > 0) {
			Cursor c = session.getItemReceipt(itemReceiptId);
			if (c.moveToFirst()) {
				vendorId = AppUtils.getLong(c, "entity");
				poId = AppUtils.getLong(c, "linkid");
				poNo = AppUtils.getString(c, "PO_NO");
				date = AppUtils.getCalendar(c, "trandate");
				memo = AppUtils.getString(c, "tranmemo");
				transactionNo = AppUtils.getString(c, "tranid");
				tranNumber = AppUtils.getString(c, "tranno");
				
				//lookup the totals
				totalQty = session.getTotalQuantity(itemReceiptId);
				
				// The amount is read with getDouble, so any fractional part stored in tranamount is
				// carried into totalAmt.
				totalAmt = AppUtils.getDouble(c, "tranamount");
				
				recordMissing = false;
			}
			c.close();
			
			// Reached only when an id was given but no row came back, so the screen closes instead
			// of showing an empty receipt.
			if (recordMissing) {
				AppUtils.showToast(this, "Record does not exist");
				finish();
			}
		}
	}

	/**
	 * Needs headerRow, which onCreate sets before its first call. Every header view is rewritten
	 * from the fields, so call this after any field change.
	 */
	private void refreshViews() {
		LinearLayout memoRow = (LinearLayout) headerRow.findViewById(R.id.ir_memo_row);
		TextView memoText = (TextView) headerRow.findViewById(R.id.ir_memo);
		// The memo row is hidden when the memo has no text, and its text is cleared so an old memo
		// can't show through.
		if (AppUtils.hasText(memo)) {
			memoRow.setVisibility(View.VISIBLE);
			memoText.setText(memo);
		} else {
			memoRow.setVisibility(View.GONE);
			memoText.setText("");
		}
		
		TextView totalQtyVal = (TextView) headerRow.findViewById(R.id.ir_total_qty);
		totalQtyVal.setText(AppUtils.formatQuantity(totalQty));
		
		TextView totalAmtVal = (TextView) headerRow.findViewById(R.id.ir_total_amt);
		totalAmtVal.setText(numberFormat.format(totalAmt));
		
		TextView poVal = (TextView) headerRow.findViewById(R.id.ir_po);
		poVal.setText(poNo);
		AppUtils.linkRecord(context, poVal, "purchaseorder", "" + poId);
		
		updateDateView();
		loadVendorName();
		
		// A receipt with no stored tranid shows a number from the session for display. tranNumber
		// is fetched only when empty, so a stored or restored value is kept.
		String displayNo = AppUtils.isEmpty(transactionNo) ? session.getTransactionNumber("itemreceipt", sessionState, false) : transactionNo;
		if (AppUtils.isEmpty(tranNumber)) {
			tranNumber = session.getTransactionNumber("itemreceipt", sessionState, true);
		}
		setTitleText(displayNo);
	}

	/**
	 * Ids with no case here are ignored.
	 */
	private void handleAction(int selection) {
		switch (selection) {
			case EDIT_CHANGE_DATE:
				showDialog(DATE_DIALOG_ID);
				break;
			case EDIT_DELETE_RECEIVE:
				showDialog(DELETE_DIALOG_ID);
				break;
			case MORE_SELECTION_ALL_RECEIPTS:
				AppUtils.openItemReceipts(this);
				break;
			case MORE_SELECTION_PO:
				AppUtils.openPurchaseOrder(this, poId);
				break;
			case MORE_SELECTION_GOTO_VENDOR:
				AppUtils.openContact(this, vendorId, 1);
				break;
			case EDIT_MEMO:
				showDialog(MEMO_DIALOG_ID);
				break;
		}
	}

	/**
	 * Unboxes vendorId, so it must be set first. If no contact row matches, the vendor text is
	 * left as it was.
	 */
	private void loadVendorName() {
		TextView vendorVal = (TextView) headerRow.findViewById(R.id.ir_vendorname);
		
		Cursor c = session.getContact(vendorId.longValue());
		if (c.moveToFirst()) {
			vendorVal.setText(AppUtils.getString(c, "entityid"));
		}
		c.close();
	}

	/**
	 * Passes the PO id with the receipt id so the session can handle both, then closes the screen
	 * because the record is gone.
	 */
	void deleteRecord() {
		session.deleteItemReceipt(sessionState.getCompanyId(), itemReceiptId.longValue(), poId.longValue());
		AppUtils.showToast(this, "Record was deleted");
		finish();
	}

	/**
	 * Always replaces the adapter, even with an empty list. itemReceiptId is unboxed in the test
	 * below, so it must be non-null.
	 */
	final void loadLines() {
		lines = new ArrayList<ReceiptLine>();
		
		if (itemReceiptId > 0) {
			Cursor c = session.getItemReceiptLines(itemReceiptId);
			if (c.moveToFirst()) {
				// Walks the rows by index with moveToPosition; the moveToFirst check above skips
				// the loop on an empty cursor.
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					long id = AppUtils.getLong(c, "_id");
					double received = AppUtils.getDouble(c, "grossamt");
					double amount = AppUtils.getDouble(c, "rate");
					double qty = AppUtils.getDouble(c, "quantity");
					String memo = AppUtils.getString(c, "memo");
					long poLineId = AppUtils.getLong(c, "linelinkid");
					String poNo = AppUtils.getString(c, "PO_NO");
					long poId = AppUtils.getLong(c, "PO_ID");
					double required = AppUtils.getDouble(c, "PO_QTY");
					double cost = AppUtils.getDouble(c, "PO_RATE");
					long itemId = AppUtils.getLong(c, "item");
					String itemCode = AppUtils.getString(c, "itemid");
					
					// Columns go into ReceiptLine setters as named: quantity→setDiscount,
					// rate→setTotal, grossamt→setWeight, item→setLineId, PO_ID→setParentId,
					// PO_QTY→setAmount, PO_RATE→setTax, linelinkid→setReceiptId,
					// PO_NO→setDescription. onListItemClick reads back getAmount and getReceiptId.
					ReceiptLine line = new ReceiptLine();
					line.setDiscount(qty);
					line.setTotal(amount);
					line.setNote(memo);
					line.setWeight(received);
					line.setId(id);
					line.setLineId(itemId);
					line.setCode(itemCode);
					line.setParentId(poId);
					line.setAmount(required);
					line.setTax(cost);
					line.setReceiptId(poLineId);
					line.setDescription(poNo);
					
					// The first line row also overwrites vendorId and date, so these values win
					// over the header ones loaded before.
					if (i == 0) {
						vendorId = AppUtils.getLong(c, "entity");
						date = AppUtils.getCalendar(c, "trandate");
					}
					
					lines.add(line);
				}
			}
			c.close();
		}
		
		setListAdapter(new LinesAdapter(this));
	}
	
	/**
	 * A null date falls back to now. Keeping date non-null here matters, because the date picker
	 * in onCreateDialog reads its fields.
	 */
	final void updateDateView() {
		if (date == null) {
			date = Calendar.getInstance();
		}
		
		String formatted = AppUtils.formatDate(sessionState, date.getTime());
		TextView dv = (TextView) headerRow.findViewById(R.id.ir_date);
		dv.setText(formatted);
	}

	/**
	 * Only enabled actions are listed, so a dialog position indexes this filtered array, not
	 * moreActions.
	 */
	private String[] getMoreActionLabels() {
		ArrayList<String> actionLabels = new ArrayList<String>();
		for (ActionItem action : moreActions) {
			if (action.enabled) {
				actionLabels.add(action.label);
			}
		}
		return actionLabels.toArray(new String[actionLabels.size()]);
	}

	private String[] getEditActionLabels() {
		ArrayList<String> actionLabels = new ArrayList<String>();
		for (ActionItem action : editActions) {
			if (action.enabled) {
				actionLabels.add(action.label);
			}
		}
		return actionLabels.toArray(new String[actionLabels.size()]);
	}

	private String[] getShareActionLabels() {
		ArrayList<String> actionLabels = new ArrayList<String>();
		for (ActionItem action : shareActions) {
			if (action.enabled) {
				actionLabels.add(action.label);
			}
		}
		return actionLabels.toArray(new String[actionLabels.size()]);
	}

	/**
	 * The cleaned memo goes to the database, but the field keeps the uncleaned text shown by
	 * refreshViews.
	 */
	protected final void save() {
		session.updateMemo(itemReceiptId, AppUtils.cleanText(memo));
		refreshViews();
	}

	/**
	 * Maps position to label and label to the first action with that label, ignoring case. Labels
	 * must stay unique within a list. For example, if "Change date" were disabled in the edit
	 * list, position 0 would be "Edit memo" and would yield EDIT_MEMO.
	 */
	protected final void onShareActionSelected(int position) {
		String selection = getShareActionLabels()[position];
		for (ActionItem item : shareActions) {
			if (item.label.equalsIgnoreCase(selection)) {
				handleAction(item.id);
				break;
			}
		}
	}
	
	protected final void onEditActionSelected(int position) {
		String selection = getEditActionLabels()[position];
		for (ActionItem item : editActions) {
			if (item.label.equalsIgnoreCase(selection)) {
				handleAction(item.id);
				break;
			}
		}
	}
	
	protected final void onMoreActionSelected(int position) {
		String selection = getMoreActionLabels()[position];
		for (ActionItem item : moreActions) {
			if (item.label.equalsIgnoreCase(selection)) {
				handleAction(item.id);
				break;
			}
		}
	}

	/**
	 * Result data is used only after each branch's checks pass. REQ_VENDOR and REQ_PO close the
	 * screen when cancelled, because a receipt can't go on without them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		long item, line;
		double qty;
		String memo, rate, action;
		
		switch (requestCode) {
			case REQ_VENDOR:
				if (resultCode == RESULT_CANCELED) {
					//no vendor selected, not valid
					finish();
					return;
				}
				
				//update vendor
				vendorId = intent.getLongExtra("customer", 0);
				// Only the vendor text is refreshed, not the rest of the header.
				loadVendorName();
				break;
			case REQ_PO:
				if (resultCode == RESULT_CANCELED) {
					finish();
					return;
				}
				
				//save the PO link
				poId = intent.getLongExtra("transaction", 0);
				
				//create the receipt and open it
				itemReceiptId = session.createItemReceipt(poId, sessionState);
				// The new receipt opens on its own screen and this one closes, so the rest of
				// onCreate never runs for it.
				AppUtils.openItemReceipt(this, itemReceiptId);
				finish();
				break;
			// A cancel, a missing intent or an item id of 0 or less all leave the receipt
			// unchanged.
			case REQ_EDIT:
				if (resultCode == RESULT_CANCELED) {
					return;
				}
				
				if (intent == null) {
					return;
				}
				
				item = intent.getLongExtra("item", 0);

				if (item <= 0) {
					return;
				}
				
				action = intent.getStringExtra("action");
				if ("remove".equals(action)) {
					line = intent.getLongExtra("id", 0);
					
					session.removeReceiptLine(line, poId, sessionState.getCompanyId());
					
					//reload the lines
					loadLines();
				}
				
				if ("edit".equals(action)) {
					line = intent.getLongExtra("id", 0);
					// The "line" extra is the PO line id, stored as linelinkid with link type
					// purchaseorder so the edited line stays tied to its PO line.
					long receiptId = intent.getLongExtra("line", 0);
					
					memo = intent.getStringExtra("memo");
					rate = intent.getStringExtra("rate");
					qty = intent.getDoubleExtra("quantity", 0);
					item = intent.getLongExtra("item", 0);
					
					ContentValues v = new ContentValues();
					v.put("_id", line);
					v.put("item", item);
					v.put("quantity", qty);
					v.put("rate", rate);
					v.put("memo", memo);
					v.put("parent", itemReceiptId);
					v.put("linelinkid", receiptId);
					v.put("linelinktype", "purchaseorder");
					
					session.updateReceiptLine(sessionState, poId, v);
					
					//reload the lines
					loadLines();
				}
				
				if ("add".equals(action)) {
					memo = intent.getStringExtra("memo");
					rate = intent.getStringExtra("rate");
					// In the add branch the quantity comes as a String; the edit branch reads it
					// as a double.
					String receivedAmt = intent.getStringExtra("quantity");
					item = intent.getLongExtra("item", 0);
					long preferredLocation = 0;
					
					ContentValues v = session.buildLineValues(sessionState, item, memo, rate, receivedAmt, preferredLocation);
					
					//create a new receive now
					itemReceiptId = session.addReceiptLine(itemReceiptId, poId, vendorId, date, v, sessionState);
					
					//reload the record
					loadRecord();
					
					//update totals
					refreshViews();
					
					//reload the lines
					loadLines();
				}
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// List positions include the header row at 0, so position 1 maps to lines.get(0). A long
		// press on the header is passed to the superclass.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		
		//adjust index based on header row
		position--;
		if (position < 0) {
			return super.onContextItemSelected(item);
		}

		ReceiptLine selectedLine = lines.get(position);
		switch (item.getItemId()) {
			case CONTEXT_MOVE_UP_MEMBER:
				session.moveLine(itemReceiptId, selectedLine.getId(), true);
				loadLines();
				break;
			case CONTEXT_MOVE_DOWN_MEMBER:
				session.moveLine(itemReceiptId, selectedLine.getId(), false);
				loadLines();
				break;
			case CONTEXT_REMOVE_MEMBER:
				selectedLineId = selectedLine.getId();
				showDialog(REMOVE_DIALOG_ID);
				break;
			case CONTEXT_GOTO_ITEM:
				AppUtils.openItem(this, selectedLine.getLineId());
				break;
		}
		// Any menu id reaches this, once past the header, and is reported as handled.
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itemreceipt_multi);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		registerForContextMenu(getListView());
		
		//save the context for future use
		context = this;

		//get data from bundle
		Bundle extras = getIntent().getExtras();
		// Values from saved state, read next, take precedence over these intent extras.
		if (extras != null) {
			vendorId = extras.getLong("vendor");
			action = extras.getInt("action");
			poId = extras.getLong("po");
			itemReceiptId = extras.getLong("id");
		}

		if (savedInstanceState != null) {
			//restore from save
			lines = (ArrayList<ReceiptLine>) savedInstanceState.getSerializable("lines");
			date = (Calendar) savedInstanceState.getSerializable("date");
			memo = savedInstanceState.getString("memo");
			poId = savedInstanceState.getLong("poId");
			totalAmt = savedInstanceState.getDouble("totalAmt");
			totalQty = savedInstanceState.getDouble("totalQty");
			selectedLineId = savedInstanceState.getLong("selectedLineId");
			vendorId = savedInstanceState.getLong("vendorId");
			transactionNo = savedInstanceState.getString("transactionNo");
			tranNumber = savedInstanceState.getString("tranNumber");
			poNo = savedInstanceState.getString("poNo");
			itemReceiptId = savedInstanceState.getLong("itemReceiptId");
		} else {
			loadRecord();
		}
		// The header row must be added before refreshViews, which looks up all its views.
		headerRow = addHeaderRow(R.layout.row_header_itemreceipt_multi);
		refreshViews();

		loadLines();
		buildActionLists();
		
		//if po was not passed or available from the record, then lookup the po
		if (poId == null || poId == 0) {
			AppUtils.pickPurchaseOrder(this, AppUtils.join(session.getPurchaseOrderIds(sessionState.getCompanyId(), new int[] { 21, 22, 23 }), ","), REQ_PO);
			return;
		}

		// Action 5 and type 1 are passed to the contact picker; a cancelled pick closes this
		// screen.
		if (vendorId == null && !recordMissing) {
			//load the vendor
			Intent intent = new Intent(this, ContactsActivity.class);
			intent.putExtra("action", 5);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQ_VENDOR);
		}
		
		//record this receipt in the preferences
		if (itemReceiptId != null && !recordMissing) {
			AppUtils.saveRecentRecord(preferences, new SaveRequest("itemreceipt", itemReceiptId + "", transactionNo, new Date()), sessionState.getCompanyId());
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Actions");
		// The third argument sets each item's position in the menu.
		menu.add(0, CONTEXT_MOVE_UP_MEMBER, 1, "Move up");
		menu.add(0, CONTEXT_MOVE_DOWN_MEMBER, 2, "Move down");
		menu.add(0, CONTEXT_GOTO_ITEM, 3, "Go to item");
		menu.add(0, CONTEXT_REMOVE_MEMBER, 4, "Remove");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DATE_DIALOG_ID:
				// date is non-null here because refreshViews has already run updateDateView.
				dialog = new DatePickerDialog(this, dateSetListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
				break;
			case DELETE_DIALOG_ID:
				dialog = new AlertDialog.Builder(context)
						.setMessage("Are you sure you want to delete this record?")
						.setPositiveButton(R.string.ok, new ReceiveItemsConfirmListener(this))
						.setNegativeButton(R.string.cancel, new ReceiveItemsCancelListener(this))
						.create();
				break;
			case REMOVE_DIALOG_ID:
				dialog = new AlertDialog.Builder(context)
						.setMessage("Don't receive this item?")
						.setPositiveButton(R.string.ok, new ReceiveItemsSaveListener(this))
						.setNegativeButton(R.string.cancel, new ReceiveItemsCloseListener(this))
						.create();
				break;
			case MORE_DIALOG_ID:
				dialog = new AlertDialog.Builder(this)
						.setTitle("More actions")
						.setItems(getMoreActionLabels(), new ReceiveItemsChoiceListener(this))
						.setNegativeButton(R.string.cancel, new ReceiveItemsEmptyListener(this)).create();
				break;
			case SHARE_DIALOG_ID:
				dialog = new AlertDialog.Builder(this)
						.setTitle("Share actions")
						.setItems(getShareActionLabels(), new ShareActionListener(this))
						.setNegativeButton(R.string.cancel, new ShareCancelListener(this)).create();
				break;
			case EDIT_DIALOG_ID:
				dialog = new AlertDialog.Builder(this)
						.setTitle("Edit actions")
						.setItems(getEditActionLabels(), new EditActionListener(this))
						.setNegativeButton(R.string.cancel, new EditCancelListener(this)).create();
				break;
			case MEMO_DIALOG_ID:
				LayoutInflater inflater = LayoutInflater.from(this);
				View dview = inflater.inflate(R.layout.dialog_simple_textform, null);
				EditText memoInput = (EditText) dview.findViewById(R.id.text1);
				
				// Pre-filled with the memo as it stood when the dialog was first built.
				memoInput.setText(memo);
				dialog = new AlertDialog.Builder(context)
						.setTitle("Memo")
						.setView(dview)
						.setPositiveButton("Save", new MemoSaveListener(this, memoInput))
						.setNegativeButton(R.string.cancel, new MemoCancelListener(this))
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	public void onDateClick(View view) {
		showDialog(DATE_DIALOG_ID);
	}

	@Override
	public void onDeleteClick(View view) {
		showDialog(DELETE_DIALOG_ID);
	}

	public void onDropClick(View view) {
		showDialog(MORE_DIALOG_ID);
	}

	@Override
	public void onEditClick(View view) {
		showDialog(EDIT_DIALOG_ID);
	}

	public void onEditMemoClick(View view) {
		showDialog(MEMO_DIALOG_ID);
	}

	/**
	 * Position 0 is the header, so position 1 opens lines.get(0).
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		//subtract 1, because the header occupies the first row
		position--;
		
		if (position >= 0) {
			ReceiptLine line = lines.get(position);
			
			//load the itemreceipt-po screen
			AppUtils.openReceiveLine(this, poId, line.getAmount(), line.getId(), line.getReceiptId(), REQ_EDIT);
		}
	}

	/**
	 * Rereads the record on every resume, so changes made on other screens appear. onCreate has
	 * already set headerRow by the time this runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadRecord();
		refreshViews();
		
		buildActionLists();
	}

	/**
	 * Keys must match those read in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save our lines items
		outState.putSerializable("lines", lines);
		outState.putSerializable("date", date);
		outState.putLong("vendorId", vendorId);
		outState.putLong("poId", poId);
		outState.putLong("itemReceiptId", itemReceiptId);
		outState.putLong("selectedLineId", selectedLineId);
		outState.putString("transactionNo", transactionNo);
		outState.putDouble("totalAmt", totalAmt);
		outState.putDouble("totalQty", totalQty);
		outState.putString("poNo", poNo);
		outState.putString("memo", memo);
	}

	public void onShareClick(View view) {
		showDialog(SHARE_DIALOG_ID);
	}

	/**
	 * Built when the field is set, holding this activity. Used by the date dialog in
	 * onCreateDialog.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new ReceiveItemsDateListener(this);
	
}
