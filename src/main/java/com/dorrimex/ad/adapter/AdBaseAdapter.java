/*
 * Defines the lifecycle and per-format hooks that an ad network adapter overrides, with empty
 * defaults for loading, showing and hiding banner, interstitial, rewarded video, native, float,
 * box and splash ads. initAd only stores the Activity and a start time, and loadAllAds then
 * requests every format in one pass on the UI thread. Each isXReady check starts a load when its
 * flag is false. tryInitAd and tryLoadInterAds retry with doubling delays on Timer threads and
 * post the work back to the UI thread, and onDestroy cancels both pending timers.
 */
package com.dorrimex.ad.adapter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dorrimex.ad.AdManager.AdCallBack;
import com.dorrimex.ad.config.AdConfigValue;

import java.util.Timer;
import java.util.TimerTask;

public class AdBaseAdapter {
    protected static final String TOP_TAG = "AdManager";
    /**
     * No ready or loading flag is written in this class; only the isXReady methods read the ready
     * flags.
     */
    protected boolean isBannerReady = false;
    protected boolean isInterReady = false;
    protected boolean isVideoReady = false;
    protected boolean isNativeReady = false;
    protected boolean isFloatReady = false;
    protected boolean isBoxReady = false;
    protected boolean isSplashReady = false;
    protected boolean isBannerLoading = false;
    protected boolean isInterLoading = false;
    protected boolean isVideoLoading = false;
    protected boolean isVideoPlayFinish = false;
    protected boolean isNativeLoading = false;
    protected boolean isFloatLoading = false;
    protected boolean isBoxLoading = false;
    protected boolean isSplashLoading = false;
    protected boolean isTryShowBanner = false;
    /**
     * Set to true by loadAllAds before its Activity check, so it is true even when no load was
     * posted.
     */
    public boolean isInit=false;

    protected boolean isDebug=false;
    protected boolean isRemoveAds=false;
    /**
     * Set by setFirstInit, or to true at the end of the first UI-thread pass of loadAllAds.
     */
    protected boolean hasFirstInit=false;
    /**
     * Only ever incremented here, so it both grows the init retry delay and, once above zero,
     * makes loadAllAds skip the splash load.
     */
    private int mTryInitCount = 0;
    private int mTryInterLoadCount = 0;
    /**
     * Wall-clock milliseconds captured by initAd; nothing in this class reads it.
     */
    protected long mSplashLoadTime = 0L;

    protected Activity mActivity;
    public AdCallBack adSplashCallBack;
    protected AdCallBack adBannerCallBack;
    protected AdCallBack adVideoCallBack;
    protected AdCallBack adInterCallBack;
    protected AdCallBack adNativeCallBack;
    protected AdCallBack adFloatCallBack;
    protected AdCallBack adBoxCallBack;

    /**
     * Each timer runs one delayed task and is cancelled and replaced on the next retry or stop
     * call.
     */
    private Timer mInitTimer;
    private Timer mInterLoadTimer;

    public AdConfigValue mConfigValue = new AdConfigValue();

    public void setDebug(boolean isDebug){
        this.isDebug=isDebug;
    }

    public void setFirstInit(boolean firstInit){
        this.hasFirstInit=firstInit;
    }
    public void setRemoveAds(boolean removeAds){this.isRemoveAds=removeAds;}

    /**
     * Loads no ads itself; loadAllAds is the separate call that starts loading.
     */
    public void initAd(Activity activity) {
        mActivity = activity;
        mSplashLoadTime = System.currentTimeMillis();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onTrimMemory(int level) {
    }

    public void onDestroy() {
        stopTryInitAd();
        stopTryLoadInterAds();
    }

    public String adName(){
        return "Base";
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void loadAllAds(){
        // Cancelling first keeps a pending init retry from running initAd again after loading has
        // begun.
        stopTryInitAd();
        isInit = true;
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The splash load runs only when no init retry has ever been scheduled, because
                // mTryInitCount is never reset.
                if (mTryInitCount == 0) {
                    loadSplashAds();
                }
                loadBannerAds();
                loadInterAds();
                loadNativeAds();
                loadRewardAds();
                loadFloatAds();
                loadBoxAds();
                hasFirstInit = true;
            }
        });
    }
    //-----------------------Banner----------------------------
    public void loadBannerAds(){

    }
    /**
     * Returns the flag as it stands after the load call, so a load started here shows up only if
     * the override sets the flag before returning; the other isXReady methods follow the same
     * pattern.
     */
    public boolean isBannerReady() {
        if(!isBannerReady){
            loadBannerAds();
        }
        return isBannerReady;
    }
    public void showBanner(AdCallBack callBack){

    }
    public void hideBanner(){

    }
    //-----------------------Inter----------------------------

    public void loadInterAds(){

    }
    public boolean isInterReady() {
        if(!isInterReady){
            loadInterAds();
        }
        return isInterReady;
    }
    public void showInter(AdCallBack callBack){

    }
    //-----------------------Video----------------------------

    public void loadRewardAds(){

    }
    public boolean isVideoReady(){
        if(!isVideoReady){
            loadRewardAds();
        }
        return isVideoReady;
    }

    public void showVideo(AdCallBack callBack){

    }

    //-----------------------Native----------------------------

    public void loadNativeAds(){

    }
    public boolean isNativeReady(){
        if(!isNativeReady){
            loadNativeAds();
        }
        return isNativeReady;
    }
    public void showNative(ViewGroup viewGroup,AdCallBack callBack){
    }
    public void hideNative(){
    }

    //-----------------------Float----------------------------

    public void loadFloatAds(){

    }
    public boolean isFloatReady() {
        if (!isFloatReady){
            loadFloatAds();
        }
        return isFloatReady;
    }
    public void showFloat(ViewGroup viewGroup,AdCallBack callBack){

    }
    public void hideFloat(){

    }

    //-----------------------Box----------------------------

    public void loadBoxAds(){

    }
    public boolean isBoxReady(){
        if(!isBoxReady){
            loadBoxAds();
        }
        return isBoxReady;
    }
    public void showBox(ViewGroup viewGroup,AdCallBack callBack){

    }
    public void hideBox(){

    }

    //-----------------------Splash----------------------------

    public void loadSplashAds(){

    }
    public boolean isSplashReady(){
        if(!isSplashReady){
            loadSplashAds();
        }
        return isSplashReady;
    }
    public void showSplash(AdCallBack callBack){

    }

    //-----------------------Try----------------------------

    public void tryInitAd() {
        // Each call increments the count before scheduling, so the delays are 2 s, 4 s, 8 s and so
        // on, with no upper limit.
        stopTryInitAd();
        if (mActivity == null) return;
        mTryInitCount++;
        mInitTimer = new Timer();
        mInitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so initAd is posted to the UI thread,
                // using mActivity as it is when the timer fires.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAd(mActivity);
                    }
                });
            }
        }, (int) Math.pow(2, mTryInitCount) * 1000L);
    }

    private void stopTryInitAd() {
        if (mInitTimer != null) {
            mInitTimer.cancel();
            mInitTimer = null;
        }
    }

    public void tryLoadInterAds() {
        stopTryLoadInterAds();
        // Allows at most 10 scheduled retries, with delays 2 s up to 1024 s, until
        // finishTryLoadInterAds resets the count.
        if (mTryInterLoadCount >= 10) return;
        if (mActivity == null) {
            return;
        }
        mTryInterLoadCount++;
        mInterLoadTimer = new Timer();
        mInterLoadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadInterAds();
                    }
                });
            }
        }, (int) Math.pow(2, mTryInterLoadCount) * 1000L);
    }

    private void stopTryLoadInterAds() {
        if (mInterLoadTimer != null) {
            mInterLoadTimer.cancel();
            mInterLoadTimer = null;
        }
    }

    /**
     * Resets the backoff so that the next failure starts again at a 2 s delay.
     */
    public void finishTryLoadInterAds() {
        mTryInterLoadCount = 0;
        stopTryLoadInterAds();
    }
}
