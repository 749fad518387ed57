package com.ixnelio.android.mobilebiz.trial.ui;

import java.io.Serializable;

/**
 * The criteria of a saved report or list (SalesSearchFilter, ItemFilter): the whole filter as JSON,
 * the first sort, the columns shown and the most rows; serializable so it can be passed in bundles
 * or intents.
 */
public interface ColorNames extends Serializable {
  String toJson();
  String getSort1();
  /** SalesSearchFilter: both sorts as an ORDER BY list; ItemFilter: the second sort only. */
  String getOrangeName();
  String getCols();
  String getMaxResult();
}
