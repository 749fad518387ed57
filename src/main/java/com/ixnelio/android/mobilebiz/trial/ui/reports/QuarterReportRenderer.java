/*
 * Fills one quarter card in the fragment's view with three month names, their sales totals, the
 * quarter title and the quarter sum. renderQuarter finds the card by its tag, makes it clickable
 * with a QuarterClickListener, and builds the three MonthTotal rows through buildMonths from the
 * monthly totals map. It then writes names and amounts into child views found by tag, formatting
 * amounts with the fragment's amountFormat.
 */
package com.ixnelio.android.mobilebiz.trial.ui.reports;

import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public final class QuarterReportRenderer {
	final ReportSalesQuarterFragment fragment;
	private String[] quarterNames;
	private String[] monthNames;

	/**
	 * Keys are month numbers 1 to 12; a month missing from the map is shown as zero.
	 */
	private HashMap<Integer, Double> monthlyTotals;

	public QuarterReportRenderer(ReportSalesQuarterFragment fragment,
			HashMap monthlyTotals) {
		this.fragment = fragment;

		quarterNames = new String[] { "1st Quarter", "2nd Quarter",
				"3rd Quarter", "4th Quarter" };

		this.monthlyTotals = monthlyTotals;

		// Read as monthNames[month - 1] when each month is labelled, so it must hold at least
		// twelve entries.
		monthNames = AppUtils.getMonthNames(3, fragment.repository.getLocale());
	}

	/**
	 * Returns three consecutive months starting at firstMonth, e.g. firstMonth 4 gives months 4, 5
	 * and 6. A month absent from the map gets 0.0, so the later sum never unboxes a null total.
	 */
	private ArrayList<MonthTotal> buildMonths(int firstMonth) {

		Double total;
		final ArrayList<MonthTotal> months = new ArrayList<MonthTotal>();

		for (int i = firstMonth; i <= firstMonth + 2; i++) {

			total = monthlyTotals.get(i);

			if (total == null) {
				total = 0.0;
			}

			months.add(new MonthTotal(fragment, i, total));

		}

		return months;

	}

	public void renderQuarter(int quarter) {

		// Callers pass a zero-based quarter; it becomes 1 to 4 to match the tags "quarter_1" to
		// "quarter_4" and the buildMonths cases. Any other value leaves months empty, and
		// months.get(0) below throws.
		quarter += 1;

		String quarterTag = "quarter_" + quarter;
		// The fragment's view must already exist, since getView() is dereferenced directly.
		final View quarterView = fragment.getView().findViewWithTag(quarterTag);

		// ================================= Initial Styling
		// =================================

		quarterView.setClickable(true);
		quarterView.setBackgroundResource(R.drawable.state_color_lightgray);

		quarterView.setOnClickListener(new QuarterClickListener(this, quarter));

		ArrayList<MonthTotal> months = new ArrayList<MonthTotal>();

		if (quarter == 1)
			months = buildMonths(1);

		if (quarter == 2)
			months = buildMonths(4);

		if (quarter == 3)
			months = buildMonths(7);

		if (quarter == 4)
			months = buildMonths(10);

		TextView monthValueView;
		TextView monthNameView;
		String monthTite;

		MonthTotal monthTotal;

		double quarterTotal = 0;
		
		int monthNumber = 0;

		for (int i = 0; i < 3; i++) {

			monthTotal = months.get(i);

			monthTite = "month_title_" + (i + 1);
			monthNameView = (TextView) quarterView.findViewWithTag(monthTite);
			monthValueView = (TextView) quarterView.findViewWithTag("month_value_" + (i + 1));

			monthNumber = monthTotal.month;
			
			String monthName = monthNames[monthNumber - 1];
			monthName = monthName.toUpperCase();
			
			monthNameView.setText(monthName);
			
			monthValueView.setText(fragment.amountFormat.format(monthTotal.total));

			quarterTotal += monthTotal.total;

		}

		String quarterTitle = "";

		// The title comes from the last month handled in the loop, e.g. months 7, 8, 9 end on 9
		// and pick the third quarter name.
		switch (monthNumber) {

		case 1:
		case 2:
		case 3:
			quarterTitle = quarterNames[0];
			break;

		case 4:
		case 5:
		case 6:
			quarterTitle = quarterNames[1];
			break;

		case 7:
		case 8:
		case 9:
			quarterTitle = quarterNames[2];
			break;

		case 10:
		case 11:
		case 12:
			quarterTitle = quarterNames[3];
			break;

		}

		((TextView) quarterView.findViewWithTag("quarter_title"))
				.setText(quarterTitle);

		TextView txtQuarterTotal = (TextView) quarterView
				.findViewWithTag("quarter_total");

		NumberFormat amountFormat = fragment.amountFormat;

		txtQuarterTotal.setText(amountFormat.format(quarterTotal));

	}

}
