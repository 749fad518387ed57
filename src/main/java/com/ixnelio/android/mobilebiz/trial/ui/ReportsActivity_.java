/*
 * Shows a fixed, sectioned list of report names under "Sales" and "Financial" headings. onCreate
 * builds one ArrayAdapter per section from hard-coded string arrays, adds both to a
 * ReportsSeparatorAdapter and sets it as the list adapter. Item clicks do nothing.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.SectionedAdapter;

public class ReportsActivity_ extends BaseSimpleListActivity {

	/**
	 * Created when the activity object is built; its sections are added in onCreate before
	 * setListAdapter.
	 */
	SectionedAdapter sectionAdapters = new ReportsSeparatorAdapter(this);
	
	private String[] salesItems;
	private String[] financialItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_menu_lists);
		setTitleText("Reports");

		
		salesItems = new String[] {"Sales summary by customer", "Sales register by customer", "Sales by item"} ;
		financialItems = new String[] {"Customer Statement", "Monthly Tax Report", "Customer Profitability", "Item Profitability"};
		
		// Sections appear in the order added, so Sales comes before Financial.
		sectionAdapters.addSection("Sales", new ArrayAdapter<String>(this,
				R.layout.simple_list_item_1 , salesItems));		
		sectionAdapters.addSection("Financial", new ArrayAdapter<String>(this, 
				R.layout.simple_list_item_1 ,financialItems));

		
		setListAdapter(sectionAdapters);		
	}

	/**
	 * Left empty, so tapping an entry opens no report.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
	
	@Override
	public void onHomeClick(View view) {
		// Returns to the home screen and closes this list.
		AppUtils.goHome(this);
		finish();
	}
}
