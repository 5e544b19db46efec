/* Stand-in for Google Mobile Ads' banner AdView (an ad service that can't be had here): no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// no ad is served
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}
}
