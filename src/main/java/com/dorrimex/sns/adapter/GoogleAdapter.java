/*
 * Google sign-in provider, which registers itself with SNSManager when the class loads. initSNS
 * builds a sign-in client that asks for email, ID and profile. signIn reuses the last signed-in
 * account if there is one; otherwise it launches the sign-in activity with request code 10002, and
 * the result returns through onActivityResult. Both paths go through handleSignInResult. That
 * method answers snsCallBack with Status, Token, UserID, Name and Email, or with an empty object
 * when no account was obtained.
 */
package com.dorrimex.sns.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorrimex.sns.SNSManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class GoogleAdapter extends SNSBaseAdapter {

    static {
        SNSManager.ins().addAdapter(new GoogleAdapter());
    }

    private static final String TAG = "Google";

    /**
     * Marks this adapter's result among all the activity results SNSManager forwards, so it must
     * not clash with other request codes the host activity uses.
     */
    private static final int RC_GOOGLE_LOGIN = 10002;

    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void initSNS(Activity mActivity) {
        super.initSNS(mActivity);

        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] initSNS");
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);

        isInit = true;
    }

    @Override
    public String snsName() {
        return TAG;
    }

    @Override
    public void signIn(SNSManager.SNSCallBack callBack) {

        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] signIn");
        }

        if (!isInit) {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if (callBack != null) {
                callBack.onComplete(null);
            }
            return;
        }

        // Replaces any earlier caller, so the pending result answers whoever called last.
        snsCallBack = callBack;

        // A cached account is reported at once, synchronously and without any UI.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if (account != null) {
            handleSignInResult(account);
        } else {
            // The host activity must pass its onActivityResult through SNSManager for the result
            // to reach this adapter.
            mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_GOOGLE_LOGIN);
        }
    }

    @Override
    public void signOut(SNSManager.SNSCallBack callBack) {

        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] signOut");
        }

        if (!isInit) {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if (callBack != null) {
                callBack.onComplete(null);
            }
            return;
        }

        // The returned Task is not awaited, so Status true is reported before sign-out completes.
        mGoogleSignInClient.signOut();
        JSONObject response = new JSONObject();
        try {
            response.put("Status", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callBack != null) {
            callBack.onComplete(response);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] onActivityResult");
        }

        if (isInit) {
            if (requestCode == RC_GOOGLE_LOGIN) {
                // Results with any other request code are ignored here.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                GoogleSignInAccount account = null;
                try {
                    // getResult throws ApiException when sign-in fails or is cancelled. account
                    // then stays null, and the caller receives an empty object.
                    account = task.getResult(ApiException.class);
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                handleSignInResult(account);
            }
        }
    }

    private void handleSignInResult(GoogleSignInAccount account) {
        JSONObject response = new JSONObject();
        if (account != null) {
            try {
                response.put("Status", true);
                response.put("Token", account.getIdToken());
                // For example, account ID "987" becomes "Google_987".
                response.put("UserID", TAG + "_" + account.getId());
                response.put("Name", account.getDisplayName());
                response.put("Email", account.getEmail());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isDebug) {
            // the ID token is left out of the log
            Log.i(TOP_TAG, "[" + TAG + "] handleSignInResult : " + response.optString("UserID"));
        }

        if (snsCallBack != null) {
            snsCallBack.onComplete(response);
        }
    }

}
