package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Callbacks a list fragment uses to get its options, reset and reload.
 */
public interface ListFragmentCallback {
  String[] getOptions();
  void onResetClick();
  void refresh();
}
