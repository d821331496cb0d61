/*
 * Stand-in for the ad library's AdView (not served on Maven Central; an ad service is not
 * rebuilt here). A plain empty View that the layout inflates; it shows and fetches no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View here; the library's AdView is a ViewGroup.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		// No ad service: nothing is requested or shown.
	}
}
