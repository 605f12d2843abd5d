/*
 * Holds the state every analytics adapter shares: the debug flag passed down by the manager, an
 * init flag, and the activity kept by initAnalytics.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;

import java.util.HashMap;

/**
 * No-op base for one analytics service. Subclasses override init and reportEvent.
 */
public class AnalyticsBaseAdapter {

    protected static final String TOP_TAG = "AnalyticsManager";

    /**
     * Never set in this class.
     */
    protected boolean isInit = false;
    protected boolean isDebug = false;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    protected Activity mActivity;

    public void initAnalytics(Activity activity, String channel) {
        this.mActivity = activity;
    }

    public String analyticsName() {
        return "Base";
    }

    public void reportEvent(String eventId, HashMap<String, Object> eventParams) {
    }

}
