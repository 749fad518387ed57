/*
 * Shows a grid of images given as URI strings and returns the tapped position to the caller. The
 * caller reads the answer with getSelectedIndex, which gives -1 when nothing was returned.
 * finishWithSelection sets RESULT_OK with the index and closes the screen.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;

public class ImagePicker extends BaseActivity {
    /**
     * Filled from the "uris" extra; the grid adapter and click listener both receive this
     * activity.
     */
    String[] imageUris;
    com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public static int getSelectedIndex(Intent data) {
        if (data != null) {
            return data.getIntExtra("selectedindex", -1);
        }
        return -1;
    }

    protected final void finishWithSelection(int index) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("selectedindex", index);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        Bundle extras = getIntent().getExtras();

        // Expects extras to be present; "sourcefolder" becomes the screen title.
        imageUris = extras.getStringArray("uris");

        setTitle(extras.getString("sourcefolder"));

        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
        .resetViewBeforeLoading(true)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new ImagePickerGridAdapter(this));
        gridView.setOnItemClickListener(new ImagePickerItemClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, while the activity is still intact.
        imageLoader.stop();
        super.onDestroy();
    }
}
