/*
 * Parses a JSON print configuration with optional showpdf and showhtml flags and an optional
 * status array of objects holding id and wmtext. Callers can then map a watermark text back to its
 * id. Missing keys default to false or an empty string. A JSONException is only printed, so
 * everything parsed before the failure is kept: a bad third status entry leaves the flags and the
 * first two items in place.
 */
package com.ixnelio.android.mobilebiz.model.print;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class PrintOptions {
    public static String showPdfKey = "showpdf";
    public static String showHtmlKey = "showhtml";
    public static String statusKey = "status";

    public static String idKey = "id";
    public static String wmtextKey = "wmtext";

    ArrayList<PrintItem> items = new ArrayList<PrintItem>();
    JSONObject json = new JSONObject();
    private boolean showHtml, showPdf;

    public PrintOptions(String jsonString) {
        try {
            json = (JSONObject) new JSONTokener(jsonString).nextValue();
            showPdf = json.has(showPdfKey) ? json.getBoolean(showPdfKey) : false;
            showHtml = json.has(showHtmlKey) ? json.getBoolean(showHtmlKey) : false;

            JSONArray statusArray = json.has(statusKey) ? json.getJSONArray(statusKey) : null;
            if (statusArray != null) {
                PrintItem item;
                String id, wmtext;
                int len = statusArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jitem = statusArray.getJSONObject(i);
                    id = jitem.has(idKey) ? jitem.getString(idKey) : "";
                    wmtext = jitem.has(wmtextKey) ? jitem.getString(wmtextKey) : "";
                    item = new PrintItem(id, wmtext);
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search returning the id of the first item whose wmtext equals text exactly. It
     * returns "" when AppUtils.hasText rejects the text or nothing matches; for example, "Paid"
     * against items ("1","Draft") and ("2","Paid") gives "2".
     */
    public final String getIdForText(String text) {
        if (AppUtils.hasText(text)) {
            PrintItem item;
            for (Iterator<PrintItem> iterator = items.iterator(); iterator.hasNext(); ) {
                item = (PrintItem) iterator.next();
                if (text.equals(item.watermarkText)) {
                    return item.id;
                }
            }
        }
        return "";
    }

    /**
     * The watermark text kept for a status id; "" when the id has none.
     */
    public final String getTextForId(String id) {
        for (PrintItem item : items) {
            if (item.id.equals(id)) {
                return item.watermarkText;
            }
        }
        return "";
    }

    public final boolean isShowPdf() {
        return showPdf;
    }

    public final boolean isShowHtml() {
        return showHtml;
    }
}
