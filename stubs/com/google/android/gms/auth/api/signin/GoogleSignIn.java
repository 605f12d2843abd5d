/* Stand-in for Google Sign-In's GoogleSignIn: reads the account from the sign-in screen's result
   extras and remembers it as the last signed-in account until sign-out. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** Extras of the result the sign-in screen returns (test hook: a test builds that result). */
    public static final String EXTRA_ID = "googleSignInId";
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    public static final String EXTRA_DISPLAY_NAME = "googleSignInDisplayName";
    public static final String EXTRA_EMAIL = "googleSignInEmail";

    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_EMAIL));
        return Tasks.forResult(lastAccount);
    }

    static void signOut() {
        lastAccount = null;
    }

    /** Test hook: nobody signed in. */
    public static void reset() {
        signOut();
    }
}
