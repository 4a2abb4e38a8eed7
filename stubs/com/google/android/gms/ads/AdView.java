/*
 * Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), an ad service that is not
 * rebuilt here. It is a plain view that never receives an ad, so its listener is never told of one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
	}

	/** No ad service stands behind this view: the request is dropped and nothing loads. */
	public void loadAd(AdRequest adRequest) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
