package com.ixnelio.android.mobilebiz.trial.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.CustomFieldEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CustomRecordValueEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CustomRecordValueListActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CustomRecordViewActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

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
	private final Application app = RuntimeEnvironment.getApplication();
	private final ReportDatabase2 store = ((MyApplication) app).getDataStore();

	private CustomRecordValueListActivity openRecordsTab(long typeId) {
		CustomRecordViewActivity view = Robolectric.buildActivity(CustomRecordViewActivity.class,
				new Intent(app, CustomRecordViewActivity.class).putExtra("id", typeId).putExtra("tab", "records")).setup().get();
		assertEquals("records", view.getTabHost().getCurrentTabTag());
		// Robolectric does not start a tab's embedded activity: it is built with the tab's extra.
		return Robolectric.buildActivity(CustomRecordValueListActivity.class,
				new Intent(app, CustomRecordValueListActivity.class).putExtra("customrecord", typeId)).setup().get();
	}

	private CustomRecordValueEditActivity openEditor() {
		return Robolectric.buildActivity(CustomRecordValueEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private long newType(String name) {
		ContentValues type = new ContentValues();
		type.put("cr_name", name);
		return store.insertCustomRecord(type);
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

		openRecordsTab(typeId).findViewById(R.id.btn_add).performClick();
		CustomRecordValueEditActivity edit = openEditor();
		TextView plate = (TextView) ((android.view.ViewGroup) edit.findViewById(R.id.cfv_content_block)).getChildAt(1);
		plate.setText("AB-123");
		edit.onSaveClick(null);
		assertEquals("Record was added.", ShadowToast.getTextOfLatestToast());

		CustomRecordValueListActivity list = openRecordsTab(typeId);
		ListView rows = list.getListView();
		assertEquals("Plate: AB-123", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text1)).getText().toString());
		shadowOf(rows).performItemClick(0);
		edit = openEditor();
		plate = (TextView) ((android.view.ViewGroup) edit.findViewById(R.id.cfv_content_block)).getChildAt(1);
		assertEquals("AB-123", plate.getText().toString());
		plate.setText("CD-456");
		edit.onSaveClick(null);
		assertEquals("Record was updated.", ShadowToast.getTextOfLatestToast());

		list = openRecordsTab(typeId);
		rows = list.getListView();
		assertEquals("Plate: CD-456", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text1)).getText().toString());
		final long recordId = rows.getItemIdAtPosition(0);
		list.onContextItemSelected(new RoboMenuItem(R.id.menu_delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, recordId);
			}
		});
		assertEquals(0, list.getListView().getCount());
		assertEquals(0, store.getCustomRecordEntries(typeId).getCount());
	}

	@Test
	public void aTypeWithoutFieldsGetsNoRecord() {
		long typeId = newType("Empty");
		openRecordsTab(typeId).findViewById(R.id.btn_add).performClick();
		openEditor().onSaveClick(null);
		assertEquals("Failed to save the record.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, openRecordsTab(typeId).getListView().getCount());
	}
}
