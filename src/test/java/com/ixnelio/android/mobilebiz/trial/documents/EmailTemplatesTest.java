/*
 * Robolectric test for the email and SMS template editor and the template list. newTemplate opens
 * the editor for a template type, fills the name, subject, body and apply-to spinner, and saves
 * with options item 1. press finds the one view whose text matches, clicks it, checks that the
 * screen finishes, and returns the class name of the activity it started. The single test adds two
 * type-1 templates and one type-3 template. It then lists type 1, reopens the first row, marks it
 * default, and checks the store's queries for defaults and for the SMS text.
 */
package com.ixnelio.android.mobilebiz.trial.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.DashboardActivity;
import com.ixnelio.android.mobilebiz.trial.ui.EmailTemplateActivity;
import com.ixnelio.android.mobilebiz.trial.ui.EmailTemplateEditActivity;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailTemplatesTest {

	/**
	 * applyTo is a spinner position; position 3 is saved as "invoice", as the list check below
	 * shows. Options item 1 saves, adding a new template when no id extra was given.
	 */
	private static EmailTemplateEditActivity newTemplate(int type, String name, String body, int applyTo) {
		EmailTemplateEditActivity edit = Robolectric.buildActivity(EmailTemplateEditActivity.class,
				new Intent().putExtra("type", type)).setup().get();
		((EditText) edit.findViewById(R.id.et_name)).setText(name);
		((EditText) edit.findViewById(R.id.et_title)).setText("Your {TNX.TYPE} {TNX.NUMBER}");
		((EditText) edit.findViewById(R.id.et_body)).setText(body);
		((Spinner) edit.findViewById(R.id.et_applyto)).setSelection(applyTo);
		edit.onOptionsItemSelected(new RoboMenuItem(1));
		return edit;
	}

	/** Presses the screen's one button reading the text; returns the screen it started. */
	private static String press(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Android matches FIND_VIEWS_WITH_TEXT case-insensitively on contained text. The size
		// check of one keeps a second matching view from being clicked by mistake.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.get(0).performClick();
		assertTrue(screen.isFinishing());
		// getNextStartedActivity consumes the recorded intent, so each screen's started activity
		// can be read only once.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void emailAndSmsTemplatesAreSavedListedAndMadeDefault() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		store.getCompanySettings().saveSetting("co_email", "owner@shop.test");

		// Type 1 is the kind the email list shows. Type 3 is the kind getSmsTemplate reads back
		// below, so the third template is the SMS one.
		EmailTemplateEditActivity edit = newTemplate(1, "Invoice mail", "Please find attached.", 3);
		assertEquals("Template was added.", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		newTemplate(1, "Invoice reminder", "A reminder.", 3);
		newTemplate(3, "Invoice text", "Invoice {TNX.NUMBER} is ready.", 3);

		EmailTemplateActivity list = Robolectric.buildActivity(EmailTemplateActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		// Only the two type-1 templates are listed, so the count is 2 and the type-3 template is
		// not among them.
		assertEquals(2, list.getUnwrappedAdapter().getCount());
		Cursor first = (Cursor) list.getUnwrappedAdapter().getItem(0);
		assertEquals("invoice", first.getString(first.getColumnIndex("et_applyto")));

		EmailTemplateEditActivity again = Robolectric.buildActivity(EmailTemplateEditActivity.class,
				new Intent().putExtra("id", first.getLong(0))).setup().get();
		// With no cc of its own, the cc field hints the company email saved at the start of the
		// test.
		assertEquals("owner@shop.test", ((EditText) again.findViewById(R.id.et_cc)).getHint().toString());
		// the form reads top-down, each label above its field
		int[][] labelled = { { R.id.et_title_label, R.id.et_title }, { R.id.et_cc_label, R.id.et_cc },
				{ R.id.et_bcc_label, R.id.et_bcc }, { R.id.et_body_label, R.id.et_body }, { R.id.et_filepath_label, R.id.et_filepath } };
		// The views are laid out by setup(), so getBottom and getTop hold real positions. Each
		// label must end at or above the top of its field.
		for (int[] pair : labelled) {
			assertTrue(again.findViewById(pair[0]).getBottom() <= again.findViewById(pair[1]).getTop());
		}
		((android.widget.CheckBox) again.findViewById(R.id.et_isdefault)).setChecked(true);
		again.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("Template was saved.", ShadowToast.getTextOfLatestToast());

		// Asked for invoice templates of type 1 with the trailing flag set, the store returns the
		// default template first: the row just saved with the box checked.
		Cursor defaults = store.getEmailTemplates(store.getCompanySettings(), "invoice", 1, true);
		assertTrue(defaults.moveToFirst());
		assertEquals(first.getLong(0), defaults.getLong(0));
		assertEquals(1, defaults.getInt(defaults.getColumnIndex("et_isdefault")));
		defaults.close();
		// getSmsTemplate returns the body of the type-3 invoice template, with its tags still
		// unfilled.
		assertEquals("Invoice {TNX.NUMBER} is ready.", store.getSmsTemplate("invoice", store.getCompanySettings()));

		// The buttons read what they do: Home on the list; Cancel on the form, back to the list unsaved
		assertEquals(DashboardActivity.class.getName(), press(list, "Home"));
		EmailTemplateEditActivity cancelled = Robolectric.buildActivity(EmailTemplateEditActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		((EditText) cancelled.findViewById(R.id.et_name)).setText("Not kept");
		assertEquals(EmailTemplateActivity.class.getName(), press(cancelled, "Cancel"));
		// Still two email templates: leaving through Cancel did not save the "Not kept" form.
		assertEquals(2, store.getEmailTemplates(store.getCompanySettings(), 1).getCount());
	}
}
