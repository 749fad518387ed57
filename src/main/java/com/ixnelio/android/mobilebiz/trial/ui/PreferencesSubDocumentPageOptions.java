/*
 * Lets the user pick a paper size and orientation for six document types, plus a lock flag, and
 * stores each choice as one string setting. On first creation, onCreate resolves the localized
 * size and orientation labels and then fills each pair of spinners from its saved setting. The
 * labels must be set first, because applySavedPageOption compares against them. onSaveClick
 * reverses this through savePageOption, writing one key per document type plus the lock flag, then
 * closes the screen. The stored form is the size label, followed by "-L" when landscape is chosen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class PreferencesSubDocumentPageOptions extends BaseActivity
{
	static int estimateIndex = 0;
	static int salesOrderIndex = 1;
	static int invoiceIndex = 0;
	
	static int cashSaleIndex = 1;
	static int paymentIndex = 2;
	static int statementIndex = 3;
	static int otherIndex = 4;
	
	String a4Size;
	String letterSize;
	String legalSize;
	String folioSize;
	String executiveSize;
	
	String portraitOrientation;
	String landscapeOrientation;
	
	/**
	 * Splits the saved value on "-" and takes the first part as the paper size; A4 is kept when
	 * that part matches none of the five labels. For example, if the letter label is "Letter", a
	 * saved "letter-L" selects letter and landscape. A null value, or an unmatched size such as
	 * "B5", leaves A4 portrait.
	 */
	private void applySavedPageOption(String savedPageOption, int pageTypeId, int pageOrientationId)
	{
		Spinner orientationSpinner = (Spinner)findViewById(pageOrientationId);
		Spinner pageTypeSpinner = (Spinner)findViewById(pageTypeId);
		
		String[] pageOptions = new String[]{ a4Size, portraitOrientation };
		
		if(savedPageOption != null)
		{
			String[] pageOption = savedPageOption.split("-");
			if(pageOption.length > 0)
			{
				String paperSize = pageOption[0];
				
				if(a4Size.equalsIgnoreCase(paperSize))
				{
					pageOptions[0] = paperSize;
				}
				if(letterSize.equalsIgnoreCase(paperSize))
				{
					pageOptions[0] = paperSize;
				}				
				if(legalSize.equalsIgnoreCase(paperSize))
				{
					pageOptions[0] = paperSize;
				}
				if(folioSize.equalsIgnoreCase(paperSize))
				{
					pageOptions[0] = paperSize;
				}
				if(executiveSize.equals(paperSize))
				{
					pageOptions[0] = paperSize;
				}
				
				// Any text after the first dash counts as landscape; the suffix letter itself is
				// not checked.
				if(pageOption.length > 1)
				{
					pageOptions[1] = landscapeOrientation;
				}
			}
		}
		
		AppUtils.setSpinnerValue(pageTypeSpinner, pageOptions[0]);
		AppUtils.setSpinnerValue(orientationSpinner, pageOptions[1]);			
	}
	
	/**
	 * Saves the selected document print option
	 */
	private void savePageOption(String savetoKey, int pageTypeId, int pageOrientationId)
	{
		// Builds the reverse of applySavedPageOption: the selected size label, or an empty string
		// when the selection matches none of the five labels, with "-L" appended for landscape.
		// For example, "A4-L" if the A4 label is "A4".
		Spinner orientationSpinner = (Spinner)findViewById(pageOrientationId);
		Spinner pageTypeSpinner = (Spinner)findViewById(pageTypeId);
		String orientation = (String)orientationSpinner.getSelectedItem();
		String pageSize = (String)pageTypeSpinner.getSelectedItem();
		
		String pageOption = "";
		
		if(a4Size.equals(pageSize))
		{
			pageOption = a4Size;
		}
		
		if(letterSize.equals(pageSize))
		{
			pageOption = letterSize;
		}		
		
		if(legalSize.equals(pageSize))
		{
			pageOption = legalSize;
		}
		if(folioSize.equals(pageSize))
		{
			pageOption = folioSize;
		}		
		if(executiveSize.equals(pageSize))
		{
			pageOption = executiveSize;
		}
		
		if(this.landscapeOrientation.equals(orientation))
		{
			pageOption = pageOption + "-L";
		}
		
		// Writes to the database held by sessionState under savetoKey; the boolean returned by
		// saveSetting is not used here.
		session.saveSetting(sessionState.getCompanyId(), savetoKey, pageOption);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_options);
		setTitle("PDF options");
		// Views are filled only when no saved instance state exists, so a recreated activity keeps
		// the spinner choices Android restored instead of reloading them from settings.
		if(savedInstanceState == null)
		{
			a4Size = getString(R.string.option_pagesize_a4);
			letterSize = getString(R.string.option_pagesize_letter);
			legalSize = getString(R.string.option_pagesize_legal);
			folioSize = getString(R.string.option_pagesize_folio);
			executiveSize = getString(R.string.option_pagesize_executive);
			
			portraitOrientation = getString(R.string.option_pageorientation_portrait);
			landscapeOrientation = getString(R.string.option_pageorientation_landscape);
			
			String estimatePageOption = sessionState.getString("co_doc_pageoption_estimate");
			String salesOrderPageOption = sessionState.getString("co_doc_pageoption_salesorder");
			String invoicePageOption = sessionState.getString("co_doc_pageoption_invoice");
			String cashSalePageOption = sessionState.getString("co_doc_pageoption_cashsale");
			String customerPaymentPageOption = sessionState.getString("co_doc_pageoption_customerpayment");
			String statementPageOption = sessionState.getString("co_doc_pageoption_statement");
			
			// The lock flag defaults to false when the setting is absent.
			boolean lockFlag = sessionState.getBoolean("co_doc_lock", false);

			applySavedPageOption(estimatePageOption, R.id.page_type_quote, R.id.page_orientation_quote);
			applySavedPageOption(salesOrderPageOption, R.id.page_type_salesorder, R.id.page_orientation_salesorder);
			applySavedPageOption(invoicePageOption, R.id.page_type_invoice, R.id.page_orientation_invoice);
			applySavedPageOption(cashSalePageOption, R.id.page_type_cashsale, R.id.page_orientation_cashsale);
			applySavedPageOption(customerPaymentPageOption, R.id.page_type_payment, R.id.page_orientation_payment);
			applySavedPageOption(statementPageOption, R.id.page_type_statement, R.id.page_orientation_statement);

			CheckBox lockCbx = (CheckBox)findViewById(R.id.page_lock);
			lockCbx.setChecked(lockFlag);
		}
	}
	
	@Override
	public void onSaveClick(View v)
	{
		//
		// Save page options
		//
		savePageOption("co_doc_pageoption_estimate", R.id.page_type_quote, R.id.page_orientation_quote);
		savePageOption("co_doc_pageoption_salesorder", R.id.page_type_salesorder, R.id.page_orientation_salesorder);
		savePageOption("co_doc_pageoption_invoice", R.id.page_type_invoice, R.id.page_orientation_invoice);
		savePageOption("co_doc_pageoption_cashsale", R.id.page_type_cashsale, R.id.page_orientation_cashsale);
		savePageOption("co_doc_pageoption_customerpayment", R.id.page_type_payment, R.id.page_orientation_payment);
		savePageOption("co_doc_pageoption_statement", R.id.page_type_statement, R.id.page_orientation_statement);
		
		// The lock flag is stored as the string form of AppUtils.booleanToFlag, read back with
		// getBoolean in onCreate.
		CheckBox lockCbx = (CheckBox)findViewById(R.id.page_lock);
		session.saveSetting(sessionState.getCompanyId(), "co_doc_lock", String.valueOf(AppUtils.booleanToFlag(lockCbx.isChecked())));
		
		AppUtils.showToast(this, "Settings were saved");
		// Closes the screen after saving; no result is passed back to the caller.
		finish();
	}
}
