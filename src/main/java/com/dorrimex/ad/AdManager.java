/*
 * Coordinates a list of ad adapters as one singleton. It initializes them once (after the consent
 * flow when MOMUtil.isEU() holds), persists the remove-ads and first-init flags, and forwards
 * activity lifecycle and key events to every adapter. Banner, native, float and box requests start
 * a Timer that fires once a second; each tick posts a message to a Handler, which calls the
 * matching tryShow method on the handler's thread. That method picks the lowest-priority-value
 * ready adapter. Adapters must be added before initAd, and every show or lifecycle call is ignored
 * until the init message sets isInit. All selection sorts reorder the same shared mAdapters list
 * in place.
 */
package com.dorrimex.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrimex.MOMUtil;
import com.dorrimex.ad.adapter.AdBaseAdapter;
import com.dorrimex.ad.config.AdConfig;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdManager {
    private static final String TOP_TAG = "AdManager";
    /**
     * Created lazily by ins() and shared by all callers for the life of the process.
     */
    private static AdManager _ins;

    /**
     * Message codes that StaticHandler switches on; each code maps to one manager method.
     */
    private static final int MSG_AD_INIT_ALL = 110;
    private static final int MSG_AD_SHOW_BANNER = 112;
    private static final int MSG_AD_SHOW_NATIVE = 113;
    private static final int MSG_AD_SHOW_FLOAT = 114;
    private static final int MSG_AD_SHOW_BOX = 115;

    /**
     * Storage keys for MOMUtil; the values are saved as "true" or "false" strings and read back
     * with Boolean.parseBoolean.
     */
    private static final String AD_FIRST_INIT = "AD_FIRST_INIT";
    private static final String AD_REMOVE = "AD_REMOVE";
    private static final String AD_PLACEMENT_DEFAULT = "AD_PLACEMENT_DEFAULT";

    /**
     * Callback passed through to the adapter that shows the ad; the manager itself never invokes
     * these methods.
     */
    public interface AdCallBack {
        void onStart(JSONObject data);//广告开始展示
        void onFinish(JSONObject data);//广告完成展示
        void onClick(JSONObject data);//广告点击
    }
    private Activity mActivity;
    private List<AdBaseAdapter> mAdapters;
    /**
     * For each of banner, native, float and box, isTryShow is true while its poll timer runs, and
     * hasShow is true from the moment an adapter is told to show until the matching hide call.
     */
    private boolean isTryShowBanner = false;
    private boolean hasShowBanner = false;
    private boolean isTryShowNative = false;
    private boolean hasShowNative = false;
    private boolean isTryShowFloat = false;
    private boolean hasShowFloat = false;
    private boolean isTryShowBox = false;
    private boolean hasShowBox = false;
    public boolean splashShowed = false;
    public boolean bannerShowed = false;
    public int bannerHeight = 165;
    public int floatHeight = 450;
    private boolean isRemoveAds = false;
    private boolean hasFirstInit = false;
    private boolean isPause = false;
    private boolean isInit = false;
    private boolean isDebug = false;
    /**
     * Created in initAd, so showing or polling before initAd would find it null.
     */
    private StaticHandler mHandler;
    private Timer mBannerTimer;
    private Timer mNativeTimer;
    private Timer mFloatTimer;
    private Timer mBoxTimer;
    private AdCallBack adSplashCallback;
    private AdCallBack adBannerCallback;
    private AdCallBack adNativeCallback;
    private AdCallBack adFloatCallback;
    private AdCallBack adBoxCallback;
    private String mNativeViewPos;
    private String mFloatViewPos;
    private String mBoxViewPos;

    /**
     * On the first call it builds the instance with an empty adapter list, so addAdapter can be
     * called before initAd.
     */
    public static AdManager ins() {
        if(_ins==null)
        {
            _ins = new AdManager();
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    /**
     * Duplicates are not filtered; an adapter added twice is initialized, loaded and forwarded
     * events twice.
     */
    public void addAdapter(AdBaseAdapter adapter)
    {
        mAdapters.add(adapter);
    }

    /**
     * initAd later overwrites this with the app's debuggable flag, so only a call made after
     * initAd lasts.
     */
    public void setDebug(boolean isDebug){
        this.isDebug = isDebug;
    }

    /***** 初始化、配置 *****/

    public void initAd(Activity activity,AdCallBack callBack) {
        if(isDebug) Log.i(TOP_TAG, "initAd");
        // isInit becomes true only when the init message is handled, so this guard blocks repeat
        // calls only after that point.
        if(isInit) return;
        mActivity = activity;
        adSplashCallback = callBack;
        // Debug logging follows FLAG_DEBUGGABLE, which the build sets for debug variants.
        isDebug = (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;//设置调试模式为Debug
        // parseBoolean returns false for anything but "true" (ignoring case), including a missing
        // value, so a first launch starts with ads enabled.
        isRemoveAds = Boolean.parseBoolean(MOMUtil.loadDataforKey(mActivity, AD_REMOVE));
        hasFirstInit = Boolean.parseBoolean(MOMUtil.loadDataforKey(mActivity, AD_FIRST_INIT));
        // A Handler built this way binds to the Looper of the calling thread, so initAd should run
        // on the main thread for the init and show work to happen there.
        mHandler = new StaticHandler(this);
        AdConfig.getIns().requestConfig(mActivity,mAdapters);
        // In the EU the consent info is refreshed before any ad SDK starts; elsewhere the init
        // message is posted at once.
        if(MOMUtil.isEU()){
            // 设置 TagForUnderAgeOfConsent。
            final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
            // The success and failure paths both end by posting MSG_AD_INIT_ALL, so ads initialize
            // whether consent was updated, a form was shown, or the request failed.
            consentInformation.requestConsentInfoUpdate(
                    mActivity,//需要传送一个activity调用上下文。
                    params,
                    // 传递一个成功的委托和失败的委托函数
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                    // 成功回调，当ConsentInformation状态更新成功。检查是否有问卷需要加载和显示。
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            mActivity,
                            new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    // UMP also invokes this listener when no form is required, so
                                    // initialization still proceeds when nothing is shown;
                                    // formError is not inspected.
                                    Message msg = Message.obtain();
                                    msg.what = MSG_AD_INIT_ALL;
                                    mHandler.sendMessage(msg);
                                }
                            });
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            // 更新ConsentInformation状态失败，直接初始化广告
                            Message msg = Message.obtain();
                            msg.what = MSG_AD_INIT_ALL;
                            mHandler.sendMessage(msg);
                        }
                    });
        }else{
            // Posted rather than called directly, so initAllAds runs on the handler's thread after
            // initAd returns.
            Message msg = Message.obtain();
            msg.what = MSG_AD_INIT_ALL;
            mHandler.sendMessage(msg);
        }
    }

    public void updateConfig(boolean isLocalRemove) {
        // Before initialization the new value is neither stored nor passed on; initAd later reads
        // the stored value instead.
        if(!isInit) return;
        isRemoveAds = isLocalRemove;
        // The string concatenation stores "true" or "false", matching what initAd parses on the
        // next launch.
        MOMUtil.saveDataforKey(mActivity, AD_REMOVE, ""+isRemoveAds);
        for(AdBaseAdapter adapter : mAdapters){
            adapter.setRemoveAds(isRemoveAds);
        }
        if(isDebug) Log.i(TOP_TAG, "updateConfig - RemoveAds:"+isRemoveAds);
    }

    private void initAllAds() {
        // isInit is set before the loads below because each load method returns at once while it
        // is false.
        if(mAdapters==null) return;
        isInit = true;
        for(AdBaseAdapter adapter : mAdapters){
            adapter.setDebug(isDebug);
            adapter.setFirstInit(hasFirstInit);
            adapter.setRemoveAds(isRemoveAds);
            adapter.initAd(mActivity);
            // The splash callback is assigned after adapter.initAd and before loadSplashAds, so
            // the adapter has it when the splash load starts.
            adapter.adSplashCallBack = adSplashCallback;
            adapter.loadSplashAds();
        }
        loadBannerAds();
        loadInterAds();
        loadRewardAds();
        loadNativeAds();
        loadFloatAds();
        loadBoxAds();
        if(isDebug) Log.i(TOP_TAG, "initAd Finish - HasFirstInit:"+hasFirstInit+" RemoveAds:"+isRemoveAds);
        // On first launch adapters are initialized with firstInit false, then the flag is saved as
        // true. For example, launch one sees false and writes true, and launch two reads true from
        // storage.
        if(!hasFirstInit){
            hasFirstInit = true;
            MOMUtil.saveDataforKey(mActivity, AD_FIRST_INIT, ""+hasFirstInit);
            for(AdBaseAdapter apt : mAdapters){
                if(apt.isInit)
                    apt.setFirstInit(hasFirstInit);
            }
        }
    }

    /***** 横幅广告 *****/

    public void showBanner(AdCallBack callBack) {
        if(isDebug) Log.i(TOP_TAG, "showBanner");
        // A second call while polling or while a banner is shown is ignored, and its callback is
        // dropped; hideBanner clears hasShowBanner to allow a new request.
        if(!isInit || isTryShowBanner || hasShowBanner) return;
        // Cancels any leftover timer before a new one is created, so only one banner poll timer
        // exists.
        stopTryShowBanner();
        isTryShowBanner = true; //标记开始尝试展示横幅
        adBannerCallback = callBack;
        //尝试展示轮询
        mBannerTimer = new Timer();
        // Delay 0 and period 1000 ms: the first attempt is posted immediately, then one each
        // second until stopTryShowBanner cancels it. The TimerTask runs on the Timer's own thread,
        // so it only posts a message.
        mBannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_AD_SHOW_BANNER;
                mHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    private void tryShowBanner() {
        if(isPause) return;
        if(isDebug) Log.i(TOP_TAG, "tryShowBanner");
        // The outer loop only checks whether any adapter has banners enabled. If none does, the
        // loop ends and polling stops for good.
        for(AdBaseAdapter adapter : mAdapters){
            if(!adapter.mConfigValue.bannerEnable) continue;
            // A hide or a completed show can leave an already queued tick behind; this ends such a
            // tick and stops the timer.
            if(!isTryShowBanner || hasShowBanner) break;
            // Ascending order: an adapter with bannerPriority 1 is tried before one with 2. Every
            // path after this sort returns, so the outer loop is never advanced over the reordered
            // list.
            Collections.sort(mAdapters,(o1, o2) -> o1.mConfigValue.bannerPriority-o2.mConfigValue.bannerPriority);
            // Readiness is checked across all adapters, not only those with bannerEnable; the
            // first ready one in priority order wins.
            for(AdBaseAdapter apt : mAdapters){
                if(!apt.isBannerReady()) continue;
                hasShowBanner = true;
                stopTryShowBanner();
                apt.showBanner(adBannerCallback);
                return;
            }
            //暂无可用广告，继续轮询
            return;
        }
        // Reached when no adapter enables banners or the request was already ended.
        stopTryShowBanner();
    }

    public void hideBanner(){
        if(isDebug) Log.i(TOP_TAG, "hideBanner");
        // Polling stops even before initialization, but hide flags and adapter calls need isInit.
        stopTryShowBanner();
        if (!isInit) return;
        hasShowBanner = false; //设置横幅已展示状态
        for(AdBaseAdapter adapter : mAdapters){
            adapter.hideBanner();
        }
    }

    private void stopTryShowBanner() {
        if(isDebug) Log.i(TOP_TAG, "stopTryShowBanner");
        isTryShowBanner = false; //关闭尝试横幅展示状态
        if(mBannerTimer!=null){
            mBannerTimer.cancel();
            mBannerTimer = null;
        }
    }

    /***** 插屏/视频广告 *****/

    public boolean firstInterEnable(){
        // isInit is not checked, so the result reflects each adapter's config as it stands at call
        // time.
        boolean enable = false;
        for(AdBaseAdapter apt : mAdapters){
            if(apt.mConfigValue.firstInterEnable){
                enable = true;
                break;
            }
        }
        if(isDebug) Log.i(TOP_TAG, "firstInterEnable: "+enable);
        return enable;
    }

    public boolean splashEnable(){
        boolean enable = false;
        for(AdBaseAdapter apt : mAdapters){
            if(apt.mConfigValue.splashEnable){
                enable = true;
                break;
            }
        }
        if(isDebug) Log.i(TOP_TAG, "splashEnable: "+enable);
        return enable;
    }

    public boolean isInterReady() {
        if(isDebug) Log.i(TOP_TAG, "isInterReady");
        // True if any adapter is ready, regardless of priority; showInter then picks among the
        // ready ones by interPriority.
        if(!isInit) return false;
        for(AdBaseAdapter apt : mAdapters){
            if(apt.isInterReady()) return true;
        }
        return false;
    }

    public void showInter(String placement, AdCallBack callBack) {
        if(TextUtils.isEmpty(placement)) placement = AD_PLACEMENT_DEFAULT;
        if(isDebug) Log.i(TOP_TAG, "showInter:"+placement);
        if(!isInit) return;
        // The placement is only logged. With priorities 3 and 1, the adapter with 1 is asked
        // first; if none is ready, nothing is shown and the callback is never used.
        Collections.sort(mAdapters,(o1, o2) -> o1.mConfigValue.interPriority-o2.mConfigValue.interPriority);
        for(AdBaseAdapter apt : mAdapters){
            if(!apt.isInterReady()) continue;
            // break ensures that exactly one adapter shows, even if several are ready.
            apt.showInter(callBack);
            break;
        }
    }

    public boolean isVideoReady() {
        if(isDebug) Log.i(TOP_TAG, "isVideoReady");
        if(!isInit) return false;
        for(AdBaseAdapter apt : mAdapters){
            if(apt.isVideoReady()) return true;
        }
        return false;
    }

    public void showVideo(String placement, AdCallBack callBack) {
        if(TextUtils.isEmpty(placement)) placement = AD_PLACEMENT_DEFAULT;
        if(isDebug) Log.i(TOP_TAG, "showVideo:"+placement);
        if(!isInit) return;
        // Same selection as showInter but ordered by videoPriority; the sort also changes the
        // order that later loops over mAdapters see.
        Collections.sort(mAdapters,(o1, o2) -> o1.mConfigValue.videoPriority-o2.mConfigValue.videoPriority);
        for(AdBaseAdapter apt : mAdapters){
            if(!apt.isVideoReady()) continue;
            apt.showVideo(callBack);
            break;
        }
    }

    /***** 原生广告 *****/

    public void showNative(String viewPos,AdCallBack callBack) {
        if(isDebug) Log.i(TOP_TAG, "showNative");
        // A pending or shown request is detected by a stored position rather than by
        // isTryShowNative, so new calls are ignored until hideNative clears mNativeViewPos.
        if(!isInit || !TextUtils.isEmpty(mNativeViewPos) || hasShowNative) return;
        stopTryShowNative();
        isTryShowNative = true; //标记开始尝试展示原生广告
        mNativeViewPos = viewPos;
        adNativeCallback = callBack;
        //尝试展示轮询
        mNativeTimer = new Timer();
        mNativeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_AD_SHOW_NATIVE;
                mHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    private void tryShowNative() {
        if(isPause) return;
        if(isDebug) Log.i(TOP_TAG, "tryShowNative");
        for(AdBaseAdapter adapter : mAdapters){
            if(!adapter.mConfigValue.nativeEnable) continue;
            // An empty viewPos passes the guard in showNative but ends polling on the first tick
            // here, with nothing shown.
            if(!isTryShowNative || TextUtils.isEmpty(mNativeViewPos) || hasShowNative) break;
            Collections.sort(mAdapters,(o1, o2) -> o1.mConfigValue.nativePriority-o2.mConfigValue.nativePriority);
            for(AdBaseAdapter apt : mAdapters){
                if(!apt.isNativeReady()) continue;
                hasShowNative = true; //设置原生已展示状态
                stopTryShowNative();
                // A new container is built from the stored position at show time, so its size uses
                // the window size at that moment.
                apt.showNative(viewByPos(mNativeViewPos),adNativeCallback);
                return;
            }
            //暂无可用广告，继续轮询
            return;
        }
        stopTryShowNative();
    }

    public void hideNative(){
        if(isDebug) Log.i(TOP_TAG, "hideNative");
        // Cleared before stopping, so an already queued tick sees an empty position and exits.
        mNativeViewPos = null;
        stopTryShowNative();
        if(!isInit) return;
        hasShowNative = false; //设置原生已展示状态
        for(AdBaseAdapter adapter : mAdapters){
            adapter.hideNative();
        }
    }

    private void stopTryShowNative() {
        if(isDebug) Log.i(TOP_TAG, "stopTryShowNative");
        isTryShowNative = false; //关闭尝试原生展示状态
        if(mNativeTimer!=null){
            mNativeTimer.cancel();
            mNativeTimer = null;
        }
    }

    /***** 悬浮广告 *****/

    public void showFloat(String viewPos, AdCallBack callBack) {
        if(isDebug) Log.i(TOP_TAG, "showFloat");
        // Same rules as showNative: the stored position blocks new float requests until hideFloat
        // clears it.
        if(!isInit || !TextUtils.isEmpty(mFloatViewPos) || hasShowFloat) return;
        stopTryShowFloat();
        isTryShowFloat = true; //标记开始尝试展示悬浮广告
        mFloatViewPos = viewPos;
        adFloatCallback = callBack;
        //尝试展示轮询
        mFloatTimer = new Timer();
        mFloatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_AD_SHOW_FLOAT;
                mHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    private void tryShowFloat() {
        if(isPause) return;
        if(isDebug) Log.i(TOP_TAG, "tryShowFloat");
        for(AdBaseAdapter adapter : mAdapters){
            if(!adapter.mConfigValue.floatEnable) continue;
            // Float polling ends when requests are cleared or a float is shown, otherwise it waits
            // for a ready adapter below.
            if(!isTryShowFloat || TextUtils.isEmpty(mFloatViewPos) || hasShowFloat) break;
            Collections.sort(mAdapters,(o1, o2) -> o1.mConfigValue.floatPriority-o2.mConfigValue.floatPriority);
            for(AdBaseAdapter apt : mAdapters){
                if(!apt.isFloatReady()) continue;
                hasShowFloat = true; //设置悬浮已展示状态
                stopTryShowFloat();
                apt.showFloat(viewByPos(mFloatViewPos),adFloatCallback);
                return;
            }
            //暂无可用广告，继续轮询
            return;
        }
        stopTryShowFloat();
    }

    public void hideFloat(){
        if(isDebug) Log.i(TOP_TAG, "hideFloat");
        // Clearing the position first makes any queued float tick exit without showing.
        mFloatViewPos = null;
        stopTryShowFloat();
        if(!isInit) return;
        hasShowFloat = false; //设置悬浮已展示状态
        for(AdBaseAdapter adapter : mAdapters){
            adapter.hideFloat();
        }
    }

    private void stopTryShowFloat() {
        if(isDebug) Log.i(TOP_TAG, "stopTryShowFloat");
        isTryShowFloat = false; //关闭尝试展示状态
        if(mFloatTimer!=null){
            mFloatTimer.cancel();
            mFloatTimer = null;
        }
    }

    /***** 盒子广告 *****/

    public void showBox(String viewPos, AdCallBack callBack) {
        if(isDebug) Log.i(TOP_TAG, "showBox");
        // Box requests follow the native pattern: one pending or shown box per position until
        // hideBox.
        if(!isInit || !TextUtils.isEmpty(mBoxViewPos) || hasShowBox) return;
        stopTryShowBox();
        isTryShowBox = true; //标记开始尝试展示盒子广告
        mBoxViewPos = viewPos;
        adBoxCallback = callBack;
        //尝试展示轮询
        mBoxTimer = new Timer();
        mBoxTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_AD_SHOW_BOX;
                mHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    private void tryShowBox() {
        if(isPause) return;
        if(isDebug) Log.i(TOP_TAG, "tryShowBox");
        for(AdBaseAdapter adapter : mAdapters){
            if(!adapter.mConfigValue.boxEnable) continue;
            // Box polling ends when requests are cleared or a box is shown, otherwise it waits for
            // a ready adapter below.
            if(!isTryShowBox || TextUtils.isEmpty(mBoxViewPos) || hasShowBox) break;
            Collections.sort(mAdapters,(o1, o2) -> o1.mConfigValue.boxPriority-o2.mConfigValue.boxPriority);
            for(AdBaseAdapter apt : mAdapters){
                if(!apt.isBoxReady()) continue;
                hasShowBox = true; //设置盒子广告已展示状态
                stopTryShowBox();
                apt.showBox(viewByPos(mBoxViewPos),adBoxCallback);
                return;
            }
            //暂无可用广告，继续轮询
            return;
        }
        stopTryShowBox();
    }

    public void hideBox(){
        if(isDebug) Log.i(TOP_TAG, "hideBox");
        // Clearing the position first makes any queued box tick exit without showing.
        mBoxViewPos = null;
        stopTryShowBox();
        if(!isInit) return;
        hasShowBox = false; //设置盒子广告已展示状态
        for(AdBaseAdapter adapter : mAdapters){
            adapter.hideBox();
        }
    }

    private void stopTryShowBox() {
        if(isDebug) Log.i(TOP_TAG, "stopTryShowBox");
        isTryShowBox = false; //标记关闭尝试展示盒子广告
        if(mBoxTimer!=null){
            mBoxTimer.cancel();
            mBoxTimer = null;
        }
    }

    /***** 通用方法 *****/

    //根据位置参数获得广告容器
    private ViewGroup viewByPos(String viewPos) {
        // The position is "x|y|w|h" as fractions of the window; commas become dots so
        // decimal-comma input parses. For example, "0|0,9|1|0,1" becomes 0, 0.9, 1 and 0.1.
        viewPos=viewPos.replace(",",".");
        // Fewer than four parts, or a non-numeric part, makes this method throw on the handler's
        // thread.
        String[] viewPosArr = viewPos.split("\\|");
        float x = Float.parseFloat(viewPosArr[0]);
        float y = Float.parseFloat(viewPosArr[1]);
        float w = Float.parseFloat(viewPosArr[2]);
        float h = Float.parseFloat(viewPosArr[3]);
        // The decor view size is 0 before layout, which would give a 0×0 container at the origin.
        float screenWidth = mActivity.getWindow().getDecorView().getWidth();
        float screenHeight = mActivity.getWindow().getDecorView().getHeight();

        // On a 1080×1920 window, "0|0.9|1|0.1" gives a 1080×192 frame placed at x 0, y 1728.
        ViewGroup adParentView = new FrameLayout(mActivity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(w*screenWidth),(int)(h*screenHeight));
        mActivity.addContentView(adParentView, lp);
        adParentView.setX(x*screenWidth);
        adParentView.setY(y*screenHeight);
        // Added hidden; each call adds another container to the content view.
        adParentView.setVisibility(View.GONE);
        return adParentView;
    }

    /***** 回调方法 *****/

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isInit) return false;
        if (isDebug) Log.i(TOP_TAG, "onKeyDown : "+keyCode);
        boolean isStay = false;
        for(AdBaseAdapter adapter : mAdapters){
            // The non-short-circuit |= sends the key to every adapter; the result is true if any
            // adapter consumed it.
            isStay |= adapter.onKeyDown(keyCode,event);
        }
        return isStay;
    }

    public void onResume() {
        if(!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "onResume");
        for(AdBaseAdapter adapter : mAdapters){
            adapter.onResume();
        }
        // The flag is cleared after forwarding; the poll timers keep running while paused, so
        // showing resumes on the next tick.
        isPause = false;
    }

    public void onPause() {
        if (!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "onPause");
        for(AdBaseAdapter adapter : mAdapters){
            adapter.onPause();
        }
        // The tryShow methods return early while this is set, so no ad is shown into a paused
        // activity.
        isPause = true;
    }

    public void onDestroy() {
        if(!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "onDestroy");
        for(AdBaseAdapter adapter : mAdapters){
            adapter.onDestroy();
        }
        // Pending show requests end with the activity.
        stopTryShowBanner();
        // Timers are cancelled after adapters are destroyed; isInit stays true, so later calls
        // still reach the adapters.
        stopTryShowNative();
        stopTryShowFloat();
        stopTryShowBox();
    }

    public void onTrimMemory(int level) {
        if (!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "onTrimMemory Level: "+level);
        for(AdBaseAdapter adapter : mAdapters){
            adapter.onTrimMemory(level);
        }
    }

    /***** 加载广告 *****/

    private void loadBannerAds(){
        if(!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "loadBannerAds");
        // Each adapter decides from its own config and remove-ads flag whether to load anything.
        for(AdBaseAdapter adapter : mAdapters){
            adapter.loadBannerAds();
        }
        if(isTryShowBanner) {
            showBanner(adBannerCallback);
        }
    }

    private void loadInterAds(){
        if(!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "loadInterAds");
        for(AdBaseAdapter adapter : mAdapters){
            adapter.loadInterAds();
        }
    }

    private void loadRewardAds(){
        if(!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "loadRewardAds");
        for(AdBaseAdapter adapter : mAdapters){
            adapter.loadRewardAds();
        }
    }

    private void loadNativeAds(){
        if(!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "loadNativeAds");
        for(AdBaseAdapter adapter : mAdapters){
            adapter.loadNativeAds();
        }
        if(isTryShowNative&&!TextUtils.isEmpty(mNativeViewPos)) {
            showNative(mNativeViewPos,adNativeCallback);
        }
    }

    private void loadFloatAds(){
        if(!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "loadFloatAds");
        for(AdBaseAdapter adapter : mAdapters){
            adapter.loadFloatAds();
        }
        if(isTryShowFloat&&!TextUtils.isEmpty(mFloatViewPos)) {
            showFloat(mFloatViewPos,adFloatCallback);
        }
    }

    private void loadBoxAds(){
        if(!isInit) return;
        if(isDebug) Log.i(TOP_TAG, "loadBoxAds");
        for(AdBaseAdapter adapter : mAdapters){
            adapter.loadBoxAds();
        }
        if(isTryShowBox&&!TextUtils.isEmpty(mBoxViewPos)) {
            showBox(mBoxViewPos,adBoxCallback);
        }
    }

    /***** 消息回调 *****/

    private static class StaticHandler extends Handler {
        /**
         * The handler holds the manager weakly and drops any message that arrives after it is
         * collected.
         */
        private final WeakReference<AdManager> weakReference;

        public StaticHandler(AdManager manager) {
            weakReference = new WeakReference<>(manager);
        }
        @Override
        public void handleMessage(Message msg) {
            // super.handleMessage is a no-op on Handler; the switch below does the work.
            if(msg==null) return;
            AdManager manager = weakReference.get();
            super.handleMessage(msg);
            if(manager!=null) {
                // Codes not listed fall through and are ignored.
                switch (msg.what) {
                    // 初始化全部广告
                    case MSG_AD_INIT_ALL:
                        manager.initAllAds();
                        break;

                    // 尝试展示横幅广告
                    case MSG_AD_SHOW_BANNER:
                        manager.tryShowBanner();
                        break;

                    // 尝试展示原生广告
                    case MSG_AD_SHOW_NATIVE:
                        manager.tryShowNative();
                        break;
                    case MSG_AD_SHOW_FLOAT:
                        manager.tryShowFloat();
                        break;
                    case MSG_AD_SHOW_BOX:
                        manager.tryShowBox();
                        break;
                }
            }
        }
    }
}
