package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class CustomRecordValueEditActivity extends BaseActivity {
	private int action;

	private long recordId;

	private long typeId;

	private static String tagKey = "valuefld";
	
	private View.OnClickListener clickListener = new CustomRecordNoOpClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			typeId = extras.getLong("typeid");
			recordId = extras.getLong("id");
			action = extras.getInt("action");
		}
		
		// typeId stays 0 when the intent carries no extras, so the query then runs for type 0.
		Cursor fieldCursor = session.getFieldsByType(typeId);
		if (fieldCursor.moveToFirst()) {
			findViewById(R.id.cfv_content_block);
			
			// Each row's values are read into locals only; nothing is added to the layout yet, and
			// the cursor is never closed here.
			for (int i = 0; i < fieldCursor.getCount(); i++) {
				fieldCursor.moveToPosition(i);
				String id = AppUtils.getString(fieldCursor, "_id");
				String value = AppUtils.getString(fieldCursor, "cf_defvalue");
				String desc = AppUtils.getString(fieldCursor, "cf_desc");
				String name = AppUtils.getString(fieldCursor, "cf_name");
				int type = AppUtils.getInt(fieldCursor, "cf_type");
			}
		}
	}
}
