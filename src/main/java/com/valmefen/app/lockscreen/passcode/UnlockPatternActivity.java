/*
 * Shows the pattern lock as a full-screen overlay window added through WindowManager. Alongside it
 * sit a zero-size blocker overlay, a chosen background image, the current date and a banner ad
 * shown only when the ad library's check allows it. Each finished pattern goes from
 * LockPatternView to onPatternDetected, which compares it cell by cell with the pattern stored
 * through ComplexPreferences: a match clears the locked state and tears the overlays down, and a
 * miss shows an error. HOME and BACK are swallowed, and onResume restarts LockScreenService.
 * Because finish() also calls onDestroy, teardown can run more than once, and each removal is
 * wrapped so repeats only log.
 */
package com.valmefen.app.lockscreen.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.banana.lib.AppSelfLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valmefen.app.lockscreen.ActCode;
import com.valmefen.app.lockscreen.ComplexPreferences;
import com.valmefen.app.lockscreen.ListCellComplexPref;
import com.valmefen.app.lockscreen.LockPatternView;
import com.valmefen.app.lockscreen.MainPreferenceActivity;
import com.valmefen.app.lockscreen.R;
import com.valmefen.app.lockscreen.StateListener;
import com.valmefen.app.lockscreen.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

/**
 * Displays and detects the user's unlock attempt, which is a drag of a finger
 * across 9 regions of the screen.
 */
public class UnlockPatternActivity extends Activity implements LockPatternView.OnPatternListener {
    private LockPatternView patternView;
    private TextView resultView;
    public static final int[] ZERO_TO_NINE = new int[] {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    };
    private WindowManager windowManager;
    public RelativeLayout wrapperView;
    private View view;
    public Button okButton;
    public Button[] pinButtons;
    private View blockerView;
    /**
     * Counts failed patterns for the life of this activity. It is never reset, and from the second
     * miss on the banner is hidden.
     */
    private int wrongAttempts = 0;
    private SharedPreferences mySharedPreferences;
    int prefMode = Activity.MODE_PRIVATE;
    private ImageView layoutScreen;
    private TextView datetime;
    private StateListener phoneStateListener;
    AdView adView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty view that is added below as a zero-size overlay window and removed in
        // onDestroy.
        blockerView = new View(this);
        wrapperView = new RelativeLayout(this.getBaseContext());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a non-null root attaches the layout to wrapperView and returns wrapperView
        // itself. So view and wrapperView are the same object, and the overlay added below is the
        // one onDestroy removes.
        view = inflater.inflate(R.layout.activity_unlock_pattern, wrapperView);

        patternView = (LockPatternView) view.findViewById(R.id.pattern);
        resultView = (TextView) view.findViewById(R.id.result);
        patternView.setOnPatternListener(this);
        patternView.setVisibility(View.VISIBLE);

        // Called once directly to clear the result text and set the red drawing colour before any
        // pattern is drawn.
        onPatternCleared();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        layoutScreen = (ImageView) view.findViewById(R.id.img_unlock);
        // Each API range gets the system UI flags it supports. KitKat satisfies the second branch,
        // so the third applies only above KitKat, where IMMERSIVE_STICKY keeps the navigation bar
        // hidden after swipes. Failures only print a stack trace.
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB
                && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            try {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && currentapiVersion <= Build.VERSION_CODES.KITKAT) {

            try {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            try {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
                        // nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE let touches and keys outside the zero-size
        // blocker reach the windows below it.
        int blockerFlags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        final WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, blockerFlags, PixelFormat.TRANSLUCENT);
        // On API 23 alone, the blocker uses TYPE_TOAST instead of TYPE_SYSTEM_OVERLAY as its
        // window type.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            try {
                localLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                localLayoutParams.flags = blockerFlags;
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        try {
            // If adding fails, the view is removed and added once more. A second failure is only
            // logged, and the activity continues without the blocker.
            windowManager.addView(blockerView, localLayoutParams);
        } catch (Exception e) {
            try {
                windowManager.removeView(blockerView);
                windowManager.addView(blockerView, localLayoutParams);
            } catch (Exception e2) {
                e2.printStackTrace();

            }
            e.printStackTrace();

        }

     
        // The lock overlay fills the screen as TYPE_SYSTEM_ALERT. FLAG_WATCH_OUTSIDE_TOUCH reports
        // touches outside it as ACTION_OUTSIDE, and FLAG_NOT_TOUCH_MODAL passes them to the
        // windows behind.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        try {
            windowManager.addView(view, params);
        } catch (Exception e) {
            try {
                windowManager.removeView(view);
                windowManager.addView(view, params);
            } catch (Exception e2) {
                // no overlay window: the lock shows in the activity's own window
                setContentView(view);
                e2.printStackTrace();
            }
         
            e.printStackTrace();
        }
       

        // Two sources decide the background: an asset name in PREFS and a device image string in
        // the default preferences. A source is used only when it is the sole one set; if both are
        // set or both are empty, the layout's own image stays.
        mySharedPreferences = getSharedPreferences(MainPreferenceActivity.PREFS, prefMode);
        String imageBackground = mySharedPreferences.getString("imagebackground", "");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String previouslyEncodedImage = sp.getString("deviceimagebackground", "");
        if (!imageBackground.equals("") && previouslyEncodedImage.equalsIgnoreCase("")) {
            // try-with-resources closes the asset stream even when decoding fails or throws.
            try (InputStream ims = getAssets().open("imagebackground/" + imageBackground)) {

                try {
                    final Drawable drawable = Drawable.createFromStream(ims, null);
                    layoutScreen.setImageDrawable(drawable);

                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError from a large image is caught, so the lock still appears
                    // without a background; gc only asks the VM to reclaim memory.
                    System.gc();
                    e.printStackTrace();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (!previouslyEncodedImage.equalsIgnoreCase("") && imageBackground.equals("")) {
            try {

                // From KitKat on, a value without "://" is decoded as Base64 image data. On older
                // devices, or when the value contains "://", it is passed to createFromPath as a
                // file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !previouslyEncodedImage.contains("://")) {

                    try {

                        byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        Drawable drawable = new BitmapDrawable(this.getResources(), bitmap);
                        layoutScreen.setImageDrawable(drawable);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        e.printStackTrace();
                    }

                } else {

                    try {
                        Drawable drawable = Drawable.createFromPath(previouslyEncodedImage);
                        layoutScreen.setImageDrawable(drawable);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A touch on the background makes the pattern view visible again. Returning false leaves
        // the touch unconsumed so other handlers still see it.
        layoutScreen.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                patternView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        datetime = (TextView) view.findViewById(R.id.datetime);
        // for time
        Calendar c = Calendar.getInstance();
        // The US locale keeps day and month names in English whatever the device language. The
        // pattern gives abbreviated weekday, year, abbreviated month and day, set once and not
        // refreshed while the screen stays open.
        SimpleDateFormat df = new SimpleDateFormat("EEE, yyyy MMM dd", java.util.Locale.US);
        String formattedDate = df.format(c.getTime());

        datetime.setText(formattedDate);
        // StateListener gets call-state changes while the lock is up, and onDestroy unregisters it
        // with LISTEN_NONE.
        phoneStateListener = new StateListener(this);
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // All three calls share one try block, so if setShowActivity or checkShowAds throws,
        // setLastLockedState is skipped and the exception is only logged.
        try {
            AppSelfLib.setShowActivity(this);
            checkShowAds();
            Utils.setLastLockedState(UnlockPatternActivity.this, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void checkShowAds() {
        // The size bits of screenLayout are masked out. Small screens skip ads, and every other
        // size asks the ad library whether the banner may show under this counter key.
        int check = this.getResources().getConfiguration().screenLayout;
        switch (check & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            // no ads on small screens
            break;
        default:
            String KEY_NUMBER_UNLOCK_APPEAR = "KEY_NUMBER_UNLOCK_PATTERN_APPEAR";
            String startApp = "2015-10-03T09:27:37Z";
            int numberOfTimestShow = 5;

            boolean isEnableAd = AppSelfLib.isEnableBannerAds(this, KEY_NUMBER_UNLOCK_APPEAR, startApp, numberOfTimestShow);

            if (isEnableAd) {
                callAds();
            }

        }

    }

    private void callAds() {
        // The banner sits in the inflated overlay layout, so it is looked up through view rather
        // than the activity window.
        adView = (AdView) view.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                adView.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }

        });
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        // The AdView holds a single listener, so this one replaces the onAdLoaded listener above.
        // When a click leaves the app, it destroys and hides the banner and sets adView to null,
        // which onPause, onResume, onDestroy and the wrong-attempt branch check before use.
        adView.setAdListener(new AdListener() {
            public void onAdLeftApplication() {
                if (adView != null) {
                    adView.destroy();
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                        adView = null;
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {

        super.onStop();
        Log.d("onpause", "ok");
    }

    /**
     * Left empty, so the back callback never closes the lock screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * HOME, BACK and MENU are consumed with a log line, and all other keys get the default
     * handling from super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rs = true;
        if (keyCode == KeyEvent.KEYCODE_HOME) {

            Log.d("HOME", "ok");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("BACK", "ok");
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.d("MENU", "ok");
        } else {
            rs = super.onKeyDown(keyCode, event);
        }
        return rs;
    }

    @Override
    protected void onPause() {
        // The banner is paused and resumed together with the activity, and it is skipped when it
        // was never loaded or has already been destroyed.
        if (adView != null) {
            adView.pause();
        }
        MainPreferenceActivity.isRunning = false;
        super.onPause();

    }

    @Override
    protected void onResume() {

        if (adView != null) {
            adView.resume();
        }
        MainPreferenceActivity.isRunning = true;
        // Started on every resume so LockScreenService runs while the lock is in front; starting
        // an already running service only delivers the intent again.
        final Intent serviceIntent = new Intent(this, LockScreenService.class);
        startService(serviceIntent);
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // onDestroy is called directly so the WindowManager overlays, which are not part of the
        // activity's own window, are removed at once rather than when the framework destroys the
        // activity later.
        onDestroy();

    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        try {
            try {
                // Each removal has its own catch, so a view that was never added, or was already
                // removed by an earlier call, does not stop the later steps.
                if (wrapperView != null && windowManager != null) {
                    try {
                        windowManager.removeView(wrapperView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (wrapperView != null) {
                    // removeAllViews detaches the inflated layout, leaving wrapperView empty if
                    // onDestroy runs again.
                    wrapperView.removeAllViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The blocker is removed even when removing the lock overlay above failed, because
                // the two steps have separate catches.
                windowManager.removeView(blockerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                    PhoneStateListener.LISTEN_NONE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean rs = false;
        // Both ACTION_DOWN and ACTION_UP of HOME and BACK return true, so neither reaches
        // onKeyDown or onBackPressed; every other event goes to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                rs = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                rs = true;
                break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // HOME and BACK releases are swallowed as well
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                rs = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                rs = true;
                break;
            }
        }
        return rs ? rs : super.dispatchKeyEvent(event);

    }

    public void onPatternStart() {
        resultView.setText("");
    }

    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        updateStrength(pattern);
    }

    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        List<LockPatternView.Cell> listCell = getPassword(getApplicationContext());

        // A null list means no pattern has been saved, so the lock closes without checking
        // anything.
        if (listCell != null) {
            getCheckpassWord(pattern, getApplicationContext());
        } else {
            // no pattern saved yet, so nothing to check against
            finish();
            onDestroy();
        }
    }

    public void onPatternCleared() {
        resultView.setText("");
        patternView.setDrawingColor(LockPatternView.DrawingColor.RED);
    }

    private void updateStrength(List<LockPatternView.Cell> pattern) {
    }

    /**
     * On a match, the pattern turns yellow, the overlays are removed and the last-locked state is
     * set to false. On a miss, it turns red, shows the error text and counts the attempt.
     */
    private void getCheckpassWord(List<LockPatternView.Cell> cell, Context context) {
        if (checkPassword(cell, context)) {
            patternView.setDrawingColor(LockPatternView.DrawingColor.YELLOW);
            finish();
            onDestroy();
            Utils.setLastLockedState(UnlockPatternActivity.this, false);

        } else {
            patternView.setDrawingColor(LockPatternView.DrawingColor.RED);
            resultView.setText(R.string.error_password);
            wrongAttempts += 1;
            // From the second wrong pattern on, the banner is hidden if it still exists.
            if (wrongAttempts >= 2) {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }

        }
    }

    private List<LockPatternView.Cell> getPassword(Context context) {
        // Reads the ListCellComplexPref stored under the ActCode keys in private
        // ComplexPreferences. It returns null when nothing is saved, and the object's cell list
        // otherwise.
        ListCellComplexPref complexObject = ComplexPreferences.getComplexPreferences(context,
                ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY, Context.MODE_PRIVATE).getObject(
                ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE, ListCellComplexPref.class);
        if (complexObject == null) {
            return null;
        } else {
            return complexObject.getListFileInfo();
        }
    }

    /**
     * Reached only after getPassword returned a non-null list. The lengths must match first, then
     * every position must share column and row. For example, saved (0,0),(1,1),(2,2) against drawn
     * (0,0),(1,1),(2,1) fails at index 2 on the row, and a two-cell drawing fails the size test.
     */
    private Boolean checkPassword(List<LockPatternView.Cell> cell, Context context) {
        List<LockPatternView.Cell> patter = getPassword(context);
        if (cell.size() == patter.size()) {
            for (int i = 0; i < patter.size(); i++) {
                LockPatternView.Cell cell1 = patter.get(i);
                LockPatternView.Cell cell2 = cell.get(i);
                int x1 = cell1.getColumn();
                int y1 = cell1.getRow();
                int x2 = cell2.getColumn();
                int y2 = cell2.getRow();
                if ((x1 != x2) || (y1 != y2)) {       
                    return false;
                }
                
            }
        }  else {
            return false;
        }

        return true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

}
