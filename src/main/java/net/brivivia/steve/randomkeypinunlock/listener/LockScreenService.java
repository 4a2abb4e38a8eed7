package net.brivivia.steve.randomkeypinunlock.listener;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Keeps a LockScreenReceiver registered for ACTION_SCREEN_OFF, which Android delivers only to
 * receivers registered in code. Started while the lock is off, it stops itself.
 */
public class LockScreenService extends Service {

	private LockScreenReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("service_enabled", false)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (receiver == null) {
			receiver = new LockScreenReceiver();
			registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
