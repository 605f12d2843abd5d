package com.dorrimex;

import android.app.Activity;

import com.dorrimex.ad.AdManager;
import com.dorrimex.analytics.AnalyticsManager;
import com.dorrimex.config.ConfigManager;
import com.dorrimex.sns.SNSManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The plug-in's start. The game creates a store flavour of this class (MOM) and calls it; results
 * reach the game through UnityPlayer.UnitySendMessage, to one receiver object.
 */
public abstract class MOMBase {
	protected static final String GAME_OBJECT = "MOM";
	protected static final String CALLBACK_METHOD = "OnCallback";
	protected static final String EVENT_METHOD = "OnEvent";

	/** The adapter classes whose static blocks register them with their managers. */
	static final String[] ADAPTERS = {
			"com.dorrimex.ad.adapter.AdMobAdapter",
			"com.dorrimex.analytics.adapter.GoogleAdapter",
			"com.dorrimex.analytics.adapter.FacebookAdapter",
			"com.dorrimex.config.adapter.GoogleAdapter",
			"com.dorrimex.sns.adapter.GoogleAdapter",
			"com.dorrimex.sns.adapter.FacebookAdapter"};

	public abstract JSONObject getConfig();

	public abstract String getMarketURL();

	public abstract void doPurchases(String data, int callback);

	public abstract void doConsumable(String data, int callback);

	public abstract void doQueryPurchases(String data, int callback);

	public abstract void doCheckSubscription(String data, int callback);

	public abstract void doUpdatePrice(String data);

	public abstract void doInitLeaderboard();

	public abstract void doShowLeaderboard(String leaderboardID);

	public abstract void doReportLeaderboard(String leaderboardID, String score);

	public void doInit(int callback) {
		Activity activity = UnityPlayer.currentActivity;
		// The adapters' static blocks register them with their managers
		for (String name : ADAPTERS) {
			try {
				Class.forName(name);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		ConfigManager.ins().initConfig(activity);
		AnalyticsManager.ins().initAnalytics(activity, getConfig().optString("TypeName"));
		SNSManager.ins().initSNS(activity);
		AdManager.ins().initAd(activity, new AdManager.AdCallBack() {
			@Override
			public void onStart(JSONObject data) {
				doEvent("Splash.Start", data);
			}

			@Override
			public void onFinish(JSONObject data) {
				doEvent("Splash.Finish", data);
			}

			@Override
			public void onClick(JSONObject data) {
				doEvent("Splash.Click", data);
			}
		});
		ConfigManager.ins().fetch(null);
		doCallback(callback, getConfig());
	}

	/**
	 * Sends {"Callback": id, "Status": true, "Data": data} to the game, or "Status": false with no
	 * data when data is null.
	 */
	protected void doCallback(int callback, JSONObject data) {
		sendToGame(CALLBACK_METHOD, "Callback", callback, data);
	}

	/** Sends {"Event": name, "Status": ..., "Data": data} to the game, in doCallback's form. */
	protected void doEvent(String name, JSONObject data) {
		sendToGame(EVENT_METHOD, "Event", name, data);
	}

	private void sendToGame(String method, String key, Object value, JSONObject data) {
		JSONObject message = new JSONObject();
		try {
			message.put(key, value);
			message.put("Status", data != null);
			if (data != null) message.put("Data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message.toString());
	}

	protected void doReportEvent(String eventId, HashMap<String, Object> params) {
		AnalyticsManager.ins().reportEvent(eventId, params);
	}
}
