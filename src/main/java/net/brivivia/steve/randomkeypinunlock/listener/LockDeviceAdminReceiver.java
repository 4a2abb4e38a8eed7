/*
 * Handles device-admin broadcasts. Enabling or disabling admin rights opens MainPreferenceActivity
 * with an extra, "created_shorcut" or "disable_policy", that marks which event happened. Password
 * change, failure and success are only logged under the receiver's tag, and each callback calls
 * super first.
 */
package net.brivivia.steve.randomkeypinunlock.listener;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valmefen.app.lockscreen.MainPreferenceActivity;

public class LockDeviceAdminReceiver extends DeviceAdminReceiver {
	@Override
	public void onEnabled(Context context, Intent intent) {
		super.onEnabled(context, intent);
		Intent i = new Intent(context, MainPreferenceActivity.class);
		// A receiver's Context has no activity task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("created_shorcut", "created");
		context.startActivity(i);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		super.onDisabled(context, intent);
		Intent i = new Intent(context, MainPreferenceActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This extra is the only difference from the onEnabled intent, so the activity can tell
		// the two events apart.
		i.putExtra("disable_policy", "disabled");
		context.startActivity(i);
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		super.onPasswordChanged(context, intent);
		Log.d("LockDeviceAdminReceiver", "onPasswordChanged");
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		super.onPasswordFailed(context, intent);
		Log.d("LockDeviceAdminReceiver", "onPasswordFailed");

	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		super.onPasswordSucceeded(context, intent);
		Log.d("LockDeviceAdminReceiver", "onPasswordSucceeded");
	}

}
