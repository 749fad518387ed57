/*
 * Edits the column header and row-value texts used when printing one sales document type. Both
 * texts are company settings under tpl_col_headers_ and tpl_col_values_ followed by the intent's
 * "type" extra. onCreate loads them into two fields and shows locale-specific defaults as hints.
 * Reset copies those defaults into the fields, Save writes both fields back and closes the screen,
 * and the tag button opens a list of tag names to copy from.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Locale;

public class PrintColumns extends BaseActivity {

    private static final int DIALOG_TAGS = 1;

    String[] tagNames;
    private String templateType;
    private String defaultHeaders;
    private String defaultValues;
    
    private EditText headerField;
    private EditText rowsField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the soft keyboard hidden when the screen opens, even though it starts with
        // editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_print_columns);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            templateType = extras.getString("type");
        }
        
        setTitle("Sale columns > " + 
        	AppUtils.getTypeLabel(this, AppUtils.parseType(templateType)).toLowerCase());
        
        // Tag names are loaded once here and reused by every showing of the tag dialog.
        tagNames = AppUtils.getTagNames(session, 
            sessionState.getCompanyId(), 
            4);
        
        // Read the default headers and values in the session's locale,
        // then switch back to Locale.US.
       
        try
        {
        	// The finally block restores Locale.US even if a lookup throws, so the rest of the
        	// screen never stays in the session locale.
        	ActivityHelper.setLocale(this, sessionState.getJavaLocale());
            defaultHeaders = getString(R.string.data_printcol_default_headers);
            defaultValues = getString(R.string.data_printcol_default_values);
        }
        finally
        {
	       	ActivityHelper.setLocale(this, Locale.US);
        }
        
        // A missing setting yields an empty field, so the default shows only as a hint and is not
        // saved unless the user presses Reset.
        String headers = sessionState.getSettingOrDefault("tpl_col_headers_" + 
            this.templateType, "");
        
        String values = sessionState.getSettingOrDefault("tpl_col_values_" + 
            this.templateType, "");
        
        headerField 	= (EditText) findViewById(R.id.printcols_header);
        rowsField 		= (EditText) findViewById(R.id.printcols_rows);
        
        headerField.setText(headers);
        rowsField.setText(values);
        headerField.setHint(defaultHeaders);
        rowsField.setHint(defaultValues);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TAGS:
                // showDialog builds this dialog once and reuses it, so the list always shows the
                // tag names read in onCreate.
                dialog = new AlertDialog.Builder(this)
                    .setTitle("Select to copy")
                    .setItems(tagNames, new PrintColumnsCopyListener(this))
                    .setPositiveButton(R.string.ok, new PrintColumnsCloseListener(this))
                    .create();
                break;
            default:
                // Unknown ids give no dialog.
                dialog = null;
                break;
        }
        return dialog;
    }

    public void onResetClick(View v) {
        // Copies the defaults read in the session locale into the fields; they are persisted only
        // when Save is pressed.
        headerField.setText(defaultHeaders);
        rowsField.setText(defaultValues);
    }

    @Override
    public void onSaveClick(View v) {
        final long companyId = sessionState.getCompanyId();
        final String headers = AppUtils.getText(headerField);
        final String rows = AppUtils.getText(rowsField);
        // Every newline becomes a space, so "Qty" and "Item" typed on two lines are saved as "Qty
        // Item" and each setting stays on one line.
        final String trimmedHeaders = headers.replaceAll("\n", " ");
        final String trimmedRows = rows.replaceAll("\n", " ");
        
        // The keys match the ones onCreate reads, so a screen opened for the same type shows what
        // was saved here.
        session.saveSetting(companyId, "tpl_col_headers_" + 
            this.templateType, trimmedHeaders);        
        session.saveSetting(companyId, "tpl_col_values_" + 
            this.templateType, trimmedRows);
        // Saving closes the screen; there is no separate confirmation.
        finish();
    }

    public void onTagClick(View v) {
        showDialog(DIALOG_TAGS);
    }

}
