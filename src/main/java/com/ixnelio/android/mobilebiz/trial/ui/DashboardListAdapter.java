/*
 * Builds and shows the dashboard's expandable menu. The constructor counts reminders for four date
 * ranges held by the activity, then fills activity.groups with Shortcuts, Reminders, Saved Reports
 * when the activity supplies any, and Recent Records. The ExpandableListView then calls the
 * getters, which index that list by position. The view methods choose a layout and a click target
 * from each section's and each entry's position code. onGroupExpanded collapses the section
 * recorded in activity.lastExpandedGroup whenever a different one opens.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * Expandable dashboard menu whose groups live in activity.groups; the adapter reads that list on
 * every call and never copies it.
 */
public final class DashboardListAdapter extends BaseExpandableListAdapter {
    /**
     * Owning activity; it supplies the session, company id, range keys, click listeners and the
     * groups list that this adapter both writes and reads.
     */
    final DashboardActivity activity;

    DashboardListAdapter(DashboardActivity dashboardActivity) {
        activity = dashboardActivity;
        // Each reminder row has its own range key on the activity; resolveDates turns it into a
        // two-element array with the start at index 0 and the end at index 1.
        Date[] dateRange = new DateRange(activity.reminderRange1).resolveDates();
        Date[] dateRange2 = new DateRange(activity.reminderRange2).resolveDates();
        Date[] dateRange3 = new DateRange(activity.reminderRange3).resolveDates();
        Date[] dateRange4 = new DateRange(activity.reminderRange4).resolveDates();
        long expiringQuotes = activity.session.countExpiringQuotes(activity.sessionState.getCompanyId(), dateRange[0], dateRange[1]);
        long ordersToBill = activity.session.countOrdersToBill(activity.sessionState.getCompanyId(), dateRange2[0], dateRange2[1]);
        long unpaidInvoices = activity.session.countUnpaidInvoices(activity.sessionState.getCompanyId(), dateRange3[0], dateRange3[1]);
        long recordsToCreate = activity.session.countRecordsToCreate(activity.sessionState.getCompanyId(), dateRange4[0], dateRange4[1], new int[]{1, 3});
        // Replaces activity.groups with a new list, so building another adapter discards earlier
        // sections; the counts above are taken once here and are not refreshed by the getters.
        activity.groups = new ArrayList<MenuSection>();
        // The third argument is the section's position code that the view methods branch on: 2
        // Shortcuts, 1 Reminders, 4 Saved Reports, 3 Recent Records.
        MenuSection shortcutsSection = new MenuSection(activity, "Shortcuts", 2, "", "");
        // Shortcuts holds a single entry so the group has exactly one child; getChildView replaces
        // that row with the whole shortcuts layout.
        shortcutsSection.addItem(new MenuEntry(activity, "All", 7, "", ""));
        activity.groups.add(shortcutsSection);
        // The title carries the sum of the four counts: for example, 2 expiring quotes, 0 orders,
        // 5 unpaid invoices and 1 record give "Reminders  (8)".
        String remindersTitle = "Reminders  (" + (expiringQuotes + ordersToBill + unpaidInvoices + recordsToCreate) + ")";
        MenuSection remindersSection = new MenuSection(activity, remindersTitle, 1, "", "");
        // Entry codes 1 to 4 tie each row to its range key, click listener and label in
        // getChildView; the count becomes the subtitle text.
        remindersSection.addItem(new MenuEntry(activity, "Expiring quotes", 1, String.valueOf(expiringQuotes), ""));
        remindersSection.addItem(new MenuEntry(activity, "Orders to bill", 2, String.valueOf(ordersToBill), ""));
        remindersSection.addItem(new MenuEntry(activity, "Unpaid invoices", 3, String.valueOf(unpaidInvoices), ""));
        remindersSection.addItem(new MenuEntry(activity, "Records to create", 4, String.valueOf(recordsToCreate), ""));
        activity.groups.add(remindersSection);
        MenuSection savedReportsSection = new MenuSection(activity, "Saved Reports", 4, "", "");
        // The section is added only when addSavedReports returns true; if it is absent, Recent
        // Records moves up to group position 2.
        if (activity.addSavedReports(savedReportsSection)) {
            activity.groups.add(savedReportsSection);
        }
        MenuSection recentRecordsSection = new MenuSection(activity, "Recent Records", 3, "", "");
        ArrayList recentRecords = AppUtils.getRecentRecords(activity.session, activity.sessionState.getCompanyId());
        // Reversing puts the record that comes last in getRecentRecords' order at the top of the
        // section; Collections.reverse changes the returned list itself.
        Collections.reverse(recentRecords);
        Iterator it = recentRecords.iterator();
        while (it.hasNext()) {
            ReminderEntry reminderEntry = (ReminderEntry) it.next();
            // Each recent record becomes an entry with code 6, shown with its name and detail and
            // carrying its key as the last argument.
            recentRecordsSection.addItem(new MenuEntry(activity, reminderEntry.name, 6, reminderEntry.detail, reminderEntry.getKey()));
        }
        // Recent Records is added even with no entries, so it is always the last group.
        activity.groups.add(recentRecordsSection);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Group and child positions index straight into activity.groups and the section's items; a
        // position out of range makes the list throw.
        return activity.groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions; because hasStableIds returns true, they stay valid only while
        // activity.groups and its items keep their order.
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View inflate;
        // A new view is inflated on every call and convertView is not reused, so each row is built
        // from scratch.
        MenuSection menuSection = (MenuSection) getGroup(groupPosition);
        // The Shortcuts section ignores the child position and returns the shortcuts layout, after
        // the activity sets which of its buttons are visible.
        if (menuSection.position == 2) {
            View shortcutsView = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_shortcuts, (ViewGroup) null, false);
            activity.updateShortcutVisibility(shortcutsView);
            return shortcutsView;
        }
        MenuEntry menuEntry = (MenuEntry) getChild(groupPosition, childPosition);
        // The entry code picks the layout. Codes 1 to 4 use child_4; 5, 8, 9 and 17 use child_3; 6
        // uses child_2; 10 and 12 to 16 use child_5. Any other code, such as 7 or 11, gets the
        // plain child layout.
        switch (menuEntry.position) {
            case 1:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_4, (ViewGroup) null, false);
                break;
            case 2:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_4, (ViewGroup) null, false);
                break;
            case 3:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_4, (ViewGroup) null, false);
                break;
            case 4:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_4, (ViewGroup) null, false);
                break;
            case 5:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_3, (ViewGroup) null, false);
                break;
            case 6:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_2, (ViewGroup) null, false);
                break;
            case 8:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_3, (ViewGroup) null, false);
                break;
            case 9:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_3, (ViewGroup) null, false);
                break;
            case 10:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_5, (ViewGroup) null, false);
                break;
            case 12:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_5, (ViewGroup) null, false);
                break;
            case 13:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_5, (ViewGroup) null, false);
                break;
            case 14:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_5, (ViewGroup) null, false);
                break;
            case 15:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_5, (ViewGroup) null, false);
                break;
            case 16:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_5, (ViewGroup) null, false);
                break;
            case 17:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child_3, (ViewGroup) null, false);
                break;
            default:
                inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_child, (ViewGroup) null, false);
                break;
        }
        // In reminder rows, img1 becomes the button that changes the row's range and text3 shows
        // the range's label. Row 4 reads its label from memorizedDateRanges, rows 1 to 3 from
        // reminderDateRanges. A code outside 1 to 4 would show the image with no listener.
        if (menuSection.position == 1) {
            ImageView imageView = (ImageView) inflate.findViewById(R.id.img1);
            TextView textView = (TextView) inflate.findViewById(R.id.text3);
            imageView.setVisibility(View.VISIBLE);
            switch (menuEntry.position) {
                case 1:
                    imageView.setOnClickListener(activity.reminderRange1ClickListener);
                    textView.setText(activity.reminderDateRanges.getValueForKey(activity.reminderRange1));
                    break;
                case 2:
                    imageView.setOnClickListener(activity.reminderRange2ClickListener);
                    textView.setText(activity.reminderDateRanges.getValueForKey(activity.reminderRange2));
                    break;
                case 3:
                    imageView.setOnClickListener(activity.reminderRange3ClickListener);
                    textView.setText(activity.reminderDateRanges.getValueForKey(activity.reminderRange3));
                    break;
                case 4:
                    imageView.setOnClickListener(activity.reminderRange4ClickListener);
                    textView.setText(activity.memorizedDateRanges.getValueForKey(activity.reminderRange4));
                    break;
            }
        }
        TextView titleView = (TextView) inflate.findViewById(R.id.text1);
        TextView subtitleView = (TextView) inflate.findViewById(R.id.text2);
        // The null checks let layouts without text1 or text2 be used; only the views that are
        // present receive the entry's title and subtitle.
        if (titleView != null) {
            titleView.setText(menuEntry.title);
        }
        if (subtitleView != null) {
            subtitleView.setText(menuEntry.subtitle);
        }
        return inflate;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Shortcuts reports its one entry here, which is why it renders exactly one child view.
        return activity.groups.get(groupPosition).items.size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return activity.groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return activity.groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Unlike the child layouts, the group layout must contain text1, text2 and img1, since
        // they are used without null checks.
        View inflate = LayoutInflater.from(activity).inflate(R.layout.activity_dashboard_expandable_group, (ViewGroup) null, false);
        MenuSection menuSection = (MenuSection) getGroup(groupPosition);
        TextView textView = (TextView) inflate.findViewById(R.id.text1);
        TextView textView2 = (TextView) inflate.findViewById(R.id.text2);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.img1);
        textView.setText(menuSection.title);
        textView2.setText(menuSection.subtitle);
        // The image button is shown only on an expanded section, and only for Recent Records,
        // Saved Reports and Shortcuts; Reminders never shows it.
        if (isExpanded) {
            if (menuSection.position == 3) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(activity.recentRecordsClickListener);
            }
            if (menuSection.position == 4) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(activity.savedReportsClickListener);
            }
            if (menuSection.position == 2) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(activity.shortcutsClickListener);
            }
        }
        return inflate;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, including the single Shortcuts layout.
        return true;
    }

    @Override
    public final void onGroupExpanded(int groupPosition) {
        // Expanding a different section first collapses the recorded one. For example, with
        // section 1 open, expanding 3 collapses 1 and then records 3; re-expanding the recorded
        // section collapses nothing.
        if (groupPosition != activity.lastExpandedGroup) {
            activity.getExpandableListView().collapseGroup(activity.lastExpandedGroup);
        }
        super.onGroupExpanded(groupPosition);
        // The record is updated after the base call so the next expansion knows which section to
        // collapse.
        activity.lastExpandedGroup = groupPosition;
    }
}
