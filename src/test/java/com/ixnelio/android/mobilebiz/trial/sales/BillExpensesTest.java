package com.ixnelio.android.mobilebiz.trial.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.ExpenseAddOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The options asked before picked expenses are billed (SalesView's host screen does not start
 * under Robolectric yet, so the options screen is started as SalesView starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class BillExpensesTest {

	@Test
	public void optionsNeedAnItemAndReturnTheMarkupAndGrouping() {
		long item = SalesData.item("Travel costs", 0, false);
		ExpenseAddOptions screen = Robolectric.buildActivity(ExpenseAddOptions.class,
				new Intent().putExtra("tranid", "INV-0001")).setup().get();
		screen.findViewById(R.id.btn_save).performClick();
		assertFalse(screen.isFinishing());

		// the item picker's answer fills the item
		screen.findViewById(R.id.btn_expense_item).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("selectedId", item).putExtra("selectedName", "Travel costs"));
		((EditText) screen.findViewById(R.id.expense_cost)).setText("10");
		screen.findViewById(R.id.btn_save).performClick();

		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(item, result.getLongExtra("itemid", 0));
		assertEquals(10.0, result.getDoubleExtra("cost", 0), 0.001);
		assertEquals(true, result.getBooleanExtra("group", false));
		// the next time starts from the same item
		ExpenseAddOptions again = Robolectric.buildActivity(ExpenseAddOptions.class).setup().get();
		assertEquals("Travel costs", ((EditText) again.findViewById(R.id.expense_item)).getText().toString());
		// once that item is deleted, saving without a name asks for one instead of returning it
		SalesData.store().deleteItem(item);
		ExpenseAddOptions afterDelete = Robolectric.buildActivity(ExpenseAddOptions.class).setup().get();
		afterDelete.findViewById(R.id.btn_save).performClick();
		assertFalse(afterDelete.isFinishing());
	}
}
