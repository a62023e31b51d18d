// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics): only the members
// the app calls. send() keeps each hit, with the screen name set at that time, in the list hits;
// nothing leaves the process.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        synchronized (hits) {
            hits.add(hit);
        }
    }
}
