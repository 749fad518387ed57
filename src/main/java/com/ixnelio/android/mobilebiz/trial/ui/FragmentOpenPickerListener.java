package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.view.View;

final class FragmentOpenPickerListener implements View.OnClickListener {

  /**
   * Click handler that opens the category and item picker from the scan home fragment, started
   * through the fragment.
   */
  FragmentOpenPickerListener(final ScanBarcodeHomeFragment fragment){
    this.fragment = fragment;
  }

  @Override
  public final void onClick(final View agr0) {
    final Intent pickIntent = new Intent(fragment.getActivity(), CategoryItemPickActivity.class);
    pickIntent.putExtra("type", 1);
    // The result is delivered to the fragment under request code 3.
    fragment.startActivityForResult(pickIntent, 3);
  }

  final ScanBarcodeHomeFragment fragment;
}
