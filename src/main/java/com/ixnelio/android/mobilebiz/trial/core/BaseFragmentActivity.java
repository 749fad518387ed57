/*
 * Base for fragment-hosting screens from the support library. onCreate reads the application's
 * data store, stores money and number formats, default preferences and company settings in
 * protected fields, and on SDK levels above 9 allows all thread operations. The handlers finish
 * the screen, go home, or do nothing by default.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.text.DecimalFormat;

public abstract class BaseFragmentActivity extends FragmentActivity {

	protected DecimalFormat moneyFormat;
	protected DecimalFormat numberFormat;
	protected CompanySettings sessionState;
	protected ReportDatabase2 session;
	protected SharedPreferences preferences;

	public void onCancelClick(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		
		// This is fetched before the next lines because the formats and company settings are all
		// read from this store.
		session = ((MyApplication) this.getApplication()).getDataStore();
		moneyFormat = AppUtils.getMoneyFormat(session);
		numberFormat = AppUtils.getNumberFormat(session);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sessionState = session.getCompanySettings();

		if(android.os.Build.VERSION.SDK_INT > 9) {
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
