/*
 * Shows the read-only detail screen of one transaction. onCreate takes the row ID from the
 * "transaction" extra, reads the row through session.getTransaction and looks up the linked source
 * transaction for its number. It then fills the layout with addresses, memo, project, discount,
 * tax, cost, profit, terms and signature data, and shows optional rows only when they have
 * something to show. Purchase types hide the sales-only rows. The transaction cursor stays in a
 * field because onResume closes it and queries the row again to refresh only the signature views,
 * and the remaining setup is handed to AppUtils.setupTransactionView.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

public class SalesDetailsActivity extends BaseActivity {
    
    /**
     * Row ID of the shown transaction; it stays 0 on a fresh instance when no extras arrive, and
     * onResume queries it again.
     */
    private long transactionId;
    /**
     * Cursor over the shown transaction; onResume closes the one held here before replacing it, so
     * this field keeps at most one open cursor.
     */
    private Cursor transactionCursor;
    /**
     * Type string from the "trantype" column, compared with "vendorbill" and "purchaseorder" to
     * decide which rows to hide and passed on to setupTransactionView.
     */
    private String transactionType;
    
    static final DecimalFormat amountFormat = new DecimalFormat("#,###.##");

    /**
     * Shows the path rebuilt through a file Uri in the signature view and gives the view a link
     * movement method; an empty path leaves whatever text the view already had.
     */
    private void showSignature(String signaturePath) {
        if (AppUtils.isNotEmpty(signaturePath)) {
            File f = new File(signaturePath);
            TextView signatureText = (TextView) findViewById(R.id.tran_body_signature);
            signatureText.setText(Uri.fromFile(f).getPath());
            signatureText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        //Check if transaction ID is passed from different activity
        Bundle extras = getIntent().getExtras();
        // Bundle.getLong returns 0 when the key is missing, and without any extras the field keeps
        // its current value.
        transactionId = (extras != null) ? extras.getLong("transaction") : transactionId;
        
        transactionCursor = session.getTransaction(transactionId);
        transactionType = AppUtils.getString(transactionCursor, "trantype");
        long linkId = AppUtils.getLong(transactionCursor, "linkid");
        // linkid points at the transaction this one was created from, and that row's tranid
        // becomes the "created from" text.
        Cursor originalTran = session.getTransaction(linkId);        
        String createdFrom = "";
        // moveToFirst is false when no row matches linkId, so createdFrom stays empty and its row
        // is never made visible below.
        if (originalTran.moveToFirst()) {
            createdFrom = AppUtils.getString(originalTran, "tranid");
        }
        
        // Only tranid was needed, so the linked cursor is closed at once instead of being held
        // like transactionCursor.
        originalTran.close();
        
        // The layout must be set before any findViewById call below, or those lookups return null.
        this.setContentView(R.layout.activity_sales_details);
        
        String address = transactionCursor.getString(transactionCursor.getColumnIndex("billaddress"));
        String shipAddress = transactionCursor.getString(transactionCursor.getColumnIndex("shipaddress"));
        String memo = transactionCursor.getString(transactionCursor.getColumnIndex("tranmemo"));
        // A null Calendar from lastupdated leaves the displayed date empty; the same rule applies
        // to signdate below.
        Calendar lastUpdated = AppUtils.getCalendar(transactionCursor, "lastupdated");
        String lastUpdatedDate = "";
        if (lastUpdated != null) {
            lastUpdatedDate = AppUtils.formatDate(sessionState, lastUpdated.getTime());
        }
        String internalId = AppUtils.getString(transactionCursor, "_id");
        String externalId = AppUtils.getString(transactionCursor, "refid");
        String signaturePath = AppUtils.getString(transactionCursor, "signpath");
        String signedBy = AppUtils.getString(transactionCursor, "signedby");
        Calendar signedDate = AppUtils.getCalendar(transactionCursor, "signdate");
        String signDate = "";
        if (signedDate != null) {
            signDate = AppUtils.formatDate(sessionState, signedDate.getTime());
        }
        // trandiscount is the total and applydisc the header-level part; the difference computed
        // further down is what the screen labels as the discount on lines.
        double discount = AppUtils.getDouble(transactionCursor, "trandiscount");
        double discountAmount = AppUtils.getDouble(transactionCursor, "applydisc");
        double discountPct = AppUtils.getDouble(transactionCursor, "applydiscpct");
        boolean isDiscPct = AppUtils.getBoolean(transactionCursor, "applydisc_ispct");
        // applydiscb4tax picks the basis label: true gives "on subtotal" and false "on total".
        boolean discWithBasis = AppUtils.getBoolean(transactionCursor, "applydiscb4tax");
        String strBasis = "on total";
        if (discWithBasis) { strBasis = "on subtotal"; }
        
        // For trandiscount 15 and applydisc 10 with applydiscb4tax set, text1 becomes the
        // formatted 10 plus " - on subtotal" and text2 a newline, the formatted 5 and " - on
        // lines". A zero amount drops its line, and the newline is added only when a first line
        // exists.
        String discount1 = "";
        if (discountAmount != 0) {
            discount1 = this.numberFormat.format(discountAmount);
        }
        String text1 = "";
        if (AppUtils.isNotEmpty(discount1)) {
            text1 = discount1 + " - " + strBasis;
        }
        double discountLineAmount = discount - discountAmount;
        String discount2 = "";
        if (discountLineAmount != 0) {
            discount2 = this.numberFormat.format(discountLineAmount);
        }
        String text2 = "";
        if (AppUtils.isNotEmpty(discount2)) {
            if (AppUtils.isNotEmpty(text1)) {
                text2 = "\n" + discount2 + " - on lines";
            } else {
                text2 = discount2 + " - on lines";
            }
        }
        // When both amounts are zero, the discount view is set to an empty string.
        String finalString = "";
        if (AppUtils.isNotEmpty(text1)) {
            finalString = text1 + text2;
        } else {
            finalString = text2;
        }

        TextView txtDiscount = (TextView) findViewById(R.id.tran_body_discount);
        txtDiscount.setText(finalString);
        
        double stranAmount = AppUtils.getDouble(transactionCursor, "tranamount");
        String tranCost  = AppUtils.getString(transactionCursor, "trancost");
        boolean taxed = AppUtils.getBoolean(transactionCursor, "trantaxable");
        boolean tranincludestax = AppUtils.getBoolean(transactionCursor, "trantaxinc");
        boolean isprocessed = AppUtils.getBoolean(transactionCursor, "tranprocessed");
        // resolveTaxType combines the taxable flag with the stored tax type code, and the result
        // picks both the display name and which rates are appended to it.
        int taxType = AppUtils.resolveTaxType(taxed, AppUtils.getInt(transactionCursor, "trantaxtype"));
        String sTaxType = AppUtils.getTaxTypeName(this, taxType);
        String taxRate = AppUtils.getString(transactionCursor, "trantaxrate"); 
        String tax2Rate = AppUtils.getString(transactionCursor, "trantax2rate"); 
        // An empty rate shows as "0%", so rates "5" and empty give "5% / 0%" for tax types 3 and
        // 4.
        String sTaxRate = "0%";
        if (AppUtils.isNotEmpty(taxRate)) {
            sTaxRate = taxRate + "%";
        }
        String sTax2Rate = "0%";
        if (AppUtils.isNotEmpty(tax2Rate)) {
            sTax2Rate = tax2Rate + "%";
        }
        // Tax types 3 and 4 show both rates, type 2 only the first, all others none
        String strPCT = null;
        if ((3 == taxType) || (4 == taxType)) {
            strPCT = sTaxRate + " / " + sTax2Rate;
        }
        if (2 == taxType) {
            strPCT = sTaxRate;
        }
        // For type 2 with rate "7", the label becomes the type name plus " (7%)". For types
        // without rates strPCT is null, so the parentheses are dropped and the label ends in a
        // trailing space.
        String template = "("+strPCT+")";
        if(!AppUtils.isNotEmpty(strPCT)){template="";}
        sTaxType = sTaxType + " " + template;
        
        // A trantermdays value of "30" becomes "30 " followed by the lowercased days string; empty
        // terms leave the terms row untouched.
        String terms = AppUtils.getString(transactionCursor, "trantermdays");
        String termsVal = "";
        if (AppUtils.isNotEmpty(terms)) {
            termsVal = terms + " " + getString(R.string.days).toLowerCase();
        }
        
        //Set the information
        final TextView txtAddress = (TextView) findViewById(R.id.tran_address);
        txtAddress.setText(AppUtils.formatAddress(address));
        
        final TextView txtAddressShip = (TextView) findViewById(R.id.tran_address_ship);
        txtAddressShip.setText(AppUtils.formatAddress(shipAddress));
        
        // The memo row is switched visible only when memo text exists; nothing in this method
        // hides it otherwise.
        if (AppUtils.isNotEmpty(memo)) {
            TextView txtMemo = (TextView) findViewById(R.id.tran_memo);
            txtMemo.setText(memo);
            AppUtils.setRowVisible(this, R.id.tran_memo_row, true);  
        }
        
        if (AppUtils.isNotEmpty(createdFrom)) {
            TextView txtCreatedFrom = (TextView) findViewById(R.id.tran_createdfrom);
            txtCreatedFrom.setText(createdFrom);
            AppUtils.setRowVisible(this, R.id.tran_createdfrom_row, true);
        }
        
        String projID = AppUtils.getString(transactionCursor, "tranproject");
        // With projects enabled, the project row is always shown. It holds the name and status on
        // two lines plus a link to the project record, or the "not set" text when no project is
        // assigned.
        if (AppUtils.isProjectEnabled(this.sessionState)) {       
            TextView txtProject = (TextView) findViewById(R.id.tran_project);
            if (AppUtils.isNotEmpty(projID)) {
                String projName = AppUtils.getString(transactionCursor, "pr_name");
                String projStatus = AppUtils.getString(transactionCursor, "PROJ_STATUSNAME");
                txtProject.setText(projName + "\n" + projStatus);
                AppUtils.setRecordLink(this, txtProject, "project", projID+"");
            } else {
                txtProject.setText(R.string.notset);
            }
            AppUtils.setRowVisible(this, R.id.tran_project_row, true);
        }
        
        final TextView txtLastUpdated = (TextView) findViewById(R.id.tran_lastupdated);
        txtLastUpdated.setText(lastUpdatedDate);
        
        final TextView txtInternalId = (TextView) findViewById(R.id.tran_internalid);
        txtInternalId.setText(internalId);
        
        final TextView txtExternalId = (TextView) findViewById(R.id.tran_externalid);
        txtExternalId.setText(externalId);
        
        final TextView txtCost = (TextView) findViewById(R.id.tran_body_cost);
        // trancost is stored as a string and parsed with new Double, so a non-empty value must be
        // numeric or a NumberFormatException is thrown; an empty cost leaves both cost and profit
        // blank.
        txtCost.setText(AppUtils.isNotEmpty(tranCost) ? this.numberFormat.format(new Double(tranCost)) : "");
        
        final TextView txtProfit = (TextView) findViewById(R.id.tran_body_profit);
        // Profit is tranamount minus the parsed cost, so 120 and 80 show the formatted 40.
        txtProfit.setText(AppUtils.isNotEmpty(tranCost) ? this.numberFormat.format(stranAmount - new Double(tranCost).doubleValue()) : "");
        
        final TextView txtTaxType = (TextView) findViewById(R.id.tran_body_taxtype);
        txtTaxType.setText(sTaxType);

        final TextView txtTaxInc = (TextView) findViewById(R.id.tran_body_taxinc);
        txtTaxInc.setText(tranincludestax ? getString(R.string.yes) : getString(R.string.no));
        
        final TextView txtIsProcessed = (TextView) findViewById(R.id.tran_body_isprocessed);
        txtIsProcessed.setText(isprocessed ? getString(R.string.yes) : getString(R.string.no));
        
        if (AppUtils.isNotEmpty(termsVal)) {
            TextView txtTerms = (TextView) findViewById(R.id.tran_body_terms);
            txtTerms.setText(termsVal);
            AppUtils.setRowVisible(this, R.id.tran_body_terms_row, true);
        }

        // Vendor bills and purchase orders hide the tax type, discount, cost and profit rows and
        // relabel the address as the vendor's.
        boolean isPurchases = "vendorbill".equals(transactionType) ||
            "purchaseorder".equals(transactionType);
            if (isPurchases) {
            AppUtils.setRowVisible(this, R.id.tran_body_taxtype_row, false);
            AppUtils.setRowVisible(this, R.id.tran_body_discount_row, false);
            AppUtils.setRowVisible(this, R.id.tran_body_cost_row, false);
            AppUtils.setRowVisible(this, R.id.tran_body_profit_row, false);
            TextView addrLabel = (TextView) findViewById(R.id.tran_address_label);
            addrLabel.setText("Vendor address");
        }

        // The signature rows appear unless the session state holds co_sign_enabled as false,
        // because a missing key counts as enabled.
        if (this.sessionState.getBoolean("co_sign_enabled", true)) {
            AppUtils.setRowVisible(this, R.id.tran_body_signature_line, true);
            AppUtils.setRowVisible(this, R.id.tran_body_signature_row, true);
            AppUtils.setRowVisible(this, R.id.tran_body_signature_date_row, true);
            AppUtils.setRowVisible(this, R.id.tran_body_signature_signedby_row, true);
            
            this.showSignature(signaturePath); 

            TextView signatureDate = (TextView) findViewById(R.id.tran_body_signature_date);
            signatureDate.setText(signDate);
            TextView signedByName = (TextView) findViewById(R.id.tran_body_signature_signedby);
            signedByName.setText(signedBy);
        }
        
        // Passes the ID, type, session and number format on to the shared view setup in AppUtils,
        // after all of this screen's own rows have been filled.
        AppUtils.setupTransactionView(this, transactionId, transactionType, 1, session, numberFormat);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        //refresh information for the signature only
        if (transactionCursor != null) {
            transactionCursor.close();
        }
        transactionCursor = session.getTransaction(transactionId);
        String signaturePath = AppUtils.getString(transactionCursor, "signpath");
        // Here signdate is read as a raw string and formatted by formatDateString, whereas
        // onCreate goes through getCalendar and formatDate.
        String signDate = AppUtils.formatDateString(sessionState, transactionCursor.getString(transactionCursor.getColumnIndex("signdate")));
        String signedBy = AppUtils.getString(transactionCursor, "signedby");
        TextView signatureDate = (TextView) findViewById(R.id.tran_body_signature_date);
        signatureDate.setText(signDate);
        TextView signedByName = (TextView) findViewById(R.id.tran_body_signature_signedby);
        signedByName.setText(signedBy);
        this.showSignature(signaturePath); 
    }
    
}
