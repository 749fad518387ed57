/*
 * Adds or edits a custom record's name and description. onCreate loads an existing record by id
 * into the two text fields. onSaveClick writes them back, inserting when action is 1 and otherwise
 * updating by id while keeping the stored name id unchanged. A message reports the outcome, and
 * the screen closes either way.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CustomRecordEditActivity extends BaseActivity {

    private long recordId;
    /**
     * Read from the loaded row and sent back on update so the name id is kept.
     */
    private String recordNameId;
    private int recordAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customrecord_edit);

        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            recordAction = extra.getInt("action");
            recordId = extra.getLong("id");
            // Only a positive id is looked up; otherwise the fields stay empty for a new record.
            if (recordId > 0) {
                Cursor c = session.getCustomRecord(recordId);
                if (c.moveToFirst()) {
                    recordNameId = AppUtils.getString(c, "cr_nameid");
                    String name = AppUtils.getString(c, "cr_name");
                    String desc = AppUtils.getString(c, "cr_desc");
                    EditText txtName = (EditText) findViewById(R.id.cr_name);
                    EditText txtDesc = (EditText) findViewById(R.id.cr_description);
                    txtName.setText(name);
                    txtDesc.setText(desc);
                }
                c.close();
            }
        }
    }

    @Override
    public void onSaveClick(View view) {
        EditText txtName = (EditText) findViewById(R.id.cr_name);
        EditText txtDesc = (EditText) findViewById(R.id.cr_description);
        String name = txtName.getText().toString();
        String desc = txtDesc.getText().toString();
        boolean success;

        ContentValues values = new ContentValues();
        values.put("cr_desc", desc);
        values.put("cr_name", name);

        // Insert counts as a success when the returned id is positive. Any other action, including
        // 0 when the extra is missing, takes the update path with the loaded id.
        if (recordAction == 1) {
            long createdId = session.insertCustomRecord(values);
            success = createdId > 0;
            AppUtils.showMessage(this, success ? "Record was added." : "Failed to add the record.");
        } else {
            values.put("_id", recordId);
            values.put("cr_nameid", recordNameId);
            success = session.updateCustomRecord(values);
            AppUtils.showMessage(this, success ? "Record was updated." : "Failed to update the record.");
        }

        // Runs whichever branch was taken, after the message is shown.
        finish();
    }
}
