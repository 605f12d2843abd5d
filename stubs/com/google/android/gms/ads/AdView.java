/* Stand-in for Google Mobile Ads' AdView: a banner view. A load succeeds for a unit id of AdMob's
   form; a loaded banner reports its impression and paid event once it is attached to a window. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener = new AdListener() { };
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean impressionReported;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId + " " + request);
        responseInfo = null;
        impressionReported = false;
        String unitId = adUnitId;
        mainHandler.post(() -> {
            if (destroyed) return;
            if (FullScreenAd.isAdMobUnitId(unitId)) {
                responseInfo = new ResponseInfo(unitId);
                adListener.onAdLoaded();
                if (isAttachedToWindow()) reportImpression();
            } else {
                adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID: " + unitId));
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    // A banner is as high as its AdSize unless its parent or layout params ask for less.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize != null) {
            int px = Math.round(adSize.height * getResources().getDisplayMetrics().density);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(px, heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Once per load, when the loaded banner is on a window.
    private void reportImpression() {
        if (responseInfo == null || impressionReported || destroyed) return;
        impressionReported = true;
        mainHandler.post(() -> {
            if (destroyed) return;
            adListener.onAdImpression();
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(0, "USD"));
        });
    }
}
