/*
 * Backs the snapshots ExpandableListView with the activity's groups list of QuoteGroup rows and
 * their QuoteItem children, loading that list in the constructor. Groups and children are looked
 * up by position, and those positions also serve as their ids. onGroupExpanded collapses the group
 * recorded in the activity's expandedGroup through the activity's list view, then records the new
 * one.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;

import java.util.ArrayList;

/**
 * Expandable list of the saved snapshots by date; only one group stays open at a time.
 */
public final class SnapshotsExpandableAdapter extends BaseExpandableListAdapter {

  SnapshotsExpandableAdapter(final SnapshotsActivity activity){
    this.activity = activity;
    // Replaces the activity's group list with the saved snapshots, grouped by date.
    this.activity.groups = this.activity.loadGroups();
  }

  @Override
  public final Object getChild(final int groupPosition, final int childPosition) {
    return this.activity.groups.get(groupPosition).items.get(childPosition);
  }

  @Override
  public final long getChildId(final int groupPosition, final int childPosition) {
    // Child ids are plain positions within their group.
    return childPosition;
  }

  @Override
  public final View getChildView(final int groupPosition, final int childPosition, final boolean isLast,
          final View convertView, final ViewGroup parent) {
    // Reuses the recycled row when one is given, else inflates the child layout; the null checks
    // let a layout that lacks text1 or text2 still bind.
    View childView = convertView;
    final QuoteItem child = (QuoteItem)this.getChild(groupPosition, childPosition);
    if(childView == null) {
      final LayoutInflater inflater = LayoutInflater.from(this.activity);
      childView = inflater.inflate(R.layout.activity_dashboard_expandable_child, null, false);
    }
    final TextView txtTitle = (TextView)childView.findViewById(R.id.text1);
    final TextView txtSubtitle = (TextView)childView.findViewById(R.id.text2);
    if(txtTitle != null){
      txtTitle.setText(child.title);
    }
    if(txtSubtitle != null){
      txtSubtitle.setText(child.subtitle);
    }
    return childView;
  }

  @Override
  public final int getChildrenCount(final int groupPosition) {
    return this.activity.groups.get(groupPosition).items.size();
  }

  @Override
  public final Object getGroup(final int groupPosition) {
    return this.activity.groups.get(groupPosition);
  }

  @Override
  public final int getGroupCount() {
    return this.activity.groups.size();
  }

  @Override
  public final long getGroupId(final int groupPosition) {
    return groupPosition;
  }

  @Override
  public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView,
          final ViewGroup parent) {
    View groupView = convertView;
    // Unlike the child row, text1 and text2 are used here without null checks, so the group layout
    // must contain both; subtotal and count are not displayed.
    if(groupView == null){
      final LayoutInflater inflater = LayoutInflater.from(this.activity);
      groupView = inflater.inflate(R.layout.activity_dashboard_expandable_group, null, false);
    }
    final QuoteGroup group = (QuoteGroup)this.getGroup(groupPosition);
    final TextView titleView = (TextView)groupView.findViewById(R.id.text1);
    final TextView valueView = (TextView)groupView.findViewById(R.id.text2);
    titleView.setText(group.title);
    valueView.setText(group.total);
    return groupView;
  }

  @Override
  public final boolean hasStableIds() {
    return true;
  }

  @Override
  public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
    return true;
  }

  @Override
  public final void onGroupExpanded(final int groupPosition) {
    // With group 2 open, expanding 5 collapses 2 and stores 5; expanding the stored group again
    // skips the collapse.
    if(groupPosition != this.activity.expandedGroup){
      this.activity.getExpandableListView().collapseGroup(this.activity.expandedGroup);
    }
    super.onGroupExpanded(groupPosition);
    this.activity.expandedGroup = groupPosition;
  }

  final SnapshotsActivity activity;

}
