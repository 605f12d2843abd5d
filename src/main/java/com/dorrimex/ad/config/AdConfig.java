/*
 * Keeps one lazily created AdConfig. Given the activity's ad adapters, it reads the app's
 * meta-data bundle once and settles one AdConfigValue per lower-cased ad name: the first adapter
 * met with that name decides it, and each later adapter of the name is pointed at the same object.
 * Parsing fills AdConfigValue's public fields by reflection, one JSON key at a time.
 */
package com.dorrimex.ad.config;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorrimex.ad.adapter.AdBaseAdapter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads each ad network's settings from the application meta-data "<adName lower-case>.ad.config",
 * a JSON object whose keys are AdConfigValue's field names. Every adapter of one network shares
 * one AdConfigValue; a network with no entry keeps the defaults.
 */
public class AdConfig {
    private static final String TOP_TAG = "AdManager";
    private static AdConfig _ins;

    /**
     * Created on the first call and kept after that; nothing resets it.
     */
    public static AdConfig getIns() {
        if (_ins == null) {
            _ins = new AdConfig();
        }
        return _ins;
    }

    public void requestConfig(Activity activity, List<AdBaseAdapter> adapters) {
        Bundle metaData = null;
        // If the package lookup fails, metaData stays null, and each network keeps its first
        // adapter's current value.
        try {
            metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, AdConfigValue> values = new HashMap<>();
        for (AdBaseAdapter adapter : adapters) {
            // Names that differ only in case share one key. For example, "AdMob" and "admob" both
            // read "admob.ad.config".
            String name = adapter.adName().toLowerCase();
            if (!values.containsKey(name)) {
                String data = metaData == null ? null : metaData.getString(name + ".ad.config");
                // An empty or missing entry stores the first adapter's own AdConfigValue, so later
                // adapters of that name share that adapter's object rather than a fresh one.
                values.put(name, TextUtils.isEmpty(data) ? adapter.mConfigValue : parse(data));
            }
            adapter.mConfigValue = values.get(name);
        }
    }

    private AdConfigValue parse(String data) {
        AdConfigValue value = new AdConfigValue();
        try {
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getField finds only public fields, inherited ones included. An unknown key
                // throws here and ends the loop.
                Field field = AdConfigValue.class.getField(key);
                if (field.getType() == int.class) {
                    field.setInt(value, json.getInt(key));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(value, json.getBoolean(key));
                } else {
                    field.set(value, json.getString(key));
                }
            }
        } catch (Exception e) {
            // A failure keeps the fields set before it. Keys not yet read stay at their defaults,
            // and the partly filled object is still returned.
            Log.e(TOP_TAG, "AdConfig: " + e);
        }
        return value;
    }
}
