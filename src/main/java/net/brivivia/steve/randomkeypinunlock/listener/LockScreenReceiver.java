/*
 * Opens the chosen unlock activity when the screen goes off and, after a delay, at boot, provided
 * "service_enabled" is set in the default preferences. Any broadcast it handles also registers the
 * phone-call listener, once per process. The listener stops LockScreenService during a call and
 * restarts it afterwards, saving the screen state in PrefScreenState when a call rings. The
 * listener is an inner instance, so it uses the context and prefScreenState fields of the receiver
 * that created it.
 */
package net.brivivia.steve.randomkeypinunlock.listener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.valmefen.app.lockscreen.MainPreferenceActivity;
import com.valmefen.app.lockscreen.passcode.ActivitySlide;
import com.valmefen.app.lockscreen.passcode.UnlockPassCodeIMGActivity;
import com.valmefen.app.lockscreen.passcode.UnlockPatternActivity;
import com.valmefen.app.lockscreen.utils.PrefScreenState;
import com.valmefen.app.lockscreen.utils.Utils;

public class LockScreenReceiver extends BroadcastReceiver {

	Context context;
	/**
	 * Static so it outlives this receiver instance; since it is created only once, it stays bound
	 * to the first receiver's fields.
	 */
	private static StateListener phoneStateListener;

	private SharedPreferences mySharedPreferences;
	public static String ACTION_CALL_END = "receiver.lockscreen.receiver.CUSTOM_INTENT";
	PrefScreenState prefScreenState;
	boolean isNewScreenOn = false;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored in fields because StateListener, stopService and startService read them after
		// onReceive returns.
		this.context = context;
		prefScreenState = new PrefScreenState(context);
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// The lock activity is started as the screen goes off, not when it comes back on.
			startUnlockScreen(context);
			isNewScreenOn = true;
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			System.out.print("LockScreenReceiver: ACTION_BOOT_COMPLETED");
			// A Handler built without a Looper uses the current thread's one, so the runnable runs
			// on the receiver's thread about 1000 ms later.
			Handler handlerTimer = new Handler();
			handlerTimer.postDelayed(new Runnable() {
				@Override
				public void run() {
					Boolean service_enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("service_enabled", false);
					// On API 23 and up, nothing starts unless overlay permission is granted. Below
					// that there is no permission check.
					if (service_enabled)
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (Settings.canDrawOverlays(context)) {
								context.startService(new Intent(context, LockScreenService.class));
								startUnlockScreen(context);

							}
						} else {
							context.startService(new Intent(context, LockScreenService.class));
							startUnlockScreen(context);
						}
				}
			}, 1000);
		}
		// Runs for any action, boot included, and only while the static field is still null.
		if (phoneStateListener == null) {
			phoneStateListener = new StateListener();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Depends on the context field, so it only works after onReceive has set it.
	 */
	public void stopService() {
		Intent alerte = new Intent(context, LockScreenService.class);
		context.stopService(alerte);
	}

	public void startService() {
		Intent alerte = new Intent(context, LockScreenService.class);
		context.startService(alerte);
	}

	private void startUnlockScreen(Context context) {
		Boolean service_enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("service_enabled", false);
		if (service_enabled) {
			System.out.print("LockScreenReceiver ->startUnlockScreen: if(service_enabled)");
			mySharedPreferences = context.getSharedPreferences(MainPreferenceActivity.PREFS, Context.MODE_PRIVATE);

			// Defaults to "1" when unset, which opens UnlockPatternActivity. "6" opens
			// ActivitySlide, "2" and "7" open UnlockPassCodeIMGActivity, and any other value
			// opens UnlockPatternActivity.
			String prefList = mySharedPreferences.getString(MainPreferenceActivity.PREFS_LOCK_TYPE, "1");
			Intent intent;
			if (prefList.equals("6"))
				intent = new Intent(context, ActivitySlide.class);
			else if (prefList.equals("7"))
				intent = new Intent(context, UnlockPassCodeIMGActivity.class);
			else if (prefList.equals("2"))
				intent = new Intent(context, UnlockPassCodeIMGActivity.class);
			else
				intent = new Intent(context, UnlockPatternActivity.class);
			// NEW_TASK is needed from a non-activity Context. CLEAR_TOP removes activities above
			// an existing instance of the target.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	private boolean isScreenOn(Context context) {
		// Reports false while MainPreferenceActivity is running, whatever the display state.
		if (MainPreferenceActivity.isRunning)
			return false;
		boolean screenOn = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			// If you use API20 or more:
			DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			// True if any display is not STATE_OFF, so an external display that is on counts as
			// the screen being on.
			for (Display display : dm.getDisplays()) {
				if (display.getState() != Display.STATE_OFF) {
					screenOn = true;
				}
			}
		} else {
			// If you use API19 or less:
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			screenOn = pm.isScreenOn();
		}
		return screenOn;
	}

	class StateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// The call has finished: restore the lock if it was locked before
					if (Utils.isLastLockedState(context))
						startUnlockScreen(context);
					// The service restarts after every call, whether or not the lock was reshown.
					startService();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					// Incoming call: remember whether the screen was on
					prefScreenState.setScreenStateUnlocked(isScreenOn(context));
					stopService();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// We are in a call state
					stopService();
					break;
				default:
					// Any state other than the three handled ones also restarts the service.
					startService();
					break;
			}
		}
	}
}
