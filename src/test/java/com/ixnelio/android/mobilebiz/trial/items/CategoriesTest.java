/*
 * Robolectric tests for item categories, run against the application's data store. saveCategory
 * builds CategoryEditActivity with the given intent, types a name and calls the save handler
 * directly, so each test chooses whether the screen adds or edits. The list, the picker, store
 * cursors and toasts then show the outcome. Extra mode 1 adds a category, and mode 2 with an id
 * edits that row, as the rename assertion shows.
 */
package com.ixnelio.android.mobilebiz.trial.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.home.ListsAndSearchTest;
import com.ixnelio.android.mobilebiz.trial.ui.CategoryActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CategoryEditActivity;
import com.ixnelio.android.mobilebiz.trial.ui.CategoryItemPickActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	private ReportDatabase2 store() {
		return ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
	}

	private CategoryEditActivity saveCategory(Intent intent, String name) {
		CategoryEditActivity edit = Robolectric.buildActivity(CategoryEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.category_name)).setText(name);
		// The save handler is called with a null view; callers check isFinishing to tell an
		// accepted name from a refused one.
		edit.onSaveClick(null);
		return edit;
	}

	@Test
	public void addedCategoryShowsInTheList() {
		CategoryEditActivity edit = saveCategory(new Intent().putExtra("mode", 1).putExtra("type", 1), "Tools");
		assertTrue(edit.isFinishing());

		CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("type", 1)).setup().get();
		ListAdapter rows = list.getUnwrappedAdapter();
		// Two rows: Uncategorized, which the list puts first, then the new category.
		assertEquals(2, rows.getCount());
		assertEquals("Uncategorized", AppUtils.getString((Cursor) rows.getItem(0), "name"));
		assertEquals("Tools", AppUtils.getString((Cursor) rows.getItem(1), "name"));
		// The list and the picker show the category's name and type
		android.widget.ListView view = list.getListView();
		// The row helper gets the header count plus one, the position of the second data row,
		// Tools after Uncategorized; the expected text is the name and the type 1 separated by a
		// bar.
		assertEquals("Tools | 1", ListsAndSearchTest.row(view, view.getHeaderViewsCount() + 1));
		// The Lists item opens the lists screen
		org.robolectric.Shadows.shadowOf(list).clickMenuItem(2);
		assertEquals("com.ixnelio.android.mobilebiz.trial.ui.ListsMenu",
				org.robolectric.Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The picker lists categories of the same type and must show the same text at the same
		// position.
		view = Robolectric.buildActivity(CategoryItemPickActivity.class, new Intent().putExtra("type", 1)).setup().get().getListView();
		assertEquals("Tools | 1", ListsAndSearchTest.row(view, view.getHeaderViewsCount() + 1));
	}

	@Test
	public void emptyOrDuplicateNameIsRefused() {
		// Two spaces count as empty, so the name is trimmed before the required check, and the
		// screen stays open with the required-name toast.
		CategoryEditActivity edit = saveCategory(new Intent().putExtra("mode", 1).putExtra("type", 1), "  ");
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.msg_category_name_required), ShadowToast.getTextOfLatestToast());

		saveCategory(new Intent().putExtra("mode", 1).putExtra("type", 1), "Tools");
		// "tools" differs from the saved "Tools" only in case and is still refused, so the
		// duplicate check ignores case.
		edit = saveCategory(new Intent().putExtra("mode", 1).putExtra("type", 1), "tools");
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.msg_category_already_exists), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameThenDeleteMovesItemsToUncategorized() {
		ReportDatabase2 store = store();
		CompanySettings company = store.getCompanySettings();
		// The category starts misspelt so the rename below is visible, and the Hammer item is
		// linked to it by id.
		long id = store.addCategory(company, 1, "Tols");
		ContentValues item = new ContentValues();
		item.put("itemid", "Hammer");
		item.put("category", id);
		long itemId = store.insertItem(item);

		// Mode 2 with the id edits the existing row instead of adding one; the stored name is read
		// back through getCategory.
		saveCategory(new Intent().putExtra("mode", 2).putExtra("type", 1).putExtra("id", id), "Tools");
		Cursor c = store.getCategory(id);
		assertEquals("Tools", AppUtils.getString(c, "name"));
		c.close();

		CategoryEditActivity edit = Robolectric.buildActivity(CategoryEditActivity.class,
				new Intent().putExtra("mode", 2).putExtra("type", 1).putExtra("id", id)).setup().get();
		// Delete first asks for confirmation; pressing the latest dialog's positive button and
		// idling the looper completes the delete before the checks.
		edit.onDeleteClick(null);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
		Cursor moved = store.getItem(itemId);
		// The item survives the delete with its category name now Uncategorized, so deleting a
		// category moves its items rather than removing them.
		assertEquals("Uncategorized", AppUtils.getString(moved, "CATEGORY_NAME"));
		moved.close();
	}
}
