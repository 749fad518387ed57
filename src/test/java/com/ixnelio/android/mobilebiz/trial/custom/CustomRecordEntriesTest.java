/*
 * Robolectric tests cover entries of a custom record type. A type is inserted into the store and
 * given a text field through the field editor, using subtype 5 with the type as parent. Entries
 * are then added, edited and deleted through the type's records list and the value editor. records
 * builds a fresh list each time it is called. A list click starts the value editor, and saveValue
 * picks that intent up from the application's queue of started activities, so saveValue must come
 * right after the click.
 */
package com.ixnelio.android.mobilebiz.trial.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomRecordEntriesTest {
	/**
	 * Started activities are read from this application's shadow, which also holds the store.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	// The type's view has a records tab; Robolectric does not start tab activities, so the list is built with the tab's extra.
	private CustomRecordValueListActivity records(long typeId) {
		CustomRecordViewActivity view = Robolectric.buildActivity(CustomRecordViewActivity.class,
				new Intent(app, CustomRecordViewActivity.class).putExtra("id", typeId).putExtra("tab", "records")).setup().get();
		// The view opens on the tab named in the intent.
		assertEquals("records", view.getTabHost().getCurrentTabTag());
		return Robolectric.buildActivity(CustomRecordValueListActivity.class, new Intent(app, CustomRecordValueListActivity.class).putExtra("customrecord", typeId)).setup().get();
	}

	private TextView saveValue(String expected, String value, String toast) {
		// Takes the intent started by the last add press or row tap.
		CustomRecordValueEditActivity edit = Robolectric.buildActivity(CustomRecordValueEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ViewGroup block = (ViewGroup) edit.findViewById(R.id.cfv_content_block);
		// The field's input is the second child of the block; it is null when the type has no
		// fields, and then expected must be null and nothing is typed.
		TextView input = (TextView) block.getChildAt(1);
		assertEquals(expected, input == null ? null : input.getText().toString());
		if (input != null) input.setText(value);
		edit.onSaveClick(null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		return input;
	}

	private String firstRow(ListView rows) {
		// Row 0's text joins the field label and the value, as in "Plate: AB-123".
		return ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text1)).getText().toString();
	}

	private long newType(String name) {
		ContentValues type = new ContentValues();
		type.put("cr_name", name);
		return app.getDataStore().insertCustomRecord(type);
	}

	@Test
	public void addViewEditAndDeleteARecordOfAType() {
		long typeId = newType("Vehicles");
		CustomFieldEditActivity field = Robolectric.buildActivity(CustomFieldEditActivity.class, new Intent(app, CustomFieldEditActivity.class)
				.putExtra("action", 1).putExtra("subtype", 5).putExtra("parent", typeId)).setup().get();
		((EditText) field.findViewById(R.id.cf_label)).setText("Plate");
		field.onInputTypeClick(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		field.onSaveClick(null);

		records(typeId).findViewById(R.id.btn_add).performClick();
		saveValue("", "AB-123", "Record was added.");
		ListView rows = records(typeId).getListView();
		assertEquals("Plate: AB-123", firstRow(rows));
		// Tapping the row opens the editor filled with the stored value, which is then replaced.
		shadowOf(rows).performItemClick(0);
		saveValue("AB-123", "CD-456", "Record was updated.");

		final CustomRecordValueListActivity list = records(typeId);
		assertEquals("Plate: CD-456", firstRow(list.getListView()));
		// Delete runs from a context item whose menu info points at row 0 and that row's id; the
		// list empties at once and the store keeps no entries.
		list.onContextItemSelected(new RoboMenuItem(R.id.menu_delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, list.getListView().getItemIdAtPosition(0));
			}
		});
		assertEquals(0, list.getListView().getCount());
		assertEquals(0, app.getDataStore().getCustomRecordEntries(typeId).getCount());
	}

	@Test
	public void aTypeWithoutFieldsGetsNoRecord() {
		long typeId = newType("Empty");
		records(typeId).findViewById(R.id.btn_add).performClick();
		// With no fields the save fails and shows a toast, and the list stays empty.
		saveValue(null, null, "Failed to save the record.");
		assertEquals(0, records(typeId).getListView().getCount());
	}
}
