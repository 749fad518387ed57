package com.ixnelio.android.mobilebiz.trial.core;

import android.app.Activity;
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
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

/**
 * Action-bar version of the searchable list. It adds requery, clearing the search box, and an item
 * picker.
 */
public abstract class BaseSearchableListActivity_ extends ActionBarListActivity
	implements FilterQueryProvider {

	public DecimalFormat moneyFormat;
	public DecimalFormat numberFormat;
	public CompanySettings sessionState;
	protected SharedPreferences preferences;
	public ReportDatabase2 session;
	protected EditText searchBox;
	public CursorAdapter adapter;
	protected String filterText;
	public Cursor cursor;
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

	protected void onListReady() {
	
	}

	protected final void initSearchBox() {

		searchBox = (EditText)findViewById(R.id.search_box);

		if(searchBox != null) {

			searchBox.setText(filterText);
			// The watcher is kept so onDestroy can remove it.
			searchWatcher = new SimpleSearchTextWatcher(this);
			searchBox.addTextChangedListener(searchWatcher);
		}
		// refresh() queries again, so this result is replaced. Subclasses that override refresh
		// may depend on it, though.
		cursor = queryCursor(filterText);
		refresh();
	}

	/**
	 * binding=true re-queries with filterText. False keeps the cursor that runQuery set.
	 */
	protected final void refreshList(boolean binding) {

		if(binding)
			cursor = queryCursor(filterText);
		startManagingCursor(cursor);
		adapter = createAdapter();
		adapter.setFilterQueryProvider(this);
		setListAdapter(adapter);
		updateCountBox();
	}
	
	/**
	 * Querying here duplicates the one in refresh() unless refresh is overridden.
	 */
	protected final void requery() {
		
		cursor = queryCursor(filterText);
		refresh();
	}

	public void refresh() {
		refreshList(true);
	}

	public final void updateCountBox() {

		TextView countBox = (TextView)findViewById(R.id.countbox);

		if(countBox != null)
			countBox.setText(cursor.getCount() + "");
	}
	
    public final void clearSearchBox() {

        if (searchBox != null)
            searchBox.setText("");
    }	

	protected final View addCountBoxHeader() {

		// Adding this header makes getListView().getAdapter() return a wrapper. Use
		// getUnwrappedAdapter for the rows.
		View row = LayoutInflater.from(this).inflate(R.layout.row_countbox, null);

		if (row != null) {

			row.setOnClickListener(new SimpleSearchClickListener(this));
			row.setOnLongClickListener(new SimpleSearchLongClickListener(this));
			getListView().addHeaderView(row);
		}
		return row;
	}

	/**
	 * Provide Cursor for all possible values for this data. Subclasses
	 * should fetch all rows if cursor supported usingn pagination.
	 * @return Cursor of all values.
	 */
	protected abstract Cursor queryAll();

	@Override
	public Cursor runQuery(CharSequence filterText) {

		// Empty filter text loads all rows through queryAll. Otherwise the text is passed to
		// queryCursor.
		this.cursor = AppUtils.isEmpty(filterText.toString())?
			queryAll() :
			queryCursor(filterText.toString());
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
		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
	}

	public void onDeleteClick(View view) {
		// no op
	}

	@Override
	protected void onDestroy() {

		// Teardown errors are swallowed. The watcher is removed only when a search box exists.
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

		// The key must match the "filter" key read in onCreate.
		outState.putString("filter", filterText);
	}

	public void onSearchClick(View view) {
		// no op
	}
	
	private ItemListAdapter itemPickerDialog;	
	
    /**
     * Requires sessionState from onCreate. No category filter is applied.
     */
    public final ItemListAdapter createItemPicker(
            final Activity ctx, Integer listLimit) {
        return itemPickerDialog = new ItemListAdapter(ctx,
                sessionState, listLimit, null);
    }		
}
