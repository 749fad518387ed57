/*
 * Collects the details of one expense (item, cost, group flag and submitted flag) and hands them
 * back to the caller as the result Intent. The item field autocompletes from stored items and can
 * also be filled from PickerItemActivity; the tag_id and tag_name tags on that field hold the
 * chosen item, and text that differs from tag_name marks the entry as a new item. The last chosen
 * item and the group flag are kept per company in SharedPreferences under keys made by
 * buildPrefKey, so the next visit starts from them.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.adapters.ItemSuggestionAdapter;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.pickers.PickerItemActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

public class ExpenseAddOptions extends BaseActivity_ {

	private TextView newLabel;
	/**
	 * Its tag_id tag holds the chosen item's id as a Long, and its tag_name tag holds the name
	 * that was selected with it.
	 */
	AutoCompleteTextView itemField;

	/**
	 * Keys preferences by company, so "exitem" for company 7 becomes "exitem_7".
	 */
	final public static String buildPrefKey(final String key,
			final CompanySettings sessionState) {
		return key + "_" + sessionState.getCompanyId();
	}
	public final static void saveSelection(final CompanySettings sessionState,
			final SharedPreferences preferences, final Long expenseItemId,
			final Boolean isGroup) {
		// A null argument leaves that preference as it is; each value present is written in its
		// own commit.
		if (expenseItemId != null) {
			preferences.edit()
					.putLong(buildPrefKey("exitem", sessionState),
							expenseItemId).commit();
		}
		if (isGroup != null) {
			preferences.edit()
					.putBoolean(buildPrefKey("exgrp", sessionState), isGroup)
					.commit();
		}
	}

	// Shows the "new item" label when the typed name does not match the selected item
	@SuppressWarnings("deprecation")
	final void updateNewLabel() {
		// The label stays hidden when a non-zero id is chosen and the text matches its name after
		// trimming and ignoring case, or when the text is empty. For example, id 5 named "Paper"
		// with " paper" typed hides it, while "Pens" shows it.
		final Long selectedId = (Long) itemField.getTag(R.id.tag_id);
		final String selectedName = AppUtils.nullToEmpty((String) itemField
				.getTag(R.id.tag_name));
		final String currentName = itemField.getText().toString();
		final boolean hasSelection = selectedId != null
				&& selectedId != 0
				&& currentName.trim().equalsIgnoreCase(selectedName.trim());
		newLabel.setVisibility(hasSelection || AppUtils.isEmpty(currentName) ? View.GONE
				: View.VISIBLE);
	}

	protected final void startPicker() {
		final Intent selectItemIntent = new Intent(this,
				PickerItemActivity.class);
		// Request code 1 is the one onActivityResult handles.
		startActivityForResult(selectItemIntent, 1);

	}

	protected final void saveExpense() {
		// The field looked up here is the same view as the itemField member.
		final EditText itemField = (EditText) findViewById(R.id.expense_item);
		final EditText costField = (EditText) findViewById(R.id.expense_cost);
		final CheckBox isGroupCheck = (CheckBox) findViewById(R.id.expense_group);
		final CheckBox isSubmittedCheck = (CheckBox) findViewById(R.id.expense_mark_submitted);
		// onCreate always sets tag_id before the buttons are wired, so a Long is present here.
		long itemId = (Long) itemField.getTag(R.id.tag_id);
		String itemName = (String) itemField.getTag(R.id.tag_name);
		final String originalItemName = itemName != null ? itemName.trim() : "";
		itemName = itemField.getText().toString();
		// An empty name is rejected only when no item is chosen; with a chosen item and empty
		// text, that item's id is returned.
		if (itemId == 0 && AppUtils.isEmpty(itemName)) {
			showMessageDialog("Please enter an item name");
		} else {
			// A changed name means a new item rather than the selected one
			if (AppUtils.isNotEmpty(itemName)
					&& !itemName.trim().equalsIgnoreCase(originalItemName)) {
				itemId = 0;
			}
			final String cost = costField.getText().toString();
			// An empty cost is sent as 0.0.
			double costAmount = AppUtils.isNotEmpty(cost) ? Double.valueOf(cost) : 0.0;
			final boolean isGroup = isGroupCheck.isChecked();
			final boolean isSubmitted = isSubmittedCheck.isChecked();

			Intent data = new Intent();
			// The caller reads the extras "itemid", "itemname", "group", "cost" and "submitted";
			// an itemid of 0 means a new item should be created from itemname.
			data.putExtra("itemid", itemId);
			data.putExtra("itemname", itemName);
			data.putExtra("group", isGroup);
			data.putExtra("cost", costAmount);
			data.putExtra("submitted", isSubmitted);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns "selectedId" and "selectedName", which replace the text and both tags
		// so the choice counts as unchanged.
		if (resultCode == RESULT_OK && requestCode == 1) {
			final long selectedId = data.getLongExtra(
					"selectedId", 0);
			final String selectedName = data
					.getStringExtra("selectedName");

			itemField.setText(selectedName);
			itemField.setSelection(itemField.getText().length());
			itemField.setTag(R.id.tag_id, selectedId);
			itemField.setTag(R.id.tag_name, selectedName);

			// Only the item is saved here; passing null leaves the stored group flag as it is.
			saveSelection(sessionState, preferences, selectedId, null);
			updateNewLabel();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getIntent().getStringExtra("tranid"));

		this.setTitle("Add Expense");
		setContentView(R.layout.activity_expense_add_options);
		findViewById(R.id.btn_save).setOnClickListener(
				new ExpenseAddOptionsActionListener(this));
		findViewById(R.id.btn_cancel).setOnClickListener(
				new ExpenseAddOptionsFinishListener(this));
		newLabel = (TextView) findViewById(R.id.expense_new_label);

		Context context = getSupportActionBar().getThemedContext();
		itemField = (AutoCompleteTextView) findViewById(R.id.expense_item);
		itemField.setOnItemClickListener(new ExpenseItemClickListener(this));
		itemField.addTextChangedListener(new ExpenseTextWatcher(this));
		itemField.setAdapter(ItemSuggestionAdapter.create(context,
				sessionState, session));
		itemField.setThreshold(1);

		// Restores the last item for this company; the field's text is filled only when that item
		// is still found, and its name is read from the "itemid" column.
		Long selectedId = preferences.getLong(buildPrefKey("exitem", sessionState), 0);
		if (selectedId != null && selectedId > 0) {
			final Cursor cursor = session.getItem(selectedId);
			if (cursor.moveToFirst()) {
				selectedId = AppUtils.getLong(cursor, "_id");
				final String selectedName = AppUtils.getString(cursor, "itemid");
				itemField.setText(selectedName);
			} else {
				selectedId = 0L;
			}
			cursor.close();
		}
		// The name tag takes the current text, so a restored item starts out matching and the new
		// label stays hidden.
		itemField.setTag(R.id.tag_id, selectedId);
		itemField.setTag(R.id.tag_name, itemField.getText().toString());
		updateNewLabel();
		// Writes the id back, storing 0 when no item was remembered.
		preferences.edit()
				.putLong(buildPrefKey("exitem", sessionState), selectedId.longValue())
				.commit();

		findViewById(R.id.btn_expense_item).setOnClickListener(
				new ExpenseClickListener(this));

		// The group flag defaults to checked when nothing has been stored for this company.
		boolean isGroup = preferences.getBoolean(buildPrefKey("exgrp", sessionState), true);
		CheckBox isGroupCheck = (CheckBox) findViewById(R.id.expense_group);
		isGroupCheck.setChecked(isGroup);

		isGroupCheck.setOnClickListener(new PreferenceCheckListener(this));

	}

}
