package com.dorrimex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static helpers: the app's saved values, locale and package checks, screen sizes, views and a
 * JSON POST.
 */
public class MOMUtil {
	private static final String PREFS_NAME = "MOM";
	/** The EEA countries and the UK, as ISO 3166 country codes. */
	private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
			"EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
			"SI", "ES", "SE", "IS", "LI", "NO", "GB");
	/** Sizes given to adjustPx are for a screen whose shorter side is this many px. */
	private static final float REFERENCE_WIDTH = 1080f;

	public interface OnResponseListener {
		void onSuccess(String response);

		void onError(String error);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String loadDataforKey(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveDataforKey(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void deleteDataforKey(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}

	public static float getFloat(Context context, String key, float defValue) {
		return prefs(context).getFloat(key, defValue);
	}

	public static void saveFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).apply();
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void saveLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static boolean isEU() {
		return EU_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.ROOT));
	}

	/** True when the package is installed as a system (preinstalled) app. */
	public static boolean checkPreinstallApp(String packageName) {
		try {
			ApplicationInfo info = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(packageName, 0);
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Scales a size in px for a 1080-px-wide screen to the shorter side of this display. */
	public static int adjustPx(Context context, int px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int shorter = Math.min(metrics.widthPixels, metrics.heightPixels);
		return Math.round(px * shorter / REFERENCE_WIDTH);
	}

	public static void removeSelfFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * POSTs the JSON body in the given charset on a background thread. A 2xx status answers the
	 * response body to onSuccess, anything else onError.
	 */
	public static void postRequest(final String url, final JSONObject body, final String charset,
			final OnResponseListener listener) {
		new Thread(() -> {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes(charset));
				}
				int code = connection.getResponseCode();
				if (code < 200 || code >= 300) {
					listener.onError("HTTP " + code);
					return;
				}
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					in.transferTo(response);
				}
				listener.onSuccess(response.toString(charset));
			} catch (Exception e) {
				listener.onError(e.toString());
			} finally {
				if (connection != null) connection.disconnect();
			}
		}).start();
	}
}
