/*
 * Lists a company's price levels in a searchable list and lets the user add, edit and delete them.
 * The base list activity asks queryAll or queryCursor with the search text for a cursor, and
 * createAdapter binds each row's pl_name column into a one-line item. Taps and the Edit context
 * action open a level by its row id through AppUtils.editPriceLevel. Delete first asks the data
 * store whether other records refer to the level. onResume calls refresh so the list picks up
 * changes made on other screens.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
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
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PriceLevelsActivity extends
	BaseSearchableListActivity_ {
	
	private static final int CTX_EDIT		= 1;
	
    private static final int CTX_DELETE 	= 2;

    private static final int MENU_ADD 		= 3;

    private static final int MENU_LISTS 	= 4;

    /**
     * Dialog ids are a separate namespace from menu item ids, so sharing the value 1 with CTX_EDIT
     * does not clash.
     */
    private static final int DIALOG_WARN 	= 1;
    
    DecimalFormat numberFormat2;
    
    public PriceLevelsActivity() {
    	numberFormat2 = (DecimalFormat) NumberFormat.getInstance();
    }

    @Override
    protected final Cursor queryCursor(String filter) {
	    // session and sessionState come from the base class; the search text is passed through
	    // unchanged, while queryAll is used for the unfiltered list.
	    return session.searchPriceLevels(sessionState.getCompanyId(), filter);
    }
    
    @Override
    protected final void onItemClick(ListView l, View v, int position, long id) {
    	super.onItemClick(l, v, position, id);
        // With a cursor adapter the id argument is the row id of the clicked record, which is the
        // price level id passed to the editor.
        AppUtils.editPriceLevel(this, id);     
    }
    
    @Override
    protected final CursorAdapter createAdapter() {
    	// from and to are parallel arrays: the column at each index is shown in the view at the
    	// same index, here pl_name into text1.
    	String[] from = {
            "pl_name",           	
        };
    	
    	int[] to = { 
            R.id.text1,            	
    	};
    	    	    	
    	SimpleCursorAdapter adapter = new SimpleCursorAdapter(
            this, 
            R.layout.simple_list_item_1,
            cursor, 
            from, 
            to
        );
    	// The binder is consulted for every bound column, so it can change how pl_name is shown.
    	adapter.setViewBinder(new PriceLevelsBinder(this));
    	return adapter;
    }

    @Override
    protected final Cursor queryAll() {
    	return session.getPriceLevels(sessionState.getCompanyId());
    }

    @Override
    public void onAddClick(View v) {
    	// Passes a null id, unlike editPriceLevel, which is always given an existing row id.
    	AppUtils.showPriceLevelForm(this, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	boolean result;
        // Handle item selection
    	switch (item.getItemId()) {
	    	case CTX_EDIT:
	    		cursor.moveToPosition(info.position);
	    		AppUtils.editPriceLevel(this, info.id);
	    		result = true;
	    		break;
	    	case CTX_DELETE:
	            // Deletion runs only when the data store reports the level as deletable; otherwise
	            // nothing is changed and the warning dialog explains why. refresh requeries so the
	            // removed row disappears.
	            if (session.isPriceLevelDeletable(info.id)) {
	                session.deletePriceLevel(info.id);
	                refresh();
	            } else {
	                showDialog(DIALOG_WARN);
	            }
	            // Both Delete outcomes count as handled, so the item never reaches the superclass.
	            result = true;
	    		break;
	    	default:
	    		result = super.onContextItemSelected(item);
	    		break;
        }
    	return result;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, because a theme set after
		// views are inflated does not change them.
		Screens.applyTheme(this);
		
	    super.onCreate(savedInstanceState);
	    ActionBar supportActionBar = getSupportActionBar();
	    supportActionBar.setDisplayShowTitleEnabled(false);
	    supportActionBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
	    setContentView(R.layout.activity_pricelevel_list);
	    setTitle(R.string.title_pricelevel);
	    
	    // The count box is added as a list header, which shifts every list position up by one;
	    // onCreateContextMenu subtracts one to get the adapter row.
	    addCountBoxHeader();
	    // Registering the list is what makes a long press call onCreateContextMenu.
	    registerForContextMenu(getListView());
	    initSearchBox();
    }
    
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle("Actions");
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // Position minus one skips the header row, so the cursor is moved to the record that was
	    // long-pressed.
	    Cursor c = (Cursor) getUnwrappedAdapter().getItem(info.position - 1);
	    boolean base    = AppUtils.getBoolean(c, "pl_isbase");
	    boolean custom  = AppUtils.getBoolean(c, "pl_iscustom");
	    menu.add(0, CTX_EDIT, 0, "Edit").setIcon(R.drawable.ic_menu_edit);
	    // Base and custom levels may be edited but are never offered Delete; only a level with
	    // both flags false gets the second item.
	    if (!base && !custom)
	    	menu.add(1, CTX_DELETE, 1, "Delete").setIcon(R.drawable.ic_menu_delete);
    }
        
    @Override
    protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch (id) {
		    case DIALOG_WARN:
		        dialog = new AlertDialog.Builder(this)
		            .setTitle("Alert")
		            .setMessage("Cannot delete. Price level is referred by other records.")
		            .setNegativeButton(R.string.ok, new PriceLevelsDismissListener(this))
		            .create();
		        break;
		        
		    default:
		        dialog = super.onCreateDialog(id);
		    	break;
	    }
	    return dialog;
    }

    @Override    
    public boolean onCreateOptionsMenu(Menu menu) {
    	android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(0, MENU_ADD, 0, "Add")
    			.setIcon(R.drawable.actbar_content_new), 
    			2);
    	android.support.v4.view.MenuItemCompat.setShowAsAction(menu.add(0, MENU_LISTS, 0, "Lists")
    			.setIcon(R.drawable.actbar_list), 
    			2);
        // Returning true makes the Add and Lists items appear.
        return true;
    }
    
    public void onListClick(View v) {
    	AppUtils.navigateToList(this);
    	// Finishing here removes this screen from the back stack once the lists screen is opened.
    	finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case MENU_ADD:
    			onAddClick(null);
    			break;
    		case MENU_LISTS:
    			AppUtils.navigateToList(this);
    			break;
    		case android.R.id.home:
    			AppUtils.goHome(this);
    			break;
    	}
    	// Every item, including unknown ids, is reported as handled, so none is passed to the
    	// superclass.
    	return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is requeried on every resume, including the first one after onCreate.
        refresh();
    }
    
}
