/*
 * Checks SNSManager sign-in and sign-out for Google and Facebook. A sign-in starts a screen for
 * result, and the result then passed to onActivityResult becomes the JSON answer for the callback.
 * A cancelled screen answers an empty object, an unknown provider name answers null, and a sign-in
 * stored before startGame answers without starting a screen.
 */
package com.dorrimex.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorrimex.GameTestBase;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SNSManagerTest extends GameTestBase {
    /**
     * Collects every answer the callbacks receive, in order, across all the calls in a test.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    @Test
    public void googleAndFacebookSignInThenSignOut() throws Exception {
        startGame();
        // A Google sign-in starts its screen at once, while Facebook needs run(0) before its
        // screen is started.
        SNSManager.ins().signIn("Google", answers::add);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        SNSManager.ins().onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "42").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gtok")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann").putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@x.org"));
        // The UserID is the provider name and the account id joined by "_", and the fields appear
        // in the order shown.
        assertEquals("{\"Status\":true,\"Token\":\"gtok\",\"UserID\":\"Google_42\",\"Name\":\"Ann\",\"Email\":\"ann@x.org\"}",
                answers.get(0).toString());

        SNSManager.ins().signIn("Facebook", answers::add);
        run(0);
        screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE_LOGIN, screen.requestCode);
        SNSManager.ins().onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, "ftok").putExtra(LoginManager.EXTRA_USER_ID, "7")
                .putExtra(LoginManager.EXTRA_NAME, "Bob"));
        run(0);
        JSONObject facebook = answers.get(1);
        assertTrue(facebook.getBoolean("Status"));
        assertEquals("Facebook_7", facebook.getString("UserID"));
        assertEquals("Bob", facebook.getString("Name"));

        answers.clear();
        // Signing out answers twice here, with Status true both times.
        SNSManager.ins().signOut(answers::add);
        assertEquals(2, answers.size());
        for (JSONObject answer : answers) assertTrue(answer.getBoolean("Status"));
    }

    @Test
    public void cancelledSignInAnswersEmptyAndUnknownNameNull() throws Exception {
        startGame();
        // An unknown provider name answers null right away, without starting a screen.
        SNSManager.ins().signIn("Twitter", answers::add);
        SNSManager.ins().signIn("Google", answers::add);
        SNSManager.ins().onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_CANCELED, null);
        SNSManager.ins().signIn("Facebook", answers::add);
        run(0);
        SNSManager.ins().onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_CANCELED, null);
        assertEquals(3, answers.size());
        assertNull(answers.get(0));
        assertEquals("{}", answers.get(1).toString());
        assertEquals("{}", answers.get(2).toString());
    }

    @Test
    public void storedSignInsAnswerWithoutAScreen() throws Exception {
        // sign-ins that an earlier launch left stored
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ID, "42"));
        AccessToken.setCurrentAccessToken(new AccessToken("ftok", "7", "Bob"));
        startGame();
        SNSManager.ins().signIn("Google", answers::add);
        SNSManager.ins().signIn("Facebook", answers::add);
        run(0);
        // Both stored sign-ins answer without any screen being started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Google_42", answers.get(0).getString("UserID"));
        assertEquals("Facebook_7", answers.get(1).getString("UserID"));
        assertEquals("ftok", answers.get(1).getString("Token"));
    }
}
