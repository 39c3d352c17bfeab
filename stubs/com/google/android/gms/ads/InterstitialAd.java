/*
 * Stand-in for Google Mobile Ads: the full-screen ad shown between some levels.
 * No ad ever loads, so isLoaded() answers false and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {}

	/**
	 * Ignored here, so a second call does not throw as the library's does.
	 */
	public void setAdUnitId(String adUnitId) {}

	public void loadAd(AdRequest request) {}

	public boolean isLoaded() {
		return false;
	}

	public void show() {}
}
