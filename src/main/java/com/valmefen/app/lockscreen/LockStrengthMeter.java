package com.valmefen.app.lockscreen;

import java.util.List;

/**
 * Rates a pattern by the number of its cells.
 */
public class LockStrengthMeter {

	public enum Strength {
		WEAK, AVERAGE, GOOD, EXCELLENT
	}

	/** Up to 3 cells weak, 4-5 average, 6-7 good, 8-9 excellent. */
	public Strength calculateStrength(List<LockPatternView.Cell> pattern) {
		int size = pattern.size();
		if (size <= 3) {
			return Strength.WEAK;
		} else if (size <= 5) {
			return Strength.AVERAGE;
		} else if (size <= 7) {
			return Strength.GOOD;
		}
		return Strength.EXCELLENT;
	}
}
