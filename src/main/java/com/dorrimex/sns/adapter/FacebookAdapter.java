/*
 * Facebook sign-in provider, which registers itself with SNSManager when the class loads. initSNS
 * creates a callback manager and registers one login callback on it. signIn stores the caller in
 * snsCallBack. If retrieveLoginStatus finds an existing login, that login is reused; otherwise the
 * login screen opens, and its result returns through onActivityResult into the callback manager.
 * Both paths end in requestUserInfo, which queries the Graph API and reports Status, Token,
 * UserID, Name and Email. Cancel and error report an empty JSONObject; calls made before init
 * report null.
 */
package com.dorrimex.sns.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorrimex.sns.SNSManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FacebookAdapter extends SNSBaseAdapter {

    static {
        SNSManager.ins().addAdapter(new FacebookAdapter());
    }

    private static final String TAG = "Facebook";

    /**
     * Receives the login activity's result. It stays null until initSNS, and onActivityResult
     * skips forwarding while it is null.
     */
    private CallbackManager mFacebookCallback;
    /**
     * Empty until initSNS sets the read permissions.
     */
    private List<String> mFacebookPermissions = Collections.emptyList();

    @Override
    public void initSNS(Activity mActivity) {
        super.initSNS(mActivity);

        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] initSNS");
        }

        mFacebookCallback = CallbackManager.Factory.create();
        // Registered on each initSNS call. It answers whatever snsCallBack holds when the result
        // arrives.
        LoginManager.getInstance().registerCallback(mFacebookCallback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - registerCallback] onSuccess");
                }
                requestUserInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                if (isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - registerCallback] onCancel");
                }
                // An empty object, not null, so the caller can tell a cancelled login apart from
                // an adapter that was never initialized.
                if (snsCallBack != null) {
                    snsCallBack.onComplete(new JSONObject());
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - registerCallback] onError: " + e.toString());
                }
                if (snsCallBack != null) {
                    snsCallBack.onComplete(new JSONObject());
                }
            }
        });

        mFacebookPermissions = List.of("public_profile");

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

        // Replaces any earlier caller, so a sign-in still in progress will answer the newest
        // callback.
        snsCallBack = callBack;

        LoginManager.getInstance().retrieveLoginStatus(mActivity, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                if (isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - retrieveLoginStatus] onCompleted");
                }
                requestUserInfo(accessToken);
            }

            @Override
            public void onFailure() {
                if (isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - retrieveLoginStatus] onFailure");
                }
                // With no saved session, the login screen opens. Its outcome comes back through
                // the callback registered in initSNS.
                LoginManager.getInstance().logInWithReadPermissions(mActivity, mFacebookPermissions);
            }

            @Override
            public void onError(Exception e) {
                if (isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - retrieveLoginStatus] onError: " + e.getLocalizedMessage());
                }
                if (snsCallBack != null) {
                    snsCallBack.onComplete(new JSONObject());
                }
            }
        });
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

        // Logout happens locally and at once, so Status true is reported right away.
        LoginManager.getInstance().logOut();
        JSONObject response = new JSONObject();
        try {
            // The catch exists because put declares the checked JSONException.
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

        // Null before initSNS, so a result that arrives earlier is dropped.
        if (mFacebookCallback != null) {
            mFacebookCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void requestUserInfo(AccessToken accessToken) {
        // The request runs asynchronously, and its reply lands in this callback, which then
        // answers snsCallBack.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (isDebug) {
                            Log.i(TOP_TAG, "[" + TAG + " - requestUserInfo] onCompleted " + (object != null ? object.toString() : "Error"));
                        }
                        JSONObject responseObject = new JSONObject();
                        // A null object means the Graph call failed, and the caller receives an
                        // empty JSONObject.
                        if (object != null) {
                            try {
                                responseObject.put("Status", true);
                                responseObject.put("Token", accessToken.getToken());
                                // The prefix sets Facebook IDs apart from IDs of other providers:
                                // id "12345" becomes "Facebook_12345". optString returns "" for a
                                // missing field, which would give "Facebook_".
                                responseObject.put("UserID", "Facebook_" + object.optString("id"));
                                responseObject.put("Name", object.optString("name"));
                                // Falls back to an empty string when the response carries no email
                                // field.
                                responseObject.put("Email", object.optString("email"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (isDebug) {
                            // the access token is left out of the log
                            Log.i(TOP_TAG, "[" + TAG + " - requestUserInfo] onCompleted : " + responseObject.optString("UserID"));
                        }
                        if (snsCallBack != null) {
                            snsCallBack.onComplete(responseObject);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Only the id and name fields are requested from the Graph API.
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

}
