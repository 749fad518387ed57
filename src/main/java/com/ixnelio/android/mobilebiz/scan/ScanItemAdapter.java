/*
 * Shows the fragment's scannedItems as editable rows with name, description, quantity and price
 * fields, plus buttons that step the quantity. Edits flow back into that list through focus
 * listeners and the more/less buttons, which find their item by the row position stored as each
 * child view's id. Found items get a blue, non-focusable name. Missing ones show red "Not Found -
 * barcode" text that can be edited.
 */
package com.ixnelio.android.mobilebiz.scan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.ixnelio.android.mobilebiz.trial.R;

import java.text.DecimalFormat;

public final class ScanItemAdapter extends BaseAdapter {
    final ScanBarcodeFragment fragment;
    private LayoutInflater inflater;
    private Drawable defaultBackground;
    /**
     * Allows up to three decimals and drops trailing zeros, so 2.0 prints as "2" and 1.25 stays
     * "1.25".
     */
    DecimalFormat quantityFormat = new DecimalFormat("0.###");

    public ScanItemAdapter(ScanBarcodeFragment fragment) {
        super();
        this.fragment = fragment;
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Parses the field, steps it by one and writes the result to both the field and the item at
     * the index held in the field's id. Text that does not parse throws and is swallowed, leaving
     * everything unchanged. For example, "1.5" up gives "2.5", "0" down gives "-1", and "" does
     * nothing.
     */
    protected final void adjustQuantity(ItemViewHolder holder, boolean increaseQty) {
        EditText qty = holder.quantityText;
        String val = qty.getText().toString();
        try {
            Double qtyVal = Double.valueOf(val);
            if (qtyVal != null) {
                if (increaseQty) {
                    qtyVal++;
                } else {
                    qtyVal--;
                }
                val = quantityFormat.format(qtyVal);
                qty.setText(val);
                int itemid = qty.getId();
                fragment.scannedItems.get(itemid).quantity = val;
            }
        } catch (Exception e) {}
    }

    @Override
    public final int getCount() {
        return fragment.scannedItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return fragment.scannedItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are simply positions, matching the indexes used in scannedItems.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Child ids are assigned when a row view is first inflated and reassigned whenever a
        // recycled view is bound to another position.
        if (convertView == null) {
            holder = new ItemViewHolder(fragment);

            convertView = inflater.inflate(R.layout.list_item_scanbarcode_, null);

            // view ids carry the row position for the click and focus listeners
            holder.nameText = (EditText) convertView.findViewById(R.id.item_name);
            holder.nameText.setId(position);
            // Keeps the name field's original background so it can be restored when a reused view
            // shows a not-found row. Found rows clear it, and each newly inflated row overwrites
            // it.
            defaultBackground = holder.nameText.getBackground();

            holder.descriptionText = (EditText) convertView.findViewById(R.id.item_desc);
            holder.descriptionText.setId(position);

            holder.quantityText = (EditText) convertView.findViewById(R.id.qty);
            holder.quantityText.setId(position);

            holder.priceText = (EditText) convertView.findViewById(R.id.price);
            holder.priceText.setId(position);

            holder.moreButton = (Button) convertView.findViewById(R.id.btn_more);
            holder.moreButton.setId(position);
            holder.moreButton.setOnClickListener(new MoreClickListener(this, holder));

            holder.lessButton = (Button) convertView.findViewById(R.id.btn_less);
            holder.lessButton.setId(position);
            holder.lessButton.setOnClickListener(new LessClickListener(this, holder));

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            holder.nameText.setId(position);
            holder.descriptionText.setId(position);
            holder.quantityText.setId(position);
            holder.priceText.setId(position);
            holder.moreButton.setId(position);
            holder.lessButton.setId(position);
        }

        ScannedItem item = fragment.scannedItems.get(position);
        boolean found = item.found;
        String itemcode = item.name;
        // Both branches set color, focusability and background, so a reused view never keeps the
        // previous row's appearance.
        if (!found) {
            itemcode = "Not Found" + " - " + item.barcode;
            holder.nameText.setTextColor(fragment.getResources().getColor(R.color.red));
            holder.nameText.setFocusable(true);
            holder.nameText.setBackgroundDrawable(defaultBackground);
        } else {
            holder.nameText.setTextColor(fragment.getResources().getColor(R.color.android_blue));
            holder.nameText.setFocusable(false);
            holder.nameText.setBackgroundDrawable(null);
        }
        holder.nameText.setText(itemcode);
        holder.quantityText.setText(item.quantity);
        holder.priceText.setText(item.price);
        holder.descriptionText.setText(item.description);
        // Follows the current option on every bind, so toggling it shows after the next
        // notifyDataSetChanged.
        holder.descriptionText.setVisibility(fragment.scanOptions.isUseDescriptions() ? View.VISIBLE : View.GONE);

        // New listeners are attached on every bind; each writes its field's text back when focus
        // leaves.
        holder.nameText.setOnFocusChangeListener(new ItemNameFocusListener(this));
        holder.descriptionText.setOnFocusChangeListener(new ItemDescFocusListener(this));
        holder.quantityText.setOnFocusChangeListener(new QtyFocusListener(this));
        holder.priceText.setOnFocusChangeListener(new PriceFocusListener(this));
        return convertView;
    }
}
