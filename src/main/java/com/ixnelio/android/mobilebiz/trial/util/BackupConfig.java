/*
 * Holds the scheduled backup settings as an immutable value and converts them to and from JSON.
 * parse fills any missing key with a default: off, BackupDefaults.INTERVAL, and notify on. toJson
 * leaves out lastrun when it is null, so a round trip keeps "never ran".
 */
package com.ixnelio.android.mobilebiz.trial.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scheduled backup settings, kept as one JSON string under "backup_settings" in preferences:
 * enabled, interval (milliseconds), notify and lastrun (milliseconds, absent until a backup ran).
 */
public class BackupConfig {
	private final boolean enabled;
	private final long interval;
	private final boolean notify;
	private final Long lastRunTime;

	public BackupConfig(boolean enabled, long interval, boolean notify, Long lastRunTime) {
		this.enabled = enabled;
		this.interval = interval;
		this.notify = notify;
		this.lastRunTime = lastRunTime;
	}

	public static BackupConfig parse(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// A stored JSON null counts as absent, so getLong is never called on it.
		Long lastRun = o.has("lastrun") && !o.isNull("lastrun") ? Long.valueOf(o.getLong("lastrun")) : null;
		return new BackupConfig(o.optBoolean("enabled", false), o.optLong("interval", BackupDefaults.INTERVAL),
				o.optBoolean("notify", true), lastRun);
	}

	public String toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("enabled", enabled);
			o.put("interval", interval);
			o.put("notify", notify);
			if (lastRunTime != null) {
				o.put("lastrun", lastRunTime.longValue());
			}
		} catch (JSONException e) {
			// Keys are constants and values are booleans or longs, so the checked exception is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return o.toString();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public long getInterval() {
		return interval;
	}

	public boolean isNotify() {
		return notify;
	}

	/**
	 * Reads the same notify flag as isNotify.
	 */
	public boolean isNotifyOnStart() {
		return notify;
	}

	public Long getLastRunTime() {
		return lastRunTime;
	}
}
