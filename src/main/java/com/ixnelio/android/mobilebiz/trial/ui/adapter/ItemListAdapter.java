package com.ixnelio.android.mobilebiz.trial.ui.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;
import com.ixnelio.android.mobilebiz.trial.util.ReportDatabase2;

/**
 * The company's active items (code and description) for an item picker, at most listLimit rows
 * (all when null) and only those of one category when categoryId is given. Typing filters the rows
 * by code or description through the filter query provider.
 */
public class ItemListAdapter extends SimpleCursorAdapter {

	private final ReportDatabase2 store;
	private final long companyId;
	private final Integer listLimit;
	private final Integer categoryId;

	public ItemListAdapter(Activity activity, CompanySettings settings, Integer listLimit, Integer categoryId) {
		super(activity, android.R.layout.simple_list_item_2, null, new String[] { "itemid", "description" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		this.store = settings.getDatabase();
		this.companyId = settings.getCompanyId();
		this.listLimit = listLimit;
		this.categoryId = categoryId;
		setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				return query(constraint == null ? null : constraint.toString());
			}
		});
		changeCursor(query(null));
	}

	/**
	 * The picker's rows whose code or description contains the text; every row for an empty text.
	 */
	public Cursor query(String text) {
		StringBuilder sql = new StringBuilder(
				"SELECT _id, itemid, description, retailprice FROM item WHERE companyid = ? AND isinactive = 0");
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		args.add(String.valueOf(companyId));
		if (categoryId != null) {
			sql.append(" AND category = ?");
			args.add(String.valueOf(categoryId));
		}
		if (text != null && text.trim().length() > 0) {
			sql.append(" AND (itemid LIKE ? OR description LIKE ?)");
			args.add("%" + text.trim() + "%");
			args.add("%" + text.trim() + "%");
		}
		sql.append(" ORDER BY itemid COLLATE NOCASE");
		if (listLimit != null) {
			sql.append(" LIMIT ?");
			args.add(String.valueOf(listLimit));
		}
		return store.getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
	}
}
