/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): the callbacks an ad view
 * makes. No ad is ever served here, so nothing calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdLeftApplication() {
	}
}
