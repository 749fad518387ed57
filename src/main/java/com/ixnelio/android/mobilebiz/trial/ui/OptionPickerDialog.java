/*
 * List dialog that sets the scan home fragment's target transaction type: the tapped option's
 * label is converted to a database type, applied to the fragment and saved.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.ui.dialog.ListDialogFragment;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class OptionPickerDialog extends ListDialogFragment {

  OptionPickerDialog(final ScanBarcodeHomeFragment fragment){
    this.fragment = fragment;
  }


  @Override
  protected final void onItemSelected(final int position) {
    // position indexes the fragment's trantypes array, and the label found there is what
    // getDbTranType converts.
    final String option = fragment.trantypes[position];
    fragment.scanToType = AppUtils.getDbTranType(getActivity(), option);
    fragment.refreshDefaultType();
    // Saved under the fragment's own typeKey, and commit writes synchronously.
    fragment.preferences.edit().putString(fragment.typeKey, fragment.scanToType).commit();
  }

  final ScanBarcodeHomeFragment fragment;

}
