package com.valmefen.app.lockscreen;

import static com.valmefen.app.lockscreen.Screens.draw;
import static com.valmefen.app.lockscreen.Screens.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.valmefen.app.lockscreen.passcode.UnlockPatternActivity;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

	/** Draws the pattern on the edit screen, then on the confirm screen it opens; returns that screen. */
	private LockScreenConfirmActivity setPattern(int[] first, int[] second) {
		LockScreenEditActivity edit = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get();
		draw(edit.findViewById(R.id.patternedit), first);
		assertTrue(edit.isFinishing());
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(LockScreenConfirmActivity.class.getName(), next.getComponent().getClassName());
		LockScreenConfirmActivity confirm = Robolectric.buildActivity(LockScreenConfirmActivity.class, next).setup().get();
		draw(confirm.findViewById(R.id.patternconfirm), second);
		return confirm;
	}

	private UnlockPatternActivity unlock(int... cells) {
		UnlockPatternActivity unlock = Robolectric.buildActivity(UnlockPatternActivity.class).setup().get();
		draw(unlock.wrapperView.findViewById(R.id.pattern), cells);
		return unlock;
	}

	@Test
	public void patternDrawnTwiceBecomesTheMainPatternThatTheLockAccepts() {
		LockScreenConfirmActivity confirm = setPattern(new int[] { 0, 1, 2, 5 }, new int[] { 0, 1, 2, 5 });
		assertTrue(confirm.isFinishing());
		assertEquals(LockScreenService.class.getName(),
				shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());

		UnlockPatternActivity unlocked = unlock(0, 1, 2, 5);
		assertTrue(unlocked.isFinishing());
		// The lock takes down its overlay windows and stops listening to calls.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(unlocked.getWindowManager())).getViews()) {
			assertNotSame(unlocked, window.getContext());
		}
		TelephonyManager telephony = (TelephonyManager) unlocked.getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());

		LockOldPasswordActivity old = Robolectric.buildActivity(LockOldPasswordActivity.class).setup().get();
		nextActivity();
		draw(old.findViewById(R.id.patternss), 0, 1, 2, 5);
		assertTrue(old.isFinishing());
		assertEquals(LockScreenEditActivity.class.getName(), nextActivity());
	}

	@Test
	public void differentSecondDrawShowsTheConfirmError() {
		LockScreenConfirmActivity confirm = setPattern(new int[] { 0, 1, 2, 5 }, new int[] { 0, 3, 6 });
		assertFalse(confirm.isFinishing());
		assertEquals("Password Error", ((TextView) confirm.findViewById(R.id.resultconfirm)).getText().toString());
		assertEquals(null, ComplexPreferences.getComplexPreferences(confirm, ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY, 0)
				.getObject(ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE, ListCellComplexPref.class));
	}

	@Test
	public void wrongPatternShowsTheErrorAndKeepsTheScreens() {
		setPattern(new int[] { 0, 4, 8 }, new int[] { 0, 4, 8 });
		String error = Screens.app().getString(R.string.error_password);

		UnlockPatternActivity unlock = unlock(8, 4, 0);
		assertFalse(unlock.isFinishing());
		assertEquals(error, ((TextView) unlock.wrapperView.findViewById(R.id.result)).getText().toString());

		LockOldPasswordActivity old = Robolectric.buildActivity(LockOldPasswordActivity.class).setup().get();
		draw(old.findViewById(R.id.patternss), 0, 4);
		assertFalse(old.isFinishing());
		assertEquals(error, ((TextView) old.findViewById(R.id.resultss)).getText().toString());
	}

	@Test
	public void strengthGrowsWithTheNumberOfCells() {
		LockStrengthMeter meter = new LockStrengthMeter();
		LockStrengthMeter.Strength[] expected = { LockStrengthMeter.Strength.WEAK, LockStrengthMeter.Strength.WEAK,
				LockStrengthMeter.Strength.WEAK, LockStrengthMeter.Strength.WEAK, LockStrengthMeter.Strength.AVERAGE,
				LockStrengthMeter.Strength.AVERAGE, LockStrengthMeter.Strength.GOOD, LockStrengthMeter.Strength.GOOD,
				LockStrengthMeter.Strength.EXCELLENT, LockStrengthMeter.Strength.EXCELLENT };
		List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();
		for (int size = 0; size <= 9; size++) {
			assertEquals("size " + size, expected[size], meter.calculateStrength(cells));
			cells.add(new LockPatternView.Cell(size / 3, size % 3));
		}
	}
}
