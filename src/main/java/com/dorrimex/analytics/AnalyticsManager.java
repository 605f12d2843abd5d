/*
 * Keeps one lazily created manager that passes analytics on to the adapters registered with it.
 * initAnalytics gives each adapter the app's debug flag and then initialises it with the channel.
 * reportEvent hands every event and its params unchanged to each adapter, in registration order.
 */
package com.dorrimex.analytics;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.analytics.adapter.AnalyticsBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalyticsManager {

    private static final String TOP_TAG = "AnalyticsManager";

    private static AnalyticsManager _ins;

    /**
     * Lazily created with an empty adapter list. Adapter classes add themselves from static
     * initialisers, which call this.
     */
    public static AnalyticsManager ins() {
        if (_ins == null) {
            _ins = new AnalyticsManager();
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    /**
     * Calls go in addAdapter order. Duplicates are not filtered, so an adapter added twice handles
     * each event twice.
     */
    private List<AnalyticsBaseAdapter> mAdapters;

    public void addAdapter(AnalyticsBaseAdapter adapter) {
        mAdapters.add(adapter);
    }

    private boolean isDebug = false;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void initAnalytics(Activity activity, String channel) {

        // Replaces any value from setDebug with the app's debuggable flag.
        isDebug = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (isDebug) {
            Log.i(TOP_TAG, "initAnalytics: " + channel);
        }

        // An adapter added after this loop is not initialised by the manager, but it still
        // receives reportEvent.
        for (AnalyticsBaseAdapter adapter : mAdapters) {
            adapter.setDebug(isDebug);
            adapter.initAnalytics(activity, channel);
        }
    }

    public void reportEvent(String eventId, HashMap<String, Object> eventParams) {

        if (isDebug) {
            Log.i(TOP_TAG, "reportEvent: " + eventId);
        }

        for (AnalyticsBaseAdapter adapter : mAdapters) {
            adapter.reportEvent(eventId, eventParams);
        }
    }

}
