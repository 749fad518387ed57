/*
 * Holder for one pick-list entry, with an id, name, description and note, plus the sales body
 * screen passed in.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

public final class PickerItem
{
    String note;
    long id;
    String name;
    
    final SalesBodyActivity activity;
    String description;

    public PickerItem(SalesBodyActivity salesbodyactivity, long l1, String s, String s1, String s2)
    {
        activity = salesbodyactivity;
        id = l1;
        name = s;
        description = s1;
        note = s2;
    }
}
