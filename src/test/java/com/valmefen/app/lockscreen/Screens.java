package com.valmefen.app.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

/** What the tests do as a user would: draw on a pattern view, tap a settings row. */
final class Screens {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Draws the cells (0-8, row by row) with one finger, from touch down to lift. */
	static void draw(View patternView, int... cells) {
		if (patternView.getWidth() == 0) {
			patternView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			patternView.layout(0, 0, 300, 300);
		}
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(patternView, down, action, cells[i]);
		}
		touch(patternView, down, MotionEvent.ACTION_UP, cells[cells.length - 1]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, long down, int action, int cell) {
		float x = (cell % 3 + 0.5f) * view.getWidth() / 3f;
		float y = (cell / 3 + 0.5f) * view.getHeight() / 3f;
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the settings row of the given key. */
	static void clickRow(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	static void enableLock() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("service_enabled", true).commit();
	}

	static void setLockType(String type) {
		app().getSharedPreferences(MainPreferenceActivity.PREFS, 0).edit()
				.putString(MainPreferenceActivity.PREFS_LOCK_TYPE, type).commit();
	}

	/** The class of the next activity started from the application, or null. */
	static String nextActivity() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private Screens() {
	}
}
