package com.valmefen.app.lockscreen.passcode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmefen.app.lockscreen.MainPreferenceActivity;
import com.valmefen.app.lockscreen.R;
import com.valmefen.app.lockscreen.StateListener;
import com.valmefen.app.lockscreen.utils.Utils;

/**
 * Passcode lock: a keypad whose entry, on OK, must match the passcode that ActivityPassCodeNew and
 * ActivityPassCodeChange save.
 */
public class UnlockPassCodeIMGActivity extends Activity {
    private final StringBuilder entry = new StringBuilder();
    private TextView entryView;
    private TextView resultView;
    private StateListener phoneStateListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_passcode);
        entryView = (TextView) findViewById(R.id.passcode);
        resultView = (TextView) findViewById(R.id.result);

        phoneStateListener = new StateListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        Utils.setLastLockedState(UnlockPassCodeIMGActivity.this, true);
    }

    /** A digit key of the keypad (android:onClick in the layout). */
    public void onDigit(View key) {
        resultView.setText("");
        entry.append(((Button) key).getText());
        entryView.setText(entry);
    }

    /** The OK key of the keypad (android:onClick in the layout). */
    public void onOk(View key) {
        String password = getSharedPreferences(MainPreferenceActivity.PREFS, Activity.MODE_PRIVATE)
                .getString("password", "");
        if (entry.toString().equals(password)) {
            Utils.setLastLockedState(UnlockPassCodeIMGActivity.this, false);
            finish();
        } else {
            resultView.setText(R.string.error_password);
            entry.setLength(0);
            entryView.setText(entry);
        }
    }

    @Override
    protected void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
