/*
 * Lists the entries of one custom record type, whose id comes from the "customrecord" intent
 * extra. The list is rebuilt from the session on each resume and after a delete, so changes made
 * in CustomRecordValueEditActivity appear on return. Add, tap and the context menu's edit all open
 * the editor through openEditor: Add passes id 0 with action 1, the others the row id with action
 * 2.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;

/**
 * The records of one custom record type (the "records" tab of CustomRecordViewActivity), each shown
 * with its field values. Add and a tap open CustomRecordValueEditActivity; a long press edits or
 * deletes the record.
 */
public class CustomRecordValueListActivity extends BaseSimpleListActivity {

	private long typeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customrecord_values);
		// Without the extra, typeId is 0.
		typeId = getIntent().getLongExtra("customrecord", 0);
		registerForContextMenu(getListView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		// Each row shows only the cursor's cre_values column, in text1.
		setListAdapter(new SimpleCursorAdapter(this, R.layout.list_item_simple, session.getCustomRecordEntries(typeId),
				new String[] { "cre_values" }, new int[] { R.id.text1 }));
	}

	private void openEditor(long id, int action) {
		startActivity(new Intent(this, CustomRecordValueEditActivity.class).putExtra("typeid", typeId).putExtra("id", id)
				.putExtra("action", action));
	}

	public void onAddClick(View view) {
		openEditor(0, 1);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		openEditor(id, 2);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.ctx_list_customerpayments, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// This is the row id that the cursor adapter reports for the long-pressed item.
		long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
		if (item.getItemId() == R.id.menu_edit) {
			openEditor(id, 2);
		} else if (item.getItemId() == R.id.menu_delete) {
			session.deleteCustomRecordEntry(id);
			// Making a new adapter rereads the entries, so the deleted entry leaves the list.
			refresh();
		}
		return true;
	}
}
