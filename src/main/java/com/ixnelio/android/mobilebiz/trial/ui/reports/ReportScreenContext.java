/*
 * Copies a BaseFragment's activity, root view, data store and company settings into protected
 * fields for subclasses that build report views.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixnelio.android.mobilebiz.trial.common.BaseReportHolder;
import com.ixnelio.android.mobilebiz.trial.core.BaseFragment;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * Application report view context container
 * 
 */
public class ReportScreenContext extends BaseReportHolder {

	protected FragmentActivity activity;
	protected View view;
	protected ReportDatabase2 dataSource;
	protected CompanySettings session;

	/**
	 * Values are read once here, so building this before the fragment has a view stores a null
	 * view, and later changes to the fragment are not seen.
	 */
	public ReportScreenContext(BaseFragment holder) {
		this.activity = holder.getActivity();
		this.view = holder.getView();
		this.dataSource = holder.dataStore;
		this.session = holder.repository;
	}
}
