/*
 * Lets a caller pick a category and returns it as RESULT_OK with "category" (id) and
 * "categoryname" extras. Tapping a row returns that row; None returns id 0 and an empty name. When
 * the category editor reports a new id on request 1, the picker loads that row and returns it
 * straight away, so creating a category also selects it.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CategoryItemPickActivity extends BaseSearchableListActivity {

	private int type;

	/**
	 * Every selection path ends here or in onNoneClick, so the caller always gets both extras.
	 */
	private void returnSelection(long id, String name) {
		Intent intent = new Intent();
		
		intent.putExtra("category", id);
		intent.putExtra("categoryname", name);
	
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected final Cursor queryCursor(String query) {
		return session.queryCategories(sessionState, query);
	}

	@Override
	protected final CursorAdapter createAdapter() {
		String[] from = new String[] {"name", "type"}; 
		int[] to = new int[] { R.id.text1, R.id.text2 }; 
		        
		return new SimpleCursorAdapter(this, R.layout.simple_list_item_1, cursor, from, to);
	}

	@Override
	protected final Cursor queryAll() {
		return session.queryCategories(sessionState, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		switch (requestCode) {
		case 1:
			
			if (data != null) {
				// 0 is the default when the editor sent no id, and the check below then skips the
				// lookup.
				long newid = data.getLongExtra("category", 0);
				
				if (newid > 0) {
					final Cursor cursor = session.queryById(newid);
					
					// The finally closes the cursor even if returnSelection throws.
					try {		
						if (cursor.moveToFirst()) {							
							// The id and name are taken from the stored row, not from the editor's
							// extras.
							returnSelection(AppUtils.getCursorLong(cursor, "_id"),
									AppUtils.getCursorString(cursor, "name"));
						}						
					}
					finally {
						cursor.close();
					}						
				}
			}
			
			break;
		}
	}

	@Override
	public void onAddClick(View view) {
		AppUtils.openNewCategory(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_category_pick);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			type = extras.getInt("type");
		}
		
		addCountBoxHeader();
				
		final View header = findViewById(R.id.header);		
		
		if (header != null) {
			header.setBackgroundResource(Screens.getSolidColorDrawable(this));
		}
		
		registerForContextMenu(getListView());
			
	    initSearchBox();									
	}
	
	public void onListClick(View view) {
		AppUtils.navigateToList(this);
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// position is offset by the list header
		final Cursor cursor = (Cursor)getListAdapter().getItem(position - 1);			
		final String name = AppUtils.getCursorString(cursor, "name");
		
		returnSelection(id, name);		
	}

	public void onNewClick(View view) {
		// Opens the editor in mode 1, which adds a new category.
		AppUtils.openCategoryEditor(this, 1);
	}
	
	public void onNoneClick(View view) {
		Intent intent = new Intent();
		
		// An id of 0 with an empty name tells the caller that no category was chosen.
		intent.putExtra("category", 0L);
		intent.putExtra("categoryname", "");
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list whenever the picker comes back into view.
		refresh();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
