/*
 * Saves the activity's expenses as lines of the current transaction in the background, then either
 * reports the handled expense ids to another screen or opens the transaction. onPreExecute shows a
 * modal progress dialog. doInBackground finds or creates the item and writes the lines through
 * activity.dataStore. onPostExecute dismisses the dialog and picks the next step. Intent extras
 * choose the item, category grouping and a percentage markup.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

final class SalesExpenseSaveTask extends AsyncTask {

    private final Intent intent;
    /**
     * The caller's list; it is appended to during the work and sent on in the done intent.
     */
    private final ArrayList expenseIds;
    private final boolean notifyExpensesDone;
    private ProgressDialog dialog;
    final SalesViewActivity activity;

    SalesExpenseSaveTask(SalesViewActivity activity, Intent intent, ArrayList expenseIds, boolean notifyExpensesDone) {
        super();
        this.activity = activity;
        this.intent = intent;
        this.expenseIds = expenseIds;
        this.notifyExpensesDone = notifyExpensesDone;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        HashMap<String, ContentValues> groups = null;
        // An itemid of 0, which is also the default when the extra is absent, means no existing
        // item was picked.
        long itemId = intent.getLongExtra("itemid", 0L);
        String itemName = intent.getStringExtra("itemname");
        boolean group = intent.getBooleanExtra("group", false);
        double cost = intent.getDoubleExtra("cost", 0.0D);
        // A new item named by the itemname extra is inserted under the repository's id, and its
        // returned id is used for every line.
        if(itemId == 0L) {
            ContentValues itemValues = new ContentValues();
            itemValues.put("itemcompany", Long.valueOf(activity.repository.getId()));
            itemValues.put("itemid", itemName);
            itemId = activity.dataStore.insertItem(itemValues);
        }
        // Stores the chosen item and grouping choice before any line is written.
        ExpenseAddOptions.saveSelection(activity.repository, activity.preferences, Long.valueOf(itemId), Boolean.valueOf(group));
        if(group) {
            groups = new HashMap<>();
        }
        for(int i = 0; i < activity.expenses.size(); i++) {
            ContentValues expense = (ContentValues)activity.expenses.get(i);
            String expenseId = expense.getAsString("id");
            String category = expense.getAsString("category");
            // Example: an amount of 50 with cost 10 becomes (100 + 10) / 100 × 50 = 55.
            Double amount = expense.getAsDouble("amount");
            // Each expense id is appended here, whether or not grouping is on.
            expenseIds.add(expenseId);
            // cost is a percentage markup applied to each expense amount
            if(cost != 0.0D)
                amount = Double.valueOf((100D + cost) / 100D * amount.doubleValue());
            ContentValues line = new ContentValues();
            if(group) {
                // expenses of the same category are summed into one line
                ContentValues groupLine;
                if(groups.containsKey(category)) {
                    groupLine = groups.get(category);
                } else {
                    groupLine = new ContentValues();
                }
                // Summing happens through the stored rate. Travel expenses of 20 and 30 end as one
                // line with rate, amount and grossamt of 50 and quantity 1.
                Double groupRate = groupLine.getAsDouble("rate");
                if(groupRate != null)
                    amount = Double.valueOf(groupRate.doubleValue() + amount.doubleValue());
                groupLine.put("quantity", Integer.valueOf(1));
                groupLine.put("rate", amount);
                groupLine.put("amount", amount);
                groupLine.put("grossamt", amount);
                groupLine.put("item", Long.valueOf(itemId));
                groupLine.put("parent", Long.valueOf(activity.transactionId));
                groupLine.put("memo", category);
                groups.put(category, groupLine);
            } else {
                line.put("quantity", Integer.valueOf(1));
                line.put("rate", amount);
                line.put("amount", amount);
                line.put("grossamt", amount);
                line.put("item", Long.valueOf(itemId));
                line.put("parent", Long.valueOf(activity.transactionId));
                line.put("memo", category);
                // Without grouping, each expense becomes its own line and is written at once.
                activity.dataStore.addTransactionLine(activity.repository, line);
            }
        }

        // Grouped lines are written only after the loop, so each category's total is complete;
        // HashMap gives them no fixed order.
        if(group && !groups.isEmpty()) {
            for(ContentValues groupLine : groups.values()) {
                activity.dataStore.addTransactionLine(activity.repository, groupLine);
            }
        }
        if(groups != null)
            groups.clear();
        return Boolean.valueOf(true);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        try {
            // Any exception from dismissing the dialog is ignored, so the next step still runs.
            dialog.dismiss();
        }
        catch(Exception exception) { }
        if(result.booleanValue())
            if(notifyExpensesDone) {
                Intent doneIntent = new Intent("com.mobilebizco.atworkseries.EXPENSES_DONE");
                doneIntent.putStringArrayListExtra("expenses", expenseIds);
                doneIntent.putExtra("tranid", activity.tranId);
                // Request code 9 marks this start when the result comes back to the activity.
                activity.startActivityForResult(doneIntent, 9);
            } else {
                AppUtils.openTransaction(activity, activity.transactionId);
            }
    }

    @Override
    protected final void onPreExecute() {
        // The last argument makes the dialog non-cancelable, which holds the screen until
        // onPostExecute dismisses it.
        dialog = ProgressDialog.show(activity, null, "Please wait ..", false, false);
    }
}
