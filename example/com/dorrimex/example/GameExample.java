package com.dorrimex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.StandInStore;
import com.dorrimex.MOM;
import com.dorrimex.ad.AdManager;
import com.dorrimex.sns.SNSManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the Unity game's part, which can't run here: starts the plug-in and makes a few of the
 * game's calls. What the game receives shows as "UnitySendMessage ..." lines.
 * Run: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        StandInStore.addInAppProduct("coins_100", "$0.99", 990000, "USD");

        MOM mom = new MOM();
        mom.doInit(1);
        runFor(1000);

        System.out.println("getMarketURL: " + mom.getMarketURL());
        mom.doUpdatePrice("{\"coins_100\":0}");
        runFor(200);

        AdManager.ins().showBanner(callback("Banner"));
        runFor(1500);
        System.out.println("isInterReady: " + AdManager.ins().isInterReady());
        AdManager.ins().showInter("level_end", callback("Inter"));
        runFor(200);

        SNSManager.ins().signIn("Google", response -> System.out.println("Google signIn: " + response));
        // The player signs in on the sign-in screen; Unity's activity hands its result on.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "1001")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Player One")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "player@example.com");
        SNSManager.ins().onActivityResult(screen.requestCode, Activity.RESULT_OK, result);
        runFor(200);
    }

    private static AdManager.AdCallBack callback(String name) {
        return new AdManager.AdCallBack() {
            @Override
            public void onStart(JSONObject data) {
                System.out.println(name + " onStart: " + data);
            }

            @Override
            public void onFinish(JSONObject data) {
                System.out.println(name + " onFinish: " + data);
            }

            @Override
            public void onClick(JSONObject data) {
                System.out.println(name + " onClick: " + data);
            }
        };
    }

    /** Lets the main looper and the plug-in's timer threads run for about this long. */
    private static void runFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
