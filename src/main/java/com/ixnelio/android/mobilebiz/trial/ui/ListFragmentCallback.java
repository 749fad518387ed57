package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Callbacks a list fragment uses to get its options, reset, confirm and reload.
 */
public interface ListFragmentCallback {
  String[] getOptions();
  void onResetClick();
  void onConfirm();
  void refresh();
}
