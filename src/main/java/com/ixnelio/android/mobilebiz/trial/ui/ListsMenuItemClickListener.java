package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.DialogInterface;

/**
 * Click listener for the alert dialog of the lists menu
 */
final class ListsMenuItemClickListener implements 	DialogInterface.OnClickListener {
	
	final ListsMenu menu;

	private final String[] names;
	
	/**
	 * Gives access to the menu implementation
	 * activity
	 * 		reference to activity
	 * names
	 * 		maps the chosen item index to its name 
	 */
	ListsMenuItemClickListener(final ListsMenu activity, final String[] names) {
		menu = activity;
		this.names = names;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Which must be a valid index into names, in the same order as the dialog items.
		String itemName = names[which];
		menu.onTransStatusSelected(itemName);
	}
}
