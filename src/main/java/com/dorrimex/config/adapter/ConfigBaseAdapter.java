/*
 * Base for remote-config providers. It holds the host activity, an init flag, a debug flag and a
 * list of listeners; onComplete and onFailed pass each result to every listener on that list.
 * Subclasses override configName, fetch and getConfig. The defaults here do nothing, name the
 * provider "Base" and return an empty string.
 */
package com.dorrimex.config.adapter;

import android.app.Activity;

import com.dorrimex.config.ConfigManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfigBaseAdapter {

    protected static final String TOP_TAG = "ConfigManager";

    protected boolean isInit = false;
    protected boolean isDebug = false;

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    protected Activity mActivity;

    public void initConfig(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public String configName() {
        return "Base";
    }

    /**
     * Created on the first addCallBack and null until then, so every method that reads it checks
     * for null first.
     */
    private ArrayList<ConfigManager.ConfigCallBack> callBacks;

    /**
     * Duplicates and null are accepted; a callback added twice is notified twice.
     */
    public void addCallBack(ConfigManager.ConfigCallBack callBack) {
        if (callBacks == null) {
            callBacks = new ArrayList<>();
        }
        callBacks.add(callBack);
    }

    /**
     * ArrayList.remove drops only the first equal entry.
     */
    public void removeCallBack(ConfigManager.ConfigCallBack callBack) {
        if (callBacks == null) {
            return;
        }
        callBacks.remove(callBack);
    }

    /**
     * Every registered callback is told, not just the one behind the current fetch. Null entries
     * are skipped. A copy is walked, so a callback may fetch again.
     */
    public void onComplete(JSONObject jsonObject) {
        if (callBacks == null) {
            return;
        }
        for (ConfigManager.ConfigCallBack callBack : new ArrayList<>(callBacks)) {
            if (callBack != null) {
                callBack.onComplete(jsonObject);
            }
        }
    }

    /**
     * Same fan-out as onComplete, used when a fetch fails.
     */
    public void onFailed() {
        if (callBacks == null) {
            return;
        }
        for (ConfigManager.ConfigCallBack callBack : new ArrayList<>(callBacks)) {
            if (callBack != null) {
                callBack.onFailed();
            }
        }
    }

    public String getConfig(String key) {
        return "";
    }

    public void fetch(ConfigManager.ConfigCallBack callBack) {
    }

}
