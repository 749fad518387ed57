/*
 * Group row of the snapshots expandable list: a title, a count, two text values and the QuoteItem
 * children added through addItem.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.util.ArrayList;

public final class QuoteGroup {

  public QuoteGroup(
          final SnapshotsActivity activity,
          final String name,
          final int count,
          final String type,
          final String value){
    this.activity = activity;
    this.items = new ArrayList<QuoteItem>();
    this.title = name;
    this.count = count;
    // The constructor's type argument lands in total and value in subtotal; the adapter shows only
    // title and total in the group row.
    this.total = type;
    this.subtotal = value;
  }

  public final void addItem(final QuoteItem item) {
    this.items.add(item);
  }

  String title;

  String total;

  String subtotal;

  int count;

  final SnapshotsActivity activity;

  ArrayList<QuoteItem> items;

}
