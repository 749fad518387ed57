/*
 * Shows the recurring-transactions preferences, with a Done action and a home button that both
 * close the screen. onCreate applies the app theme before super.onCreate and loads the XML
 * preferences. It then attaches RecurringTransactionsChangeListener to the interval list
 * preference, so changes to the service interval go through that listener. It also fetches the
 * data store and company settings and builds an ItemListAdapter from them.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

public class PreferencesSubFeatureRecurringTransactions extends PreferenceActivity
{
    private ReportDatabase2 appServices;
    private CompanySettings settings;
    
    private ItemListAdapter numberPicker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate so the window is created with it.
        Screens.applyTheme(this);
    	super.onCreate(savedInstanceState);
    	
    	final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);           
        
        setTitle("Recurring transactions");
        
        addPreferencesFromResource(R.xml.preferences_feature_recurringtransactions);

        // The listener field is initialized when the activity is constructed, before onCreate
        // runs, so it is already set here even though it is declared at the end of the class.
        ListPreference intervalPreference = (ListPreference)getPreferenceScreen().findPreference("recurring_service_interval");
        intervalPreference.setOnPreferenceChangeListener(intervalChangeListener);

        //
        // Set preference values
        //
        appServices = ((MyApplication)getApplication()).getDataStore();
        settings = appServices.getCompanySettings();
        
        numberPicker = new ItemListAdapter(this, settings, 38, 30);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{        
		// Item id 1 is the one matched as Done in onOptionsItemSelected.
		MenuItemCompat.setShowAsAction(menu.add(0, 1, 0, "Done")
		.setIcon(R.drawable.actbar_content_remove), 
		MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) 
    { 
    	switch (item.getItemId())
    	{
        	case 1:
        		//
        		// Done
        		//
        		finish();
        	break;  
            // Home also just finishes, where the signatures screen navigates up instead.
            case android.R.id.home:
            	finish();
            break;
            
            default:    		
    	}

    	// Returns true for every item, including unmatched ones, so the menu event is always
    	// consumed here.
    	return true; 
    }

    /**
     * Built with a reference to this activity at construction time.
     */
    private Preference.OnPreferenceChangeListener intervalChangeListener = new RecurringTransactionsChangeListener(this);
}
