/* Stand-in for what Google Mobile Ads' full-screen ads (interstitial, rewarded, app-open) share:
   a load succeeds for a unit id of AdMob's form; show() reports shown, impression, a paid event
   and dismissal on the main thread. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Function;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() { };
    private OnPaidEventListener onPaidEventListener = value -> { };
    private boolean immersiveMode;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo(adUnitId);
    }

    static boolean isAdMobUnitId(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    protected static <T> void load(String adUnitId, AdLoadCallback<T> callback, Function<String, T> ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isAdMobUnitId(adUnitId)) {
                callback.onAdLoaded(ad.apply(adUnitId));
            } else {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID: " + adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }

    /** The ad runs its course; beforeDismiss (the reward, say) comes just before dismissal. */
    protected void present(Runnable beforeDismiss) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        OnPaidEventListener paid = onPaidEventListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            paid.onPaidEvent(new AdValue(0, "USD"));
            beforeDismiss.run();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
