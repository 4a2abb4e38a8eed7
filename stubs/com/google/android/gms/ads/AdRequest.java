/*
 * Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads): an empty request, built by
 * its Builder, that no ad service answers.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
