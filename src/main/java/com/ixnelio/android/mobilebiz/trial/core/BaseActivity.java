/*
 * Base screen for plain activities. onCreate loads the application's shared data store and derives
 * money and number formats, default preferences and company settings from it into fields that
 * subclasses read. On SDK levels above 9 it then uses reflection to install a thread policy that
 * permits all operations. The click handlers finish the screen, go home, or do nothing until a
 * subclass overrides them.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

public abstract class BaseActivity extends Activity {

	protected DecimalFormat moneyFormat;
	protected DecimalFormat numberFormat;
	public CompanySettings sessionState;
	public ReportDatabase2 session;
	public SharedPreferences preferences;
	
	public void onCancelClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must run first because the formats and settings below are all read from this store.
		// The cast throws ClassCastException unless the application object is a MyApplication.
		session = ((MyApplication) this.getApplication()).getDataStore();
		moneyFormat = AppUtils.getMoneyFormat(session);
		numberFormat = AppUtils.getNumberFormat(session);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		sessionState = session.getCompanySettings();
		
		if(android.os.Build.VERSION.SDK_INT > 9) {
			
		   	try {
				// The classes are looked up by name, so there is no compile-time reference to
				// StrictMode. Any lookup or invoke failure is caught below and the default policy
				// stays in place.
				Class threadPolicyClass = Class.forName("android.os.StrictMode", true, Thread.currentThread().getContextClassLoader());
				Class policyClass = Class.forName("android.os.StrictMode$ThreadPolicy", true, Thread.currentThread().getContextClassLoader());
				Class builderClass = Class.forName("android.os.StrictMode$ThreadPolicy$Builder", true, Thread.currentThread().getContextClassLoader());

				Method setThreadPolicyMethod = threadPolicyClass.getMethod("setThreadPolicy", policyClass);
				Method permitAllMethod = builderClass.getMethod("permitAll");

				Method buildMethod = builderClass.getMethod("build");
				Object builderInstance = builderClass.getConstructor().newInstance();

				Object builderObj = permitAllMethod.invoke(builderInstance);

				Object policyObject = buildMethod.invoke(builderObj);

				// setThreadPolicy is static, so reflection ignores the receiver argument, and the
				// permit-all policy applies to the calling thread.
				setThreadPolicyMethod.invoke(threadPolicyClass, policyObject);

		   	} catch (Exception e) {
		   	}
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
