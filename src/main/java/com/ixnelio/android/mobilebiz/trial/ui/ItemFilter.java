/*
 * Holds item search settings as comma-joined strings and converts them to and from a JSON object
 * in which every key maps to an array of strings. The JSON constructor joins each array into one
 * field. toJson splits each field back into an array under the same keys. getValues returns a
 * field's parts for a key: list fields are split on commas, and compare, sort and group fields are
 * split into a two-part array on a single space. Setters replace fields directly, and none of them
 * validates its input.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public final class ItemFilter implements SearchFilter, ColorNames {
    private String itemType;
    private String categoryName;
    private String taxCodeName;
    /**
     * isTaxable and isInactive start as empty strings, while the other fields start as null until
     * they are set or parsed.
     */
    private String isTaxable = "";
    private String isInactive = "";
    private String onHandCompare;
    private String availableCompare;
    private String sort1;
    private String sort2;
    private String group;
    private String cols;
    private String maxResult;
    private String defaultSort = "";

    public ItemFilter() {
        // Do nothing
    }

    /**
     * Each key present must hold a JSON array, whose elements are joined with commas; for example
     * ["a","b"] becomes "a,b", and an absent key becomes an empty string. If AppUtils.isNotEmpty
     * rejects the input, every field keeps its initial value.
     */
    public ItemFilter(String jsonStr) {
        try {
            if (AppUtils.isNotEmpty(jsonStr)) {
                // A top-level value that is not an object fails this cast and lands in the catch
                // below.
                JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();

                itemType = jsonObj.has("itemtype") ? joinArray(jsonObj.getJSONArray("itemtype")) : "";
                taxCodeName = jsonObj.has("taxcodename") ? joinArray(jsonObj.getJSONArray("taxcodename")) : "";
                onHandCompare = jsonObj.has("onhand_compare") ? joinArray(jsonObj.getJSONArray("onhand_compare")) : "";
                availableCompare = jsonObj.has("available_compare") ? joinArray(jsonObj.getJSONArray("available_compare")) : "";
                categoryName = jsonObj.has("categoryname") ? joinArray(jsonObj.getJSONArray("categoryname")) : "";
                isTaxable = jsonObj.has("istaxable") ? joinArray(jsonObj.getJSONArray("istaxable")) : "";
                isInactive = jsonObj.has("isinactive") ? joinArray(jsonObj.getJSONArray("isinactive")) : "";
                sort1 = jsonObj.has("sort1") ? joinArray(jsonObj.getJSONArray("sort1")) : "";
                sort2 = jsonObj.has("sort2") ? joinArray(jsonObj.getJSONArray("sort2")) : "";

                if (AppUtils.isEmpty(sort1) && AppUtils.isEmpty(sort2)) {
                    sort1 = defaultSort;
                }
                
                group = jsonObj.has("group") ? joinArray(jsonObj.getJSONArray("group")) : "";
                cols = jsonObj.has("cols") ? joinArray(jsonObj.getJSONArray("cols")) : "";
                maxResult = jsonObj.has("maxresult") ? joinArray(jsonObj.getJSONArray("maxresult")) : "";
            }
        } catch (Exception e) {
            // Fields assigned before the failing key keep their parsed values, and later ones keep
            // their initial values; the constructor never throws.
            e.printStackTrace();
        }
    }

    /**
     * Joins the elements with commas and no spaces, for example ["x","y","z"] gives "x,y,z"; an
     * empty or null array gives an empty string. If an element read fails, the text joined so far
     * is returned.
     */
    private static String joinArray(JSONArray jsonArr) {
        String result = "";

        try {
            for (int index = 0; jsonArr != null && index < jsonArr.length(); index++) {
                String temp = jsonArr.getString(index);

                if (index > 0) {
                    result += ",";
                }

                result += temp;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Splits a comma-joined string into an array, so "x,y" gives ["x","y"]. An empty string gives
     * an empty array. String.split drops trailing empty parts, so "x,," gives ["x"].
     */
    private static JSONArray toJsonArray(String str) {
        JSONArray result = null;

        if (AppUtils.isNotEmpty(str)) {
            List<String> strArr = Arrays.asList(str.split(","));

            result = new JSONArray(strArr);
        } else {
            result = new JSONArray();
        }

        return result;
    }

    /**
     * Always returns two elements: the first two tokens separated by single spaces, each trimmed,
     * with "" for any token that is missing. For example "a b c" gives ["a","b"], "a" gives
     * ["a",""], and "a  b" (two spaces) gives ["a",""].
     */
    private static String[] parseCompareValues(String compareStr) {
        String[] result = new String[2];
        result[0] = "";
        result[1] = "";

        if (AppUtils.isNotEmpty(compareStr)) {
            String[] compareStrArr = compareStr.split(" ");

            if (compareStrArr != null && compareStrArr.length > 0 && compareStrArr[0] != null) {
                result[0] = compareStrArr[0].trim();

                if (compareStrArr.length > 1 && compareStrArr[1] != null) {
                    result[1] = compareStrArr[1].trim();
                }
            }
        }

        return result;
    }

    /**
     * Uses the same two-element, single-space rule as parseCompareValues; it serves sort1, sort2
     * and group.
     */
    private static String[] parseSortValues(String sortStr) {
        String[] result = new String[2];
        result[0] = "";
        result[1] = "";

        if (AppUtils.isNotEmpty(sortStr)) {
            String[] sortStrArr = sortStr.split(" ");

            if (sortStrArr != null && sortStrArr.length > 0 && sortStrArr[0] != null) {
                result[0] = sortStrArr[0].trim();

                if (sortStrArr.length > 1 && sortStrArr[1] != null) {
                    result[1] = sortStrArr[1].trim();
                }
            }
        }

        return result;
    }

    /**
     * Writes all twelve fields, even empty ones, as arrays under the keys the JSON constructor
     * reads. It returns an empty string if building the object fails.
     */
    @Override
    public String toJson() {
        String result = "";

        try {
            JSONObject jsonObj = new JSONObject();

            jsonObj.put("itemtype", toJsonArray(itemType));
            jsonObj.put("taxcodename", toJsonArray(taxCodeName));
            jsonObj.put("categoryname", toJsonArray(categoryName));
            jsonObj.put("istaxable", toJsonArray("" + isTaxable));
            jsonObj.put("isinactive", toJsonArray("" + isInactive));
            jsonObj.put("onhand_compare", toJsonArray(onHandCompare));
            jsonObj.put("available_compare", toJsonArray(availableCompare));
            jsonObj.put("sort1", toJsonArray(sort1));
            jsonObj.put("sort2", toJsonArray(sort2));
            jsonObj.put("group", toJsonArray(group));
            jsonObj.put("cols", toJsonArray(cols));
            jsonObj.put("maxresult", toJsonArray(maxResult));

            result = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Keys match without regard to case. The result is null for an empty key, an unknown key, or a
     * key whose field is empty. List keys return their comma-split parts, and onhand_compare,
     * available_compare, sort1, sort2 and group return two elements from the space-split parsers.
     */
    public String[] getValues(String key) {
        String[] result = null;

        if (AppUtils.isNotEmpty(key)) {
            if (key.equalsIgnoreCase("categoryname") && AppUtils.isNotEmpty(categoryName)) {
                result = categoryName.split(",");
            }

            if (key.equalsIgnoreCase("taxcodename") && AppUtils.isNotEmpty(taxCodeName)) {
                result = taxCodeName.split(",");
            }

            if (key.equalsIgnoreCase("itemtype") && AppUtils.isNotEmpty(itemType)) {
                result = itemType.split(",");
            }

            if (key.equalsIgnoreCase("istaxable") && AppUtils.isNotEmpty(isTaxable)) {
                result = isTaxable.split(",");
            }

            if (key.equalsIgnoreCase("isinactive") && AppUtils.isNotEmpty(isInactive)) {
                result = isInactive.split(",");
            }

            if (key.equalsIgnoreCase("onhand_compare") && AppUtils.isNotEmpty(onHandCompare)) {
                result = parseCompareValues(onHandCompare);
            }

            if (key.equalsIgnoreCase("available_compare") && AppUtils.isNotEmpty(availableCompare)) {
                result = parseCompareValues(availableCompare);
            }

            if (key.equalsIgnoreCase("sort1") && AppUtils.isNotEmpty(sort1)) {
                result = parseSortValues(sort1);
            }
            
            if (key.equalsIgnoreCase("sort2") && AppUtils.isNotEmpty(sort2)) {
                result = parseSortValues(sort2);
            }

            if (key.equalsIgnoreCase("group") && AppUtils.isNotEmpty(group)) {
                result = parseSortValues(group);
            }
            
            if (key.equalsIgnoreCase("cols") && AppUtils.isNotEmpty(cols)) {
                result = cols.split(",");
            }

            if (key.equalsIgnoreCase("maxresult") && AppUtils.isNotEmpty(maxResult)) {
                result = maxResult.split(",");
            }
        }

        return result;
    }

    @Override
    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String getTaxCodeName() {
        return taxCodeName;
    }

    public void setTaxCodeName(String taxCodeName) {
        this.taxCodeName = taxCodeName;
    }

    @Override
    public String getIsTaxable() {
        return isTaxable;
    }

    public void setIsTaxable(String isTaxable) {
        this.isTaxable = isTaxable;
    }
    
    @Override
    public String getIsInactive() {
        return isInactive;
    }

    public void setIsInactive(String isInactive) {
        this.isInactive = isInactive;
    }

    @Override
    public String getOnHandCompare() {
        return onHandCompare;
    }

    public void setOnHandCompare(String onHandCompare) {
        this.onHandCompare = onHandCompare;
    }

    @Override
    public String getAvailableCompare() {
        return availableCompare;
    }

    public void setAvailableCompare(String availableCompare) {
        this.availableCompare = availableCompare;
    }

    @Override
    public String getSort1() {
        return sort1;
    }
    
    /**
     * Joins the non-empty sort fields with a comma: sort1 "a" and sort2 "b" give "a,b", sort2
     * alone gives "b", and both empty give "". Note that the method also assigns back into sort1
     * and sort2.
     */
    @Override
    public String getSortSummary() {
        String result = "";
        String prefix = "";
        
        if (AppUtils.isNotEmpty(prefix)) {
            prefix += ".";
        } else {
            prefix = "";
        }

        if (AppUtils.isNotEmpty(sort1)) {
            sort1 = prefix + sort1;
            result += sort1;
        }

        if (AppUtils.isNotEmpty(sort2)) {
            sort2 = prefix + sort2;
            result += AppUtils.isNotEmpty(result) ? "," + sort2 : sort2;
        }

        return result;
    }

    public void setSort1(String sort1) {
        this.sort1 = sort1;
    }

    public void setSort2(String sort2) {
        this.sort2 = sort2;
    }

    @Override
    public String getCols() {
        return cols;
    }

    public void setCols(String cols) {
        this.cols = cols;
    }
    
    /**
     * Sets sort1 and also stores the same value in defaultSort.
     */
    public void setSortDefault(String sort1) {
        this.sort1 = sort1;
        defaultSort = sort1;
    }

    @Override
    public String getMaxResult() {
        return maxResult;
    }

    public void setMaxResult(String maxResult) {
        this.maxResult = maxResult;
    }


    /**
     * Returns the sort2 field.
     */
    public String getOrangeName() {
        return sort2;
    }
}
