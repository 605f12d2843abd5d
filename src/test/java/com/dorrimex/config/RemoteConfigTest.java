/*
 * Checks ConfigManager's fetch against a FirebaseRemoteConfig template set in each test, and what
 * the fetched values change in AdManager: the saved ad unit ids, the review-mode version that
 * holds back interstitials, and the "a~b" id form that picks b only on a system app. Callbacks
 * added with addCallBack hear the fetch made at start. A callback passed to fetch hears that one
 * call.
 */
package com.dorrimex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import com.dorrimex.GameTestBase;
import com.dorrimex.MOMUtil;
import com.dorrimex.ad.AdManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class RemoteConfigTest extends GameTestBase {

    /** The revenue events of shown interstitials, as the Facebook stand-in logged them. */
    private static List<String> interRevenue() {
        List<String> found = new ArrayList<>();
        for (String line : logs("AppEventsLogger")) if (line.contains("\"ad_type\":\"Interstitial\"")) found.add(line);
        return found;
    }

    @Test
    public void fetchGivesTheTemplateAndNewAdUnitIds() throws Exception {
        FirebaseRemoteConfig.setTemplate(Map.of("daily_bonus", "50", "admob_android_inter_id", "ca-app-pub-9/9"));
        List<JSONObject> heard = new ArrayList<>();
        ConfigManager.ins().addCallBack(new ConfigManager.ConfigCallBack() {
            public void onComplete(JSONObject result) { heard.add(result); }
            public void onFailed() { heard.add(null); }
        });
        startGame();
        // The fetch made at start delivers the template, and the added callback hears it exactly
        // once.
        assertEquals("50", ConfigManager.ins().getConfig("daily_bonus"));
        assertEquals(1, heard.size());
        assertEquals("50", heard.get(0).optString("daily_bonus"));
        // admob_android_inter_id is saved under AD_INTER_KEY.
        assertEquals("ca-app-pub-9/9", MOMUtil.loadDataforKey(activity, "AD_INTER_KEY"));
        // The first show uses the ad loaded at start; the reload after it takes the new id.
        AdManager.ins().showInter(null, null);
        run(100);
        AdManager.ins().showInter(null, null);
        run(100);
        List<String> revenue = interRevenue();
        assertEquals(2, revenue.size());
        // The logged JSON escapes the slash, so the expected id is written as "9\/9".
        assertTrue(revenue.get(1), revenue.get(1).contains("\"ad_unit_id\":\"ca-app-pub-9\\/9\""));
    }

    @Test
    public void aCallbackMayFetchAgainWhenItHears() throws Exception {
        startGame();
        List<JSONObject> heard = new ArrayList<>();
        ConfigManager.ins().fetch(new ConfigManager.ConfigCallBack() {
            public void onComplete(JSONObject result) {
                heard.add(result);
                // Fetching again from inside onComplete works: both fetches complete, and neither
                // one fails.
                if (heard.size() == 1) ConfigManager.ins().fetch(this);
            }
            public void onFailed() { heard.add(null); }
        });
        run(100);
        assertEquals(2, heard.size());
        assertFalse(heard.contains(null));
    }

    @Test
    public void reviewModeForThisVersionSkipsInterstitials() throws Exception {
        // Review mode applies only when this value equals the app's versionName, so 0.9.0 still
        // lets interstitials show.
        FirebaseRemoteConfig.setTemplate(Map.of("admob_android_rv", "0.9.0"));
        startGame();
        Cb cb = new Cb();
        AdManager.ins().showInter(null, cb);
        run(100);
        assertEquals(List.of("start {}", "finish {}"), cb.got);
        FirebaseRemoteConfig.setTemplate(Map.of("admob_android_rv", "1.0.0")); // the versionName
        ConfigManager.ins().fetch(null);
        run(100);
        cb = new Cb();
        AdManager.ins().showInter(null, cb);
        // In review mode the callback hears start with null and never hears finish, not even after
        // time passes. Only the first show logs revenue.
        assertEquals(List.of("start null"), cb.got);
        run(100);
        assertEquals(List.of("start null"), cb.got);
        assertEquals(1, interRevenue().size());
    }

    @Test
    public void aTildeBUnitIdTakesBOnlyForASystemApp() throws Exception {
        FirebaseRemoteConfig.setTemplate(Map.of("admob_android_banner_id", "ca-app-pub-1/1~ca-app-pub-2/2"));
        startGame();
        // On a normal app, the part before "~" is saved.
        assertEquals("ca-app-pub-1/1", MOMUtil.loadDataforKey(activity, "AD_BANNER_KEY"));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        ConfigManager.ins().fetch(null);
        run(100);
        assertEquals("ca-app-pub-2/2", MOMUtil.loadDataforKey(activity, "AD_BANNER_KEY"));
    }
}
