/*
 * Handles a choice from the item field's list: it reads the chosen row, stores its row id and
 * itemid value as tags on the field, puts the caret at the end and refreshes the options label.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ExpenseItemClickListener implements AdapterView.OnItemClickListener {
	final ExpenseAddOptions options;

	ExpenseItemClickListener(ExpenseAddOptions expenseAddOptions) {
		options = expenseAddOptions;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.v("xxxxxx", "Position=" + position + "  ID=" + id);

		// The adapter must return a Cursor for each position; any other item type fails this cast.
		Cursor c = (Cursor) options.itemField.getAdapter().getItem(position);

		String name = AppUtils.getString(c, "itemid");

		options.itemField.setTag(R.id.tag_id, Long.valueOf(id));
		options.itemField.setTag(R.id.tag_name, name);

		options.itemField.setSelection(options.itemField.getText().length());
		options.updateNewLabel();
	}

}
