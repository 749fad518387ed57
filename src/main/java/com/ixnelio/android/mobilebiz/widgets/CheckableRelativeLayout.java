/*
 * RelativeLayout that implements Checkable by forwarding to its child checkbox with id cbox, so
 * the checked state lives only in that checkbox. Without such a child, isChecked reports false and
 * setChecked and toggle do nothing.
 */
package com.ixnelio.android.mobilebiz.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.ixnelio.android.mobilebiz.trial.R;

public class CheckableRelativeLayout extends RelativeLayout implements
		Checkable {

	public CheckableRelativeLayout(Context context) {
		super(context);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		// The child is looked up again on each call, so replacing it needs no extra bookkeeping.
		CheckBox cbox = (CheckBox) findViewById(R.id.cbox);
		return cbox != null ? cbox.isChecked() : false;
	}

	@Override
	public void setChecked(boolean checked) {
		CheckBox cbox = (CheckBox) findViewById(R.id.cbox);
		if (cbox != null) {
			cbox.setChecked(checked);
		}
	}

	@Override
	public void toggle() {
		CheckBox cbox = (CheckBox) findViewById(R.id.cbox);
		if (cbox != null) {
			cbox.setChecked(!cbox.isChecked());
		}
	}
}
