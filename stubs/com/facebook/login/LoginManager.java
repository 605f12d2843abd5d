/* Stand-in for the Facebook SDK's LoginManager: starts the login screen, turns its result into
   a stored token, answers the stored-login check and logs out. */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LoginStatusCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** Request code of the login screen, and its intent action. */
    public static final int REQUEST_CODE_LOGIN = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** Extra of the login screen's intent: the asked-for read permissions. */
    public static final String EXTRA_PERMISSIONS = "facebookPermissions";
    /** Extras of the result the login screen returns (test hook: a test builds that result). */
    public static final String EXTRA_TOKEN = "facebookToken";
    public static final String EXTRA_USER_ID = "facebookUserId";
    public static final String EXTRA_NAME = "facebookName";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE_LOGIN, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (token == null) {
                callback.onCancel();
                return true;
            }
            AccessToken accessToken = new AccessToken(token,
                    data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_NAME));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
            return true;
        });
    }

    public void retrieveLoginStatus(Context context, LoginStatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AccessToken stored = AccessToken.getCurrentAccessToken();
            if (stored == null) {
                callback.onFailure();
            } else {
                callback.onCompleted(stored);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Test hook: no stored login. */
    public static void reset() {
        instance.logOut();
    }
}
