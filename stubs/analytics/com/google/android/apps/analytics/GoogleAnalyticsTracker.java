/*
 * STAND-IN for the Google Analytics SDK for Android (com.google.android.apps.analytics),
 * which no registry serves and which is an analytics service: it holds only the members
 * that iVuelos calls, and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public boolean dispatch() {
		return false;
	}

	public void stopSession() {
	}
}
