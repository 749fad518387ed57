/*
 * Checks that starting MemorizeService sets a repeating alarm. It also checks that when the alarm
 * fires, a notification counting one due record is posted and its tap opens the upgrade screen.
 * One memorize record due now is stored first. The service's private looper is then drained
 * through reflection so its start work completes, and the alarm's pending intent is sent by hand.
 */
package com.ixnelio.android.mobilebiz.trial.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.ixnelio.android.mobilebiz.trial.core.MyApplication;
import com.ixnelio.android.mobilebiz.trial.services.MemorizeService;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The service sets the repeating check; when it fires, the trial counts the due records and offers the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MemorizeServiceTest {

	@Test
	public void aDueScheduleIsNotifiedWhenTheCheckFires() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ReportDatabase2 store = ((MyApplication) app).getDataStore();
		ContentValues invoice = new ContentValues();
		invoice.put("trantype", "invoice");
		ContentValues mem = new ContentValues();
		mem.put("mem_name", "Weekly delivery");
		mem.put("mem_action", 3);
		mem.put("mem_freq", 2);
		mem.put("mem_refid", store.insertTransaction(invoice, false));
		mem.put("mem_nextdate", System.currentTimeMillis());
		store.insertMemorize(mem, store.getCompanySettings().getCompanyId());

		MemorizeService service = Robolectric.buildService(MemorizeService.class).create().startCommand(0, 1).get();
		// The start work runs on the service's own looper, read from the private field "looper".
		// Renaming that field makes this lookup throw NoSuchFieldException.
		Field looper = MemorizeService.class.getDeclaredField("looper");
		looper.setAccessible(true);
		shadowOf((Looper) looper.get(service)).idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The repeat interval, in milliseconds, must equal this fixed value.
		assertEquals(14400000L, alarm.getIntervalMs());

		// Sending the pending intent stands in for the alarm firing. Idling the main looper then
		// runs the work that posts the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(notes).getAllNotifications().get(0);
		// The title counts one record because exactly one record was stored due now.
		assertEquals("1 record to create today", note.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName().endsWith(".GetPro"));
	}
}
