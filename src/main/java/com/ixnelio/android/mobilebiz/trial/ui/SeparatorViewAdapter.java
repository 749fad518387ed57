/*
 * Supplies section header views for a sectioned list on the manage-data screen. It reuses a
 * recycled header view when one is passed in and inflates the separator layout otherwise.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.BaseSectionAdapter;

final class SeparatorViewAdapter extends BaseSectionAdapter
{
	final ManageDataActivity activity;

	SeparatorViewAdapter(ManageDataActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final View getSeparatorView(String s, View view) 
	{
			// Casting null is allowed, so the cast can come before the null check; a view passed
			// in must be a TextView.
			TextView textview = (TextView)view;
            if (view == null) {
            	
            	LayoutInflater inflater = activity.getLayoutInflater();
                textview = (TextView) inflater.inflate(R.layout.simple_list_separator, null);
            }
            textview.setText(s);
            return textview;
	}
}
