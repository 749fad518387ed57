/*
 * Refresh button of the scan home fragment: resets the selected category id to 0, then calls
 * refreshCategory, which sees that reset id.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.View;

final class FragmentRefreshListener implements View.OnClickListener {

  FragmentRefreshListener(final ScanBarcodeHomeFragment fragment){
    this.fragment = fragment;
  }

  @Override
  public final void onClick(final View view) {
    fragment.categoryId = 0L;
    fragment.refreshCategory();
  }

  final ScanBarcodeHomeFragment fragment;
}
