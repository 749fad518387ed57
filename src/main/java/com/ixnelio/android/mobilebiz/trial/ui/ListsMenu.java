/*
 * Builds the lists menu from five titled sections (basic lists, other lists, custom fields,
 * templates and custom records) in a section adapter and sends each tap to the matching AppUtils
 * screen opener. The "Transaction statuses" entry opens a picker dialog instead, and the chosen
 * status is passed to onTransStatusSelected, which opens the matching transaction list. The up and
 * home actions close this menu.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseSimpleListActivity_;
import com.ixnelio.android.mobilebiz.trial.ui.adapter.ItemListAdapter;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.BaseSectionAdapter;

public class ListsMenu extends BaseSimpleListActivity_ {
	
	/**
	 * Sections are added in onCreate, and their order fixes the positions that onItemClick
	 * handles.
	 */
	BaseSectionAdapter sectionList = new ListsMenuSeparatorAdapter(this);
	private ItemListAdapter helper;
	private String[] basicLists;
	private String[] otherLists;
	private String[] customFieldNames;
	private String[] templateNames;
	
	@Override
	protected final void onItemClick(ListView l, View v, int position, long id) {
		// The case numbers match the onCreate arrays when each section title takes one position: 0
		// and 3 fall on the "Basic" and "Other lists" titles, 1 is Contacts, and 4 through 11 are
		// the eight entries of otherLists. Positions without a case do nothing.
		switch (position) {
		case 1:
			AppUtils.openListForResult(this, 2);
			break;
		case 2:
			AppUtils.openItems(this);
			break;
		case 4:
			AppUtils.openTaxCodes(this);
			break;
		case 5:
			AppUtils.openTerms(this);
			break;
		case 6:
			AppUtils.openPaymentMethods(this);
			break;
		case 7:
			AppUtils.openPriceLevels(this);
			break;
		case 8:
			AppUtils.openItemCategories(this);
			break;
		case 10:
			AppUtils.openMemorizedTransactions(this);
			break;
		case 11:
			AppUtils.showQuickbooks(this);
			break;
		case 13:
			AppUtils.openCustomEntityFields(this);
			break;
		case 14:
			AppUtils.openCustomItemFields(this);
			break;
		case 15:
			AppUtils.openCustomBodyFields(this);
			break;
		case 16:
			AppUtils.openCustomColumnFields(this);
			break;
		case 17:
			AppUtils.openCustomProjectFields(this);
			break;
		case 18:
			AppUtils.openCustomCompanyFields(this);
			break;
		case 20:
			AppUtils.openPrintSetup(this);
			break;
		case 21:
			AppUtils.openEmailTemplates(this);
			break;
		case 22:
			AppUtils.openSmsTemplates(this);
			break;
		case 24:
			AppUtils.openCustomRecords(this);
			break;
		// Position 9 is "Transaction statuses", the sixth entry of otherLists, which asks for a
		// status rather than opening a list directly.
		case 9:
			showDialog(1);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate, because the window takes its theme
		// during creation.
		Screens.applyTheme(this);
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(Screens.isLogoShown(this));
		setContentView(R.layout.activity_menu_lists);
		setTitle(R.string.menus_title_lists);
		
		// Reordering or resizing any of these arrays moves every later position, so the cases in
		// onItemClick must be updated to match.
		basicLists = new String[] { "Contacts", "Items" };
		otherLists = new String[] { "Tax codes", "Terms", "Payment methods", "Price levels", "Item categories", "Transaction statuses", "Memorized transactions", "Quickbooks" };
		customFieldNames = new String[] { getString(R.string.title_custom_entity_fields),
				getString(R.string.title_custom_item_fields),
				getString(R.string.title_custom_body_fields),
				getString(R.string.title_custom_column_fields),
				getString(R.string.title_custom_project_fields),
				getString(R.string.title_custom_company_fields) };
		templateNames = new String[] { getString(R.string.title_custom_printsetup),
				getString(R.string.title_email_templates),
				getString(R.string.title_sms_templates) };
		sectionList.addSection("Basic", new ArrayAdapter(this, R.layout.simple_list_item_1, R.id.text1, basicLists));
		sectionList.addSection("Other lists", new ArrayAdapter(this, R.layout.simple_list_item_1, R.id.text1, otherLists));
		sectionList.addSection("Custom fields", new ArrayAdapter(this, R.layout.simple_list_item_1, R.id.text1, customFieldNames));
		sectionList.addSection("Templates", new ArrayAdapter(this, R.layout.simple_list_item_1, R.id.text1, templateNames));
		sectionList.addSection("Custom records", new ArrayAdapter(this, R.layout.simple_list_item_1, R.id.text1, new String[] { getString(R.string.title_custom_records) }));
		setListAdapter(sectionList);
		helper = createAdapter(this, 41);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 1:
			// The listener is given the same array so that it can turn the tapped index back into
			// its label for onTransStatusSelected.
			String[] trans = getResources().getStringArray(R.array.select_trantype_status);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.select_trantype_status_title)
			.setItems(trans, new ListsMenuItemClickListener(this, trans))
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;	
	}
	
	/**
	 * Compares the label with four option strings and opens the matching list; any other label,
	 * for example a status with no branch here, opens nothing.
	 */
	protected final void onTransStatusSelected(String type) {
		if (type.equals(getString(R.string.option_transtatus_quote))) {
			AppUtils.openQuotes(this);
		}
		if (type.equals(getString(R.string.option_transtatus_salesorder))) {
			AppUtils.openSalesOrders(this);
		}
		if (type.equals(getString(R.string.option_transtatus_invoice))) {
			AppUtils.openInvoices(this);
		}
		if (type.equals(getString(R.string.option_transtatus_cashsale))) {
			AppUtils.openCashSales(this);
		}
	}

	@Override
	public void onHomeClick(View v) {
    	AppUtils.goHome(this);
    	finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen; every other item goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

}
