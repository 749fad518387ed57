/*
 * Value holder for code, name, memo and a formatted date text. It converts to and from a
 * pipe-separated string of those four fields, in that order.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SaveRequest {
    public String code;
    public String dateText;
    public String memo;
    public String name;

    public SaveRequest(String code, String name, String memo, Date date) {
        this.code = code;
        this.name = name;
        this.memo = memo;
        // HH is the 0 to 23 hour field, so midnight prints as 00:00.
        this.dateText = new SimpleDateFormat("dd/MM/yy HH:mm").format(date);
    }

    public SaveRequest(String listItem) {
        // This needs four parts; for example, "A|B|C|D" gives code A and date text D. Because
        // split drops trailing empty strings, "A|B||" yields two parts and parts[2] throws. A pipe
        // inside a field shifts the fields that follow.
        String[] parts = listItem.split("\\|");
        this.code = parts[0];
        this.name = parts[1];
        this.memo = parts[2];
        this.dateText = parts[3];
    }

    public final String toPipeString() {
        // A null field prints as "null" and is read back as that text.
        return String.valueOf(this.code) + "|" + this.name + "|" + this.memo + "|" + this.dateText;
    }
}
