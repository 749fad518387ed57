/*
 * Turns a cursor of payment rows into report text. Types 1 to 3 fill an HTML template once per row
 * and wrap the rows in a table. Types 4 and 5 write one plain-text line per payment, and any other
 * type gives an empty string. Amounts use the given DecimalFormat and dates use the given
 * SimpleDateFormat. The builder closes the cursor it was given, so that cursor cannot be read
 * again afterwards.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;
import com.ixnelio.android.mobilebiz.trial.util.CompanySettings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Builds the payment listing for a report, as HTML table rows or as plain text
 * depending on the report type.
 */
public final class PaymentReportBuilder {

    private Context context;
    private Cursor cursor;
    private DecimalFormat amountFormat;
    private SimpleDateFormat dateFormat;
    private CompanySettings settings;

    public PaymentReportBuilder(CompanySettings settings, Context context, Cursor cursor, DecimalFormat amountFormat, SimpleDateFormat dateFormat) {
        this.settings = settings;
        this.context = context;
        this.cursor = cursor;
        this.dateFormat =  dateFormat;
        this.amountFormat = amountFormat;
    }

    public final String buildPaymentSummary(int reportType) {
        String text = "";

        // If the template asset is missing or empty, the result is "<table></table>".
        if (reportType == 1 || reportType == 2 || reportType == 3) {
            String template = AppUtils.readAsset(context, "templates/pdf/payments-template.html");
            if (AppUtils.isNotEmpty(template)) {
                // moveToFirst returns false for an empty cursor, so no rows are added. Each pass
                // of the loop then positions the cursor explicitly.
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String amount = amountFormat.format(AppUtils.getDouble(cursor, "tranamount"));
                        String tranName = AppUtils.getString(cursor, "name");
                        String tranMemo = AppUtils.getString(cursor, "tranmemo");
                        String nameColumn = AppUtils.formatForReport(tranName, reportType);
                        String memoColumn = AppUtils.formatForReport(tranMemo, reportType);

                        Calendar cal = AppUtils.getCalendar(cursor, "trandate");

                        // The label comes from the company's co_tpl_pay_paid setting and defaults
                        // to "Paid". The first cell then reads like "Paid <date> - ".
                        String text1 = settings.getSetting("co_tpl_pay_paid", "Paid");
                        text1 = text1 + " " + dateFormat.format(cal.getTime()) + " - ";

                        String text2 =  amount;
                        String text3 = nameColumn;
                        String text4 = memoColumn;

                        // Each piece is passed through AppUtils.toHtml before it fills its
                        // placeholder.
                        text1 = AppUtils.toHtml(text1);
                        text2 = AppUtils.toHtml(text2);
                        text3 = AppUtils.toHtml(text3);
                        text4 = AppUtils.toHtml(text4);

                        // String.replace swaps every occurrence of each placeholder, TEXT1 through
                        // TEXT4, in the row template.
                        String entry = template.replace("TEXT1", text1)
                            .replace("TEXT2", text2)
                            .replace("TEXT3", text3)
                            .replace("TEXT4", text4);

                        text += entry;
                    }
                }
            }
            text = "<table>" + text + "</table>";
        }
        if (reportType == 4 || reportType == 5) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String amount = amountFormat.format(AppUtils.getDouble(cursor, "tranamount"));
                    String tranName = AppUtils.getString(cursor, "name");
                    String tranMemo = AppUtils.getString(cursor, "tranmemo");
                    Calendar cal = AppUtils.getCalendar(cursor, "trandate");
                    // Gives a line such as "<date> - 12.50 (Supplies)". An empty name drops the
                    // parentheses.
                    text += dateFormat.format(cal.getTime()) + " - " + amount + (AppUtils.isNotEmpty(tranName) ? " (" + tranName + ")" : "") + "\n";
                }
            }
        }
        // The cursor is closed for every report type, including unknown ones.
        cursor.close();

        return text;
    }
}
