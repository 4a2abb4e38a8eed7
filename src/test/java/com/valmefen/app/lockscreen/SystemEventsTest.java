/*
 * Checks that the app answers system events. The device-admin receiver is fed enable and disable
 * broadcasts directly and must open the settings screen with a matching extra. The saving screen
 * must close by itself after a delay.
 */
package com.valmefen.app.lockscreen;

import static com.valmefen.app.lockscreen.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;

import net.brivivia.steve.randomkeypinunlock.listener.LockDeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

	@Test
	public void deviceAdminChangesOpenTheSettingsWithTheirExtra() {
		// onReceive is called directly with the broadcast intent, so no broadcast delivery is
		// involved.
		new LockDeviceAdminReceiver().onReceive(app(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		Intent enabled = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainPreferenceActivity.class.getName(), enabled.getComponent().getClassName());
		// The extra name "created_shorcut" is matched exactly as the receiver writes it.
		assertEquals("created", enabled.getStringExtra("created_shorcut"));

		new LockDeviceAdminReceiver().onReceive(app(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
		// Each getNextStartedActivity call removes the intent it returns, so this one is the
		// activity started for the disable event.
		Intent disabled = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainPreferenceActivity.class.getName(), disabled.getComponent().getClassName());
		assertEquals("disabled", disabled.getStringExtra("disable_policy"));
	}

	@Test
	public void savingScreenClosesItselfAfterHalfASecond() throws InterruptedException {
		SavingConfigActivity saving = Robolectric.buildActivity(SavingConfigActivity.class).setup().get();
		assertFalse(saving.isFinishing());
		// Waits 1.5 seconds of real time, then expects the activity to have called finish.
		Thread.sleep(1500);
		assertTrue(saving.isFinishing());
	}
}
