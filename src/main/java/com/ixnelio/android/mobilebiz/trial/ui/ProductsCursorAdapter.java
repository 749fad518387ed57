/*
 * Fills a product list from a cursor, one row per product, and picks one of four row layouts by
 * whether pictures are shown and whether multi-select is on. bindView writes code, category,
 * description and price, fades inactive rows and loads each picture through the activity's image
 * loader. getView then attaches a checkbox listener bound to the row position, so checking a row
 * updates the activity's checked items. Number format, image loader and display options all come
 * from fields on the activity.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class ProductsCursorAdapter extends CursorAdapter {

    final ProductsActivity activity;

    public ProductsCursorAdapter(ProductsActivity activity, Context context, Cursor cursor) {
        super(context, cursor);
        this.activity = activity;
    }

    // Binds the view to the cursor data
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        TextView text3 = (TextView) view.findViewById(R.id.text3);
        // text4 may be absent from the inflated layout, which is why each use of it is
        // null-checked.
        TextView text4 = (TextView) view.findViewById(R.id.text4);
        ImageView imageView = (ImageView) view.findViewById(R.id.img1);

        boolean isinactive = AppUtils.getBoolean(cursor, "isinactive");
        String code = AppUtils.getString(cursor, "itemid");
        String description = AppUtils.getString(cursor, "description");
        double retailprice = AppUtils.getDouble(cursor, "retailprice");
        String price = activity.numberFormat.format(retailprice);
        String category = AppUtils.getString(cursor, "CATEGORY_NAME");
        // An empty or missing category name shows the uncategorized label instead.
        if (AppUtils.isEmpty(category)) {
            category = activity.getString(R.string.uncategorized);
        }

        text1.setText(code);
        text2.setText(category);
        text3.setText(description);
        if (text4 != null) {
            text4.setText(price);
        }
        // Inactive rows are faded; active rows get back the colours the layout gave them, so a
        // recycled row does not keep the faded colour.
        if (isinactive) {
            int faded = 0xFF888888;
            setRowTextColor(text1, faded);
            setRowTextColor(text2, faded);
            setRowTextColor(text3, faded);
            if (text4 != null) {
                setRowTextColor(text4, faded);
            }
        } else {
            setRowTextColor(text1, null);
            setRowTextColor(text2, null);
            setRowTextColor(text3, null);
            if (text4 != null) {
                setRowTextColor(text4, null);
            }
        }

        // Pictures are read only when usePictures is set, the same flag newView uses to pick a
        // picture layout. A row with no picture URL has its image cleared, so a reused row does
        // not keep the previous product's picture. Any exception in this block is caught, and the
        // text already set stays as it is.
        if (activity.usePictures) {
            try {
                String picUrl = AppUtils.getString(cursor, "itempicurl");
                if (AppUtils.isNotEmpty(picUrl)) {
                    activity.imageLoader.displayImage(picUrl, imageView, activity.displayOptions);
                } else {
                    imageView.setImageDrawable(null);
                }
            } catch (Exception e) {
            }
        }
    }

    // Sets the given colour, or the view's original layout colours when color is null.
    private static void setRowTextColor(TextView text, Integer color) {
        // The layout's colours are saved once per view, on its first call, with the text1 id as
        // the tag key. A row that was faded and is then reused for an active product gets those
        // saved colours back.
        if (text.getTag(R.id.text1) == null) {
            text.setTag(R.id.text1, text.getTextColors());
        }
        if (color != null) {
            text.setTextColor(color);
        } else {
            text.setTextColor((ColorStateList) text.getTag(R.id.text1));
        }
    }

    @Override
    public final View getView(final int pos, View inView, ViewGroup parent) {
        // super.getView reuses or inflates the row through newView and fills it through bindView
        // before the checkbox is looked up.
        View view = super.getView(pos, inView, parent);
        CheckBox selected = (CheckBox) view.findViewById(R.id.cbox);

        if (selected != null) {
            // A new listener replaces any listener on a reused row's checkbox, so each check
            // reports this row's position.
            selected.setOnCheckedChangeListener(new ProductCheckedListener(this, pos));
        }

        return view;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        // The two flags together pick the layout. For example, pictures on and multi-select off
        // gives list_item_oneitem_with_pics.
        if (activity.usePictures) {
            view = inflater.inflate(
                    activity.multiSelect ? R.layout.list_item_oneitem_with_pics_checkbox
                            : R.layout.list_item_oneitem_with_pics, null);
        } else {
            view = inflater.inflate(
                    activity.multiSelect ? R.layout.list_item_oneitem_no_pics_checkbox
                            : R.layout.list_item_oneitem_no_pics, null);
        }

        return view;
    }
}
