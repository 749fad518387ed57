/*
 * Feeds the print-setup templates to a list view from the activity's templates list, which the
 * constructor fills by calling loadTemplates. Each row shows the template name and a display value
 * that ActivityHelper derives from the template's output file and the activity preferences. It
 * also shows a check box that is ticked when that value is not empty.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.ActivityHelper;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class PrintSetupTemplatesAdapter extends BaseAdapter {
	private Context context;

	public PrintSetupTemplatesAdapter(
			PrintSetupTemplatesActivity activity,
			Context context) {
		super();
		this.activity = activity;
		this.context = context;
		// Loading here fills templates before the list view first calls getCount.
		activity.loadTemplates();
	}

	@Override
	public final int getCount() {
		return activity.templates.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.templates.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the templates list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and a new row is inflated only when no old view is passed in.
		// Inflating with a null parent skips the parent's layout params.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			int i = R.layout.list_item_simplerow;
			convertView = inflater.inflate(i, null);
		}

		TemplateInfo template = (TemplateInfo) activity.templates
				.get(position);

		// A null entry leaves a recycled row showing the texts and check state it had before.
		if (template != null) {
			TextView titleView = (TextView) convertView
					.findViewById(R.id.row_title);
			TextView subtitleView = (TextView) convertView
					.findViewById(R.id.row_subtitle);
			CheckBox checkView = (CheckBox) convertView
					.findViewById(R.id.star_button);

			String s1 = ActivityHelper.getDisplayValue(activity,
					activity.preferences, template.outputFile);

			titleView.setText(template.name);
			subtitleView.setText(s1);
			// The check box is display only and mirrors whether the output-file value is
			// non-empty.
			if (AppUtils.isNotEmpty(s1)) {
				checkView.setChecked(true);
			} else {
				checkView.setChecked(false);
			}
		}

		return convertView;
	}

	final PrintSetupTemplatesActivity activity;
}
