/*
 * Shows a full-screen slide screen over the keyguard and answers each finished swipe with a toast
 * naming its direction. The background is a Base64 image from the default preferences or a bundled
 * drawable. It hides the system bars at creation and whenever it regains focus, consumes HOME,
 * BACK and MENU key presses, and closes itself when a call rings. When it pauses while another
 * package's activity is on top, it broadcasts LockScreenReceiver.ACTION_CALL_END. The call-state
 * listener registered in onCreate is removed in onDestroy.
 */
package com.valmefen.app.lockscreen.passcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valmefen.app.lockscreen.R;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenReceiver;

public class ActivitySlide extends Activity implements View.OnTouchListener {

	private ActivityManager activityManager;
	float x1;
	float x2;
	float y1;
	float y2;
	private SharedPreferences mySharedPreference;
	int prefMode = Activity.MODE_PRIVATE;

	private SharedPreferences mySharedPreferences;
	private RelativeLayout layoutScreen;
	View decorView;
	private PhoneStateListener callStateListener;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView below, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		decorView = getWindow().getDecorView();
		// FLAG_DISMISS_KEYGUARD lets this window appear over a non-secure keyguard and dismiss it.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		setContentView(R.layout.activity_slider);

		layoutScreen = (RelativeLayout) findViewById(R.id.activity_slide);
		// The root layout receives every touch. onTouch returns true, so the ACTION_UP that
		// follows a recorded ACTION_DOWN is delivered too.
		layoutScreen.setOnTouchListener(this);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String previouslyEncodedImage = pref.getString("deviceimagebackground", "");
		// An empty string means no user image was saved, so the bundled bg1 drawable is used
		// instead.
		if (!previouslyEncodedImage.equalsIgnoreCase("")) {
			// Base64 text is decoded to bytes and the bytes to a Bitmap. setBackgroundDrawable is
			// the deprecated call the annotation above suppresses.
			byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			Drawable drawable = new BitmapDrawable(this.getResources(), bitmap);
			layoutScreen.setBackgroundDrawable(drawable);
		} else {
			layoutScreen.setBackgroundResource(R.drawable.bg1);
		}

		// Devices older than Honeycomb match neither branch and keep the default system UI.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB
				&& currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			findViewById(R.id.activity_slide).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow().getDecorView().setSystemUiVisibility(8);
		} else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
			findViewById(R.id.activity_slide).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow().getDecorView().setSystemUiVisibility(8);
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing finishes the activity so it does not cover the incoming-call screen.
		callStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					finish();
				}
			}
		};
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public boolean onTouch(View v, MotionEvent touchevent) {
		// Only DOWN and UP are handled: DOWN stores the start point in x1/y1, and UP stores the
		// end point in x2/y2 and compares the two.
		switch (touchevent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			x1 = touchevent.getX();
			y1 = touchevent.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			x2 = touchevent.getX();
			y2 = touchevent.getY();

			// The four tests are independent, so a diagonal swipe shows two toasts. For example,
			// from (100,400) to (300,200), x1<x2 and y1>y2 give the right and up messages; a tap
			// without movement shows none.
			if (x1 < x2) {
				Toast.makeText(this, getString(R.string.slide_right_to_unlock), Toast.LENGTH_LONG).show();
			}
			if (x1 > x2) {
				Toast.makeText(this, getString(R.string.slide_left_to_unlock), Toast.LENGTH_LONG).show();
			}
			if (y1 < y2) {
				Toast.makeText(this, getString(R.string.slide_down_to_unlock), Toast.LENGTH_LONG).show();
			}
			if (y1 > y2) {
				Toast.makeText(this, getString(R.string.slide_up_to_unlock), Toast.LENGTH_LONG).show();
			}
			break;
		}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns true, consuming the key, for HOME, BACK and MENU; any other key returns false and is
	 * left unhandled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = true;
		if (keyCode == KeyEvent.KEYCODE_HOME) {

			Log.d("HOME", "ok");
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("BACK", "ok");
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			rs = false;
		}
		return rs;
	}

	@Override
	protected void onPause() {

		// getRunningTasks(1) returns only the foreground task, and its top activity's package
		// shows whether another app has come in front of this screen.
		String hostPackage = this.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
		if (!hostPackage.equals(getPackageName())) {
			Intent intent = new Intent();
			intent.setAction(LockScreenReceiver.ACTION_CALL_END);
			// The broadcast is sent only when a different package is on top, not when pausing for
			// one of this app's own activities.
			sendBroadcast(intent);
			Log.d("OnPause", "OK");
		}
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-applied on every gain of focus because the system can show the bars again.
		// IMMERSIVE_STICKY lets them reappear briefly after a swipe and then hide again.
		if (hasFocus) {
			decorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
																	// nav bar
							| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			getWindow().getDecorView().setSystemUiVisibility(8);
		}

	}

	@Override
	protected void onDestroy() {
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
