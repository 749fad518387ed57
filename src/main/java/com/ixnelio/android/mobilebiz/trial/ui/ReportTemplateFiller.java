/*
 * Fills a text template one field at a time from the cursor's current row. Each call formats one
 * column through AppUtils and replaces every {name} placeholder with the value passed through
 * toHtmlValue. Calls build on each other's result, and getTemplate returns the template as filled
 * so far.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Context;
import android.database.Cursor;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;

public final class ReportTemplateFiller {

  public ReportTemplateFiller(
          final Context context,
          final Cursor cursor,
          final DecimalFormat decimalFormat,
          final SimpleDateFormat dateFormat,
          final String template,
          final int precision){
      this.context = context;
      this.decimalFormat = decimalFormat;
      this.dateFormat = dateFormat;
      this.template = template;
      this.precision = precision;
      this.cursor = cursor;
  }

  public final String getTemplate(){
    return this.template;
  }

  private String template;

  private DecimalFormat decimalFormat;

  private SimpleDateFormat dateFormat;

  private Context context;

  public final void fillField(
          final String fName,
          final String fDataname,
          final int fType,
          final String fScale){
    this.fillFieldWithOption(fName, fDataname, fType, fScale, false);
  }

  /**
   * With the flag set, the value first goes through applyPrecision using the precision given at
   * construction. Precision 4 or 5 keeps newlines as they are; any other precision turns each
   * newline into <br/> and makes text that hasText rejects empty.
   */
  public final void fillFieldWithOption(
          final String fName,
          final String fDataname,
          final int fType,
          final String fScale,
          final boolean precision){
    String fValue = AppUtils.formatField(this.context, this.cursor, fDataname, fType, fScale, this.dateFormat, this.decimalFormat);
    if(precision) {
      fValue = AppUtils.applyPrecision(fValue, this.precision);
    }
    switch(this.precision){
    case 4:
    case 5:
      break;
    default:
      if(AppUtils.hasText(fValue)) {
        fValue = fValue.replaceAll("\\n", "<br/>");
      } else {
        fValue = "";
      }
    }
    // fName goes into the pattern as regex text, so a field named total replaces every {total}; a
    // pattern or replacement error is printed and leaves the template as it was, and
    // quoteReplacement keeps $ and backslashes in the value literal.
    try{
      this.template = this.template.replaceAll("\\{" + fName + "\\}",
              AppUtils.hasText(fValue) ? Matcher.quoteReplacement(AppUtils.toHtmlValue(fValue)) : "");
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  private Cursor cursor;

  private int precision;

}
