/*
 * Checks a drawn pattern against one kept under the separate confirm preference key and, on a
 * match or when the save button is pressed, stores the list held in the pattern field under the
 * main key that LockOldPasswordActivity compares against and starts LockScreenService. The drawn
 * line is colored by strength, and the display and tactile flags are applied on resume. A banner
 * ad appears once loaded, and an interstitial loaded at creation is shown whenever the activity
 * finishes, if it is ready by then.
 */
package com.valmefen.app.lockscreen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import gueei.binding.Binder;
import gueei.binding.Observable;

import java.util.List;

import net.brivivia.steve.randomkeypinunlock.listener.LockScreenService;

public class LockScreenConfirmActivity extends Activity implements
		LockPatternView.OnPatternListener {

	private LockPatternView patternView;
	/**
	 * Taken once from the pattern view in onCreate; this list, not the one passed to the listener
	 * callbacks, is what both save paths store.
	 */
	public List<LockPatternView.Cell> pattern;

	public Observable<Drawable> Wallpaper = new Observable<Drawable>(Drawable.class);
	private TextView resultView;
	private Button btn_save_Confirm;

	private LockStrengthMeter meter;

	private static final String DISPLAY_PATTERN_KEY = "displayPattern";
	private static final String TACTILE_FEEDBACK_KEY = "tactileFeedback";

	private SharedPreferences preferences;

	Context context;

	AdView adView;

	/**
	 * Loaded in onCreate and shown from finish; stays null whenever its creation did not run.
	 */
	InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WallpaperManager wm = WallpaperManager
				.getInstance(LockScreenConfirmActivity.this);
		Wallpaper.set(wm.getFastDrawable());

		// Sets main_confirm as the content view with this activity as the binding model, after the
		// Wallpaper observable has been filled; the view lookups below rely on it.
		Binder.setAndBindContentView(this, R.layout.main_confirm, this);

		setTitle(R.string.lockpattern_confirm_button_text);

		context = LockScreenConfirmActivity.this;
		patternView = (LockPatternView) findViewById(R.id.patternconfirm);
		resultView = (TextView) findViewById(R.id.resultconfirm);
		btn_save_Confirm = (Button) findViewById(R.id.btn_save_confirm);

		meter = new LockStrengthMeter();

		patternView.setOnPatternListener(this);

		pattern = patternView.getPattern();

		onPatternCleared();

		btn_save_Confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A null list skips both the save and the service start, so the click then does
				// nothing.
				if (pattern != null) {
					savepassWord(getApplicationContext(), pattern);

					startService();

				}

			}
		});

		// If the banner setup throws, the interstitial lines are skipped too and the error is only
		// printed.
		try {
			callAds();

			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getString(R.string.admob_return_gellary_full_screen));
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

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
	public void finish() {

		// Every path that calls finish shows the interstitial, but only if it was created and has
		// already loaded.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}

		super.finish();
	}

	/**
	 * Starts LockScreenService and then finishes, which also triggers the interstitial; callers
	 * keep running after this returns, since finish only requests that the activity close.
	 */
	private void startService() {
		startService(new Intent(this, LockScreenService.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}

		// Preferences must be set before the setters below, which commit through this field; both
		// flags default to true.
		this.preferences = PreferenceManager
				.getDefaultSharedPreferences(LockScreenConfirmActivity.this);

		setDisplayPatternEnabled(preferences.getBoolean(DISPLAY_PATTERN_KEY,
				true));
		setTactileFeedbackEnabled(preferences.getBoolean(TACTILE_FEEDBACK_KEY,
				true));
	}

	private void setTactileFeedbackEnabled(boolean checked) {
		this.patternView.setTactileFeedbackEnabled(checked);
		this.preferences.edit().putBoolean(TACTILE_FEEDBACK_KEY, checked)
				.commit();
	}

	/**
	 * Stealth mode is the inverse of the display flag.
	 */
	private void setDisplayPatternEnabled(boolean checked) {
		this.patternView.setInStealthMode(!checked);
		this.preferences.edit().putBoolean(DISPLAY_PATTERN_KEY, checked)
				.commit();
	}

	/**
	 * Hides the save button and any earlier error while a new drawing is in progress.
	 */
	@Override
	public void onPatternStart() {

		btn_save_Confirm.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		updateStrength(pattern);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {

		updateStrength(pattern);

		// _______________________CHECK ____________________//
		getCheckpassWordConfirm(pattern, getApplicationContext());
	}

	@Override
	public void onPatternCleared() {

		// Only resets the color; unlike the old-pattern screen, the result text is left as it is.
		patternView.setDrawingColor(LockPatternView.DrawingColor.RED);

	}

	private void updateStrength(List<LockPatternView.Cell> pattern) {
		LockStrengthMeter.Strength strength = meter.calculateStrength(pattern);
		patternView.setDrawingColor(getColorForStrength(strength));
	}

	/**
	 * Same strength-to-color scale: WEAK red, AVERAGE orange, GOOD yellow, EXCELLENT green.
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

	/**
	 * Reads from the confirm file and key, not the main ones that savepassWord writes; returns
	 * null when nothing is stored there.
	 */
	private List<LockPatternView.Cell> getPasswordConfirm(Context context) {

		ComplexPreferences complexPreferences = ComplexPreferences
				.getComplexPreferences(context,
						ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_CONFIRM_KEY,
						Context.MODE_PRIVATE);
		ListCellComplexPref complexObject = complexPreferences.getObject(
				ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE_CONFIRM,
				ListCellComplexPref.class);

		if (complexObject == null) {
			return null;
		}
		return complexObject.getListFileInfo();

	}

	/**
	 * Compares column and row index by index: drawn (1,0),(1,1) matches stored (1,0),(1,1), while
	 * the same cells in reverse order, or with one extra cell, fail.
	 */
	private Boolean checkPasswordConfirm(List<LockPatternView.Cell> cell,
			Context context) {

		List<LockPatternView.Cell> patter = getPasswordConfirm(context);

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

	/**
	 * On a match the service is started first, which already calls finish, yet the pattern is
	 * still saved and the preference screen opened because the method runs on; with a null field a
	 * match does nothing. A mismatch shows a fixed English error text.
	 */
	private void getCheckpassWordConfirm(List<LockPatternView.Cell> cell,
			Context context) {

		if (checkPasswordConfirm(cell, context)) {

			if (pattern != null) {
				startService();
				savepassWord(getApplicationContext(), pattern);
				// get to main activity
				Intent intenT = new Intent(LockScreenConfirmActivity.this,
						MainPreferenceActivity.class);
				startActivity(intenT);
			}

		} else {

			resultView.setVisibility(View.VISIBLE);
			resultView.setText("Password Error");
		}

	}

	// _____________________________SAVE______________________//

	private void savepassWord(Context context, List<LockPatternView.Cell> pattern) {

		// Wraps the list so ComplexPreferences stores it as one object, under the same file and
		// key LockOldPasswordActivity reads; commit persists it.
		ListCellComplexPref complexObject = new ListCellComplexPref();
		complexObject.setListFileInfo(pattern);
		ComplexPreferences complexPrefenreces = ComplexPreferences
				.getComplexPreferences(context,
						ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY,
						Context.MODE_PRIVATE);

		complexPrefenreces.putObject(
				ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE, complexObject);
		complexPrefenreces.commit();
	}

	// //////////SEND TO PARENT ACTIVITY////////////////
	@Override
	public void onBackPressed() {
		// Does not finish or call super, so back never closes this screen directly and it stays
		// beneath the edit screen.
		Intent intent = new Intent(LockScreenConfirmActivity.this,
				LockScreenEditActivity.class);

		startActivity(intent);

	}
}
