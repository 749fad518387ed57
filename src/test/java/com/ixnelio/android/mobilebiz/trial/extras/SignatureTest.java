/*
 * Drives a signature round trip. The signature view screen for an invoice starts the drawing pad,
 * and a short stroke is drawn and saved to a file. The pad's result is then fed back to the view
 * screen. Saving there must store the file path and the signer name on the transaction, and the
 * path must show again when the screen reopens.
 */
package com.ixnelio.android.mobilebiz.trial.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.ui.SignatureActivity;
import com.ixnelio.android.mobilebiz.trial.ui.SignatureViewActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

	/**
	 * Builds one touch event with equal down and event times and no meta state, and sends it
	 * through dispatchTouchEvent so that the pad's own touch handling runs as it would for a
	 * finger.
	 */
	private static void stroke(View pad, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void signOnScreenKeepsTheSignatureWithTheTransaction() {
		ReportDatabase2 store = ((MyApplication) RuntimeEnvironment.getApplication()).getDataStore();
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		long id = store.insertTransaction(invoice, false);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureViewActivity.class).putExtra("transaction", id);
		SignatureViewActivity view = Robolectric.buildActivity(SignatureViewActivity.class, intent).setup().get();
		view.onSignClick(null);
		Intent padIntent = shadowOf(view).getNextStartedActivity();
		SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, padIntent).setup().get();
		// The drawing surface has no id of its own; it is taken as the first child of the body
		// layout.
		View canvas = ((LinearLayout) pad.findViewById(R.id.body)).getChildAt(0);
		// One stroke: down at (10, 10), a move to (60, 40), and up at that same point, so
		// something is drawn before saving.
		stroke(canvas, MotionEvent.ACTION_DOWN, 10, 10);
		stroke(canvas, MotionEvent.ACTION_MOVE, 60, 40);
		stroke(canvas, MotionEvent.ACTION_UP, 60, 40);
		pad.onSaveClick(null);
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		Intent signed = shadowOf(pad).getResultIntent();
		// The path extra of the result must name a file that now exists.
		assertTrue(new File(signed.getStringExtra("path")).exists());

		// Robolectric does not return the pad's result on its own; receiveResult delivers it to
		// the view screen as the reply to padIntent.
		shadowOf(view).receiveResult(padIntent, Activity.RESULT_OK, signed);
		((EditText) view.findViewById(R.id.tran_body_signature_signedby)).setText("Jane Doe");
		view.onSaveClick(null);
		Cursor c = store.getTransaction(id);
		c.moveToFirst();
		assertEquals(signed.getStringExtra("path"), AppUtils.getString(c, "signpath"));
		assertEquals("Jane Doe", AppUtils.getString(c, "signedby"));
		c.close();

		// Rebuilt from the same intent, the screen reloads the transaction and shows the stored
		// path in the signature field.
		view = Robolectric.buildActivity(SignatureViewActivity.class, intent).setup().get();
		assertEquals(signed.getStringExtra("path"), ((TextView) view.findViewById(R.id.tran_body_signature)).getText().toString());
	}
}
