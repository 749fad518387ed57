/*
 * Robolectric tests cover custom record types. A type is reached from the ListsMenu entry, added
 * through the editor and shown in a list with a count box. It is then opened in a tabbed view,
 * sent to the editor in edit mode and filtered with the list's search box. A type saved without a
 * name is refused. openEditor presses the list's add button and builds the editor from the intent
 * that press started.
 */
package com.ixnelio.android.mobilebiz.trial.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.ui.CustomRecordEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CustomRecordListActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CustomRecordViewActivity;
import com.ixnelio.android.mobilebiz.trial.ui.ListsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomRecordsTest {

	private CustomRecordEditActivity openEditor(CustomRecordListActivity list) {
		list.findViewById(R.id.btn_add).performClick();
		return Robolectric.buildActivity(CustomRecordEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void addARecordTypeThenListAndViewIt() {
		ListsMenu menu = Robolectric.buildActivity(ListsMenu.class).setup().get();
		// The Custom records entry sits at position 24 of the lists menu; clicking it starts the
		// custom record list.
		assertEquals("Custom records", menu.getListView().getAdapter().getItem(24));
		menu.getListView().performItemClick(null, 24, 24);
		CustomRecordListActivity list = Robolectric.buildActivity(CustomRecordListActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		CustomRecordEditActivity editor = openEditor(list);
		((EditText) editor.findViewById(R.id.cr_name)).setText("Vehicles");
		((EditText) editor.findViewById(R.id.cr_description)).setText("Company cars");
		editor.findViewById(R.id.btn_save).performClick();
		assertEquals("Record was added.", ShadowToast.getTextOfLatestToast());

		// A list built without extras shows every type, here the one just added, and its count box
		// shows 1.
		list = Robolectric.buildActivity(CustomRecordListActivity.class).setup().get();
		ListView rows = list.getListView();
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount());
		assertEquals("1", ((TextView) list.findViewById(R.id.countbox)).getText().toString());
		// Tapping the first data row starts the type's tabbed view.
		shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
		Intent opened = shadowOf(list).getNextStartedActivity();

		CustomRecordViewActivity view = Robolectric.buildActivity(CustomRecordViewActivity.class, opened).setup().get();
		// The info tab is selected before its fields are read.
		view.getTabHost().setCurrentTabByTag("info");
		assertEquals("Vehicles", ((TextView) view.findViewById(R.id.cr_name)).getText().toString());
		assertEquals("Company cars", ((TextView) view.findViewById(R.id.cr_description)).getText().toString());
		// The type gets an identifier starting with "customrecord" without the test setting one.
		assertTrue(((TextView) view.findViewById(R.id.cr_nameid)).getText().toString().startsWith("customrecord"));

		view.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
		Intent edit = shadowOf(view).getNextStartedActivity();
		assertEquals(CustomRecordEditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit item opens the editor with action 2.
		assertEquals(2, edit.getIntExtra("action", 0));

		// the list's search box keeps the records whose name holds the text
		EditText search = (EditText) list.findViewById(R.id.search_box);
		search.setText("veh");
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount());
		// The filter also updates the count box, so a search with no match shows 0.
		search.setText("tools");
		assertEquals(0, rows.getCount() - rows.getHeaderViewsCount());
		assertEquals("0", ((TextView) list.findViewById(R.id.countbox)).getText().toString());
	}

	@Test
	public void aRecordTypeWithoutANameIsNotAdded() {
		CustomRecordListActivity list = Robolectric.buildActivity(CustomRecordListActivity.class).setup().get();
		openEditor(list).findViewById(R.id.btn_save).performClick();
		// A nameless type fails with a toast and is not listed afterwards.
		assertEquals("Failed to add the record.", ShadowToast.getTextOfLatestToast());
		list = Robolectric.buildActivity(CustomRecordListActivity.class).setup().get();
		assertEquals(0, list.getListView().getCount() - list.getListView().getHeaderViewsCount());
	}
}
