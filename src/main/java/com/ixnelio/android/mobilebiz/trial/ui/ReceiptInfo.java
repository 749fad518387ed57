/*
 * Holds one receipt's id, code, name, date, parent id and description, together with its lines.
 * The fields are package-private, so code in this package can read and write them without going
 * through the accessors.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.util.ArrayList;
import java.util.Calendar;

public final class ReceiptInfo {

    long id;
    String code;
    String name;
    Calendar date;
    long parentId;
    String description;

    /**
     * The list starts empty rather than null. getLines returns this same list, so callers add or
     * remove lines in it directly and the change shows up here.
     */
    ArrayList<ReceiptLine> lines = new ArrayList<ReceiptLine>();

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setDate(Calendar date) {
        this.date = date;
    }

    public final long getParentId() {
        return parentId;
    }

    public final void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final Calendar getDate() {
        return date;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final ArrayList<ReceiptLine> getLines() {
        return lines;
    }

    public final String getDescription() {
        return description;
    }
}
