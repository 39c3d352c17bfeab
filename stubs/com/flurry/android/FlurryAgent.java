/*
 * Stand-in for Flurry analytics: the game opens and closes a session in every activity.
 * Nothing is recorded or sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {}

	public static void onStartSession(Context context, String apiKey) {}

	public static void onEndSession(Context context) {}
}
