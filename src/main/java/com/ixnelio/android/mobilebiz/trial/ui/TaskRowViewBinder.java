/*
 * Binds two views of each row in the tasks list: text2 gets the t_enddate column formatted with
 * the activity's session state, and img1 gets a colored bar chosen from t_priority. Any other view
 * returns false, which leaves it to SimpleCursorAdapter's default binding.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class TaskRowViewBinder implements SimpleCursorAdapter.ViewBinder {

  TaskRowViewBinder(final TasksActivity activity){
    this.activity = activity;
  }

  @Override
  public final boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {
    boolean isBound = false;
    switch(view.getId()){
    case R.id.text2:
      // The column is looked up by name, so t_enddate must be in the cursor's projection whatever
      // columnIndex was passed.
      final String date1 = cursor.getString(cursor.getColumnIndex("t_enddate"));
      ((TextView)view).setText(AppUtils.formatDateString(this.activity.sessionState, date1));
      isBound = true;
      break;
    case R.id.img1:
      // Priority 1, 2 and 3 give the green, yellow and red bars, so 3 shows bar_red; any other
      // value sets no image but still returns true, so the default binding is skipped.
      final int priority1 = cursor.getInt(cursor.getColumnIndex("t_priority"));
      int priorityIcon1 = 0;
      Drawable drawable1 = null;
      switch(priority1){
      case 1:
        priorityIcon1 = R.drawable.bar_green;
        break;
      case 2:
        priorityIcon1 = R.drawable.bar_yellow;
        break;
      case 3:
        priorityIcon1 = R.drawable.bar_red;
        break;
      }
      if(priorityIcon1 != 0){
        drawable1 = this.activity.getResources().getDrawable(priorityIcon1);
        if(drawable1 != null){
          ((ImageView)view).setImageDrawable(drawable1);
        }
      }
      isBound = true;
      break;
    }
    return isBound;
  }

  final TasksActivity activity;

}
