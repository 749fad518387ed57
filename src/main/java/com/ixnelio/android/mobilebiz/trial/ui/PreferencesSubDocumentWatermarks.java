/*
 * Edits the watermark text for each status of one document type chosen in a spinner, plus whether
 * the watermark appears in PDF and HTML output. reloadLines builds one inflated row per status
 * returned by queryWatermarkLines. It fills each row from the JSON stored under "co_doc_wm_" plus
 * the type key, and onCreate calls it after wiring up the views. onSaveClick walks the same rows
 * by their ids and serializes them back into JSON under that key. lineCount and selectedType, both
 * set by reloadLines, tie the save to the rows currently shown.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.model.print.PrintOptions;
import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This will allow the editing of the various statuses for the watermark
 * 
 */
public class PreferencesSubDocumentWatermarks extends BaseActivity
{
	private Spinner applyToSpinner;
	
	private CheckBox pdfCheckBox;
	private CheckBox htmlCheckBox;
	
	private LinearLayout linesContainer;
	/**
	 * Number of rows built by the last reloadLines; onSaveClick reads rows with ids 1000 through
	 * 1000 + lineCount - 1.
	 */
	private int lineCount;
	
	private AdapterView.OnItemSelectedListener applyToListener = new WatermarkSelectedListener(this);
		
	/**
	 * The database type to be saved. Not the text.
	 */
	private String selectedType;
	
	protected final void reloadLines()
	{
		//
		// Recreate layout if new type was selected
		//
		linesContainer.removeAllViews();
		
		//
		// Reset checkbox states
		//
		htmlCheckBox.setChecked(true);
		// Both checkboxes default to checked; stored options that parse overwrite them.
		pdfCheckBox.setChecked(true);
		
		// selectedType holds the storage key derived from the spinner label, not the label itself,
		// and names both the settings key and the line query.
		selectedType = AppUtils.getWatermarkKey(this, (String)applyToSpinner.getSelectedItem());

		//
		// Load watermark options
		//
		watermarkConfig = null;
		String options = sessionState.getString("co_doc_wm_" + selectedType);
		if(AppUtils.isNotBlank(options))
		{
			try
			{
				// If parsing throws, the error is only logged and the checkboxes stay checked.
				watermarkConfig = new PrintOptions(options);
				pdfCheckBox.setChecked(watermarkConfig.isShowPdf());
				htmlCheckBox.setChecked(watermarkConfig.isShowHtml());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		Cursor lineList = session.queryWatermarkLines(sessionState, selectedType);
		lineCount = lineList.getCount();
		for(int i = 0; i < lineCount; i++)
		{
			lineList.moveToPosition(i);
			String statusId = AppUtils.getCursorString(lineList, "_id");
			String statusLabel = AppUtils.normalizeName(AppUtils.getCursorString(lineList, "name"));

			String wmText = "";
			// Without a parsed configuration, every row starts with empty text.
			if(watermarkConfig != null)
			{
				wmText = watermarkConfig.getTextForId(statusId);
			}
			LayoutInflater inflater = LayoutInflater.from(this);	
			
			// 1 - create layout from view
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.activity_watermarks_line, null);
			
			// 2 - set different id for each layout
			layout.setId(1000 + i);
			
			// 3 - use findViewWithTag to access the views above
			TextView labelView = (TextView)layout.findViewWithTag("wm_label");
			// Rows get ids 1000 + i so onSaveClick can find them again by position; views inside a
			// row are found by tag because every row is inflated from the same layout.
			labelView.setText(statusLabel);
			EditText statusIdView = (EditText)layout.findViewWithTag("wm_status_id");
			// The status id is kept in a view in the row so the save can read it back without the
			// cursor.
			statusIdView.setText(statusId);
			EditText wmView = (EditText)layout.findViewWithTag("wm_text");
			wmView.setText(wmText);
			// The hint shows the status name in upper case while no watermark text is entered.
			wmView.setHint(statusLabel.toUpperCase());
					
			linesContainer.addView(layout);			
		}
		lineList.close();
	}
	
	/**
	 * Options parsed from settings for the selected type; cleared on each reload and set only when
	 * stored JSON is present and parses.
	 */
	private PrintOptions watermarkConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watermarks);
		// Keeps the keyboard hidden on entry, even though the rows contain text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setTitle("Document > watermarks");

		//
		// Spinner containing apply to types
		//
		// Looked up before the spinner is set: setting it runs reloadLines, which fills these.
		pdfCheckBox = (CheckBox)findViewById(R.id.wm_show_pdf);
		htmlCheckBox = (CheckBox)findViewById(R.id.wm_show_html);
		linesContainer = (LinearLayout)findViewById(R.id.wm_lines);
		applyToSpinner = (Spinner)findViewById(R.id.wm_applyto);
		applyToSpinner.setOnItemSelectedListener(applyToListener);
				
		//
		// Set Apply type filter selection
		//
		String typeParam = getIntent().getStringExtra("type");
		// A type passed in the intent extra "type" is mapped through AppUtils.resolveApplyTo to a
		// spinner label and preselected; otherwise the spinner keeps its default.
		if(AppUtils.isNotBlank(typeParam))
		{
			String watermarkTypeParam = AppUtils.resolveApplyTo(this, typeParam);
			AppUtils.setSpinnerValue(applyToSpinner, watermarkTypeParam);			
		}
		
		
		// Must follow the findViewById calls above, since reloadLines uses the spinner, both
		// checkboxes and the container.
		reloadLines();
	}

	@Override
	public void onSaveClick(View v)
	{
		try
		{
			JSONObject json = new JSONObject();
			
			// The resulting JSON holds the two show flags plus an array under
			// PrintOptions.statusKey, with one object per row giving the status id and its text;
			// PrintOptions parses this form in reloadLines.
			json.put(PrintOptions.showPdfKey, pdfCheckBox.isChecked());
			json.put(PrintOptions.showHtmlKey, htmlCheckBox.isChecked());
			
			JSONArray status = new JSONArray();
			
			for(int i = 0; i < lineCount; i++)
			{
				// Rows are looked up by the same 1000 + i ids set in reloadLines.
				View line = linesContainer.findViewById(1000 + i);
							
				EditText statusIdView = (EditText)line.findViewWithTag("wm_status_id");
				EditText wmView = (EditText)line.findViewWithTag("wm_text");	
				
				String id = statusIdView.getText().toString();
				String wmText = wmView.getText().toString();
				
				JSONObject config = new JSONObject();
				config.put(PrintOptions.idKey, id);
				config.put(PrintOptions.wmtextKey, wmText);

				status.put(config);
			}
			
			json.put(PrintOptions.statusKey, status);
			
			String rawJson = json.toString();

			// Saved under the type key chosen when the rows were last built.
			boolean savedFlag = session.saveSetting(sessionState.getCompanyId(), "co_doc_wm_" + selectedType, rawJson);
			
			AppUtils.showToast(this, savedFlag ? "Setting was saved" : "Failed to save settings");
			finish();			
		}
		catch(Exception ex)
		{
			// JSON or view errors are only logged; no toast appears and the screen stays open.
			ex.printStackTrace();
		}
	}
}
