/*
 * Singleton registry that routes social sign-in calls to provider adapters, which add themselves
 * through addAdapter. initSNS gives each adapter the activity and the debug flag. signIn picks one
 * adapter by name, while signOut and onActivityResult go to all of them. Callers receive a
 * JSONObject, or null when no adapter could act.
 */
package com.dorrimex.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.sns.adapter.SNSBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SNSManager {

    public interface SNSCallBack {
        void onComplete(JSONObject response);
    }

    private static final String TOP_TAG = "SNSManager";

    private static SNSManager _ins;

    public static SNSManager ins() {
        if (_ins == null) {
            _ins = new SNSManager();
            // The list is created only here, so addAdapter must be reached through ins().
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    private List<SNSBaseAdapter> mAdapters;

    public void addAdapter(SNSBaseAdapter adapter) {
        mAdapters.add(adapter);
    }

    private boolean isDebug = false;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void initSNS(Activity activity) {

        if (isDebug) {
            Log.i(TOP_TAG, "initSNS");
        }

        // This overwrites any value from setDebug. From here on, the app's debuggable flag decides
        // logging for the manager and for every adapter, so setDebug only affects calls made
        // before initSNS.
        isDebug = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        for (SNSBaseAdapter adapter : mAdapters) {
            adapter.setDebug(isDebug);
            adapter.initSNS(activity);
        }
    }

    public void signIn(String snsName, SNSCallBack callBack) {

        if (isDebug) {
            Log.i(TOP_TAG, "signIn");
        }

        // The first adapter whose snsName matches handles the call; with no match the callback
        // receives null.
        for (SNSBaseAdapter adapter : mAdapters) {
            if (adapter.snsName().equals(snsName)) {
                adapter.signIn(callBack);
                return;
            }
        }

        if (callBack != null) {
            callBack.onComplete(null);
        }
    }

    public void signOut(SNSCallBack callBack) {

        if (isDebug) {
            Log.i(TOP_TAG, "signOut");
        }

        if (mAdapters.size() <= 0) {
            if (callBack != null) {
                callBack.onComplete(null);
            }
            return;
        }

        // Every adapter gets the same callback, so with two initialized adapters it is called
        // twice.
        for (SNSBaseAdapter adapter : mAdapters) {
            adapter.signOut(callBack);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (isDebug) {
            Log.i(TOP_TAG, "onActivityResult");
        }

        // Each adapter decides for itself whether the result belongs to it.
        for (SNSBaseAdapter adapter : mAdapters) {
            adapter.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
