package com.dorrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.StandInStore;
import com.dorrimex.ad.AdManager;
import com.dorrimex.ad.adapter.AdMobAdapter;
import com.dorrimex.analytics.AnalyticsManager;
import com.dorrimex.config.ConfigManager;
import com.dorrimex.sns.SNSManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts each test as a new launch of the game: fresh managers with the six adapters registered
 * as their static blocks do, empty stand-ins, and a visible activity as UnityPlayer.currentActivity.
 * What the game receives through UnitySendMessage is read from standard output.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    private static final String[] MANAGERS = {"com.dorrimex.ad.AdManager", "com.dorrimex.sns.SNSManager",
            "com.dorrimex.config.ConfigManager", "com.dorrimex.analytics.AnalyticsManager"};

    protected Activity activity;
    protected MOM mom;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream originalOut;
    private Locale originalLocale;

    @Before
    public void startLaunch() throws Exception {
        originalLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        StandInStore.reset();
        PlayGames.reset();
        AppUpdateManager.reset();
        GoogleSignIn.reset();
        LoginManager.reset();
        FirebaseRemoteConfig.reset();
        ConsentInformation.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        newProcess();
        originalOut = System.out;
        System.setOut(new PrintStream(output, true));
    }

    @After
    public void endLaunch() {
        AdManager.ins().hideBanner();
        AdManager.ins().hideNative();
        AdManager.ins().hideFloat();
        AdManager.ins().hideBox();
        System.setOut(originalOut);
        Locale.setDefault(originalLocale);
    }

    /**
     * Replaces the manager singletons with new ones holding new adapters, as a new process whose
     * adapter classes have just loaded. Saved preferences stay, as they do across launches.
     */
    protected void newProcess() throws Exception {
        for (String name : MOMBase.ADAPTERS) {
            Class.forName(name);
        }
        for (String name : MANAGERS) {
            Field field = Class.forName(name).getDeclaredField("_ins");
            field.setAccessible(true);
            field.set(null, null);
        }
        for (int containerID = 1; containerID <= 2; containerID++) {
            AdMobAdapter adapter = new AdMobAdapter();
            Field field = AdMobAdapter.class.getDeclaredField("containerID");
            field.setAccessible(true);
            field.setInt(adapter, containerID);
            AdManager.ins().addAdapter(adapter);
        }
        AnalyticsManager.ins().addAdapter(new com.dorrimex.analytics.adapter.GoogleAdapter());
        AnalyticsManager.ins().addAdapter(new com.dorrimex.analytics.adapter.FacebookAdapter());
        ConfigManager.ins().addAdapter(new com.dorrimex.config.adapter.GoogleAdapter());
        SNSManager.ins().addAdapter(new com.dorrimex.sns.adapter.GoogleAdapter());
        SNSManager.ins().addAdapter(new com.dorrimex.sns.adapter.FacebookAdapter());
    }

    /** The game's ad callback: records "start|finish|click <data>". */
    public static class Cb implements AdManager.AdCallBack {
        public final List<String> got = new ArrayList<>();
        public void onStart(JSONObject data) { got.add("start " + data); }
        public void onFinish(JSONObject data) { got.add("finish " + data); }
        public void onClick(JSONObject data) { got.add("click " + data); }
    }

    /** The game's start: MOM.doInit, then the main looper and timers run a while. */
    protected void startGame() throws Exception {
        mom = new MOM();
        mom.doInit(1);
        run(300);
    }

    /** Lets the main looper and the plug-in's timer threads run for about this long. */
    protected static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages the game received on MOM.method, oldest first. */
    protected List<JSONObject> received(String method) throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        String prefix = "UnitySendMessage MOM." + method + " ";
        for (String line : output.toString().split("\n")) {
            if (line.startsWith(prefix)) messages.add(new JSONObject(line.substring(prefix.length())));
        }
        return messages;
    }

    /** The last callback message the game received for this callback id, or null. */
    protected JSONObject callback(int id) throws Exception {
        JSONObject last = null;
        for (JSONObject message : received("OnCallback")) {
            if (message.getInt("Callback") == id) last = message;
        }
        return last;
    }

    /** The log lines that a stand-in wrote under this tag. */
    protected static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }
}
