/*
 * Walks a new company through a fixed chain of setup screens: company, currency, tax and item.
 * stage holds the current step. advanceSetup launches the screen for that step with the step's
 * request code, and onActivityResult picks the next stage from the returned code and result.
 * Reaching stage 100, or using the settings or done shortcuts, stores the first-steps flag for the
 * company and goes home.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

public class FirstSteps extends BaseActivity {
    private TextView messageView;
    /**
     * 0 or 1 is company setup, 2 currency, 3 tax, 4 item and 100 finished. It is kept in saved
     * state so a recreated screen resumes the chain.
     */
    int stage;

    private void advanceSetup() {
        if (stage == 0 || stage == 1) {
            AppUtils.launchCompanySetup(this, sessionState.getCompanyId(), Integer.valueOf(1));
        }

        if (stage == 2) {
            AppUtils.launchCurrencySetup(this, Integer.valueOf(2));
        }

        if (stage == 3) {
            AppUtils.launchTaxSetup(this, Integer.valueOf(3));
        }

        if(stage == 4) {
            AppUtils.launchItemSetup(this, true, null, Integer.valueOf(4));
        }

        if(stage == 100) {
            markSetupDone();
            AppUtils.showToast(this, "All settings were saved.");
            AppUtils.goHome(this);
            finish();
        }
    }

    private void markSetupDone() {
        // Stored as the string "true" under the current company's id.
        sessionState.saveSetting("co_firststeps", String.valueOf(true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Success moves forward one step and anything else steps back one. For example, cancelling
        // tax setup (request 3) sets stage 2 and reopens currency setup. Company setup always
        // moves on, whatever its result.
        switch (requestCode) {
        // Request 50 is the settings screen opened from onSettingsClick.
        case 50:
            AppUtils.goHome(this);
            finish();
            break;
        case 1:
            stage = 2;
            advanceSetup();
            break;
        case 2:
            stage = resultCode == RESULT_OK ? 3 : 1;
            advanceSetup();
            break;
        case 3:
            stage = resultCode == RESULT_OK ? 4 : 2;
            advanceSetup();
            break;
        case 4:
            stage = resultCode == RESULT_OK ? 100 : 3;
            advanceSetup();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            stage = savedInstanceState.getInt("stage");
        }

        setContentView(R.layout.activity_firststeps);
        messageView = (TextView)findViewById(R.id.firststeps_msg);
    }

    public void onDoneClick(View target) {
        markSetupDone();
        AppUtils.goHome(this);
        finish();
    }

    public void onNextClick(View target) {
        stage = 0;
        advanceSetup();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("stage", stage);
    }

    public void onSettingsClick(View target) {
        markSetupDone();
        startActivityForResult(new Intent(this, PreferencesActivity.class),
                50);
    }
}
