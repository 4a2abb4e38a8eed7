/*
 * Stores one boolean, read back by getScreenStateUnlocked, in a private SharedPreferences file
 * through a single editor made in the constructor. The setter commits synchronously, so a read
 * right after it sees the new value, and a key never written reads as false.
 */
package com.valmefen.app.lockscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefScreenState {

	public static final String KEY_PREF_SAVE_STATE_SCREEN = "KEY_PREF_SAVE_STATE_SCREEN";
	public static final String SAVE_STATE_SCREEN = "PREF_SAVE_STATE_SCREEN";
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;
	Context context;

	public PrefScreenState(Context context) {
		this.context = context;
		sharedpreferences = context.getSharedPreferences(SAVE_STATE_SCREEN, Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();
	}

	public void setScreenStateUnlocked(boolean state) {
		editor.putBoolean(KEY_PREF_SAVE_STATE_SCREEN, state);
		editor.commit();
	}

	public boolean getScreenStateUnlocked() {
		return sharedpreferences.getBoolean(KEY_PREF_SAVE_STATE_SCREEN, false);
	}
}
