package com.ixnelio.android.mobilebiz.trial.core;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

/**
 * List activity with a search box. Typed text drives the cursor queries, and the filter text
 * survives recreation.
 */
public abstract class BaseSearchableListActivity extends ListActivity
	implements FilterQueryProvider {

	public DecimalFormat moneyFormat;
	public DecimalFormat numberFormat;
	public CompanySettings sessionState;
	protected SharedPreferences preferences;
	public ReportDatabase2 session;
	protected EditText searchBox;
	protected CursorAdapter adapter;
	protected String filterText;
	protected Cursor cursor;
	private TextWatcher searchWatcher;	

	/**
	 * The overriding subclass should query the initial cursor to be used with
	 * the {@link CursorAdapter}. Query code such as :
	 * <code>
	 * <pre>
	 * protected Cursor queryCursor(String filterText) {
	 *   return database.rawQuery(stmt, null);
	 * }
	 * </pre>
	 * </code>
	 * @param filterText characters used for filtering, null means get all.
	 * @return non-null instance of {@link Cursor}.
	 */
	protected abstract Cursor queryCursor(String filterText);

	/**
	 * Subclass to return new instance of an adapter to bind to this
	 * {@link ListView}.
	 *
	 * @return A non-null instance of {@link CursorAdapter}.
	 */
	protected abstract CursorAdapter createAdapter();

	protected static void onListReady() {
	
	}

	/**
	 * Call after setContentView. The search box is optional, but the list is always queried and
	 * bound.
	 */
	protected final void initSearchBox() {

		searchBox = (EditText)findViewById(R.id.search_box);

		if(searchBox != null) {

			searchBox.setText(filterText);
			searchWatcher = new SearchTextWatcher(this);
			searchBox.addTextChangedListener(searchWatcher);
		}
		// This result is overwritten straight away, because refreshList(true) queries again.
		cursor = queryCursor(filterText);
		refreshList(true);
	}

	/**
	 * binding=true re-queries with filterText. False reuses the cursor that runQuery already set.
	 */
	private void refreshList(boolean binding) {

		if(binding)
			cursor = queryCursor(filterText);
		startManagingCursor(cursor);
		// A new adapter is created on every refresh and registers this activity as its filter
		// provider.
		adapter = createAdapter();
		adapter.setFilterQueryProvider(this);
		setListAdapter(adapter);
		updateCountBox();
	}

	public final void refresh() {
		refreshList(true);
	}

	protected final void updateCountBox() {

		TextView countBox = (TextView)findViewById(R.id.countbox);

		if(countBox != null)
			countBox.setText(cursor.getCount() + "");
	}

	protected final View addCountBoxHeader() {

		// The header gets search click handlers. Adding a header makes the ListView wrap the
		// adapter.
		View row = LayoutInflater.from(this).inflate(R.layout.row_countbox, null);

		if (row != null) {

			row.setOnClickListener(new SearchClickListener(this));
			row.setOnLongClickListener(new SearchLongClickListener(this));
			getListView().addHeaderView(row);
		}
		return row;
	}

	/**
	 * Set a custom title text for this activity.
	 */
	public void setCustomTitle() {

		TextView textView = (TextView) findViewById(R.id.title_text);
		// Throws if the layout has no title_text view.
		textView.setText(R.string.title_custom_records);
	}

	/**
	 * Provide Cursor for all possible values for this data. Subclasses
	 * should fetch all rows if cursor supported usingn pagination.
	 * @return Cursor of all values.
	 */
	protected abstract Cursor queryAll();

	@Override
	public Cursor runQuery(CharSequence filterText) {

		// Blank filter text loads every row through queryAll. Any other text is passed to
		// queryCursor.
		this.cursor = AppUtils.isEmpty(filterText.toString())?
			queryAll() :
			queryCursor(filterText.toString());
		// Rebinds with the new cursor without querying again.
		refreshList(false);
		return cursor;
	}

	public void onAddClick(View view) {
	}

	public void onCancelClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		
		session = ((MyApplication) this.getApplication()).getDataStore();
		moneyFormat = AppUtils.getMoneyFormat(session);
		numberFormat = AppUtils.getNumberFormat(session);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sessionState = session.getCompanySettings();

		if(android.os.Build.VERSION.SDK_INT > 9) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// restore filter text if not null
		if (state != null)
			this.filterText = state.getString("filter");
	}

	public void onDeleteClick(View view) {
		// no op
	}

	@Override
	protected void onDestroy() {

		// Errors during teardown are swallowed. The watcher is removed only if a search box was
		// found.
		try { 
			super.onDestroy();	

			if(searchBox != null)
				searchBox.removeTextChangedListener(searchWatcher);
		}

		catch(Exception e) {
		}
	}

	public void onEditClick(View view) {
		// no op
	}

	public void onHomeClick(View view) {
		AppUtils.goHome(this);
	}

	public void onSaveClick(View view) {
		// no op
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The key must match the one read back in onCreate.
		outState.putString("filter", filterText);
	}

	public void onSearchClick(View view) {
		// no op
	}
}
