/*
 * Stand-in for com.banana.lib.AppSelfLib, the outside helper for the rate prompt, more apps and ad
 * gating, which no registry serves. The rate prompt and the activity hook do nothing; more apps hands
 * the store a market: address, as a device's store takes it; with no ad service behind it, the ad
 * gate always says no.
 */
package com.banana.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppSelfLib {

	public static void showRateActivityNewStyleHighScore(Context context, int times, String email, String appName) {
	}

	public static void setShowActivity(Activity activity) {
	}

	public static void openGooglePlayNewApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		context.startActivity(intent);
	}

	public static boolean isEnableBannerAds(Context context, String key, String startDate, int times) {
		return false;
	}
}
