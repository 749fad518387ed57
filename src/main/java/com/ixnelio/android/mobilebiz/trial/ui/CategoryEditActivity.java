/*
 * Adds a category (mode 1) or renames an existing one (mode 2), taking mode, type and id from the
 * intent extras. In mode 2 it loads the row to fill the name field and hides Delete for system
 * categories. Saving checks the name, then inserts or updates through the session and returns
 * RESULT_OK. An insert also returns the new id and name in the same "category"/"categoryname"
 * extras the picker reads. Deleting asks for confirmation only when the category still holds
 * items.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CategoryEditActivity extends BaseActivity_	{

	/**
	 * 0 when no extras are given; a mode other than 1 or 2 passes validation in onSaveClick but
	 * neither adds nor updates.
	 */
	private int mode;
	
	private int type;
	
	/**
	 * Row id of the category being edited; only meaningful in mode 2.
	 */
	private long id;
	
	protected final void deleteCategory() {
		// Deletes by id in the session's database, then closes without setting a result.
		session.deleteById(sessionState.getDatabase(), id);
		AppUtils.showToast(this, "Category was deleted");
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Screens.applyTheme(this);		
		super.onCreate(savedInstanceState);
		
		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_category_edit);
		
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mode = extras.getInt("mode");
			type = extras.getInt("type");
			id = extras.getLong("id");
		}
		
		String title = null;
		
		// mode 2 edits an existing category
		if (mode == 2) {
			
			final Cursor cursor = session.queryById(id);
			
			// An id with no row leaves the name field empty but keeps Delete visible.
			if (cursor.moveToFirst()) {
				final String name = AppUtils.getCursorString(cursor, "name");
				
				((EditText)findViewById(R.id.category_name))
				.setText(name);
				
				final boolean issystem = AppUtils.getBoolean(cursor, "issystem");
				
				if (issystem) {
					// System categories cannot be deleted from this screen, so their button is
					// hidden.
					AppUtils.setButtonVisible(this, R.id.btn_delete, false);					
				}
			}
			
			// Closed once the fields are filled; nothing reads this cursor after onCreate.
			cursor.close();
		}
		else {
			// A new category has nothing to delete yet.
			AppUtils.setButtonVisible(this, R.id.btn_delete, false);
		}
		
		switch (type) {
	    	case 1:
	    		title = "Item Category";
	    		break;
	    }
		
		// Only type 1 gets a title; any other type passes null.
		setTitle(title);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 1:
			
			dialog = new AlertDialog.Builder(this)
		        .setMessage("Deleting this category will also move all its items to Uncategorized. " +
		        		"\n\n" +
		        		"Are you sure you want to continue?")
		        .setPositiveButton("Yes", new CategoryEditSaveListener(this))
		        .setNegativeButton(R.string.cancel, new CategoryEditCancelListener(this))
		        .create();
			
			break;
			
		default:
			
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	   	android.support.v4.view.MenuItemCompat.setShowAsAction(
			    menu.add(0, 1, 0, "Save")
			    .setIcon(R.drawable.actbar_content_save), 
			    MenuItem.SHOW_AS_ACTION_ALWAYS);

	   	if (mode == 2) {
	   		android.support.v4.view.MenuItemCompat.setShowAsAction(
	   				menu.add(0, 2, 0, "Delete")
	   				.setIcon(R.drawable.actbar_content_discard), 
	   				MenuItem.SHOW_AS_ACTION_ALWAYS);
	   	}

	   	android.support.v4.view.MenuItemCompat.setShowAsAction(
	   			menu.add(0, 3, 0, "Cancel")
	   			.setIcon(R.drawable.actbar_content_remove), 
	   			MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
		
	@Override
	public void onDeleteClick(View view) {
		// Empty categories are deleted at once; otherwise dialog 1 warns that the items will move
		// to Uncategorized.
		if (session.hasItemsInCategory(id)) {
			showDialog(1);
		}
		else {
			deleteCategory();
		}
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
	        case 1:
	        	onSaveClick(null);
	            break;
	        case 2:
	        	onDeleteClick(null);
	            break;
	        case 3:
	            onCancelClick(null);
	            break;
	        case android.R.id.home:
	        	onCancelClick(null);
	            break;
		}
		
		return true;
	}
	
	@Override
	public void onSaveClick(View view) {		
		final String name = ((EditText)findViewById(R.id.category_name))
			.getText().toString();
				
		// A blank name is rejected before any database call.
		if (AppUtils.isBlank(name)) {
			AppUtils.showToast(this, getString(R.string.msg_category_name_required));
			return;
		}
		
		// Only new names are checked for duplicates, so a rename skips this check.
		if (mode != 2) {
			long count = session.countCategoryByName(sessionState, name);
			
			if (count > 0) {				
				AppUtils.showToast(this, 
						getString(R.string.msg_category_already_exists));
				return;
			}
		}
		
		if (mode == 1) {
			
			long newid = session.addCategory(sessionState, 
					type, name);
			
			// Any id above 0 counts as a successful insert.
			if (newid > 0) {
				AppUtils.showToast(this, 
						getString(R.string.msg_category_add_ok));								
				Intent intent = new Intent();
				
				// Same keys CategoryItemPickActivity returns, so a caller can treat a new category
				// like a picked one.
				intent.putExtra("category", newid);
				intent.putExtra("categoryname", name);
			
				setResult(RESULT_OK, intent);
				finish();
			}
			else {
				AppUtils.showToast(this, 
						getString(R.string.msg_category_add_fail));
				
				return;
			}
		}
		
		if (mode == 2) {
			
			boolean result = session.updateCategory(id, 
					name);
			
			if (result) {
				AppUtils.showToast(this, 
						getString(R.string.msg_category_edit_ok));							
				
				// An edit returns no data; callers must query again for the new name.
				setResult(RESULT_OK);
				finish();
			}
			else {
				AppUtils.showToast(this, 
						getString(R.string.msg_category_edit_fail));
				
				return;
			}
		}
	}
}
