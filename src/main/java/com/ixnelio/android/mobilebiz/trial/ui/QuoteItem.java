/*
 * Child row of a QuoteGroup in the snapshots list, whose title and subtitle the adapter shows.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

public final class QuoteItem {

  public QuoteItem(
          final SnapshotsActivity activity,
          final String name,
          final int reorderPoint,
          final String type,
          final String select){
   this.activity = activity;
   this.title = name;
   // Argument and field names differ: type becomes subtitle, reorderPoint becomes quantity and
   // select becomes note.
   this.subtitle = type;
   this.quantity = reorderPoint;
   this.note = select;
  }

  String title;

  String subtitle;

  String note;

  int quantity;

  final SnapshotsActivity activity;

}
