/*
 * Shows payment methods as a searchable two-column list and sends the user on to add, open, edit
 * or delete entries. The searchable base class gets its rows from the adapter built in
 * createAdapter and from the cursors that queryAll or queryCursor return, and both queries pass
 * the session state to the session. Deleting is done from the context menu. If the session refuses
 * with an AppException, dialog 1 is shown, and its Yes and No buttons get listeners built with
 * this screen and selectedId. selectedId is the one field kept across recreation through the saved
 * instance state.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSearchableListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppException;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Displays the List of Paymethods and allows to modify or add new records.
 *
 */
public class PaymethodsActivity extends BaseSearchableListActivity_ {
	/** Selected ID. */
	private long selectedId;
	/**
	 * Called at the start of the full lifetime.
	 * 
	 * @param savedInstanceState the instance state bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the views inflated afterwards pick it
		// up.
		Screens.applyTheme(this);
		
		super.onCreate(savedInstanceState);
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		// Check for the user's choice to show logo
		ab.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
		// restore state
		if (savedInstanceState != null) {
			// Restored in onCreate, before any managed dialog is rebuilt, so a warning dialog
			// reopened after rotation still gets the row id that failed to delete.
			selectedId = savedInstanceState.getLong("selectedId");
		}
		
		// The layout must be set before initViews and getListView, which look up views inside it;
		// the list is registered for the context menu before loadData runs.
		setContentView(R.layout.activity_paymethod_list);
		setTitle(R.string.title_paymethods);
		addCountBoxHeader();
		registerForContextMenu(getListView());
		initSearchBox();
	}
	/**
     * Set the cursor adapter for the list.
     */
	@Override
    protected final CursorAdapter createAdapter() {
        // map cursor fields to view with 2 columns
        String[] from = new String[] {"name", "description" };
        // Column order matters: name goes to text1 and description goes to text2 of row_2col.
        int[] to = new int[] {R.id.text1, R.id.text2 };
        // create adapter to map cursor to the view layout
        SimpleCursorAdapter adap = new SimpleCursorAdapter(this,
                R.layout.row_2col, cursor, from, to);
        
        // The adapter wraps the cursor field as it is at this moment, so the list shows the rows
        // that cursor holds.
        return adap;
    }
	/**
	 * retrieve cursor for all records for this list view
	 * 
	 * @return cursor
	 */
    @Override
    protected final Cursor queryAll() {
    	// Both queries pass sessionState, so the rows shown are limited to whatever that state
    	// selects.
    	return session.queryPaymethods(sessionState);
    }
    /**
	 * retrieve cursor for the records matching the search text
	 * 
	 * @return cursor
	 */
    @Override
    protected final Cursor queryCursor(String name) {
    	// The search text goes to the session unchanged.
    	return session.searchPaymethods(sessionState, name);
    }
	/**
	 * Add button click handler
	 * @param view view
	 */
	@Override
	public void onAddClick(View view) {
		// The view argument is not read, which lets the options menu call this with null.
		AppUtils.newPaymethod(this);
	}
	/**
	 * List item click handler.
	 * Open details view.
	 * 
	 * @param parent ListView
	 * @param view item's view
	 * @param position item's position
	 * @param id item's id
	 */
	@Override
	protected final void onItemClick(ListView parent, View view,int position, long id) {
		super.onItemClick(parent, view, position, id);
		
		// The row id from the adapter is the record id passed to the detail screen.
		AppUtils.openPaymethod(this, id);
	}
	/**
	 * Prepare the Screen's standard options menu to be displayed.
	 * 
	 * @param menu The options menu in which you place your items.
	 * @return . You must return true for the menu to be displayed;
	 * if you return false it will not be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item Menu.FIRST (Add) and item 2 (Lists) always show as action buttons; their ids must
		// match the cases in onOptionsItemSelected.
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,
				"Add").setIcon(R.drawable.actbar_content_new), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 2, Menu.NONE,
				"Lists").setIcon(R.drawable.actbar_list), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	/**
	 * Called when Lists menu option is clicked
	 * @param view view
	 */
	public void onListClick(View view) {
		// close current screen and open root window
		AppUtils.openLists(this);
		// finish runs after openLists, so this screen leaves the back stack once the lists screen
		// has been started.
		finish();
	}
	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * 
	 * @param item The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to proceed,
	 * true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// you can check for id and implement some action
		switch (item.getItemId()) {
			case Menu.FIRST:
				onAddClick(null);
				break;
			case 2:
				onListClick(null);
				break;
			case android.R.id.home:
				AppUtils.goHome(this);
				break;
		}
		// Every item is reported as consumed, including ids not matched above.
		return true;
	}
	/**
	 * Prepare the Screen's standard context menu for context menu item
	 * 
	 * @param menu The context menu in which you place your items.
	 * @param v The view that is creating the menu.
	 * @param menuInfo Extra information about the item for which the
	 * context menu should be shown.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// retrieve the information about current position
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// if it is list item
		if (info.position > 0) {
			menu.setHeaderTitle("Actions");
			menu.add(0, Menu.FIRST, 0, "Edit").setIcon(
					R.drawable.ic_menu_edit);
			// Delete is offered only for rows whose issystem flag is false, so system payment
			// methods can only be edited.
			if (AppUtils.getBoolean(
						(Cursor) adapter.getItem(info.position-1), "issystem") == false)
					menu.add(1, 2, 1, "Delete").setIcon(
						R.drawable.ic_menu_delete);
		}
	}	
	/**
	 * This hook is called whenever an item in a context menu is selected. 
	 * 
	 * @param item The context menu item that was selected.
	 * @return boolean Return false to allow normal context menu processing
	 * to proceed, true to consume it here.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = true;
    	// retrieve the information about selected item
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// do selected operations
    	switch (item.getItemId()) {
    		case Menu.FIRST:
    			// open editing form
    			cursor.moveToPosition(info.position);
    			// The editor is opened by the record id in the menu info; moving the cursor first
    			// does not change which record opens.
    			AppUtils.openPaymethod(this, info.id);
    			break;
    		case 2:
    			// remember selected id
    			selectedId = info.id;
    			// delete selected element
    			try {
    				// selectedId is set before the attempt so that the warning dialog, if shown,
    				// is built with this row's id. On success the list is refreshed; an
    				// AppException leads to dialog 1 instead.
    				session.deletePaymethod(info.id, false);
    				// refresh current list view
    				refresh();
    			} catch (AppException e) {
    				// cannot delete
    				// show the warning dialog
    				showDialog(1);
    			}
    			break;
    		default:
    			// Unknown ids fall back to the base class, and its result is returned.
    			retVal = super.onContextItemSelected(item);
    			break;
    	} 
		return retVal;
	}
	/**
	 * Create a new dialog for a given id. This is called the first time that a
	 * dialog corresponding to a given id is shown to the user.
	 * 
	 * @param id dialog id
	 * @return created dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
    	
		switch (id) {
		// dialog cannot delete paymethod
		case 1:
			// Yes hands this screen and selectedId to PaymethodsDeleteListener; No hands this
			// screen to PaymethodsCancelListener.
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(R.string.dialog_cannot_delete_paymethod)
			.setPositiveButton(R.string.yes, new PaymethodsDeleteListener(this, selectedId))
			.setNegativeButton(R.string.no, new PaymethodsCancelListener(this))
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
    	return dialog;
	}
	/**
	 * Save all appropriate state.
	 * 
	 * @param outState The Bundle in which the state should be saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// selectedId is saved next to the base state so that onCreate can restore it after
		// rotation.
		super.onSaveInstanceState(outState);
		// save state for rotation
		outState.putLong("selectedId", selectedId);
	}
}
