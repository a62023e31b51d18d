// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics): only the
// members the app calls. It makes trackers that keep their hits in memory and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * trackingId is ignored here; the real tracker sends it with each hit as &tid.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
