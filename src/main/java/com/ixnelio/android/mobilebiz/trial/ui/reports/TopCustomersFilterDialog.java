/*
 * Lets the user pick a date period and a maximum count for the top customers report, then passes
 * both to the host activity. newInstance stores the current choices as arguments, and onAttach
 * requires the activity to implement FilterCallback. onCreate splits each resource entry into a
 * label and a value, and onCreateDialog fills the spinners and preselects the current choices. The
 * OK button's listener reads the spinners back and calls the callback.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.ixnelio.android.mobilebiz.trial.R;

import java.util.ArrayList;

public final class TopCustomersFilterDialog extends DialogFragment {
	private ArrayList<String> dateOptionLabels;
	/**
	 * Kept in parallel with dateOptionLabels, so spinner position i maps to the value at index i.
	 */
	ArrayList<String> dateOptionValues;
	int maxNumber;
	String dateFilter;
	FilterCallback callback;
	Spinner maxNumberSpinner;
	Spinner dateFilterSpinner;

	public static TopCustomersFilterDialog newInstance(int maxNumber, String dateFilter) {
		TopCustomersFilterDialog fragment = new TopCustomersFilterDialog();
		Bundle args = new Bundle();
		args.putInt("maxno", maxNumber);
		args.putString("datefilter", dateFilter);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FilterCallback) {
			callback = (FilterCallback) activity;
		} else {
			// Fails when the dialog attaches instead of later, when OK is pressed with no callback
			// to call.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		maxNumber = args.getInt("maxno");
		dateFilter = args.getString("datefilter");
		dateOptionLabels = new ArrayList<String>();
		dateOptionValues = new ArrayList<String>();
		String[] options = getResources().getStringArray(R.array.list_rpt_topten_date_options);
		for (int i = 0; i < options.length; i++) {
			// Entries are "label|value"; the pipe is escaped because split takes a regex, and an
			// entry without a pipe throws ArrayIndexOutOfBoundsException.
			String[] arr = options[i].split("\\|");
			String label = arr[0];
			String value = arr[1];
			dateOptionValues.add(value);
			dateOptionLabels.add(label);
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_dialog_rpt_top_customers, null);

		// Init spinners
		maxNumberSpinner = (Spinner) view.findViewById(R.id.maxnumber_spinner);
		dateFilterSpinner = (Spinner) view.findViewById(R.id.datefilter_spinner);

		// Setup the date option spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item);
		for (String label : dateOptionLabels) {
			adapter.add(label);
		}
		adapter.setDropDownViewResource(R.layout.simple_list_item_3);
		dateFilterSpinner.setAdapter(adapter);

		// Select previous option
		for (int i = 0; i < dateOptionValues.size(); i++) {
			String value = dateOptionValues.get(i);
			// If no value matches the stored filter, the spinner keeps its default first item.
			if (value.equals(dateFilter)) {
				dateFilterSpinner.setSelection(i);
				break;
			}
		}

		// Select previous option
		SpinnerAdapter spAdapter = maxNumberSpinner.getAdapter();
		for (int i = 0; i < spAdapter.getCount(); i++) {
			String opt = (String) spAdapter.getItem(i);
			if (opt.equals(String.valueOf(maxNumber))) {
				maxNumberSpinner.setSelection(i);
				break;
			}
		}

		// Build the dialog
		return new AlertDialog.Builder(getActivity()).setTitle("Filter").setView(view)
				.setPositiveButton(R.string.ok, new FilterOkListener(this))
				.setNegativeButton(R.string.cancel, new FilterCancelListener(this)).create();
	}
}
