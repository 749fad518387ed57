package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.Serializable;

/**
 * Names for the selectable colours; serializable so it can be passed in bundles or intents.
 */
public interface ColorNames extends Serializable {
  String getBlueName();
  String getRedName();
  String getOrangeName();
  String getGreenName();
  String getPurpleName();
}
