/*
 * Explains the trial limits and points the user to the paid edition's store page. The message is
 * chosen from the intent extras. A transaction type gives a per-type limit notice, and a
 * "memorized" key replaces it with a recurring-transaction notice. The HTML text carries a link
 * that the movement method makes tappable, and onMarketClick opens the same page directly.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity_;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class GetPro extends BaseActivity_ {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Screens.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getpro);
        setTitle("MobileBiz Pro");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays empty when extras exist but carry neither key, so the text view is cleared.
            // With no extras at all, the layout's own text stays.
            String transMsg = "";

            String transType = extras.getString("trantype");
            if (AppUtils.isNotEmpty(transType)) {
                // Lowercased and pluralized by appending "s", so a type name "Invoice" reads
                // "invoices".
                String transTypeName = AppUtils.getTransactionTypeName(this, transType).toLowerCase();

                transMsg = "Only 10 " + transTypeName + "s can be created on this trial version. If you need create more " + transTypeName
                        + "s, please delete from existing ones first. <br/><br/>To create and manage unlimited number of transactions, please purchase <b><a href=\"http://market.android.com/details?id="
                        + "com.ixnelio.android.mobilebiz.pro\">MobileBiz Pro</a></b> from the Android Market. Data entered here can be easily transferred to Pro.";
            }

            // Checked second, so it overrides the transaction-type message when both extras are
            // present.
            if (extras.containsKey("memorized")) {
                transMsg = "<b>Recurring Transactions</b> is a great time saver for entering repetitive transactions.<br/><br/>" +
                        "This is a limited feature on Trial version.<br/><br/>" +
                        "To create and manage Recurring Transactions without any limitations, please purchase <b><a href=\"http://market.android.com/details?id="
                        + "com.ixnelio.android.mobilebiz.pro\">MobileBiz Pro</a></b> from the Android Market. Data entered here can be easily transferred to Pro.";
            }

            TextView getProText = (TextView)findViewById(R.id.getprotext);
            getProText.setText(Html.fromHtml(transMsg));
            // Without LinkMovementMethod the anchor in the HTML would render but not respond to
            // taps.
            getProText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void onMarketClick(View target) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="
                + "com.ixnelio.android.mobilebiz.pro")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Only the action bar's home button is handled, and it leaves through onCreancelClick.
        // Every item is reported as consumed.
        case android.R.id.home:
            onCancelClick(null);
            break;
        }
        return true;
    }

}
