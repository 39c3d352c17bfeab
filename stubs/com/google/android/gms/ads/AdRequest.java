/*
 * Stand-in for Google Mobile Ads: the request that the game hands to its ad views.
 * It asks for nothing: no ad is ever loaded.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
