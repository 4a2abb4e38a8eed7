package com.valmefen.app.lockscreen;

import static com.valmefen.app.lockscreen.Screens.app;
import static com.valmefen.app.lockscreen.Screens.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valmefen.app.lockscreen.passcode.ActivityPassCodeChange;
import com.valmefen.app.lockscreen.passcode.ActivityPassCodeNew;
import com.valmefen.app.lockscreen.passcode.UnlockPassCodeIMGActivity;
import com.valmefen.app.lockscreen.utils.Utils;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

	private static String password() {
		return app().getSharedPreferences(MainPreferenceActivity.PREFS, 0).getString("password", null);
	}

	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void key(UnlockPassCodeIMGActivity lock, String keys) {
		ViewGroup keypad = (ViewGroup) lock.findViewById(R.id.keypad);
		for (char digit : keys.toCharArray()) {
			for (int i = 0; i < keypad.getChildCount(); i++) {
				Button key = (Button) keypad.getChildAt(i);
				if (key.getText().toString().equals(String.valueOf(digit))) {
					key.performClick();
				}
			}
		}
		lock.findViewById(R.id.ok).performClick();
	}

	private static ActivityPassCodeNew newPasscode(String code, String again) {
		ActivityPassCodeNew screen = Robolectric.buildActivity(ActivityPassCodeNew.class).setup().get();
		type(screen, R.id.password, code);
		type(screen, R.id.passwordconfirm, again);
		screen.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void newPasscodeRefusesEmptyAndMismatchedEntries() {
		newPasscode("", "");
		assertEquals(app().getString(R.string.input_password_title), ShadowToast.getTextOfLatestToast());
		ActivityPassCodeNew mismatch = newPasscode("1234", "1235");
		assertEquals(app().getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
		assertFalse(mismatch.isFinishing());
		assertNull(password());

		assertTrue(newPasscode("1234", "1234").isFinishing());
		assertEquals("1234", password());
		assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(MainPreferenceActivity.class.getName(), nextActivity());
	}

	@Test
	public void changePasscodeNeedsTheOldOne() {
		newPasscode("1234", "1234");
		ActivityPassCodeChange change = Robolectric.buildActivity(ActivityPassCodeChange.class).setup().get();
		type(change, R.id.passwordold, "9999");
		type(change, R.id.passwordnew, "5678");
		type(change, R.id.passwordnewconfirm, "5678");
		change.findViewById(R.id.ok).performClick();
		assertEquals(app().getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", password());

		type(change, R.id.passwordold, "1234");
		change.findViewById(R.id.ok).performClick();
		assertTrue(change.isFinishing());
		assertEquals("5678", password());
	}

	@Test
	public void screenOffOpensTheKeypadWhichOnlyTheRightCodeCloses() {
		Screens.setLockType("2");
		Screens.enableLock();
		newPasscode("2580", "2580");
		Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
		shadowOf(app()).clearNextStartedActivities();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(UnlockPassCodeIMGActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<UnlockPassCodeIMGActivity> screen = Robolectric.buildActivity(UnlockPassCodeIMGActivity.class, open).setup();
		UnlockPassCodeIMGActivity lock = screen.get();
		assertTrue(Utils.isLastLockedState(app()));
		key(lock, "2581");
		assertFalse(lock.isFinishing());
		assertEquals(app().getString(R.string.error_password), ((TextView) lock.findViewById(R.id.result)).getText().toString());

		key(lock, "2580");
		assertTrue(lock.isFinishing());
		assertFalse(Utils.isLastLockedState(app()));
		screen.destroy();
		TelephonyManager telephony = (TelephonyManager) lock.getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
	}
}
