/*
 * Checks what AnalyticsManager.reportEvent writes to the FirebaseAnalytics and AppEventsLogger
 * logs. Plain events keep their params, while the UserProperty, iaa and iap cases are turned into
 * other calls. The tests also cover events reported before startGame, the one-day cumulative
 * revenue thresholds that come from Remote Config, and the Total_Ads_Revenue buckets. The seen
 * field lets newlyCrossed return only the lines logged since its previous call within the same
 * test.
 */
package com.dorrimex.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrimex.GameTestBase;
import com.dorrimex.MOMUtil;
import com.dorrimex.config.ConfigManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class AnalyticsTest extends GameTestBase {
    /**
     * The number of FirebaseAnalytics log lines that newlyCrossed has already read.
     */
    private int seen;

    @Test
    public void reportEventReachesFirebaseAndFacebook() throws Exception {
        startGame();
        HashMap<String, Object> params = map("level", 3);
        params.put("win", true);
        AnalyticsManager.ins().reportEvent("level_end", params);
        // A UserProperty event becomes a Firebase setUserProperty call and is logged as an event
        // on neither side.
        AnalyticsManager.ins().reportEvent("UserProperty", map("vip", "gold"));
        // An ad_paid event with an iaa param is logged to Firebase as both Ad_Impression_Revenue
        // and iaa_revenue, with the revenue as value and the sdk field as ad_platform. ad_paid
        // itself is not logged.
        AnalyticsManager.ins().reportEvent("ad_paid", iaa(0.002));
        // An iap param turns into a Facebook logPurchase with its amount and currency, in place of
        // a "buy" event.
        AnalyticsManager.ins().reportEvent("buy", map("iap", "{\"amount\":0.99,\"currency\":\"EUR\"}"));

        String event = line("FirebaseAnalytics", "logEvent level_end ");
        assertTrue(event, event.contains("level=3") && event.contains("win=true"));
        assertTrue(logs("FirebaseAnalytics").contains("setUserProperty vip=gold"));
        for (String name : new String[] {"Ad_Impression_Revenue", "iaa_revenue"}) {
            String revenue = line("FirebaseAnalytics", "logEvent " + name + " ");
            assertTrue(revenue, revenue.contains("value=0.002") && revenue.contains("ad_platform=admob"));
        }
        // An empty result means that no line with this start was logged.
        assertEquals("", line("FirebaseAnalytics", "logEvent ad_paid "));

        event = line("AppEventsLogger", "logEvent level_end ");
        assertTrue(event, event.contains("level=3") && event.contains("win=true"));
        assertTrue(line("AppEventsLogger", "logPurchase ").startsWith("logPurchase 0.99 EUR "));
        assertEquals("", line("AppEventsLogger", "logEvent buy "));
        assertEquals("", line("AppEventsLogger", "logEvent UserProperty"));
    }

    @Test
    public void eventsReportedBeforeStartAreDropped() throws Exception {
        // Reported before the game starts, this event is dropped, not kept for later.
        AnalyticsManager.ins().reportEvent("early", map("level", 1));
        startGame();
        assertEquals("", line("FirebaseAnalytics", "logEvent early"));
        assertEquals("", line("AppEventsLogger", "logEvent early"));
    }

    @Test
    public void revenueLogsEachNewlyCrossedOneDayThreshold() throws Exception {
        FirebaseRemoteConfig.setTemplate(thresholds("0.5"));
        startGame();
        AnalyticsManager.ins().reportEvent("ad_paid", iaa(0.25));
        // The total of 0.25 crosses top 50 (0.1) and top 40 (0.2) but not top 30 (0.3).
        assertEquals(Set.of("50", "40"), newlyCrossed());
        AnalyticsManager.ins().reportEvent("ad_paid", iaa(0.1));
        // The total of 0.35 newly crosses only top 30; thresholds that were already crossed are
        // not logged again.
        assertEquals(Set.of("30"), newlyCrossed());
        // the last revenue came yesterday: the total starts again
        MOMUtil.saveLong(activity, "one_day_cum_revenue_updated_at", System.currentTimeMillis() - 86400000L);
        AnalyticsManager.ins().reportEvent("ad_paid", iaa(0.25));
        assertEquals(Set.of("50", "40"), newlyCrossed());
        // no positive top-10 threshold: the total 0.55 would cross top 20 and 10
        FirebaseRemoteConfig.setTemplate(thresholds("0"));
        ConfigManager.ins().fetch(null);
        // run(0) lets the fetch that was just requested finish before the next report.
        run(0);
        AnalyticsManager.ins().reportEvent("ad_paid", iaa(0.3));
        // An empty set means that a top-10 threshold of 0 stops every one-day threshold from being
        // logged, not just the top-10 one.
        assertEquals(Set.of(), newlyCrossed());
    }

    @Test
    public void troasBucketsLogTheirSumAndRestart() throws Exception {
        startGame();
        // Bucket 001 logs 0.012 after two 0.006 reports, then 0.04, then 0.06. Bucket 005 logs
        // 0.052, then 0.06. Bucket 01 logs 0.112. Each bucket logs its running sum once it reaches
        // 0.01, 0.05 or 0.1, then starts again from zero.
        for (double revenue : new double[] {0.006, 0.006, 0.04, 0.06}) {
            AnalyticsManager.ins().reportEvent("ad_paid", iaa(revenue));
        }
        assertValues("Total_Ads_Revenue_001", 0.012, 0.04, 0.06);
        assertValues("Total_Ads_Revenue_005", 0.052, 0.06);
        assertValues("Total_Ads_Revenue_01", 0.112);
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    private static HashMap<String, Object> iaa(double revenue) {
        // Builds the iaa JSON for a USD banner from admob with the given revenue.
        return map("iaa", "{\"sdk\":\"admob\",\"ad_network\":\"AdMob\",\"ad_type\":\"banner\","
                + "\"ad_unit_name\":\"main\",\"currency\":\"USD\",\"revenue\":" + revenue + "}");
    }

    private static Map<String, String> thresholds(String top10) {
        return Map.of("revenue_top_10_threshold", top10, "revenue_top_20_threshold", "0.4",
                "revenue_top_30_threshold", "0.3", "revenue_top_40_threshold", "0.2", "revenue_top_50_threshold", "0.1");
    }

    /** The last log line under the tag that starts so, or "". */
    private static String line(String tag, String start) {
        String last = "";
        // Keeps overwriting its result, so the last matching line wins.
        for (String line : logs(tag)) if (line.startsWith(start)) last = line;
        return last;
    }

    /** The one-day thresholds ("50" for top 50 percent) logged since the last call. */
    private Set<String> newlyCrossed() {
        List<String> lines = logs("FirebaseAnalytics");
        Set<String> tops = new LinkedHashSet<>();
        for (String line : lines.subList(seen, lines.size())) {
            // Splitting on underscores puts the text after "top_" at index 4, up to any further
            // underscore.
            if (line.startsWith("logEvent revenue_one_day_top_")) tops.add(line.split("_")[4]);
        }
        seen = lines.size();
        return tops;
    }

    private static void assertValues(String event, double... expected) {
        List<String> lines = logs("FirebaseAnalytics");
        lines.removeIf(line -> !line.startsWith("logEvent " + event + " "));
        assertEquals(lines.toString(), expected.length, lines.size());
        for (int i = 0; i < expected.length; i++) {
            // The pattern allows "E" and "-" so that a value written in scientific notation still
            // parses.
            Matcher value = Pattern.compile("value=([0-9.E-]+)").matcher(lines.get(i));
            assertTrue(value.find());
            // The tolerance absorbs floating-point error in the summed revenue.
            assertEquals(expected[i], Double.parseDouble(value.group(1)), 1e-6);
        }
    }
}
