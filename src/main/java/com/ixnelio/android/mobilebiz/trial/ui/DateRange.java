/*
 * Turns a short range key, like those the dashboard keeps per reminder row, into a from/to pair of
 * Dates. resolveDates tests the key in a fixed order against the KEY constants and a few literal
 * prefixes. It hands most cases to AppUtils helpers and computes quarter offsets itself.
 * resolveMillis and toString both resolve afresh on each call, so their results follow the current
 * time. A null key or one that no branch matches falls back to the instant captured at
 * construction.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateRange {
    /**
     * These are whole keys or prefixes; after a prefix key, the number that follows, such as 3 in
     * "w-3", is the count passed to the matching AppUtils helper.
     */
    public static String CUSTOM_KEY = "custom";
    public static String DAYS_AGO_KEY = "d-";
    public static String DAYS_AHEAD_KEY = "d+";
    public static String LAST_MONTH_KEY = "lm";
    public static String LAST_WEEK_KEY = "lw";
    public static String MONTHS_AGO_KEY = "m-";
    public static String MONTHS_AHEAD_KEY = "m+";
    public static String MONTH_TO_DATE_KEY = "mtd";
    public static String NEXT_MONTH_KEY = "nm";
    public static String NEXT_WEEK_KEY = "nw";
    public static String QUARTERS_AGO_KEY = "q-";
    public static String QUARTERS_AHEAD_KEY = "q+";
    public static String QUARTER_TO_DATE_KEY = "qtd";
    public static String TOMORROW_KEY = "tomorrow";
    public static String WEEKS_AGO_KEY = "w-";
    public static String WEEKS_AHEAD_KEY = "w+";
    public static String WEEK_TO_DATE_KEY = "wtd";
    public static String YEARS_AGO_KEY = "y-";
    public static String YEARS_AHEAD_KEY = "y+";
    public static String YEAR_TO_DATE_KEY = "ytd";
    public static String YESTERDAY_KEY = "yesterday";
    /**
     * Captured once in the constructor and used only by the fallback result, which therefore keeps
     * the construction time.
     */
    public Calendar calendar;
    /**
     * The range key; null is allowed and yields the fallback pair.
     */
    public String spec;

    public DateRange(String str) {
        spec = str;
        calendar = Calendar.getInstance();
    }

    public final Date[] resolveDates() {
        if (spec != null) {
            // The custom form is "custom_<fromMillis>_<toMillis>", and each missing part stays at
            // the current time: "custom_1000" gives 1000 ms after the epoch to now. A non-numeric
            // part makes Long.valueOf throw NumberFormatException.
            if (spec.startsWith(CUSTOM_KEY)) {
                Date[] dateArr = {new Date(), new Date()};
                String str = spec;
                if (AppUtils.isNotEmpty(str)) {
                    String[] split = str.split("_");
                    if (split.length > 1) {
                        dateArr[0] = new Date(Long.valueOf(split[1]).longValue());
                    }
                    if (split.length > 2) {
                        dateArr[1] = new Date(Long.valueOf(split[2]).longValue());
                    }
                }
                return dateArr;
            } else if (WEEK_TO_DATE_KEY.equals(spec)) {
                return AppUtils.weekToDate();
            } else {
                if (MONTH_TO_DATE_KEY.equals(spec)) {
                    return AppUtils.monthToDate();
                }
                if (QUARTER_TO_DATE_KEY.equals(spec)) {
                    return AppUtils.quarterToDate();
                }
                if (YEAR_TO_DATE_KEY.equals(spec)) {
                    return AppUtils.yearToDate();
                }
                if (spec.equals(YESTERDAY_KEY)) {
                    return AppUtils.adjacentDay(true);
                }
                if (spec.equals(TOMORROW_KEY)) {
                    return AppUtils.adjacentDay(false);
                }
                // For prefix keys, replace strips the key and the rest is parsed as an int, so
                // "d-7" gives 7. A key with nothing after it, such as "d+", parses an empty
                // string, and the Integer constructor throws NumberFormatException.
                if (spec.startsWith(DAYS_AGO_KEY)) {
                    return AppUtils.dayRange(new Integer(spec.replace(DAYS_AGO_KEY, "")).intValue(), true);
                }
                if (spec.startsWith(DAYS_AHEAD_KEY)) {
                    return AppUtils.dayRange(new Integer(spec.replace(DAYS_AHEAD_KEY, "")).intValue(), false);
                }
                // The dtw, dtm and dty prefixes have no named constant; each passes a single count
                // to the week, month or year day-range helper.
                if (spec.startsWith("dtw")) {
                    return AppUtils.weekDaysRange(new Integer(spec.replace("dtw", "")).intValue());
                }
                if (spec.startsWith("dtm")) {
                    return AppUtils.monthDaysRange(new Integer(spec.replace("dtm", "")).intValue());
                }
                if (spec.startsWith("dty")) {
                    return AppUtils.yearDaysRange(new Integer(spec.replace("dty", "")).intValue());
                }
                if (spec.startsWith(WEEKS_AGO_KEY)) {
                    return AppUtils.weekRange(new Integer(spec.replace(WEEKS_AGO_KEY, "")).intValue(), true);
                }
                if (spec.startsWith(WEEKS_AHEAD_KEY)) {
                    return AppUtils.weekRange(new Integer(spec.replace(WEEKS_AHEAD_KEY, "")).intValue(), false);
                }
                if (spec.startsWith(MONTHS_AGO_KEY)) {
                    return AppUtils.monthRange(new Integer(spec.replace(MONTHS_AGO_KEY, "")).intValue(), true);
                }
                if (spec.startsWith(MONTHS_AHEAD_KEY)) {
                    return AppUtils.monthRange(new Integer(spec.replace(MONTHS_AHEAD_KEY, "")).intValue(), false);
                }
                int i;
                // The start is the first date from quarterToDate moved 3 months per step; the end
                // is 3 months after that start, minus one day. For example, "q-2" moves the start
                // back 6 months, and the end lands on the day before three months past that start.
                if (spec.startsWith(QUARTERS_AGO_KEY)) {
                    i = new Integer(spec.replace(QUARTERS_AGO_KEY, ""));
                    Date[] p = AppUtils.quarterToDate();
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(p[0]);
                    instance.add(Calendar.MONTH, -3 * i);
                    Calendar instance2 = Calendar.getInstance();
                    instance2.setTime(instance.getTime());
                    instance2.add(Calendar.MONTH, 3);
                    instance2.add(Calendar.DAY_OF_MONTH, -1);
                    return new Date[]{instance.getTime(), instance2.getTime()};
                } else if (spec.startsWith(QUARTERS_AHEAD_KEY)) {
                    i = new Integer(spec.replace(QUARTERS_AHEAD_KEY, ""));
                    Date[] p2 = AppUtils.quarterToDate();
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(p2[0]);
                    instance.add(Calendar.MONTH, i * 3);
                    Calendar instance2 = Calendar.getInstance();
                    instance2.setTime(instance.getTime());
                    instance2.add(Calendar.MONTH, 3);
                    instance2.add(Calendar.DAY_OF_MONTH, -1);
                    return new Date[]{instance.getTime(), instance2.getTime()};
                } else if (spec.startsWith(YEARS_AGO_KEY)) {
                    return AppUtils.yearRange(new Integer(spec.replace(YEARS_AGO_KEY, "")).intValue(), true);
                } else {
                    if (spec.startsWith(YEARS_AHEAD_KEY)) {
                        return AppUtils.yearRange(new Integer(spec.replace(YEARS_AHEAD_KEY, "")).intValue(), false);
                    }
                    if (spec.startsWith(LAST_MONTH_KEY)) {
                        return AppUtils.lastMonthRange(new Integer(spec.replace(LAST_MONTH_KEY, "")).intValue());
                    }
                    if (spec.startsWith(NEXT_MONTH_KEY)) {
                        return AppUtils.nextMonthRange(new Integer(spec.replace(NEXT_MONTH_KEY, "")).intValue());
                    }
                    if (spec.startsWith(LAST_WEEK_KEY)) {
                        return AppUtils.lastWeekRange(new Integer(spec.replace(LAST_WEEK_KEY, "")).intValue());
                    }
                    if (spec.startsWith(NEXT_WEEK_KEY)) {
                        return AppUtils.nextWeekRange(new Integer(spec.replace(NEXT_WEEK_KEY, "")).intValue());
                    }
                }
            }
        }
        // Reached for a null spec or any key no branch matched; both ends are the constructor's
        // calendar time after AppUtils.normalizeDate.
        return new Date[]{AppUtils.normalizeDate(calendar.getTime()), AppUtils.normalizeDate(calendar.getTime())};
    }

    public final long[] resolveMillis() {
        // Gives the same pair as resolveDates, as epoch milliseconds, resolving the range again on
        // each call.
        Date[] resolveDates = resolveDates();
        return new long[]{resolveDates[0].getTime(), resolveDates[1].getTime()};
    }

    @Override
    public final boolean equals(Object obj) {
        // Two ranges are equal when their spec strings are equal, including both being null.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DateRange)) {
            return false;
        }
        DateRange other = (DateRange) obj;
        return spec != null ? spec.equals(other.spec) : other.spec == null;
    }

    @Override
    public final String toString() {
        // Formats both ends as month abbreviation, day and four-digit year, inside "From(...)
        // To(...)" with two spaces between the parts.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM-dd-yyyy");
        Date[] resolveDates = resolveDates();
        return "From(" + simpleDateFormat.format(resolveDates[0]) + ")  To(" + simpleDateFormat.format(resolveDates[1]) + ")";
    }
}
