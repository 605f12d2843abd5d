/*
 * Remote-config provider backed by Firebase Remote Config, which registers itself with
 * ConfigManager when the class is loaded. initConfig must run before fetch or getConfig; until
 * then both report failure. fetch adds the caller's listener and runs fetchAndActivate. It then
 * copies every active key into a JSONObject as a string, sends the result to all listeners through
 * the base class, and removes that caller's listener. getConfig reads one active value directly.
 */
package com.dorrimex.config.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorrimex.config.ConfigManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GoogleAdapter extends ConfigBaseAdapter {

    static {
        // Registration happens only when this class is loaded, so ConfigManager sees this adapter
        // only once something has loaded it.
        ConfigManager.ins().addAdapter(new GoogleAdapter());
    }

    private static final String TAG = "Google";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void initConfig(Activity mActivity) {
        super.initConfig(mActivity);

        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] initConfig");
        }

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values are reused for up to one hour; the fetch keeps its default timeout.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        // The settings call is not awaited; isInit is set straight after it.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        isInit = true;
    }

    @Override
    public String configName() {
        return TAG;
    }

    @Override
    public void fetch(final ConfigManager.ConfigCallBack callBack) {

        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] fetch");
        }

        // Before init, the caller is failed directly and is never added to the shared listener
        // list.
        if (!isInit) {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if (callBack != null) {
                callBack.onFailed();
            }
            return;
        }

        addCallBack(callBack);

        // The completion listener is bound to mActivity, and the Tasks API drops activity-bound
        // listeners when that activity stops.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {

                if (task.isSuccessful()) {
                    try {

                        JSONObject jsonObject = new JSONObject();
                        Set<Map.Entry<String, FirebaseRemoteConfigValue>> entries = mFirebaseRemoteConfig.getAll().entrySet();
                        for (Map.Entry<String, FirebaseRemoteConfigValue> eachEntry : entries) {
                            // Each value is stored in its string form, so a numeric parameter 5
                            // arrives as "5".
                            jsonObject.put(eachEntry.getKey(), eachEntry.getValue().asString());
                        }

                        // The call must be qualified because the listener's own onComplete(Task)
                        // hides the outer overload. onFailed needs no qualifier, since the
                        // listener declares no method of that name.
                        GoogleAdapter.this.onComplete(jsonObject);

                    } catch (Exception e) {
                        // JSONObject.put throws the checked JSONException, and any exception in
                        // the copy is reported as a failure.
                        e.printStackTrace();
                        onFailed();
                    }
                } else {
                    onFailed();
                }

                // The listener is removed after notification whatever the outcome, so it hears
                // about this fetch once. Listeners added by other fetches that are still pending
                // stay on the list.
                removeCallBack(callBack);
            }
        });
    }

    @Override
    public String getConfig(String key) {

        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] getConfig: " + key);
        }

        if (!isInit) {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            return "";
        }

        String value = mFirebaseRemoteConfig.getString(key);
        // A missing key reads as an empty string, so empty and absent values both come back as "".
        if (TextUtils.isEmpty(value)) {
            if (isDebug) {
                Log.i(TOP_TAG, "[" + TAG + " - getConfig] failed - " + key);
            }
            return "";
        }

        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + " - getConfig] success - " + key + " : " + value);
        }

        return value;
    }

}
