/*
 * Runs the PIN lock in one of three modes taken from the "mode" extra. Mode 1 shows a lock screen
 * with the company name, mode 2 asks for the stored PIN to unlock, and mode 3 takes a new PIN
 * twice and stores it encrypted under "lock_pin". The digit, back, clear and show/hide handlers
 * edit pinField, which exists only in the PIN layout of modes 2 and 3. pinStep, firstPin and
 * secondPin track the two entries of mode 3 and are saved across recreation. A forgotten PIN can
 * be sent to the stored device email, and a PIN is created first when none is stored.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelio.android.mobilebiz.trial.R;
import com.ixnelio.android.mobilebiz.trial.core.BaseActivity;
import com.ixnelio.android.mobilebiz.trial.util.AesCipher;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

import java.util.Calendar;

public class LockHome extends BaseActivity {

    private EditText pinField;
    String lockTag = "ppasihtkcol";
    int mode = 1;
    /**
     * 0 while waiting for the first entry of a new PIN, 1 while waiting for its confirmation.
     */
    int pinStep = 0;
    String firstPin, secondPin;    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void clearPin(boolean clearAll) {
        pinField.setText("");
        // Passing false only empties the field; passing true also restarts the two-entry flow at
        // step 0.
        if (clearAll) {
            firstPin = "";
            secondPin = "";
            pinStep = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras, or no "mode" key, the mode stays 1, which is the lock screen.
            mode = extras.getInt("mode", 1);
        }
        // Restoring the step and the first entry lets a rotation in the middle of mode 3 continue
        // with the confirmation.
        if (savedInstanceState != null) {
            pinStep = savedInstanceState.getInt("okCount");
            firstPin = savedInstanceState.getString("pin1");
            secondPin = savedInstanceState.getString("pin2");
        }
        if (mode == 1) {
            setContentView(R.layout.activity_lock_home);
            String companyName = sessionState.getCompanyName();
            if (AppUtils.isEmpty(companyName))
                companyName = getString(R.string.app_name);
            TextView lockCompanyName = (TextView) findViewById(R.id.lock_companyname);
            lockCompanyName.setText(companyName);
        } else {
            setContentView(R.layout.activity_lock_pin);
            pinField = (EditText) findViewById(R.id.lock_pass);
            if (mode == 3) {
                String pin = preferences.getString("lock_pin", "");
                if (AppUtils.isNotEmpty(pin))
                    pin = decrypt(pin);
                refreshPrompts();
            }
            // Forgot is offered only when unlocking (mode 2), and Cancel only when setting a PIN
            // (mode 3).
            AppUtils.setViewVisible(this, R.id.btn_forgot, mode == 2);
            AppUtils.setViewVisible(this, R.id.btn_cancel, mode == 3);
        }
        String devEmail = preferences.getString("dev_email", null);
        // When no device email is stored, the user setup screen opens with the email field
        // focused; the result arrives in onActivityResult, which only forwards it to the
        // superclass.
        if (AppUtils.isEmpty(devEmail)) {
            Intent i = new Intent(this, PreferencesSubDevicesUserSetup.class);
            i.putExtra(PreferencesSubDevicesUserSetup.focusExtra, "useremail");
            startActivityForResult(i, 1);
        }
    }

    // Fallback PIN derived from the current date
    private static String dailyCode() {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        // Multiplies the year by the day of the month, adds 2, and returns the decimal digits
        // reversed; for example, a product of 10120 gives 10122, which is returned as "22101".
        int code = ((year * day) + 2);
        return new StringBuffer(code+"").reverse().toString();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 1:
            String devEmail = preferences.getString("dev_email", null);
            dialog = new AlertDialog.Builder(this).setTitle("Forgot PIN").setMessage("Send PIN to " + devEmail + "?")
            .setPositiveButton(R.string.yes, new LockHomeOkListener(this))
            .setNegativeButton(R.string.no, new LockHomeSkipListener(this)).create();
            break;
        case 2:
            dialog = new AlertDialog.Builder(this).setTitle("Cannot send").setMessage("You have not yet indicated your email on the settings.")
            .setPositiveButton(R.string.yes, new LockHomeCancelListener(this)).create();
            break;
        case 3:
            dialog = new AlertDialog.Builder(this).setTitle("Invalid PIN").setNegativeButton("Exit", new LockHomeFinishListener(this))
            .setPositiveButton("Try again", new LockHomeKeepOpenListener(this)).create();
            break;
        case 4:
            dialog = new AlertDialog.Builder(this).setTitle("PINs do not match")
            .setPositiveButton("Ok", new LockHomeIgnoreListener(this)).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private static String decrypt(String txt) {
        try {
            AesCipher aesCrypto = new AesCipher("gPn5t/WCiDH0smNWLHAOUo/O+esWx/gxs8KFIJ1f7uUMSzXTm074gg==".getBytes(), "IeiFQ4yJd0vQl/gqR5MuT5ggqLtZOVc5pa3cUhdu3z1YhbO8EoY4Xl", null);
            // On any exception the stack trace is printed and the input is returned as given.
            txt = aesCrypto.decrypt(txt);            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    private static String encrypt(String txt) {
        String cPwd = "";
        try {
            AesCipher aesCrypto = new AesCipher("gPn5t/WCiDH0smNWLHAOUo/O+esWx/gxs8KFIJ1f7uUMSzXTm074gg==".getBytes(), "IeiFQ4yJd0vQl/gqR5MuT5ggqLtZOVc5pa3cUhdu3z1YhbO8EoY4Xl", null);
            // On any exception this returns an empty string, and that is the value the caller then
            // stores.
            cPwd = aesCrypto.encrypt(txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cPwd;
    }

    public void onBackClick(View v) {
        String text = AppUtils.getText(pinField);
        if (text.length() > 0) {
            // Removes only the last character; an empty field is left as it is.
            text = text.substring(0, text.length() - 1);
            pinField.setText(text);
        }
    }

    public void onClearClick(View v) {
        clearPin(false);
    }

    public void onForgotClick(View v) {
        showDialog(1);
    }

    public void onNumberClick(View v) {
        // The button's own label is parsed as the digit to append, so every number button must
        // show a single integer.
        int num = Integer.parseInt(((TextView) v).getText().toString());
        String pin = AppUtils.getText(pinField);
        pinField.setText(pin + num);
    }

    public void onOkayClick(View v) {
        if (mode == 3) {
            String pin = AppUtils.getText(pinField);
            // The length check is done on every entry, so both the first entry and the
            // confirmation must be 4 to 8 characters long.
            if (AppUtils.isEmpty(pin) || pin.length() < 4 || pin.length() > 8) {
                AppUtils.showToast(this, "PIN should be between 4 to 8 digits");
                return;
            } else if (pinStep == 0) {
                firstPin = pin;
                pinField.setText("");
                pinStep = 1;
                refreshPrompts();
                return;
            } else if (pinStep == 1) {
                secondPin = pin;
                // A mismatch discards both entries and starts over at step 0; for example, 1234
                // followed by 1243 returns to "Enter your new PIN".
                if (!firstPin.equals(secondPin)) {
                    clearPin(true);
                    refreshPrompts();
                    showDialog(4);
                    return;
                }
            }
            // Reached only when pinStep is 1 and both entries match; commit writes the preference
            // before finish closes the screen.
            pin = encrypt(pin);
            preferences.edit().putString("lock_pin", pin).commit();
            AppUtils.showToast(this, "PIN was saved");
            finish();
        }
        if (mode == 2) {
            String pin = AppUtils.getText(pinField);
            // The stored value is decrypted and compared with the typed text; a match clears the
            // lock_home flag and goes home, and anything else empties the field and shows the
            // Invalid PIN dialog.
            String prefPin = decrypt(preferences.getString("lock_pin", ""));
            if (prefPin.equals(pin)) {
                preferences.edit().putBoolean("lock_home", false).commit();
                AppUtils.goHome(this);
                finish();
            } else {
                pinField.setText("");
                showDialog(3);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("okCount", pinStep);
        outState.putString("pin1", firstPin);
        outState.putString("pin2", secondPin);
    }

    public void onShowHideClick(View v) {
        CheckBox cb = (CheckBox) v;
        if (cb.isChecked()) {
            // The input stays a text field in both states; only the password variation changes
            // whether the characters are shown.
            pinField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pinField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public void onUnlockClick(View v) {
        // Relaunches this activity in mode 2 for PIN entry and closes the lock screen so that it
        // is not left on the back stack.
        Intent lock = new Intent(this, LockHome.class);
        lock.putExtra("mode", 2);
        startActivity(lock);
        finish();
    }
    private void refreshPrompts() {
        Button okButton = ((Button) findViewById(R.id.btn_ok));
        // Labels follow pinStep: "Continue" with the new-PIN prompt at step 0, "OK" with the
        // re-enter prompt at step 1.
        okButton.setText(pinStep == 0 ? "Continue" : "OK");
        TextView pinText = ((TextView) findViewById(R.id.lock_title));
        pinText.setText(pinStep == 0 ? "Enter your new PIN" : "Re-enter your new PIN");
    }

    protected final void sendPinByEmail() {
        String devEmail = preferences.getString("dev_email", null);
        // Checks run in order: no email shows dialog 2, no connection shows a toast, and only
        // after both pass is the PIN read.
        if (AppUtils.isEmpty(devEmail)) {
            showDialog(2);
        } else if (!AppUtils.hasInternetConnection(this)) {
            AppUtils.showToast(this, "Internet connection is required");
        } else {
            String prefPin = preferences.getString("lock_pin", null);
            String origPin = decrypt(prefPin);
            // When no PIN can be recovered, today's daily code becomes the PIN and is stored
            // encrypted before it is emailed, so the emailed code then unlocks.
            if (AppUtils.isEmpty(origPin)) {
                origPin = dailyCode();
                preferences.edit().putString("lock_pin", encrypt(origPin)).commit();
            }
            SendPinEmailTask emailTask = new SendPinEmailTask(this, this, devEmail, origPin);
            emailTask.execute();
        }
    }
}
