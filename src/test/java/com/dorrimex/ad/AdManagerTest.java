/*
 * Drives AdManager through whole game starts and checks what the tests can observe: the banner,
 * splash, interstitial and rewarded formats; the native, float and box views handed to added
 * adapters; the remove-ads flag; lifecycle forwarding; and how a saved "|" list of unit ids is
 * stepped through when loads fail. Each test calls startGame and reads results from the game's
 * OnEvent messages, from log lines under a tag, or from the Cb and Fake recorders. Every test that
 * uses adapters adds them before startGame. newProcess followed by startGame acts as a later
 * launch, and data saved with MOMUtil survives it.
 */
package com.dorrimex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrimex.GameTestBase;
import com.dorrimex.MOMUtil;
import com.dorrimex.ad.adapter.AdBaseAdapter;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AdManagerTest extends GameTestBase {
    /**
     * The tests' log lines show default banner units as this id with an index digit appended, for
     * example BANNER + "0" for index 0 and BANNER + "3" for index 3. Matching "loadAd " + BANNER
     * therefore catches a load of any index.
     */
    private static final String BANNER = "ca-app-pub-0000000000000000/100000000";
    /**
     * A unit id that the ladder tests expect to load. Ids such as "bad0" placed before it fail, so
     * the index that was finally reached shows in the banner and in the revenue lines.
     */
    private static final String VALID = "ca-app-pub-1/2";

    /** An adapter offering native, float and box once ready; records the calls it gets. */
    static class Fake extends AdBaseAdapter {
        /**
         * All three is*Ready methods return this flag, so one switch makes the native, float and
         * box polls succeed together.
         */
        boolean ready;
        /**
         * Returned from onKeyDown, so a test can check that AdManager reports a key as handled
         * once an adapter consumes it.
         */
        boolean consumeKeys;
        /**
         * Records hide, removeAds, lifecycle and key calls in order; show calls go to shown
         * instead.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Maps each format to the container it was shown in; a repeated show of the same format
         * replaces the earlier entry.
         */
        final Map<String, ViewGroup> shown = new HashMap<>();
        @Override public boolean isNativeReady() { return ready; }
        @Override public boolean isFloatReady() { return ready; }
        @Override public boolean isBoxReady() { return ready; }
        @Override public void showNative(ViewGroup v, AdManager.AdCallBack cb) { shown.put("native", v); }
        @Override public void showFloat(ViewGroup v, AdManager.AdCallBack cb) { shown.put("float", v); }
        @Override public void showBox(ViewGroup v, AdManager.AdCallBack cb) { shown.put("box", v); }
        @Override public void hideNative() { calls.add("hideNative"); }
        @Override public void hideFloat() { calls.add("hideFloat"); }
        @Override public void hideBox() { calls.add("hideBox"); }
        @Override public void setRemoveAds(boolean remove) { calls.add("removeAds " + remove); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onTrimMemory(int level) { calls.add("onTrimMemory " + level); }
        @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
            calls.add("onKeyDown " + keyCode);
            return consumeKeys;
        }
    }

    /** The game's OnEvent messages as "name status". */
    private List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        // Joins each message's Event and Status fields, giving strings such as "Splash.Finish
        // false".
        for (JSONObject m : received("OnEvent")) events.add(m.getString("Event") + " " + m.getBoolean("Status"));
        return events;
    }

    /** The banner attached to the activity's content, or null. */
    private AdView banner() {
        // Checks only the direct children of the content frame, so a banner nested any deeper is
        // not found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) return (AdView) content.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns the log lines under the tag that contain part anywhere, in the order they were
     * logged.
     */
    private static List<String> lines(String tag, String part) {
        List<String> found = new ArrayList<>();
        for (String line : logs(tag)) if (line.contains(part)) found.add(line);
        return found;
    }

    @Test
    public void initAdLoadsEveryFormatAndShowsTheSplash() throws Exception {
        startGame();
        List<String> events = events();
        int start = events.indexOf("Splash.Start true");
        // The splash finish must come directly after its start, with no other event between them.
        assertTrue(events.toString(), start >= 0);
        assertEquals("Splash.Finish true", events.get(start + 1));
        assertTrue(AdManager.ins().isInterReady());
        assertTrue(AdManager.ins().isVideoReady());
        // The banner has already been loaded at start, even though nothing asked to show it.
        assertFalse(lines("AdView", "loadAd " + BANNER).isEmpty());
    }

    @Test
    public void bannerIsAttachedOnShowAndRemovedOnHide() throws Exception {
        startGame();
        Cb cb = new Cb();
        AdManager.ins().showBanner(cb);
        // The banner is attached only after time has passed. Its callback hears start once the
        // banner is visible and hears finish only on hide.
        run(300);
        AdView banner = banner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(List.of("start {}"), cb.got);
        AdManager.ins().hideBanner();
        run(100);
        // Hiding detaches the view from its parent rather than only making it invisible.
        assertNull(banner.getParent());
        assertEquals(List.of("start {}", "finish {}"), cb.got);
    }

    @Test
    public void interstitialShowsFromTheManifestConfig() throws Exception {
        startGame();
        assertTrue(AdManager.ins().firstInterEnable());
        assertTrue(AdManager.ins().splashEnable());
        assertTrue(AdManager.ins().isInterReady());
        Cb cb = new Cb();
        AdManager.ins().showInter("level_end", cb);
        run(100);
        assertEquals(List.of("start {}", "finish {}"), cb.got);
    }

    @Test
    public void rewardedVideoFinishesWithTheReward() throws Exception {
        startGame();
        assertTrue(AdManager.ins().isVideoReady());
        Cb cb = new Cb();
        AdManager.ins().showVideo("revive", cb);
        run(100);
        // The rewarded finish carries Status true, while the interstitial finish above carries an
        // empty object.
        assertEquals(List.of("start {}", "finish {\"Status\":true}"), cb.got);
    }

    @Test
    public void nativeFloatAndBoxPollUntilAnAdapterIsReady() throws Exception {
        Fake fake = new Fake();
        AdManager.ins().addAdapter(fake);
        startGame();
        // The argument reads as x 0.1, y 0.8, width 1, height 0.25. No adapter is ready yet, so
        // the request has to wait.
        AdManager.ins().showNative("0,1|0,8|1|0,25", null);
        AdManager.ins().showFloat("0|0|1|1", null);
        run(1200);
        assertTrue(fake.shown.isEmpty());
        // The float was dropped, so after the adapter becomes ready only the pending native
        // request is fulfilled by the poll.
        AdManager.ins().hideFloat(); // drops the pending float request
        fake.ready = true;
        run(1200);
        // With an adapter already ready, the box shows within 100 ms.
        AdManager.ins().showBox("0|0|1|1", null);
        run(100);
        assertEquals(Set.of("native", "box"), fake.shown.keySet());
        // "x|y|w|h" with decimal commas, as fractions of the decor view's size
        View decor = activity.getWindow().getDecorView();
        ViewGroup container = fake.shown.get("native");
        assertTrue(decor.getWidth() > 0 && decor.getHeight() > 0);
        // For a 1000 by 2000 decor view, for example, the container would sit at x 100 and y 1600,
        // with a size of 1000 by 500.
        assertEquals(0.1f * decor.getWidth(), container.getX(), 0.01f);
        assertEquals(0.8f * decor.getHeight(), container.getY(), 0.01f);
        assertEquals(decor.getWidth(), container.getLayoutParams().width);
        assertEquals((int) (0.25f * decor.getHeight()), container.getLayoutParams().height);
        assertEquals(activity.findViewById(android.R.id.content), container.getParent());
        AdManager.ins().hideNative();
        AdManager.ins().hideBox();
        // "removeAds false" is handed to the adapter at start, before any show. hideFloat reaches
        // it even though its float was never shown.
        assertEquals(List.of("removeAds false", "hideFloat", "hideNative", "hideBox"), fake.calls);
    }

    @Test
    public void removeAdsIsSavedHandedOnAndHonouredOnTheNextLaunch() throws Exception {
        Fake fake = new Fake();
        AdManager.ins().addAdapter(fake);
        startGame();
        // updateConfig(true) passes the flag on to every adapter and saves it as the string "true"
        // under AD_REMOVE.
        AdManager.ins().updateConfig(true);
        assertTrue(fake.calls.contains("removeAds true"));
        assertEquals("true", MOMUtil.loadDataforKey(activity, "AD_REMOVE"));
        int eventsBefore = events().size();
        newProcess();
        ShadowLog.clear();
        startGame();
        // On the next launch no banner is loaded and the interstitial is not ready, but the
        // rewarded video still is.
        assertTrue(lines("AdView", "loadAd " + BANNER).isEmpty());
        assertFalse(AdManager.ins().isInterReady());
        assertTrue(AdManager.ins().isVideoReady());
        // Only the events sent since the relaunch are kept. Each one is a failed splash finish,
        // with no Splash.Start before it.
        List<String> events = events().subList(eventsBefore, events().size());
        assertFalse(events.isEmpty());
        for (String event : events) assertEquals("Splash.Finish false", event);
    }

    @Test
    public void lifecycleCallsReachEveryAdapter() throws Exception {
        Fake first = new Fake();
        Fake second = new Fake();
        AdManager.ins().addAdapter(first);
        AdManager.ins().addAdapter(second);
        startGame();
        AdManager.ins().onPause();
        AdManager.ins().onResume();
        AdManager.ins().onTrimMemory(10);
        // No adapter consumes the key yet, so AdManager reports it as unhandled. KEYCODE_BACK is 4
        // in the logged calls.
        assertFalse(AdManager.ins().onKeyDown(KeyEvent.KEYCODE_BACK, null));
        first.consumeKeys = true;
        // first now consumes the key, yet the expected lists show that second still receives it.
        // Keys therefore go to every adapter even after one of them has handled the key.
        assertTrue(AdManager.ins().onKeyDown(KeyEvent.KEYCODE_BACK, null));
        AdManager.ins().onDestroy();
        List<String> expected = List.of("removeAds false", "onPause", "onResume", "onTrimMemory 10",
                "onKeyDown 4", "onKeyDown 4", "onDestroy");
        assertEquals(expected, first.calls);
        assertEquals(expected, second.calls);
    }

    @Test
    public void loadFailuresStepDownThePriorityLadder() throws Exception {
        // Saved keys are "|"-separated in priority order, and they are saved before startGame so
        // that the first loads already use them.
        MOMUtil.saveDataforKey(activity, "AD_BANNER_KEY", "bad0|bad1|" + VALID);
        MOMUtil.saveDataforKey(activity, "AD_INTER_KEY", "bad0|bad1|" + VALID);
        startGame();
        AdManager.ins().showBanner(null);
        run(300);
        // bad0 and bad1 fail, so the banner ends up on index 2.
        assertEquals(VALID, banner().getAdUnitId());
        AdManager.ins().showInter(null, null);
        run(100);
        List<String> revenue = lines("AppEventsLogger", "\"ad_type\":\"Interstitial\"");
        assertEquals(1, revenue.size());
        // The logged JSON escapes "/" as "\/", so the expected id is escaped the same way.
        assertTrue(revenue.get(0), revenue.get(0).contains("\"ad_unit_id\":\"" + VALID.replace("/", "\\/")));
        // The list holds only indexes 0 to 2, so the collapsible index-3 load never happens.
        assertTrue(lines("AdView", "collapsible").isEmpty()); // only three keys
    }

    @Test
    public void onlyTheFirstLaunchLoadsTheCollapsibleIndexThreeBanner() throws Exception {
        startGame();
        List<String> collapsible = lines("AdView", "collapsible");
        assertFalse(collapsible.isEmpty());
        // On the first launch, every collapsible load uses index 3 of the default list.
        for (String line : collapsible) assertTrue(line, line.startsWith("loadAd " + BANNER + "3 "));
        newProcess();
        ShadowLog.clear();
        startGame();
        assertTrue(lines("AdView", "collapsible").isEmpty());
        // A later launch makes no collapsible load and starts from index 0.
        assertFalse(lines("AdView", "loadAd " + BANNER + "0").isEmpty());
    }

    @Test
    public void aBannerLoadThatFailsWhileShowingLetsTheAdapterLoadAgain() throws Exception {
        // First launch: both containers load index 3. Once a test ad is seen, container 1's show
        // reloads index 0, which fails; it must go on to index 1 while container 2's banner shows.
        MOMUtil.saveDataforKey(activity, "AD_BANNER_KEY", "bad0|" + VALID + "|ca-app-pub-1/3|ca-app-pub-1/4");
        startGame();
        // A resumed AdActivity showing a "Test Ad" label is how the test makes a test ad count as
        // seen.
        ActivityController<AdActivity> testAd = Robolectric.buildActivity(AdActivity.class).create();
        TextView label = new TextView(testAd.get());
        label.setText("Test Ad");
        testAd.get().setContentView(label);
        testAd.start().resume();
        AdManager.ins().showBanner(null);
        run(1500);
        assertEquals("ca-app-pub-1/4", banner().getAdUnitId());
        // The trailing space limits the match to this exact id. A single load shows that container
        // 1 moved from the failed index 0 to index 1 once, while container 2's index-3 banner
        // stayed on screen.
        assertEquals(1, lines("AdView", "loadAd " + VALID + " ").size());
    }

    @Test
    public void aSplashThatFailsEveryUnitFinishesAsFailed() throws Exception {
        // All four splash units fail.
        MOMUtil.saveDataforKey(activity, "AD_SPLASH_KEY", "bad0|bad1|bad2|bad3");
        startGame(); // container 2 finishes at once, container 1 after index 3 fails
        assertEquals(Collections.nCopies(2, "Splash.Finish false"), events());
        newProcess();
        startGame(); // each container steps down to index 2
        // events() still holds the two messages from the first launch, so a count of four means
        // the second launch added two more failed finishes.
        assertEquals(Collections.nCopies(4, "Splash.Finish false"), events());
    }

    @Test
    public void consentIsAskedOnlyInTheEu() throws Exception {
        startGame();
        // Under the default locale no consent update is requested.
        assertEquals(0, ConsentInformation.getUpdateRequestCount());
        newProcess();
        // With a German locale, one consent update is requested, and ads still load afterwards.
        Locale.setDefault(Locale.GERMANY);
        startGame();
        assertEquals(1, ConsentInformation.getUpdateRequestCount());
        assertTrue(AdManager.ins().isVideoReady());
    }

    @Test
    public void pauseHoldsTheBannerPollUntilResume() throws Exception {
        startGame();
        AdManager.ins().onPause();
        AdManager.ins().showBanner(null);
        run(1500);
        // While paused, 1500 ms pass without the banner being attached.
        assertNull(banner());
        AdManager.ins().onResume();
        // After resume, the held poll attaches the banner within 1200 ms.
        run(1200);
        assertEquals(View.VISIBLE, banner().getVisibility());
    }
}
