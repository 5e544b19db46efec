/* Stand-in for Google Mobile Ads' InterstitialAd (an ad service that can't be had here): no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// no ad is served
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		// never reached: no ad loads
	}
}
