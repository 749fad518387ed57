/*
 * Groups menu entries under a title, subtitle and footer at a position; addItem appends entries in
 * call order and keeps duplicates.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.util.ArrayList;

public final class MenuSection {

	final DashboardActivity activity;

	public MenuSection(DashboardActivity dashboardactivity, String title, int pos, String subtitle, String footer) {
		activity = dashboardactivity;
		// Created before any addItem call, so appending never meets a null list.
		items = new ArrayList<>();
		this.title = title;
		position = pos;
		this.subtitle = subtitle;
		this.footer = footer;
	}

	public final void addItem(MenuEntry menuentry) {
		items.add(menuentry);
	}

	String title;
	int position;
	String subtitle;
	ArrayList<MenuEntry> items;
	String footer;
}
