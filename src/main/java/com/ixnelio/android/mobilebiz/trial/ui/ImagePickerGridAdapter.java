/*
 * Grid adapter that shows one cell per URI string in the picker's imageUris array. Each image is
 * loaded through the picker's imageLoader with its displayOptions, and each cell is labelled with
 * the URI's last path segment.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

public final class ImagePickerGridAdapter extends BaseAdapter {

	final ImagePicker picker;
	
	public ImagePickerGridAdapter(ImagePicker picker) {
		super();
		this.picker = picker;
	}

	public int getCount() {
		return this.picker.imageUris.length;
	}

	public Object getItem(int position) {
		// Returns null for every position, so an item is identified only by its position or by the
		// matching id.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// A recycled convertView is reused as it is and only a missing one is inflated; its image
		// and label are overwritten below either way.
		if (null == view) {
			view = this.picker.getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView name = (TextView) view.findViewById(R.id.text1);

		String fileUri = this.picker.imageUris[position];

		this.picker.imageLoader.displayImage(fileUri, imageView, this.picker.displayOptions);

		Uri uri = Uri.parse(fileUri);
		String segment = uri.getLastPathSegment();

		name.setText(segment);

		return view;
	}

}
