package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

/**
 * Hands the given template name to the activity
 * 
 * 
 */
final class PrintSetupNamedRunnable implements Runnable {
	final PrintSetupTemplatesActivity activity;
	private final String templateName;

	/**
	 * constructor
	 * 
	 * @param activity
	 * @param templateName
	 */
	PrintSetupNamedRunnable(PrintSetupTemplatesActivity activity,
			String templateName) {
		super();
		this.activity = activity;
		this.templateName = templateName;
	}

	@Override
	public final void run() {
		// Passes along the name captured when the runnable was built.
		AppUtils.showMessage(activity, templateName);
	}
}
