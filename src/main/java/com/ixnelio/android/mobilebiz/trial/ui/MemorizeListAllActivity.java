/*
 * Lists either due schedules or created transactions for one date window, with the window and the
 * mode taken from intent extras. The createdMode flag picks the query in queryCursor and queryAll,
 * and the row layout and binder in createAdapter. Clicking a row stores its id in selectedId,
 * which is kept across recreation. In created mode the transaction opens directly; otherwise an
 * options dialog leads to entering a transaction, editing the schedule or opening the template.
 * createTransactionFromSchedule works on the same selectedId.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Date;

public class MemorizeListAllActivity extends BaseSearchableListActivity {

	private boolean createdMode;
	/**
	 * Row id of the last clicked item. The dialogs and their listeners act on it, so it is saved
	 * in onSaveInstanceState.
	 */
	long selectedId;
	private Date fromDate;
	private Date toDate;

	// Handles the choice made in the options dialog
	void onOptionSelected(int which) {
		// which is the index into the options dialog items. 0 asks for confirmation (dialog 2)
		// before entering a transaction, 1 edits the schedule, and 2 opens the referenced
		// transaction only when the reference id is positive.
		if (which == 0) {
			showDialog(2);
		}
		if (which == 1) {
			AppUtils.editMemorized(this, selectedId);
		}
		if (which == 2) {
			long templateId = session.getMemorizeRefId(selectedId);
			if (templateId > 0) {
				AppUtils.openTransaction(this, templateId);
			}
		}
	}

	@Override
	protected final Cursor queryCursor(String searchTerm) {
		// The search term is not used; the result depends only on the mode and the from/to window.
		return createdMode ? session.queryCreated(sessionState, fromDate,
				toDate) : session.queryDue(sessionState, fromDate, toDate);
	}

	@Override
	protected final CursorAdapter createAdapter() {
		SimpleCursorAdapter adapter;
		if (createdMode) {
			// In both layouts, columns pair with view ids by their index in these arrays.
			String[] from = new String[] { "entityid", "tranid", "tranamount",
					"trandate", "tranduedate", "trantype" };
			Drawable rounded = getResources().getDrawable(
					R.drawable.rounded_gray);
			adapter = new SimpleCursorAdapter(this, R.layout.row_5text, cursor,
					from, new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 });
			adapter.setViewBinder(new MemorizeListAllRowBinder(this, rounded));
		} else {
			String[] from = new String[] { "mem_name", "tranid", "tranamount",
					"mem_nextdate", "mem_action", "lastcreated" };
			adapter = new SimpleCursorAdapter(this,
					R.layout.row_memorized_item, cursor, from,
					new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 });
			adapter.setViewBinder(new MemorizeListBinder(this));
		}
		return adapter;
	}
	
	@Override
	protected final Cursor queryAll() {
		return createdMode ? session.queryCreated(sessionState, fromDate,
				toDate) : session.queryDue(sessionState, fromDate, toDate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorize_list_common);
		registerForContextMenu(getListView());

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromDate = (Date) extras.getSerializable("from");
			toDate = (Date) extras.getSerializable("to");
			String mode = extras.getString("mode");
			// Only the exact mode string tnx selects created transactions. Without extras,
			// schedule mode is used and both dates stay null.
			createdMode = "tnx".equals(mode);
		}
		if (savedInstanceState != null) {
			selectedId = savedInstanceState.getLong("selectedId");
		}

		addCountBoxHeader();
		initSearchBox();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			String[] items = new String[] { "Enter transaction",
					"Edit schedule", "Edit transaction template" };
			dialog = new AlertDialog.Builder(this).setTitle("Options")
					.setItems(items, new MemorizeListAllChoiceListener(this))
					.setNegativeButton(R.string.cancel,
							new MemorizeListAllCancelListener(this)).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this).setMessage(
					"This will create a new transaction from this schedule. Continue?").setPositiveButton(
					R.string.yes,
					new MemorizeListAllRefreshListener(this)).setNegativeButton(R.string.no,
					new MemorizeListAllDismissListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		selectedId = id;
		// In created mode the row's own _id is the transaction to open. In schedule mode the
		// options dialog acts on selectedId.
		if (createdMode) {
			Cursor cur = (Cursor) l.getAdapter().getItem(position);
			long transactionId = AppUtils.getCursorLong(cur, "_id");
			AppUtils.openTransaction(this, transactionId);
		} else {
			showDialog(1);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 2) {
			removeDialog(id);
		}
		super.onPrepareDialog(id, dialog);
	}

	protected final void createTransactionFromSchedule() {
		// In the pro version, creates a transaction from schedule selectedId and opens it,
		// treating an id of 0 or less as failure. Otherwise, it reads the schedule's reference
		// type, and a locked type opens GetPro with that type.
		if (AppUtils.isProVersion(this)) {
			long recordId = session.createTransaction(sessionState, selectedId);
			if (recordId > 0) {
				AppUtils.showToast(this, "This is the created transaction");
				AppUtils.openTransaction(this, recordId);
			} else {
				AppUtils.showToast(this, "Failed to create the transaction");
			}
		} else {
			Cursor tran = session.getMemorize(selectedId);
			if (tran.moveToFirst()) {
				String referenceType = AppUtils.getCursorString(tran, "mem_reftype");
				if (referenceType != null) {
					if (session.isLocked(referenceType)) {
						Intent i = new Intent(this, GetPro.class);
						i.putExtra("trantype", referenceType);
						startActivity(i);
					}
				}
			}
			tran.close();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("selectedId", selectedId);
	}
}
