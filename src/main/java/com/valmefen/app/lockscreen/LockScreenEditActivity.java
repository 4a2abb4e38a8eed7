package com.valmefen.app.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * First step of setting a pattern. A drawn pattern is stored as the confirm copy, then the confirm
 * screen opens to have it drawn again.
 */
public class LockScreenEditActivity extends Activity implements
		LockPatternView.OnPatternListener {

	private LockPatternView patternView;
	private LockStrengthMeter meter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_edit);
		setTitle(R.string.edit_title);

		patternView = (LockPatternView) findViewById(R.id.patternedit);
		meter = new LockStrengthMeter();
		patternView.setOnPatternListener(this);
		onPatternCleared();
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		updateStrength(pattern);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		updateStrength(pattern);
		savePasswordConfirm(getApplicationContext(), pattern);

		Intent intent = new Intent(LockScreenEditActivity.this,
				LockScreenConfirmActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPatternCleared() {
		patternView.setDrawingColor(LockPatternView.DrawingColor.RED);
	}

	/** Strengths and colours run in the same order, from WEAK/RED to EXCELLENT/GREEN. */
	private void updateStrength(List<LockPatternView.Cell> pattern) {
		LockStrengthMeter.Strength strength = meter.calculateStrength(pattern);
		patternView.setDrawingColor(LockPatternView.DrawingColor.values()[strength.ordinal()]);
	}

	/** Writes under the confirm keys, the ones LockScreenConfirmActivity reads. */
	private void savePasswordConfirm(Context context, List<LockPatternView.Cell> pattern) {
		ListCellComplexPref complexObject = new ListCellComplexPref();
		complexObject.setListFileInfo(pattern);
		ComplexPreferences complexPreferences = ComplexPreferences
				.getComplexPreferences(context,
						ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_CONFIRM_KEY,
						Context.MODE_PRIVATE);
		complexPreferences.putObject(
				ActCode.PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE_CONFIRM, complexObject);
		complexPreferences.commit();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(LockScreenEditActivity.this,
				MainPreferenceActivity.class);
		startActivity(intent);
		finish();
	}
}
