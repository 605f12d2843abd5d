/*
 * Forwards analytics events to Facebook App Events. The static block registers one instance with
 * AnalyticsManager when the class loads. initAnalytics sets SDK debug and logging options and
 * creates the logger. reportEvent turns each event's parameter map into a Bundle and logs it
 * either as a purchase, when an "iap" entry is present, or as a named event. Events named
 * "UserProperty" are dropped, and any call made before initAnalytics is ignored.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorrimex.analytics.AnalyticsManager;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FacebookAdapter extends AnalyticsBaseAdapter {
    private static final String TAG = "Facebook";
    private AppEventsLogger mLogger;

    static {
        // Runs once per class load, so the adapter is registered only if something loads this
        // class.
        AnalyticsManager.ins().addAdapter(new FacebookAdapter());
    }

    @Override
    public String analyticsName() {
        return TAG;
    }
    @Override
    public void initAnalytics(Activity activity, String channel) {
        super.initAnalytics(activity, channel);
        if (isDebug){
            Log.i("AnalyticsManager", "[" + TAG + "]" + " Init Analytics");
        }
        FacebookSdk.setIsDebugEnabled(isDebug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        mLogger = AppEventsLogger.newLogger(activity.getApplicationContext());
        isInit=true;
    }
    @Override
    public void reportEvent(String eventId, HashMap<String,Object> eventParams){
        // isInit becomes true only after mLogger is created, so mLogger is non-null past this
        // check.
        if(!isInit) return;
        if (isDebug)Log.i("AnalyticsManager", "[" + TAG + " - reportEvent]" + " EventId: " + eventId+" "+eventParams.toString());

        // A "UserProperty" event, in any letter case, is accepted but sends nothing to Facebook.
        if(eventId.equalsIgnoreCase("UserProperty")){

        }else{
            Bundle bundle=new Bundle();
            Iterator<Map.Entry<String, Object>> iterator = eventParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // Integer, Double, Float, Long and Boolean values keep their types, and anything
                // else is stored as its toString; a null value throws here.
                if(entry.getValue() instanceof Integer){
                    bundle.putInt(entry.getKey(),(int)entry.getValue());
                }else if(entry.getValue() instanceof Double){
                    bundle.putDouble(entry.getKey(),(double)entry.getValue());
                }else if(entry.getValue() instanceof Float){
                    bundle.putFloat(entry.getKey(),(float)entry.getValue());
                }else if(entry.getValue() instanceof Long){
                    bundle.putLong(entry.getKey(),(Long)entry.getValue());
                }else if(entry.getValue() instanceof Boolean){
                    bundle.putBoolean(entry.getKey(),(boolean)entry.getValue());
                }else{
                    bundle.putString(entry.getKey(),entry.getValue().toString());
                }
            }
            // The "iap" value's text must parse as JSON with a numeric "amount" and an ISO 4217
            // "currency"; for example {"amount":0.99,"currency":"USD"} logs a 0.99 USD purchase
            // with the bundle as parameters, and the bundle also holds the raw "iap" string. On a
            // parse failure or an unknown currency, the exception is printed and nothing is
            // logged.
            if(eventParams.containsKey("iap")){
                try {
                    JSONObject json_data = new JSONObject(eventParams.get("iap").toString());
                    mLogger.logPurchase(
                            BigDecimal.valueOf(json_data.getDouble("amount")),
                            Currency.getInstance(json_data.getString("currency")),
                            bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                mLogger.logEvent(eventId,bundle);
            }
        }
    }

}
