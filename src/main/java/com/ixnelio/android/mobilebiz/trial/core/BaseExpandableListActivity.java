/*
 * Base for expandable-list screens. onCreate fetches the application's data store, derives money
 * and number formats, preferences and company settings into protected fields, and on SDK levels
 * above 9 sets a permit-all thread policy. Cancel finishes the screen, home goes home, and the
 * other click handlers stay empty until overridden.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.app.ExpandableListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseExpandableListActivity extends ExpandableListActivity {

	protected DecimalFormat moneyFormat;
	protected DecimalFormat numberFormat;
	protected CompanySettings sessionState;
	protected ReportDatabase2 session;
	protected SharedPreferences preferences;
	
	public void onCancelClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		session = ((MyApplication) this.getApplication()).getDataStore();
		moneyFormat = AppUtils.getMoneyFormat(session);
		numberFormat = AppUtils.getNumberFormat(session);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sessionState = session.getCompanySettings();

		if(android.os.Build.VERSION.SDK_INT > 9) {
		
		  // The policy allows every operation, such as disk or network access, on the main thread,
		  // where onCreate runs.
		  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		  StrictMode.setThreadPolicy(policy);
		}
	}

	public void onDeleteClick(View view) {
		// no op
	}

	public void onEditClick(View view) {
		// no op
	}

	public void onHomeClick(View view) {
		AppUtils.goHome(this);
	}

	public void onSaveClick(View view) {
		// no op
	}

	public void onSearchClick(View view) {
		// no op
	}

}
