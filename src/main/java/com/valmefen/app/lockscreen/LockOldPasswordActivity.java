/*
 * Asks for the currently saved unlock pattern before it may be changed: each finished drawing is
 * compared cell by cell with the pattern stored through ComplexPreferences, a match opens
 * LockScreenEditActivity and a mismatch shows an error text. While drawing, the line color follows
 * a strength rating of the cells so far. On resume the display-pattern and tactile-feedback flags
 * are read from the default shared preferences and applied to the view. A banner ad stays hidden
 * until it has loaded.
 */
package com.valmefen.app.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

public class LockOldPasswordActivity extends Activity implements
		LockPatternView.OnPatternListener {

	private LockPatternView patternView;
	public static final String ACTION_APPLICATION_PASSED = "com.lockscreen.applicationpassedtest";
	public static final String EXTRA_PACKAGE_NAME = "com.lockscreen.extra.package.name";
	public static final String BlockedPackageName = "locked package name";
	public static final String BlockedActivityName = "locked activity name";

	/**
	 * Observable on this activity, which is passed to Binder as the model; it is filled with the
	 * current wallpaper before the layout is bound.
	 */
	public Observable<Drawable> Wallpaper = new Observable<Drawable>(
			Drawable.class);

	private LockStrengthMeter meter;
	private TextView resultView;

	private static final String DISPLAY_PATTERN_KEY = "displayPattern";
	private static final String TACTILE_FEEDBACK_KEY = "tactileFeedback";

	private SharedPreferences preferences;

	private TextView tv_date;
	BroadcastReceiver mReceiver;

	AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("CHAY VAO", "LockOldPasswordActivity");

		WallpaperManager wm = WallpaperManager
				.getInstance(LockOldPasswordActivity.this);
		Wallpaper.set(wm.getFastDrawable());
		// Binder sets main_passwords as the content view and binds it against this activity, so
		// the view lookups below depend on this call coming first.
		Binder.setAndBindContentView(LockOldPasswordActivity.this,
				R.layout.main_passwords, this);

		setTitle(R.string.old_title);

		patternView = (LockPatternView) findViewById(R.id.patternss);

		resultView = (TextView) findViewById(R.id.resultss);

		meter = new LockStrengthMeter();

		patternView.setOnPatternListener(this);

		// Called once up front so the result text starts empty and the line color starts red
		// before anything is drawn.
		onPatternCleared();

		IntentFilter screenStateFilter = new IntentFilter("android.intent.action.SCREEN_ON");
		screenStateFilter.addAction("android.intent.action.SCREEN_OFF");

		// Ad setup failures are only printed; the activity keeps working without a banner.
		try {
			callAds();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Keeps the banner gone until the listener reports a loaded ad, so no empty slot takes space
	 * while loading or after a failed load.
	 */
	private void callAds() {
		adView = (AdView) findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}
		// Preferences are fetched here, before the two setters below, because both commit through
		// this field; each flag defaults to true when unset, so a first run shows the pattern with
		// tactile feedback on.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(LockOldPasswordActivity.this);

		setDisplayPatternEnabled(preferences.getBoolean(DISPLAY_PATTERN_KEY,
				true));

		setTactileFeedbackEnabled(preferences.getBoolean(TACTILE_FEEDBACK_KEY,
				true));
	}

	/**
	 * Applies the flag to the view and commits it back, so after the first resume the key exists
	 * with its current value.
	 */
	private void setTactileFeedbackEnabled(boolean checked) {

		patternView.setTactileFeedbackEnabled(checked);
		preferences.edit().putBoolean(TACTILE_FEEDBACK_KEY, checked).commit();
	}

	/**
	 * Display and stealth are opposites: showing the pattern (true) turns stealth mode off.
	 */
	private void setDisplayPatternEnabled(boolean checked) {
		patternView.setInStealthMode(!checked);
		preferences.edit().putBoolean(DISPLAY_PATTERN_KEY, checked).commit();
	}

	@Override
	public void onPatternStart() {
		resultView.setText("");

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		updateStrength(pattern);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {

		// Recolors for the final pattern, then runs the check only when some pattern is stored;
		// with none stored nothing happens and no error is shown.
		updateStrength(pattern);

		// Get Pass word
		if (getPassword(getApplicationContext()) != null) {

			getCheckpassWord(pattern, getApplicationContext());
		}

	}

	@Override
	public void onPatternCleared() {

		resultView.setText("");

		patternView.setDrawingColor(LockPatternView.DrawingColor.RED);
		resultView.setBackgroundResource(0);
	}

	private void updateStrength(List<LockPatternView.Cell> pattern) {
		LockStrengthMeter.Strength strength = meter.calculateStrength(pattern);
		patternView.setDrawingColor(getColorForStrength(strength));
	}

	/**
	 * Maps WEAK, AVERAGE, GOOD and EXCELLENT to red, orange, yellow and green, so the line moves
	 * toward green as the meter rates the pattern higher.
	 */
	private LockPatternView.DrawingColor getColorForStrength(
			LockStrengthMeter.Strength strength) {
		LockPatternView.DrawingColor color = null;
		switch (strength) {

		case WEAK:
			color = LockPatternView.DrawingColor.RED;
			break;
		case AVERAGE:
			color = LockPatternView.DrawingColor.ORANGE;
			break;
		case GOOD:
			color = LockPatternView.DrawingColor.YELLOW;
			break;
		case EXCELLENT:
			color = LockPatternView.DrawingColor.GREEN;
			break;
		}
		return color;

	}

	// //////////EXIT APP && SEND TO PARENT ACTIVITY////////////////
	@Override
	public void onBackPressed() {
		// Opens the preference screen and finishes this one so it is not left underneath.
		Intent intent = new Intent(LockOldPasswordActivity.this,
				MainPreferenceActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * On a match the edit screen opens and this one finishes, so back from editing does not return
	 * to this check; otherwise the error string shows until the next drawing clears the text.
	 */
	private void getCheckpassWord(List<LockPatternView.Cell> cell,
			Context context) {

		if (checkPassword(cell, context)) {

			// Update pattern
			Intent intent = new Intent(LockOldPasswordActivity.this,
					LockScreenEditActivity.class);
			startActivity(intent);
			finish();

		} else {
			resultView.setVisibility(View.VISIBLE);
			resultView.setText(R.string.error_password);
		}

	}

	/**
	 * Reads the ListCellComplexPref stored under the saved-pattern key in its own preference file;
	 * returns null when nothing has been stored, otherwise the list that object holds.
	 */
	private List<LockPatternView.Cell> getPassword(Context context) {

		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context,
				ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY,
				Context.MODE_PRIVATE);
		ListCellComplexPref complexObject = complexPreferences.getObject(
				ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE,
				ListCellComplexPref.class);

		if (complexObject == null) {
			return null;
		}

		return complexObject.getListFileInfo();
	}

	/**
	 * Expects a stored pattern, which the caller checks first; the stored list is read again here.
	 * Order matters: stored (0,0),(0,1),(1,1) against drawn (0,0),(1,1),(0,1) has equal size but
	 * fails at index 1, and any length difference fails at once.
	 */
	private Boolean checkPassword(List<LockPatternView.Cell> cell,
			Context context) {

		List<LockPatternView.Cell> patter = getPassword(context);

		if (cell.size() == patter.size()) {
			for (int i = 0; i < patter.size(); i++) {

				LockPatternView.Cell cell1 = patter.get(i);
				LockPatternView.Cell cell2 = cell.get(i);

				int x1 = cell1.getColumn();
				int y1 = cell1.getRow();
				int x2 = cell2.getColumn();
				int y2 = cell2.getRow();

				if (x1 != x2 || y1 != y2) {

					return false;
				}

			}
		} else {

			return false;

		}

		return true;
	}

}
