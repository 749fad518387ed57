/*
 * Builds the header views that BaseSectionAdapter places between menu sections, setting the
 * section text on a TextView inflated from the separator layout through the ListsMenu's inflater.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.BaseSectionAdapter;

/**
 * Adapter creates separator views for the menu sections
 */
final class ListsMenuSeparatorAdapter extends BaseSectionAdapter {
	
	final ListsMenu menu;

	/**
	 * Constructor. Sets parent reference.
	 * @param listsMenu
	 */
	ListsMenuSeparatorAdapter(final ListsMenu listsMenu) {
		menu = listsMenu;
	}

	@Override
	protected final View getSectionView(String text, View v) {		
		TextView view = (TextView) v;		
		// A view passed in is reused with only its text changed, and a new one is inflated only
		// when none is given; the cast assumes the layout's root is a TextView.
		if (v == null) {
			final LayoutInflater inflater = menu.getLayoutInflater();
			view = (TextView) inflater.inflate(R.layout.simple_list_separator, null);
		}		
		view.setText(text);
		return view;
	}
}
