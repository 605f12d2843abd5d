/*
 * Drives the Google Play flavour of MOM as the game would, starting each test from GameTestBase's
 * fresh launch. It checks the OnCallback and OnEvent messages the game receives, plus what
 * StandInStore, PlayGames, AppUpdateManager and the analytics logs recorded. Most tests call
 * startStore, which lists coins and gems as in-app products and vip as a subscription, starts the
 * game and asks for their prices. buy makes the next flow paid unless told otherwise, sends
 * doPurchases and lets the looper run. Each call gets its own callback id so callback(id) picks
 * its answer; doInit uses 1.
 */
package com.dorrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.StandInStore;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MOMStoreTest extends GameTestBase {
    /**
     * The leaderboard id that "best_score" must resolve to. It is compared with the shown intent's
     * extra and with the scores PlayGames recorded.
     */
    private static final String BOARD = "CgkI0000000001EAIQAQ";

    @Test
    public void configAndMarketUrlNameTheStoreFlavourAndThisApp() {
        // No doInit is needed: config and market URL are read from MOM alone.
        mom = new MOM();
        JSONObject config = mom.getConfig();
        assertEquals("googleplay", config.optString("TypeName"));
        assertTrue(config.optBoolean("IAPEnable"));
        assertEquals("https://play.google.com/store/apps/details?id=com.dorrimex.SolitaireSpider", mom.getMarketURL());
    }

    @Test
    public void doInitAnswersTheConfigAndStartsAnImmediateUpdate() throws Exception {
        // Set before startGame so that doInit's update check finds an update.
        AppUpdateManager.setUpdateAvailable(true);
        startGame();
        JSONObject message = callback(1);
        assertTrue(message.getBoolean("Status"));
        assertEquals("googleplay", message.getJSONObject("Data").getString("TypeName"));
        assertEquals(1, AppUpdateManager.getStartedFlowCount());
        assertEquals(AppUpdateType.IMMEDIATE, AppUpdateManager.getLastFlowType());
    }

    @Test
    public void doInitWithoutALeaderboardMapStillAnswersAndConnectsBilling() throws Exception {
        // Removes the leaderboard map from this app's meta-data before doInit, so init has to run
        // with it missing.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("google.play.leaderboards");
        startStore();
        assertTrue(callback(1).getBoolean("Status"));
        // A price arriving shows that billing still connected without the map.
        assertEquals("$0.99", prices().optString("coins"));
    }

    @Test
    public void doUpdatePriceSendsEachProductsPriceText() throws Exception {
        startStore();
        JSONObject prices = prices();
        assertEquals("$0.99", prices.optString("coins"));
        assertEquals("$4.99", prices.optString("vip"));
    }

    @Test
    public void paidPurchaseAnswersPayTypeAndReportsIapSuccess() throws Exception {
        startStore();
        buy("coins", 0, 2);
        JSONObject message = callback(2);
        assertTrue(message.getBoolean("Status"));
        assertEquals("googleplay", message.getJSONObject("Data").getString("payType"));
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(l -> l.startsWith("logEvent iap_success ")));
        // The line is split on spaces: the second token is the amount, so 990000 micros should
        // read as about 0.99, and " USD " is the currency.
        String purchase = logs("AppEventsLogger").stream().filter(l -> l.startsWith("logPurchase ")).findFirst().get();
        // The amount goes through a float, so it is only near 0.99
        assertEquals(0.99, Double.parseDouble(purchase.split(" ")[1]), 1e-6);
        assertTrue(purchase.contains(" USD "));
    }

    @Test
    public void doConsumableConsumesOrAcknowledgesTheLastPurchase() throws Exception {
        startStore();
        buy("coins", 0, 2);
        // Types as this class uses them: 0 for coins, 1 for gems, 2 for the vip subscription.
        mom.doConsumable("{\"storeID\":\"coins\",\"type\":0}", 3);
        run(100);
        buy("gems", 1, 4);
        mom.doConsumable("{\"storeID\":\"gems\",\"type\":1}", 5);
        run(100);
        assertTrue(callback(3).getBoolean("Status"));
        assertTrue(callback(5).getBoolean("Status"));
        // Neither a consumed nor an acknowledged purchase is left to restore
        assertEquals(0, queryPurchases(6).length());
    }

    @Test
    public void doQueryPurchasesRestoresAnUnconsumedPurchaseOnTheNextLaunchAndConsumesIt() throws Exception {
        startStore();
        buy("coins", 0, 2);
        // newProcess keeps the store's purchases and saved preferences; only the managers and
        // adapters are new.
        newProcess();
        startGame();
        assertEquals("coins", queryPurchases(3).getString(0));
        // The second query comes back empty, which shows the first restore also consumed the
        // coins.
        assertEquals(0, queryPurchases(4).length());
    }

    @Test
    public void doCheckSubscriptionFindsAPaidSubscription() throws Exception {
        startStore();
        // Reuses id 1 after doInit. callback returns the last message for an id, so callback(1)
        // reads this check's answer.
        mom.doCheckSubscription("{\"storeID\":\"vip\"}", 1);
        run(100);
        assertFalse(callback(1).getJSONObject("Data").getBoolean("IsAvailable"));
        buy("vip", 2, 2);
        assertTrue(callback(2).getBoolean("Status"));
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(l -> l.startsWith("logEvent sub_success ")));
        mom.doCheckSubscription("{\"storeID\":\"vip\"}", 3);
        run(100);
        JSONObject data = callback(3).getJSONObject("Data");
        assertTrue(data.getBoolean("IsAvailable"));
        assertEquals("vip", data.getJSONArray("Result").getString(0));
    }

    @Test
    public void leaderboardIsShownAfterSignInAndTakesReportedScores() throws Exception {
        startGame();
        mom.doInitLeaderboard();
        run(100);
        mom.doShowLeaderboard("best_score");
        run(100);
        // Takes the next activity started for a result, which is the leaderboard screen.
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, shown.getAction());
        assertEquals(BOARD, shown.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        mom.doReportLeaderboard("best_score", "120");
        // No run comes before this assert, so the score must reach PlayGames at once.
        assertEquals(Long.valueOf(120), PlayGames.getBestScore(BOARD));
    }

    @Test
    public void billingCallsAnswerFailureWhenNotConnectedUnpaidUnknownOrWithoutPurchase() throws Exception {
        // Only coins is in the store, and billing connects only when the looper runs.
        StandInStore.addInAppProduct("coins", "$0.99", 990000, "USD");
        mom = new MOM();
        mom.doInit(1);
        // The looper has not run the connection yet
        mom.doQueryPurchases("{}", 3);
        run(300);
        // The query made before the connection fails, even though run later connects billing.
        assertFailed(3);
        mom.doUpdatePrice("{\"coins\":0}");
        run(100);
        // Nothing has been bought yet, so consuming coins fails.
        mom.doConsumable("{\"storeID\":\"coins\",\"type\":0}", 4);
        buy("coins", 0, 5, false);
        // nope is in no product list, so buying it fails.
        buy("nope", 0, 6, false);
        mom.doCheckSubscription("{\"storeID\":\"nope\"}", 7);
        // No run follows id 7, so that failure must be answered at once.
        for (int id = 4; id <= 7; id++) assertFailed(id);
    }

    @Test
    public void buyingAnOwnedProductDeliversItAgainUnlessItIsAcknowledged() throws Exception {
        startStore();
        buy("coins", 0, 2);
        // Coins are owned and not consumed, so an unpaid flow still succeeds and delivers the
        // owned purchase again.
        buy("coins", 0, 3, false);
        assertTrue(callback(3).getBoolean("Status"));
        buy("gems", 1, 4);
        mom.doConsumable("{\"storeID\":\"gems\",\"type\":1}", 5);
        run(100);
        buy("gems", 1, 6, false);
        // Once gems are acknowledged, an unpaid flow has no purchase to deliver, so it fails.
        assertFailed(6);
    }

    @Test
    public void pricesAskedBeforeBillingConnectsAreQueriedOnceItConnects() throws Exception {
        StandInStore.addInAppProduct("coins", "$0.99", 990000, "USD");
        mom = new MOM();
        mom.doInit(1);
        // Asked before the looper has connected billing; the prices must still arrive after run.
        mom.doUpdatePrice("{\"coins\":0}");
        run(300);
        assertEquals("$0.99", prices().optString("coins"));
    }

    @Test
    public void leaderboardOfUnknownNameShowsAllAndInitTakesAnEarlierSignIn() throws Exception {
        startGame();
        // weekly is not in the map, so the id extra falls back to ALL_LEADERBOARDS.
        mom.doShowLeaderboard("weekly");
        run(100);
        Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LeaderboardsClient.ALL_LEADERBOARDS, shown.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        // Next launch: the player is still signed in; doInitLeaderboard lets scores go without a sign-in
        newProcess();
        startGame();
        mom.doInitLeaderboard();
        run(100);
        mom.doReportLeaderboard("best_score", "70");
        // Scores reach PlayGames on the second launch with no doShowLeaderboard, which would
        // otherwise start the sign-in.
        assertEquals(Long.valueOf(70), PlayGames.getBestScore(BOARD));
    }

    /** The price texts of all IAP.Update events the game received. */
    private JSONObject prices() throws Exception {
        JSONObject prices = new JSONObject();
        for (JSONObject event : received("OnEvent")) {
            if (!event.getString("Event").equals("IAP.Update")) continue;
            JSONObject data = event.getJSONObject("Data");
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                // A later IAP.Update overwrites earlier keys, so each product keeps its latest
                // price text.
                prices.put(key, data.get(key));
            }
        }
        return prices;
    }

    /** Starts the game with three products in the store and their prices asked for. */
    private void startStore() throws Exception {
        // Each product has a price text and micros, where 990000 is 0.99; vip also gets an offer
        // id.
        StandInStore.addInAppProduct("coins", "$0.99", 990000, "USD");
        StandInStore.addInAppProduct("gems", "$1.99", 1990000, "USD");
        StandInStore.addSubscriptionProduct("vip", "$4.99", 4990000, "USD", "vip-offer");
        startGame();
        // Uses the same type numbers as buy.
        mom.doUpdatePrice("{\"coins\":0,\"gems\":1,\"vip\":2}");
        run(100);
    }

    private void buy(String id, int type, int callback) throws Exception {
        buy(id, type, callback, true);
    }

    private void buy(String id, int type, int callback, boolean paid) throws Exception {
        // Without this the flow ends unpaid, which the failure tests rely on.
        if (paid) StandInStore.makeNextFlowPaid();
        // The JSON is built by concatenation, so an id must not contain quotes.
        mom.doPurchases("{\"storeID\":\"" + id + "\",\"type\":" + type + "}", callback);
        run(100);
    }

    private JSONArray queryPurchases(int callback) throws Exception {
        mom.doQueryPurchases("{}", callback);
        run(100);
        // Throws a NullPointerException if no callback arrived for that id, since callback then
        // returns null.
        return callback(callback).getJSONObject("Data").getJSONArray("Result");
    }

    private void assertFailed(int callback) throws Exception {
        JSONObject message = callback(callback);
        assertNotNull(message);
        // Requires an answer with Status false; per doCallback, such a message carries no Data.
        assertFalse(message.getBoolean("Status"));
    }
}
