/*
 * Holds a sales search filter as comma-joined strings, one per criterion, and converts it to and
 * from a JSON object in which each key maps to an array of strings. The string constructor parses
 * that JSON. toJson writes every key back, splitting each field on commas, so "a,b" round-trips as
 * ["a","b"]. Getters serve the SalesFilterParams interface: some return the raw strings, others
 * split or quote them, or resolve date-range tokens through DateRange. Sort fields hold a column
 * and an order separated by a space, which getValuesFor splits apart.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class SalesSearchFilter implements SalesFilterParams {

    /**
     * Each criterion field holds its values joined by commas, for example "INV,CM" parsed from
     * ["INV","CM"]. It stays null until it is set or parsed.
     */
    private String type;
    private String tranExclude;
    private String status;
    private String tranDate;
    private String dueDate;
    private String customer;
    private String item;
    /**
     * Starts as an empty string rather than null, unlike most other criteria.
     */
    private String processed = "";
    private String sort1;
    private String sort2;
    private String group;
    private String cols;
    private String maxResult;

    /**
     * Used as sort1 when parsed JSON has neither sort. setDefaultSort updates it.
     */
    private String defaultSort = "";

    public SalesSearchFilter() {}

    /**
     * Null or empty params leave the fields as the no-argument constructor would. Any failure is
     * printed and ends parsing, and fields after the failing key keep their defaults. Failures
     * include a top-level value that is not an object (a ClassCastException) and a key whose value
     * is not an array.
     */
    public SalesSearchFilter(String params) {
        try {
            if (AppUtils.isNotEmpty(params)) {
                JSONTokener filterTokener = new JSONTokener(params);
                JSONObject filterObject = (JSONObject) filterTokener.nextValue();
                // Each key is optional. A missing key becomes "" rather than null, so the getters
                // return empty text for it.
                type = filterObject.has("type") ? joinJsonArray(filterObject.getJSONArray("type")) : "";
                tranExclude = filterObject.has("tranexclude") ? joinJsonArray(filterObject.getJSONArray("tranexclude")) : "";
                status = filterObject.has("status") ? joinJsonArray(filterObject.getJSONArray("status")) : "";
                tranDate = filterObject.has("trandate") ? joinJsonArray(filterObject.getJSONArray("trandate")) : "";
                dueDate = filterObject.has("duedate") ? joinJsonArray(filterObject.getJSONArray("duedate")) : "";
                customer = filterObject.has("customer") ? joinJsonArray(filterObject.getJSONArray("customer")) : "";
                item = filterObject.has("item") ? joinJsonArray(filterObject.getJSONArray("item")) : "";
                processed = filterObject.has("processed") ? joinJsonArray(filterObject.getJSONArray("processed")) : "";
                sort1 = filterObject.has("sort1") ? joinJsonArray(filterObject.getJSONArray("sort1")) : "";
                sort2 = filterObject.has("sort2") ? joinJsonArray(filterObject.getJSONArray("sort2")) : "";
                // Fall back to the default sort when no sort is stored
                if (AppUtils.isEmpty(sort1) && AppUtils.isEmpty(sort2)) {
                    sort1 = defaultSort;
                }
                // Parsed after the sort fallback, but independent of it.
                group = filterObject.has("group") ? joinJsonArray(filterObject.getJSONArray("group")) : "";
                cols = filterObject.has("cols") ? joinJsonArray(filterObject.getJSONArray("cols")) : "";
                maxResult = filterObject.has("maxresult") ? joinJsonArray(filterObject.getJSONArray("maxresult")) : "";
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the array items with commas and no spaces: ["INV","CM"] gives "INV,CM", and a null or
     * empty array gives "". If reading one item fails, the items joined before it are returned.
     */
    private static String joinJsonArray(JSONArray jsonArray) {
        String joined = "";
        try {
            for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
                String joinedValue = jsonArray.getString(index);
                if (index > 0) {
                    joined += ",";
                }
                joined += joinedValue;
            }
        } catch(JSONException jsonError) {
            jsonError.printStackTrace();
        }
        return joined;
    }

    /**
     * Reverse of joinJsonArray: "a,b" becomes ["a","b"] and empty input becomes []. String.split
     * drops trailing empty pieces, so "a," becomes ["a"], while ",a" keeps a leading "".
     */
    private static JSONArray toJsonArray(String s) {
        JSONArray jsonArray;
        if (AppUtils.isNotEmpty(s)) {
            List<String> parts = Arrays.asList(s.split(","));
            jsonArray = new JSONArray(parts);
        } else {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Splits a sort spec on single spaces into {column, order}. "trandate desc" gives
     * {"trandate","desc"}, "trandate" gives {"trandate",""}, and empty input gives two empty
     * strings. Pieces beyond the second are ignored. Two spaces in a row leave the order empty,
     * because the second piece is then "".
     */
    private static String[] splitSortSpec(String s) {
        String sortBy = "";
        String sortOrder = "";
        if (AppUtils.isNotEmpty(s)) {
            String[] sortParts = s.split(" ");
            if (sortParts != null && sortParts.length > 0 && sortParts[0] != null) {
                sortBy = sortParts[0].trim();
                if (sortParts.length > 1 && sortParts[1] != null) {
                    sortOrder = sortParts[1].trim();
                }
            }
        }
        return new String[] { sortBy, sortOrder };
    }

    /**
     * Writes every key, even unset ones, so the output always has the full key set, with [] for
     * empty fields. If a JSONException occurs, the result stays "".
     */
    @Override
    public String toJson() {
        String json = "";
        try {
            JSONObject map = new JSONObject();
            map.put("type", toJsonArray(type));
            map.put("tranexclude", toJsonArray(tranExclude));
            map.put("status", toJsonArray(status));
            map.put("duedate", toJsonArray(dueDate));
            map.put("trandate", toJsonArray(tranDate));
            map.put("customer", toJsonArray(customer));
            map.put("item", toJsonArray(item));

            /* extra params */
            map.put("processed", toJsonArray("" + processed));

            map.put("sort1", toJsonArray(sort1));
            map.put("sort2", toJsonArray(sort2));
            map.put("group", toJsonArray(group));
            map.put("cols", toJsonArray(cols));
            map.put("maxresult", toJsonArray(maxResult));

            json = map.toString();
        } catch (JSONException jsonError) {
            jsonError.printStackTrace();
        }
        return json;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getQuotedTypes() {
        // Wraps each comma-separated type in single quotes: "INV,CM" gives "'INV','CM'". An empty
        // type gives "".
        return AppUtils.isNotEmpty(type) ? "'" + type.replaceAll(",", "','") + "'" : "";
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getStatuses() {
        return status;
    }

    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    /**
     * Resolves each comma-separated token in tranDate through DateRange into a Date array, one
     * list entry per token in order. An empty tranDate gives an empty list, not null.
     */
    @Override
    public ArrayList<Date[]> getDateRanges() {
        ArrayList<Date[]> dateRanges = new ArrayList<Date[]>();

        if (AppUtils.isNotEmpty(tranDate)) {
            String[] ranges = tranDate.split(",");
            for (int i = 0; ranges != null && i < ranges.length; i++) {
                String daterange = ranges[i];
                dateRanges.add(new DateRange(daterange).resolveDates());
            }
        }
        return dateRanges;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    @Override
    public ArrayList<Date[]> getDueDateRanges() {
        ArrayList<Date[]> dateRanges = new ArrayList<Date[]>();
        if (AppUtils.isNotEmpty(dueDate)) {
            String[] ranges = dueDate.split(",");
            for (int i = 0; ranges != null && i < ranges.length; i++) {
                String daterange = ranges[i];
                dateRanges.add(new DateRange(daterange).resolveDates());
            }
        }

        return dateRanges;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    @Override
    public String getCustomers() {
        return customer;
    }

    public void setItem(String item) {
        this.item = item;
    }

    @Override
    public String getItems() {
        return item;
    }

    /**
     * Returns the named field split on commas, matching the key case-insensitively against the
     * JSON key names. For sort1 and sort2 it returns {column, order} from splitSortSpec instead.
     * An unknown key or an empty field gives null. For example, "STATUS" with status "OPEN,PAID"
     * gives {"OPEN","PAID"}. The keys are distinct, so at most one of the separate ifs can match.
     */
    public String[] getValuesFor(String filterType) {
        String[] filterNames = null;

        if (AppUtils.isNotEmpty(filterType)) {
            if (filterType.equalsIgnoreCase("trandate") && AppUtils.isNotEmpty(tranDate)) {
                filterNames = tranDate.split(",");
            }
            if (filterType.equalsIgnoreCase("duedate") && AppUtils.isNotEmpty(dueDate)) {
                filterNames = dueDate.split(",");
            }
            if (filterType.equalsIgnoreCase("status") && AppUtils.isNotEmpty(status)) {
                filterNames = status.split(",");
            }
            if (filterType.equalsIgnoreCase("type") && AppUtils.isNotEmpty(type)) {
                filterNames = type.split(",");
            }
            if (filterType.equalsIgnoreCase("tranexclude") && AppUtils.isNotEmpty(tranExclude)) {
                filterNames = tranExclude.split(",");
            }
            if (filterType.equalsIgnoreCase("customer") && AppUtils.isNotEmpty(customer)) {
                filterNames = customer.split(",");
            }
            if (filterType.equalsIgnoreCase("item") && AppUtils.isNotEmpty(item)) {
                filterNames = item.split(",");
            }
            if (filterType.equalsIgnoreCase("processed") && AppUtils.isNotEmpty(processed)) {
                filterNames = processed.split(",");
            }
            if (filterType.equalsIgnoreCase("sort1") && AppUtils.isNotEmpty(sort1)) {
                filterNames = splitSortSpec(sort1);
            }
            if (filterType.equalsIgnoreCase("sort2") && AppUtils.isNotEmpty(sort2)) {
                filterNames = splitSortSpec(sort2);
            }
            if (filterType.equalsIgnoreCase("group") && AppUtils.isNotEmpty(group)) {
                filterNames = group.split(",");
            }
            if (filterType.equalsIgnoreCase("cols") && AppUtils.isNotEmpty(cols)) {
                filterNames = cols.split(",");
            }
            if (filterType.equalsIgnoreCase("maxresult") && AppUtils.isNotEmpty(maxResult)) {
                filterNames = maxResult.split(",");
            }
        }

        return filterNames;
    }

    public void setSort1(String sort) {
        this.sort1 = sort;
    }

    /**
     * Returns null, not an empty array, when type is empty.
     */
    public String[] getTypes() {
        return AppUtils.isNotEmpty(type) ? type.split(",") : null;
    }

    @Override
    public String getSort1() {
        return sort1;
    }

    public void setSort2(String sort) {
        this.sort2 = sort;
    }

    public String getSort2() {
        return this.sort2;
    }

    /**
     * Builds a comma-joined column list from sort1, then sort2, skipping empty ones: "name asc"
     * and "date desc" give "name asc,date desc". Each non-empty sort is reassigned as prefix plus
     * itself; alias is null, so the prefix is empty and both come out unchanged.
     */
    @Override
    public String getOrangeName() {
        String alias = null;
        String prefix = AppUtils.isNotEmpty(alias) ? alias + "." : "";
        String columns = "";

        // Decides whether sort2 needs a leading comma, so sort2 alone gives "date desc" rather
        // than ",date desc".
        boolean sort1Empty = true;
        if (AppUtils.isNotEmpty(sort1)) {
            sort1Empty = false;
            sort1 = prefix + sort1;
            columns += sort1;
        }

        if (AppUtils.isNotEmpty(sort2)) {
            sort2 = prefix + sort2;
            if (sort1Empty) {
                columns += sort2;
            } else {
                columns += "," + sort2;
            }
        }

        return columns;
    }

    public void setProcessed(String processed) {
        this.processed = processed;
    }

    @Override
    public String getProcessed() {
        return processed;
    }

    /**
     * Replaces sort1 at once as well as storing the default, so a sort1 set earlier is
     * overwritten.
     */
    public void setDefaultSort(String defaultSort) {
        this.sort1 = defaultSort;
        this.defaultSort = defaultSort;
    }

    @Override
    public String getCols() {
        return cols;
    }

    public void setCols(String cols) {
        this.cols = cols;
    }

    @Override
    public String getMaxResult() {
        return maxResult;
    }

    public void setMaxResult(String maxResult) {
        this.maxResult = maxResult;
    }

    @Override
    public String getExcludedTypes() {
        return tranExclude;
    }

    public void setTranExclude(String tranExclude) {
        this.tranExclude = tranExclude;
    }

    /**
     * Checks only the start of the string, so it is true just when the first stored token is a
     * custom range.
     */
    public boolean hasTranDateRange() {
        return (tranDate != null && tranDate.startsWith(DateRange.CUSTOM_KEY));
    }

    /**
     * Same start-of-string check as hasTranDateRange, applied to dueDate.
     */
    public boolean hasDueDateRange() {
        return (dueDate != null && dueDate.startsWith(DateRange.CUSTOM_KEY));
    }

    public String getTranDate() {
        return this.tranDate;
    }

    public String getDueDate() {
        return this.dueDate;
    }
}
