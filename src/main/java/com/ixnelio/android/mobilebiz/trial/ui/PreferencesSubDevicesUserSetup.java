/*
 * Edits the user email, the device alias and the device-alias-for-exports flag held in the
 * activity's shared preferences. The launching intent can set firststep, which relabels the
 * buttons Finish and Back and suppresses the saved toast. It can also set the focus extra, which
 * picks the field that gets focus. onSaveClick checks the email, stores the three values and
 * finishes with RESULT_OK. An invalid entry only shows a toast and keeps the screen open.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Devices & Users Setup screen
 * 
 *
 */
public class PreferencesSubDevicesUserSetup extends BaseActivity {

	/**
	 * Intent extra key read in onCreate; the value useremail or devicename chooses which field
	 * gets focus.
	 */
	public static String focusExtra = "focus";
	
	private Button saveButton;
	private Button cancelButton;
	/**
	 * False unless the intent carries firststep set to true.
	 */
	private boolean firstStep;
	
	/**
	 * Called when the activity is created.
	 * 
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// hide soft keyboard in the initial stage
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// load layout
		setContentView(R.layout.activity_device_usersetup);
		setTitle("User & Device info");
		// retrieve saved params
		String focusField = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			firstStep = bundle.getBoolean("firststep");
			focusField = bundle.getString(focusExtra);
		} 
		// UI fields
		EditText user_email = (EditText)findViewById(R.id.user_email);
		EditText device_name = (EditText)findViewById(R.id.device_name);
		CheckBox useForExport = (CheckBox)findViewById(R.id.device_use_for_exports);
		// get stored preferences for the first time
		if (savedInstanceState == null) {
			// Stored values are loaded only on first creation, so text restored after rotation is
			// not overwritten.
			String email = preferences.getString("dev_email", "");
			String deviceID = preferences.getString("dev_alias", "");
			boolean bUse = preferences.getBoolean("dev_alias_use4exports", false);
			
			user_email.setText(email);
			// The hint is built from the device model through AppUtils.toAlias and upper-cased.
			device_name.setHint("eg. MYNAME-"+AppUtils.toAlias(Build.MODEL).toUpperCase());
			device_name.setText(deviceID);
			useForExport.setChecked(bUse);
			
			// set focus as requested
			if (AppUtils.isNotEmpty(focusField)){
				if ("useremail".equals(focusField)) {
					user_email.requestFocus();
				}
				if ("devicename".equals(focusField)) {
					device_name.requestFocus();
				}
			}
		}
		// get buttons
		saveButton = (Button)findViewById(R.id.savebtn);
		cancelButton = (Button)findViewById(R.id.cancelbtn);
		// set proper texts
		if (firstStep) {
			// Labels change only for the first step; otherwise the layout's own texts stay.
			saveButton.setText("Finish");
			cancelButton.setText("Back");
		}
	}
	
	/**
	 * Save button click handler 
	 * 
	 * @param view view
	 */
	@Override
	public void onSaveClick(View view) {
		// retrieve entered values
		EditText user_email = (EditText)findViewById(R.id.user_email);
		EditText device_name = (EditText)findViewById(R.id.device_name);
		CheckBox useForExport = (CheckBox)findViewById(R.id.device_use_for_exports);
		// The values are read again from the views here rather than kept from onCreate.
		String email = AppUtils.getText(user_email);
		String deviceID = AppUtils.getText(device_name);
		// An empty email is reported before its format is checked, and nothing is stored unless
		// both checks pass. The alias is saved upper-cased, so "myphone" becomes "MYPHONE", and
		// each of the three values is committed separately.
		boolean bUse = useForExport.isChecked();
		
		// validation
		if (AppUtils.isEmpty(email))
			AppUtils.showToast(this,"Email is required");
		else
			if (!AppUtils.isValidEmail(email))
				AppUtils.showToast(this,"Please enter a valid email address");
			else {
				// store user email to prefs
				preferences.edit().putString("dev_email", email).commit();
				// store device ID to prefs
				preferences.edit().putString("dev_alias", (deviceID!=null ? deviceID.toUpperCase() : "")).commit();
				// store 'use for exports' to prefs 
				preferences.edit().putBoolean("dev_alias_use4exports", bUse).commit();
		
				// show toast successful save
				if (!firstStep)
					AppUtils.showToast(this,"Setting was saved");
				// return result
				setResult(Activity.RESULT_OK);
				// close form
				finish();
			}
	}	
}
