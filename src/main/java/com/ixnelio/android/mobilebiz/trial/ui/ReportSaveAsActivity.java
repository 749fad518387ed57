/*
 * Shows a form with a report's title and two dashboard checkboxes, used either to edit a stored
 * report in place or to save a copy of it as a new report. onCreate reads the "action" extra and
 * picks the source report: the "id" extra when editing, the "parent" extra when copying. It loads
 * that report through session and fills the form. onSaveClick reads the form back and calls
 * updateReport or insertReport. Values the form does not show (parentId, criteria, reportType, id)
 * are held in fields between the two methods.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class ReportSaveAsActivity extends BaseActivity{

	private String title;
	/**
	 * id is set only in edit mode; sourceId is whichever report onCreate reads, in either mode.
	 */
	private long id, sourceId;
	/**
	 * In copy mode this is the report being copied; in edit mode it is re-read from the row's
	 * rpt_parent, and it is saved as rpt_parent either way.
	 */
	private long parentId;
	private int reportType;
	private int action;
	private String criteria;
	private Cursor cursor;
	private boolean showInDashboard, showResultCount;
	
	// Action 2 edits an existing report, any other action saves a copy
	private boolean isEditMode() {		
		return action == 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				);
		setContentView(R.layout.activity_report_saveas);
		View v;
		v = findViewById(R.id.header); 
		if (v != null) 
			v.setBackgroundResource(Screens.getSolidColorDrawable(this));
		
		// With no "action" extra the default of 2 opens edit mode.
		action = getIntent().getIntExtra("action", 2);
		if(isEditMode()){
			id = getIntent().getLongExtra("id", 0);
			if(id == 0){
				AppUtils.showMessage(this, "Report was not found.");
				finish();
				return;
			}
			sourceId = id;
		}else{
			TextView title = (TextView) findViewById(R.id.header_text);
			title.setText(R.string.report_saveas);
			
			parentId = getIntent().getLongExtra("parent", 0);
			if (parentId == 0) {
				AppUtils.showMessage(this, "Report to copy was not found.");
				finish();
				return;
			}
			sourceId = parentId;
		}
		
		cursor = session.getReport(sourceId);
		
		// If no row is found the form stays empty and criteria stays null and reportType 0, and
		// those defaults are what a later save writes.
		if(cursor.moveToFirst()){
			
			// A copy takes its criteria from the intent, not from the stored report, so it keeps
			// the caller's current filter.
			criteria = isEditMode() ? AppUtils.getString(cursor, "rpt_criteria")
					: getIntent().getStringExtra("criteria");
			parentId = isEditMode() ? AppUtils.getLong(cursor, "rpt_parent") : parentId;
			title = AppUtils.getString(cursor, "rpt_title");
			showInDashboard = AppUtils.getBoolean(cursor, "rpt_dboard");
			showResultCount = AppUtils.getBoolean(cursor, "rpt_summarycount");
			reportType = AppUtils.getInt(cursor, "rpt_type");
			
			// For example a title of "Sales" is shown as "Sales (copy)" when copying.
			title = isEditMode() ? title : title  + " (copy)";
			
			EditText etTitle = (EditText) findViewById(R.id.title);
			etTitle.setText(title);
			
			CheckBox cbDashboard = (CheckBox) findViewById(R.id.show_in_dashboard);
			cbDashboard.setChecked(showInDashboard);
			
			CheckBox cbResultCount = (CheckBox) findViewById(R.id.show_result_count);
			cbResultCount.setChecked(showResultCount);
		}
		// The values are kept in fields, so the cursor is closed as soon as they are read.
		cursor.close();
	}
	
	@Override
	public void onSaveClick(View view) {
		
		EditText etTitle = (EditText) findViewById(R.id.title);
		String editedTitle = etTitle.getText().toString();
		
		CheckBox cbDashboard = (CheckBox) findViewById(R.id.show_in_dashboard);
		boolean dashboard = cbDashboard.isChecked();
		
		CheckBox cbResultsCount = (CheckBox) findViewById(R.id.show_result_count);
		boolean resulstsCount = cbResultsCount.isChecked();
		
		ContentValues cv = new ContentValues();
		cv.put("rpt_parent", parentId);
		cv.put("rpt_dboard", dashboard);
		cv.put("rpt_summarycount", resulstsCount);
		cv.put("rpt_title", editedTitle);
		cv.put("rpt_type", reportType);
		cv.put("rpt_criteria", criteria);
		
		cv.put("rpt_company", sessionState.getCompanyId());
		boolean result = false;
		if(isEditMode()){
			// Only the update path puts _id, which picks the row to change.
			cv.put("_id", id);
//			Save the report
			result = session.updateReport(cv);
		}else{
//			Save the report
			long newId = session.insertReport(cv);
			// A non-positive id from insertReport counts as failure, but the result intent still
			// carries it as "newid" with RESULT_OK.
			result = (newId > 0);
			
			Intent data = new Intent();
			data.putExtra("newid", newId);
			
			setResult(RESULT_OK, data);		
		}
		
		if (result)
			AppUtils.showMessage(this, "Report was saved");
		else
			AppUtils.showMessage(this, "Failed to save the report");	
		
		// The screen closes whether or not the save worked, after the message is shown.
		finish();
	}
}
