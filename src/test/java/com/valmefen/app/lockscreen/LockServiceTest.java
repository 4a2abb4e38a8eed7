package com.valmefen.app.lockscreen;

import static com.valmefen.app.lockscreen.Screens.app;
import static com.valmefen.app.lockscreen.Screens.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.valmefen.app.lockscreen.passcode.ActivitySlide;
import com.valmefen.app.lockscreen.passcode.UnlockPassCodeIMGActivity;
import com.valmefen.app.lockscreen.passcode.UnlockPatternActivity;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenReceiver;
import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

	@Before
	public void freshProcess() {
		// The receiver keeps its call listener in a static field, as for the life of a process.
		ReflectionHelpers.setStaticField(LockScreenReceiver.class, "phoneStateListener", null);
	}

	private static ServiceController<LockScreenService> startService() {
		return Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
	}

	private static void screenOff() {
		shadowOf(app()).clearNextStartedActivities();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenOffOpensTheLockOfTheStoredType() {
		Screens.enableLock();
		startService();
		String[][] locks = { { "1", UnlockPatternActivity.class.getName() },
				{ "2", UnlockPassCodeIMGActivity.class.getName() }, { "6", ActivitySlide.class.getName() } };
		for (String[] lock : locks) {
			Screens.setLockType(lock[0]);
			screenOff();
			assertEquals("type " + lock[0], lock[1], nextActivity());
		}
	}

	@Test
	public void lockOffOpensNothingAndTheServiceStopsItself() {
		ServiceController<LockScreenService> service = startService();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		screenOff();
		new LockScreenReceiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
		assertNull(nextActivity());
	}

	@Test
	public void bootStartsTheServiceAndTheLockOneSecondLater() {
		Screens.enableLock();
		ShadowSettings.setCanDrawOverlays(true);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(UnlockPatternActivity.class.getName(), nextActivity());
	}

	@Test
	public void ringingClosesTheLockAndIdleBringsItBack() {
		Screens.enableLock();
		startService();
		screenOff();
		UnlockPatternActivity lock = Robolectric.buildActivity(UnlockPatternActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		shadowOf(app()).clearStartedServices();

		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lock.isFinishing());
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UnlockPatternActivity.class.getName(), nextActivity());
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}
