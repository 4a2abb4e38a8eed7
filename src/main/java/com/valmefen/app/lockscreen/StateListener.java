package com.valmefen.app.lockscreen;

import android.app.Activity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Closes the given lock screen when a call rings or is taken, so that the call can be answered.
 * LockScreenReceiver brings the lock back when the call ends.
 */
public class StateListener extends PhoneStateListener {

	private final Activity lockScreen;

	public StateListener(Activity lockScreen) {
		this.lockScreen = lockScreen;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
			lockScreen.finish();
		}
	}
}
