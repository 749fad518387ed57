/*
 * Renders each File in the picker's list as one row with its name on a single line and an icon for
 * file or folder. A row view is inflated from the list item layout only when the list offers no
 * old view to reuse; otherwise the recycled view is refilled.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

import java.io.File;
import java.util.List;

final class FilePickerListAdapter extends ArrayAdapter<File> {
	final FilePickerActivity activity;

	public FilePickerListAdapter(FilePickerActivity filePickerActivity,
			Context context, List data) {
		super(context, R.layout.file_picker_list_item, android.R.id.text1, data);
		activity = filePickerActivity;
		// The same list is passed to the superclass, so getView reads the entries that the adapter
		// counts.
		mData = data;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.file_picker_list_item, parent, false);
		} else {
			view = convertView;
		}
		File data = mData.get(position);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.file_picker_image);
		TextView textView = (TextView) view.findViewById(R.id.file_picker_text);
		textView.setSingleLine(true);
		textView.setText(data.getName());

		// Anything that is not a plain file, including a path that no longer exists, gets the
		// folder icon.
		if (data.isFile())
			imageView.setImageResource(R.drawable.file);
		else
			imageView.setImageResource(R.drawable.folder);
		return view;
	}

	private List<File> mData;
}
