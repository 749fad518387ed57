/*
 * Shows a searchable list of categories. The base class calls queryAll for the full list and
 * queryCursor when search text is entered, and binds each row's name and type to two text views. A
 * tap opens that category by its row id. onResume refreshes the list, so adds and edits made in
 * other screens appear on return.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CategoryActivity extends BaseSearchableListActivity_ {

	/**
	 * Read from the intent extras and 0 when absent; only 1 selects the item-category title.
	 */
	int type;
	
	@Override
	protected final Cursor queryCursor(String query) {
		return session.queryCategories(sessionState, query);		
	}

	@Override
	protected final void onItemClick(ListView l, View v, int position, long id)	{
		super.onItemClick(l, v, position, id);
		// The id passed in is the adapter's row id, taken from the cursor's _id column.
		AppUtils.openCategory(this, id);
	}

	@Override
	protected final CursorAdapter createAdapter() {
		String[] from = new String[] {"name", "type"}; 
		int[] to = new int[] { R.id.text1, R.id.text2 }; 
		        
		return new SimpleCursorAdapter(this, R.layout.simple_list_item_1, cursor, from, to);
	}

	@Override
	protected final Cursor queryAll() {
		// A null query asks the session for every category.
		return session.queryCategories(sessionState, null);
	}
			
	@Override
	public void onAddClick(View view) {
		AppUtils.openNewCategory(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);		
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getSupportActionBar();				
		bar.setDisplayShowTitleEnabled(false);		
		// The logo is shown only when the theme settings allow it.
		bar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));

		setContentView(R.layout.activity_category_list);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			type = extras.getInt("type");
		}
		
		switch (type) {
		case 1:
			setTitle(R.string.title_categories_item);
			break;
		default:
			setTitle(R.string.title_categories);
		}
		
		addCountBoxHeader();
			
		registerForContextMenu(getListView());
			
	    initSearchBox();									
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    android.support.v4.view.MenuItemCompat.setShowAsAction(
			    menu.add(0, 1, 0, "Add")
			    .setIcon(R.drawable.actbar_content_new), 
			    MenuItem.SHOW_AS_ACTION_ALWAYS);

	    android.support.v4.view.MenuItemCompat.setShowAsAction(
			    menu.add(0, 2, 0, "Lists")
			    .setIcon(R.drawable.actbar_list), 
			    MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	public void onListClick(View view) {
		AppUtils.navigateToList(this);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case 1:
	        	onAddClick(null);
	            break;
	        case 2:
	            onListClick(null);
	            break;
	        case android.R.id.home:
				AppUtils.navigateUp(this);            
	            break;
		}
		
		return true;
	}
	   
    @Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list current after a return from the add or edit
		// screens.
		refresh();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
