/*
 * Lists the saved templates for the current scope and lets the user open, add, copy, delete or
 * mark one as default. onCreate reads the optional "applyto" and "type" extras: when a template
 * already matches "applyto", that template is opened at once; otherwise the extras set
 * selectedFilter, which queryAll reads whenever the list loads. Deletion takes two steps: the
 * context menu stores the row id in selectedTemplate and shows confirmation dialog 1, and
 * deleteTemplate does the removal and reloads the list. The filter and the pending template id are
 * written to the saved state and read back in onCreate.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

@SuppressWarnings("deprecation")
public class EmailTemplateActivity extends BaseSearchableListActivity_ {

	/**
	 * Filter code read by queryAll: 4 limits the list to templateType, and 3 is set when an
	 * "applyto" extra found no matching template.
	 */
	int selectedFilter;
	String subTypeFilter;
	String typeFilterText;
	/**
	 * Id of the row chosen for deletion, held while confirmation dialog 1 is open and kept across
	 * recreation through the saved state.
	 */
	long selectedTemplate;
	private int templateType;

	private static final String SAVED_SELECTED_FILTER = "selectedFilter";
	private static final String SAVED_SUBTYPE_FILTER = "subTypeFilter";

	private static final String SAVED_SELECTED_TEMPLATE = "selectedTemplate";

	// Deletes the template, reports the result and reloads the list.
	static void deleteTemplate(final EmailTemplateActivity activity, final long templateId) {
		// deleteEmailTemplate returns a count, and anything above 0 counts as success; the list
		// reloads in both cases so it always reflects the store.
		AppUtils.showToast(activity,
				activity.session.deleteEmailTemplate(templateId) > 0 ? "Template was deleted." : "Failed to delete template.");
		activity.refresh();
	}

	@Override
	protected void onItemClick(final ListView l, View v, final int position, final long id) {
		AppUtils.openTemplate(this, id);
	}

	@Override
	protected CursorAdapter createAdapter() {
		// Maps et_name to the row title and et_applyto to the subtitle; the row binder set below
		// receives each value before it is shown.
		final String[] from = new String[] { "et_name", "et_applyto" };
		final int[] to = new int[] { R.id.row_title, R.id.row_subtitle };
		final SimpleCursorAdapter ssa = new SimpleCursorAdapter(this, R.layout.list_item_simplerow, cursor, from, to);
		ssa.setViewBinder(new EmailTemplateRowBinder(this));
		return ssa;
	}

	@Override
	protected Cursor queryAll() {
		Cursor cursor;
		// Only filter 4 passes templateType to the query; every other filter value passes 0.
		switch (selectedFilter) {
		case 4:
			cursor = session.getEmailTemplates(sessionState, templateType);
			break;
		default:
			cursor = session.getEmailTemplates(sessionState, 0);
			break;
		}
		return cursor;
	}

	@Override
	protected Cursor queryCursor(String text) {
		// The search text takes no part, so each search reloads the same list that queryAll
		// builds.
		return queryAll();
	}

	@Override
	public void onAddClick(final View view) {
		// A templateType of 0 means no type came with the intent, so dialog 2 asks for one;
		// otherwise a new template of that type opens directly.
		if (templateType == 0) {
			showDialog(2);
		} else {
			AppUtils.newTemplate(this, templateType);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		// Dialog 1 confirms a delete started from the context menu; its listeners receive this
		// activity.
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_confirm).setMessage(R.string.dialog_msg_confirm_delete_emailtemplate)
					.setPositiveButton(R.string.yes, new EmailTemplateConfirmListener(this))
					.setNegativeButton(R.string.no, new EmailTemplateCancelListener(this));
			dialog = builder.create();
			break;
		// Dialog 2 lists the entries of R.array.template_types, and its listener receives the
		// user's choice.
		case 2:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_pick_template_type).setItems(R.array.template_types, new EmailTemplateOptionsListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// With no extras, templateType stays 0, the filter stays 0 and every template type is
		// listed.
		Bundle extras = getIntent().getExtras();
		String applyTo = null;
		if (extras != null) {
			applyTo = extras.getString("applyto");
			templateType = extras.getInt("type");

			if (AppUtils.isNotEmpty(applyTo)) {
				final Cursor cursor = session.findEmailTemplates(sessionState, applyTo, templateType,
						true);
				// An existing template for this "applyto" value is opened directly and this list
				// is finished.
				if (cursor.moveToFirst()) {
					AppUtils.openTemplate(this, AppUtils.getLong(cursor, "_id"));
					finish();
				} else {
					// With no match, the list falls back to filter 3 and remembers the "applyto"
					// value.
					selectedFilter = 3;
					subTypeFilter = applyTo;
				}
				cursor.close();
			}
			// Filter 3 set above is kept; otherwise any type selects filter 4. For example, type 1
			// with no "applyto" gives filter 4, while type 1 with an unmatched "applyto" stays at
			// 3.
			if (templateType > 0) {
				typeFilterText = String.valueOf(templateType);
				selectedFilter = (selectedFilter > 0 ? selectedFilter : 4);
			}
		}
		// Saved values are read after the extras, so on recreation they replace the filter worked
		// out from the intent.
		if (savedInstanceState != null) {
			selectedTemplate = savedInstanceState.getLong(SAVED_SELECTED_TEMPLATE);
			selectedFilter = savedInstanceState.getInt(SAVED_SELECTED_FILTER);
			subTypeFilter = savedInstanceState.getString(SAVED_SUBTYPE_FILTER);
		}
		setContentView(R.layout.activity_template_email_list);

		// Type 1 gets the email title, type 3 the SMS title, and any other type the generic title.
		switch (templateType) {
		case 1:
			setTitle(R.string.title_email_templates);
			break;
		case 3:
			setTitle(R.string.title_sms_templates);
			break;
		default:
			setTitle(R.string.title_templates);
		}

		addCountBoxHeader();
		registerForContextMenu(getListView());
		initSearchBox();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Actions");
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Position 0 is not a template row, so it gets no actions, and template rows are read from
		// the adapter at position minus one.
		if (info.position > 0) {
			Adapter adapter = getUnwrappedAdapter();
			getMenuInflater().inflate(R.menu.ctx_list_template_email, menu);
			MenuItem item = menu.findItem(R.id.menu_default);
			if (item != null) {
				Cursor cursor = (Cursor) adapter.getItem(info.position - 1);
				String applyTo = AppUtils.getString(cursor, "et_applyto");
				boolean isDefault = AppUtils.getBoolean(cursor, "et_isdefault");
				// A template that is already the default hides the item; any other template shows
				// "Default for " followed by the lower-cased label of its applyto value.
				if (isDefault) {
					item.setVisible(false);
				} else {
					item.setTitle("Default for " + AppUtils.getTypeLabel(this, applyTo).toLowerCase());
					item.setVisible(true);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result;
		switch (item.getItemId()) {
		case R.id.menu_edit:
			AppUtils.openTemplate(this, info.id);
			result = true;
			break;
		case R.id.menu_delete:
			// The id is stored before the dialog opens because the dialog's listeners are not
			// given it directly.
			selectedTemplate = info.id;
			showDialog(1);
			result = true;
			break;
		case R.id.menu_copy:
			// copyEmailTemplate returns the new row id; a value above 0 opens the copy so the user
			// can edit it.
			final long newId = session.copyEmailTemplate(sessionState, info.id);
			if (newId > 0) {
				AppUtils.openTemplate(this, newId);
				AppUtils.showToast(this, "This is the copied template");
			} else {
				AppUtils.showToast(this, "Failed to copy the template.");
			}
			result = true;
			break;
		case R.id.menu_default:
			// Only _id and et_isdefault are written, so the other columns of the row keep their
			// values; the list is reloaded before the result is shown.
			final long tid = info.id;
			ContentValues values = new ContentValues();
			values.put("_id", tid);
			values.put("et_isdefault", 1);
			final boolean edited = session.updateEmailTemplate(values);
			refresh();
			AppUtils.showToast(this, edited ? "Template is now the default." : "Failed to update the template.");
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.option_list_template_email, menu);
		return true;
	}

	public void onListClick(final View view) {
		AppUtils.openHome(this);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
		default:
			result = super.onOptionsItemSelected(item);
			break;

		// The menu's Add passes a null view, which onAddClick never reads.
		case R.id.menu_add:
			onAddClick(null);
			result = true;
			break;
		case R.id.menu_cancel:
			onCancelClick(null);
			result = true;
			break;
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match the ones read back in onCreate.
		outState.putLong(SAVED_SELECTED_TEMPLATE, selectedTemplate);
		outState.putInt(SAVED_SELECTED_FILTER, selectedFilter);
		outState.putString(SAVED_SUBTYPE_FILTER, subTypeFilter);
	}

}
