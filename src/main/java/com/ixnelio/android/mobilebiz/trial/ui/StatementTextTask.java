/*
 * Background task that asks the activity to build a line's text from key, text and flag, saves it
 * as the memo of the given Sale, then shows it in the TextView.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.os.AsyncTask;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.util.Sale;

public final class StatementTextTask extends AsyncTask {
	final CustomerStatementActivity activity;
	String key;
	String text;
	TextView view;
	Sale loader;
	boolean flag;

	public StatementTextTask(CustomerStatementActivity activity, Sale loader, TextView view, String text, String key, boolean flag) {
		super();
		this.activity = activity;
		this.key = key;
		this.text = text;
		this.view = view;
		this.loader = loader;
		this.flag = flag;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// text is overwritten with the built result, so that field carries it from the background
		// step to onPostExecute.
		this.text = this.activity.buildLineText(this.key, this.text, this.flag);
		this.loader.setMemo(this.text);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The view is set here, not in doInBackground, because views may only be changed on the UI
		// thread.
		this.view.setText(this.text);
	}
}
