/* Stand-in for Firebase Remote Config: a held server template (key -> value text) which a fetch
   makes the active values. */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> template = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Test hook: the server template that the next fetch gets. */
    public static void setTemplate(Map<String, String> values) {
        instance.template.clear();
        instance.template.putAll(values);
    }

    /** Test hook: empty template, no active values, no settings. */
    public static void reset() {
        instance.template.clear();
        instance.active.clear();
        instance.settings = null;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Unlike Firebase, this stub makes no network call and ignores the stored settings, so the
     * minimum fetch interval never throttles a fetch; the held template simply becomes the active
     * values on the main thread.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean changed = !active.equals(template);
            active.clear();
            active.putAll(template);
            source.setResult(changed);
        });
        return source.getTask();
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : active.entrySet()) {
            String text = entry.getValue();
            all.put(entry.getKey(), () -> text);
        }
        return all;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(active.get(key).trim());
        } catch (RuntimeException e) {
            return 0.0;
        }
    }
}
