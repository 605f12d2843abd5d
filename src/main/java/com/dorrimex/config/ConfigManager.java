/*
 * Holds config adapters in a lazily created singleton and passes each call on to them in the order
 * they were added. Adapters must be added before initConfig, since that sets debug on and
 * initializes only the adapters present at that moment; fetch and addCallBack likewise reach only
 * adapters already in the list.
 */
package com.dorrimex.config;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.dorrimex.config.adapter.ConfigBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfigManager {

    public interface ConfigCallBack {
        void onComplete(JSONObject result);

        void onFailed();
    }

    private static final String TOP_TAG = "ConfigManager";

    private static ConfigManager _ins;

    public static ConfigManager ins() {
        if (_ins == null) {
            _ins = new ConfigManager();
            // The list is made together with the instance, so addAdapter works on the first ins()
            // call.
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    private List<ConfigBaseAdapter> mAdapters;

    public void addAdapter(ConfigBaseAdapter adapter) {
        mAdapters.add(adapter);
    }

    private boolean isDebug = false;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * If mAdapters is empty, initConfig only sets the flag and may log, and fetch does nothing.
     */
    public void initConfig(Activity activity) {

        // Replaces any value from setDebug with the app's debuggable flag.
        isDebug = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (isDebug) {
            Log.i(TOP_TAG, "initConfig");
        }

        for (ConfigBaseAdapter adapter : mAdapters) {
            adapter.setDebug(isDebug);
            adapter.initConfig(activity);
        }
    }

    public void fetch(ConfigCallBack callBack) {

        if (isDebug) {
            Log.i(TOP_TAG, "fetch");
        }

        for (ConfigBaseAdapter adapter : mAdapters) {
            // Every adapter gets the same callback object, which may be null, as MOMBase.doInit
            // passes.
            adapter.fetch(callBack);
        }
    }

    /**
     * The callback stays with every adapter, so it hears each fetch that completes.
     */
    public void addCallBack(ConfigCallBack callBack) {
        for (ConfigBaseAdapter adapter : mAdapters) {
            adapter.addCallBack(callBack);
        }
    }

    /**
     * The first adapter's non-empty value, else "".
     */
    public String getConfig(String key) {
        for (ConfigBaseAdapter adapter : mAdapters) {
            String value = adapter.getConfig(key);
            // TextUtils.isEmpty counts null as empty, so an adapter that returns null or "" is
            // skipped. For example, if the first adapter gives "" and the second gives "5", the
            // result is "5".
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

}
