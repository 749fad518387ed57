package com.ixnelio.android.mobilebiz.trial.util;

/**
 * A status a project can have: its row id and name.
 */
public class ProjectStatus {
	private final long id;
	private final String name;

	public ProjectStatus(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
