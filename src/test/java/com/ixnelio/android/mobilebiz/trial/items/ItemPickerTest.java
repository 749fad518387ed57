/*
 * Checks the item picker end to end. It seeds two items in the app's data store, one in a Lamps
 * category and one with none. It then opens the picker, filters it by typing into its search box,
 * and taps the one remaining row. Background loads are held on a paused executor that the test
 * drains by hand, so a list change shows only after finish is called, and every assertion on the
 * rows comes after such a call.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.pickers.PickerItemActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class ItemPickerTest {

	@Test
	public void searchingAndTappingAnItemReturnsIt() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		long lamps = store.addCategory(store.getCompanySettings(), 1, "Lamps");
		long lamp = item(store, "Desk lamp", lamps);
		item(store, "Bulb", 0);
		// With AsyncTask work routed to a paused executor, nothing runs until runAll. The test
		// therefore decides when each query lands instead of racing it.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);

		PickerItemActivity picker = Robolectric.buildActivity(PickerItemActivity.class, new Intent()).setup().get();
		StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.list);
		finish(background);
		assertEquals(2, list.getAdapter().getCount());
		// The first cursor is kept so that, once the search swaps in a new one, the test can check
		// the old one was closed.
		android.database.Cursor all = ((android.support.v4.widget.CursorAdapter) list.getAdapter()).getCursor();

		((EditText) picker.findViewById(R.id.search)).setText("lamp");
		finish(background);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(all.isClosed()); // the replaced search's cursor is released
		TextView header = (TextView) list.getAdapter().getHeaderView(0, null, list).findViewById(R.id.text1);
		assertEquals("Lamps", header.getText().toString());

		// Position 0 is "Desk lamp", the only row left after the "lamp" filter. The result intent
		// must carry its name and the id that insertItem returned.
		list.getWrappedList().performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("Desk lamp", result.getStringExtra("selectedName"));
		assertEquals(lamp, result.getLongExtra("selectedId", 0));
	}

	/**
	 * Drains the queued background tasks first, then idles the main looper so results they post
	 * back are delivered before the caller asserts.
	 */
	private static void finish(PausedExecutorService background) {
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Inserts an item with only a name and a category id and returns the new row id; the test
	 * passes 0 for the item with no category.
	 */
	private static long item(ReportDatabase2 store, String name, long category) {
		ContentValues v = new ContentValues();
		v.put("itemid", name);
		v.put("category", category);
		return store.insertItem(v);
	}
}
