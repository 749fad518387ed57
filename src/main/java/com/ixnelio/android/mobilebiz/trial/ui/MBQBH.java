/*
 * Shows a two-entry menu in which position 0 opens the import screen and position 1 opens the
 * export screen. The action bar carries a Cancel item that goes to onCancelClick, and the home
 * item goes to the home screen. The theme is applied before super.onCreate so that the window is
 * created with it.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Quickbooks home menu
 */
public class MBQBH extends BaseSimpleListActivity_ {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets the id Menu.FIRST, which onOptionsItemSelected checks for, and is always
        // shown in the bar instead of in the overflow.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, Menu.FIRST, 0, "Cancel").setIcon(R.drawable.actbar_content_remove), MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Returning true is what makes the menu appear.
        return true;
    }

    @Override
    protected final void onItemClick(ListView l, View v, int position, long id) {
        // The superclass sees the tap before this menu acts on it.
        super.onItemClick(l, v, position, id);
        switch (position) {
        case 0:
            AppUtils.openQuickBooksImport(this);
            break;
        case 1:
            startActivity(new android.content.Intent(this, MBQBE.class));
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
        setTitle("Quickbooks");
        setContentView(R.layout.activity_qb_home);

        // Import comes first and export second, matching positions 0 and 1 in onItemClick.
        String[] pickerList = { getString(R.string.qb_import), getString(R.string.qb_export) };
        setListAdapter(new ArrayAdapter(this, R.layout.simple_list_item_1, R.id.text1, pickerList));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case Menu.FIRST:
            // onCancelClick is passed null because no view triggered it.
            onCancelClick(null);
            break;
        case android.R.id.home:
            AppUtils.goHome(this);
            break;
        }
        // Every item is reported as handled, including ids that no case matches.
        return true;

    }
}
