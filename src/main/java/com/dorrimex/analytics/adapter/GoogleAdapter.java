/*
 * Sends analytics to Firebase. initAnalytics starts FirebaseApp, installs Play Integrity App
 * Check, sets language, preload and channel user properties, and gives Remote Config a one-hour
 * minimum fetch interval. reportEvent turns "UserProperty" events into user properties, maps "iaa"
 * ad revenue payloads onto fixed revenue events, and logs all other events with typed parameters.
 * Each ad revenue also passes through cacheRevenue, which keeps running totals in MOMUtil storage
 * and fires events when Remote Config thresholds or fixed bucket sizes are reached. reportEvent
 * does nothing until initAnalytics has finished.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorrimex.MOMUtil;
import com.dorrimex.analytics.AnalyticsManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class GoogleAdapter extends AnalyticsBaseAdapter {
    private static final String TAG = "Google";
    /**
     * Storage keys for the one-day revenue total and the time it was last updated.
     */
    private static final String CUM_REVENUE_KEY = "one_day_cum_revenue";
    private static final String CUM_REVENUE_UPDATE_AT_KEY = "one_day_cum_revenue_updated_at";
    private static final double DEFAULT_VALUE_FOR_DOUBLE = 0.0;

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    static {
        AnalyticsManager.ins().addAdapter(new GoogleAdapter());
    }

    @Override
    public String analyticsName() {
        return TAG;
    }

    @Override
    public void initAnalytics(Activity activity, String channel) {
        super.initAnalytics(activity, channel);
        if (isDebug){
            Log.i("AnalyticsManager", "[" + TAG + "]" + " Init Analytics");
        }

        // The default FirebaseApp must exist before the App Check and Analytics getInstance calls
        // that follow, since they use it.
        FirebaseApp.initializeApp(activity); // Use activity context

        // Install the Play Integrity App Check provider factory
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity); // Use activity context
        mFirebaseAnalytics.setUserProperty("Language", Locale.getDefault().getLanguage());
        // User property values are strings, so the preload check is stored as "true" or "false".
        mFirebaseAnalytics.setUserProperty("if_preload", MOMUtil.checkPreinstallApp(activity.getPackageName()) ? "true" : "false");
        mFirebaseAnalytics.setUserProperty("channel", channel);

        // Initialize Remote Config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 3600 seconds means at most one fetch per hour; this class only applies the settings and
        // starts no fetch itself.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        isInit = true;
    }

    //autoReport Event Logic
    @Override
    public void reportEvent(String eventId, HashMap<String, Object> eventParams) {
        if (!isInit) return;
        if (isDebug)
            Log.i("AnalyticsManager", "[" + TAG + " - reportEvent]" + " EventId: " + eventId + " " + eventParams.toString());
        // set user properties
        if (eventId.equalsIgnoreCase("UserProperty")) {
            // Each entry becomes a user property named by its key, with the value's toString as
            // the value.
            Iterator<Map.Entry<String, Object>> iterator = eventParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                mFirebaseAnalytics.setUserProperty(entry.getKey(), entry.getValue().toString());
            }
        } else {
            Bundle bundle = new Bundle();
            // The "iaa" JSON must contain sdk, ad_network, ad_type, ad_unit_name, currency and
            // revenue. Only these fields go into the bundle, and other eventParams entries are not
            // copied. The bundle is logged under two fixed names, and then the revenue is added to
            // the running totals.
            if (eventParams.containsKey("iaa")) {
                try {
                    JSONObject json_data = new JSONObject(eventParams.get("iaa").toString());
                    bundle.putString("ad_platform", json_data.getString("sdk"));
                    bundle.putString("ad_source", json_data.getString("ad_network"));
                    bundle.putString("ad_format", json_data.getString("ad_type"));
                    bundle.putString("ad_unit_name", json_data.getString("ad_unit_name"));
                    bundle.putString("currency", json_data.getString("currency"));
                    bundle.putDouble("value", json_data.getDouble("revenue"));
                    mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle);
                    mFirebaseAnalytics.logEvent("iaa_revenue", bundle);
                    cacheRevenue(json_data.getDouble("revenue"));
                    // For sdk "admob", in any letter case, the method stops here. For any other
                    // sdk the same bundle is logged again at the end as "ad_impression". If
                    // parsing throws, the original event id is logged with whatever fields were
                    // added before the failure.
                    if (json_data.getString("sdk").equalsIgnoreCase("admob")) return;
                    eventId = "ad_impression";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The same typed copy as for any event without "iaa": numeric and Boolean types
                // are kept, and everything else becomes a string.
                Iterator<Map.Entry<String, Object>> iterator = eventParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    if (entry.getValue() instanceof Integer) {
                        bundle.putInt(entry.getKey(), (int) entry.getValue());
                    } else if (entry.getValue() instanceof Double) {
                        bundle.putDouble(entry.getKey(), (double) entry.getValue());
                    } else if (entry.getValue() instanceof Float) {
                        bundle.putFloat(entry.getKey(), (float) entry.getValue());
                    } else if (entry.getValue() instanceof Long) {
                        bundle.putLong(entry.getKey(), (Long) entry.getValue());
                    } else if (entry.getValue() instanceof Boolean) {
                        bundle.putBoolean(entry.getKey(), (boolean) entry.getValue());
                    } else {
                        bundle.putString(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
            mFirebaseAnalytics.logEvent(eventId, bundle);
        }

    }

    /**
     * Adds one ad revenue to two float running totals and checks each against the remote
     * thresholds; both totals start again from 0 on a new day. It also feeds three TROAS buckets.
     * Example: total 0.8 plus revenue 0.3 gives 1.1; with top-50 at 1.0 that event fires once.
     */
    private void cacheRevenue(double revenue) {
        //read old
        Date old_time = new Date(MOMUtil.getLong(mActivity, CUM_REVENUE_UPDATE_AT_KEY, 0L));
        long now = System.currentTimeMillis();
        Date today = new Date(now);
        //clear the one-day totals on a later day
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // yyyyMMdd strings sort in date order, so this is true only when the saved time falls on
        // an earlier day in the device time zone. With nothing saved, old_time is the epoch, so
        // the first call clears the keys. A clock set back to an earlier day clears nothing.
        if (day.format(today).compareTo(day.format(old_time)) > 0) {
            MOMUtil.deleteDataforKey(mActivity, CUM_REVENUE_KEY);
            // Both one-day totals are cleared together, but the three TROAS bucket keys are not
            // touched here.
            MOMUtil.deleteDataforKey(mActivity, "TaichitCPAOnedayAdRevenueCache");
        }

        float oneDayRevenueCache = MOMUtil.getFloat(mActivity, CUM_REVENUE_KEY, 0);
        // The sum is stored as a float, so large totals lose precision beyond float range.
        float newRevenue = (float) (oneDayRevenueCache + revenue);
        MOMUtil.saveFloat(mActivity, CUM_REVENUE_KEY, newRevenue);
        // The timestamp is refreshed on every revenue, so the day check clears the totals only on
        // the first revenue of a new day.
        MOMUtil.saveLong(mActivity, CUM_REVENUE_UPDATE_AT_KEY, now);

        // Log AdRevenue
        LogTaichiTcpaFirebaseAdRevenueEvent(oneDayRevenueCache, newRevenue);

        // Same thresholds against the tCPA revenue cache
        float tcpaRevenueCache = MOMUtil.getFloat(mActivity, "TaichitCPAOnedayAdRevenueCache", 0);
        float newTcpaRevenue = (float) (tcpaRevenueCache + revenue);
        MOMUtil.saveFloat(mActivity, "TaichitCPAOnedayAdRevenueCache", newTcpaRevenue);
        // Same threshold check as above, run against the separately stored total, and it logs its
        // own crossings.
        LogTaichiTcpaFirebaseAdRevenueEvent(tcpaRevenueCache, newTcpaRevenue);

        // TROAS logs
        LogTaichiTroasFirebaseAdRevenueEvent(revenue, 0.01f, "Total_Ads_Revenue_001", "TaichiTroasCache");
        // Three independent buckets with sizes 0.01, 0.05 and 0.1, each kept under its own key.
        LogTaichiTroasFirebaseAdRevenueEvent(revenue, 0.05f, "Total_Ads_Revenue_005", "TaichiTroasCache_005");
        LogTaichiTroasFirebaseAdRevenueEvent(revenue, 0.1f, "Total_Ads_Revenue_01", "TaichiTroasCache_01");
    }

    private void LogTaichiTcpaFirebaseAdRevenueEvent(float cache, float newRevenue) {
        double top10Thres = mFirebaseRemoteConfig.getDouble("revenue_top_10_threshold");
        // Remote Config returns 0 for an unset key, so no threshold events fire until a positive
        // top-10 value is active.
        if (top10Thres <= 0) return;
        double top20Thres = mFirebaseRemoteConfig.getDouble("revenue_top_20_threshold");
        double top30Thres = mFirebaseRemoteConfig.getDouble("revenue_top_30_threshold");
        double top40Thres = mFirebaseRemoteConfig.getDouble("revenue_top_40_threshold");
        double top50Thres = mFirebaseRemoteConfig.getDouble("revenue_top_50_threshold");

        // The three arrays are aligned by index and ordered from top 50 to top 10.
        double[] thresholds = {top50Thres, top40Thres, top30Thres, top20Thres, top10Thres};
        String[] eventNames = {"revenue_one_day_top_50_percent", "revenue_one_day_top_40_percent", "revenue_one_day_top_30_percent", "revenue_one_day_top_20_percent", "revenue_one_day_top_10_percent"};
        String[] adLtvEventNames = {"AdLTV_OneDay_Top50Percent", "AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top30Percent", "AdLTV_OneDay_Top20Percent", "AdLTV_OneDay_Top10Percent"};

        for (int i = 0; i < thresholds.length; i++) {
            // An event fires only when the total crosses a threshold, moving from below it to at
            // or above it, and one revenue can cross several. For example, with top-50 at 1.0 and
            // top-40 at 1.5, going from 0.5 to 1.6 logs both pairs. Each event's value is the
            // threshold, not the total.
            if ((cache < thresholds[i]) && (newRevenue >= thresholds[i])) {
                Bundle bundle = new Bundle();
                bundle.putDouble("value", thresholds[i]);
                bundle.putString("currency", "USD");
                mFirebaseAnalytics.logEvent(eventNames[i], bundle);
                mFirebaseAnalytics.logEvent(adLtvEventNames[i], bundle);
            }
        }
    }

    /**
     * Each bucket, stored under cacheKey, fills independently. On reaching the threshold it logs
     * the whole sum and drops to 0, with no carry. Example: 0.007 stored plus 0.004 gives
     * 0.011 ≥ 0.01, so 0.011 is logged and 0 is stored.
     */
    private void LogTaichiTroasFirebaseAdRevenueEvent(double revenue, float threshold, String eventName, String cacheKey) {
        float currentRevenue = MOMUtil.getFloat(mActivity, cacheKey, 0);
        // The compound assignment narrows the double sum back to float.
        currentRevenue += revenue;
        if (currentRevenue >= threshold) {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", currentRevenue);
            bundle.putString("currency", "USD");
            mFirebaseAnalytics.logEvent(eventName, bundle);
            // Reset cache for this key
            MOMUtil.saveFloat(mActivity, cacheKey, 0);
        } else {
            // Save the accumulated revenue
            MOMUtil.saveFloat(mActivity, cacheKey, currentRevenue);
        }
    }

}
