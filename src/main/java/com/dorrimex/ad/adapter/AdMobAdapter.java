/*
 * Serves AdMob banner, interstitial, rewarded and app-open ads through the Google Mobile Ads SDK
 * as an AdBaseAdapter, with two instances registered in AdManager. initAd must run first: it sets
 * isInit, registers a remote-config callback that replaces the ad unit lists, and installs
 * activity lifecycle hooks that look for test-mode ads. Each format keeps a "|"-separated list of
 * ad unit IDs plus a priority index into it. A failed load steps the index 0→1→2 and, from 2,
 * waits 30 s before choosing again with two counters. Load callbacks set the ready/loading flags
 * inherited from the base adapter, show callbacks report to the AdManager.AdCallBack and start the
 * next load, and paid events are forwarded to AnalyticsManager as revenue.
 */
package com.dorrimex.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrimex.MOMUtil;
import com.dorrimex.ad.AdManager;
import com.dorrimex.analytics.AnalyticsManager;
import com.dorrimex.config.ConfigManager;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.LevelPlay;
import com.vungle.ads.VunglePrivacySettings;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.ConsentOptions;

/**
 * Each instance keeps its own key arrays, counters, loaded ad objects and test-mode state, while
 * isInit, mActivity, mConfigValue, the callbacks and the ready/loading flags come from
 * AdBaseAdapter.
 */
public class AdMobAdapter extends AdBaseAdapter {

	// 横幅
	private static final String AD_BANNER_KEY = "AD_BANNER_KEY";
	/**
	 * Ad unit IDs parsed from mConfigValue.bannerKey by splitting on "|", indexed by
	 * mConfigValue.bannerPriority; null until the first load or the config callback fills it.
	 */
	private String[] mBannerKeys = null;
	private AdView mBannerAd;
	/**
	 * Fallback counters, both reset to 1 on a successful load. After slot 2 fails and the 30 s
	 * wait passes, slot 0 is retried when N is a power of two, else slot 1 when M is, else slot 2
	 * with both bumped. Trace from N=1, M=1: 0 fails → N=2; 1 fails → M=2; 2 fails, wait, N=2 is a
	 * power → 0; fails → N=3; 1 fails → M=3; 2 fails, wait, neither is a power → N=M=4 on slot 2;
	 * fails, wait, N=4 → 0, so slot 0 is retried ever more rarely.
	 */
	private int mBannerCountN = 1;
	private int mBannerCountM = 1;

	// 插页
	private static final String AD_INTER_KEY = "AD_INTER_KEY";
	private String[] mInterKeys = null;
	private InterstitialAd mInterstitialAd;
	/**
	 * Same counter scheme as the banner counters, applied to interstitial fallbacks.
	 */
	private int mInterCountN = 1;
	private int mInterCountM = 1;

	// 激励
	private static final String AD_VIDEO_KEY = "AD_VIDEO_KEY";
	private String[] mVideoKeys = null;
	private RewardedAd mRewardVideoAd;
	/**
	 * Same counter scheme as the banner counters, applied to rewarded fallbacks.
	 */
	private int mVideoCountN = 1;
	private int mVideoCountM = 1;

	// 开屏
	private static final String AD_SPLASH_KEY = "AD_SPLASH_KEY";
	/**
	 * Splash keys have no counters: a splash load only steps 0→1→2 within its 8 s window.
	 */
	private String[] mSplashKeys = null;
	private AppOpenAd mSplashAd;

	/**
	 * Refreshed on every banner load so the adaptive width follows the current screen size.
	 */
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Set once the first resumed AdActivity has been inspected, so the test-mode scan runs only
	 * once per instance.
	 */
	private boolean hasCheckMode = false;
	/**
	 * True when that AdActivity showed "Test" or "测试". Outside debug builds it blocks interstitial
	 * loads and shows. It also keeps a banner whose priority is -1 from being attached.
	 */
	private boolean isTestMode = false;
	/**
	 * Set by the config callback when admob_android_rv equals the app's versionName. It suppresses
	 * banner, interstitial and splash shows; rewarded ads are not checked against it.
	 */
	private boolean isRvMode = false; // 是否是审核版本

	private static final String TAG = "AdMob";
	/**
	 * Only container 1 may use the priority-3 slot for banner, interstitial and splash before
	 * first init; the rewarded slot-3 rule ignores the container.
	 */
	private int containerID; // 记录是第几个AdMobAdapter

	static {
		// Static registration: initializing this class adds two independent adapters, with IDs 1
		// and 2, to AdManager.
		AdMobAdapter adMobAdapter = new AdMobAdapter();
		adMobAdapter.containerID = 1;
		AdManager.ins().addAdapter(adMobAdapter);

		adMobAdapter = new AdMobAdapter();
		adMobAdapter.containerID = 2;
		AdManager.ins().addAdapter(adMobAdapter);
	}

	@Override
	public void initAd(Activity activity) {
		super.initAd(activity);

		// With no appId isInit stays false, so every load method and isVideoReady return at their
		// isInit guard.
		if(TextUtils.isEmpty(mConfigValue.appId)){
			if (isDebug) {
				Log.i("AdManager", "[" + TAG + "(" + containerID + ")] Init Ad Failed: AppID is null");
			}
			return;
		}

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] Init Ad - " + mConfigValue.toString());
		}

		// Registered before the SDK starts so remote keys can replace the cached ones as soon as
		// config arrives.
		onConfigChange();

		// Consent flags for the mediation networks are all set to granted before Mobile Ads
		// initialization starts.
		LevelPlay.setConsent(true);//IronSource
		AppLovinPrivacySettings.setHasUserConsent(true);// AppLovin
		MetaData metaData = new MetaData(mActivity);
		metaData.set("gdpr.consent", true);
		metaData.commit();//UnityAds
		VunglePrivacySettings.setCCPAStatus(true);//Vungle
		MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(mActivity, 1);//Mintegral
		BigoAdSdk.setUserConsent(mActivity, ConsentOptions.CCPA, true);//BigoAds

		// init ad
		new Thread(
				() -> {
					// Initialize the Google Mobile Ads SDK on a background thread.
					MobileAds.initialize(activity);
				}).start();

		// isInit turns true right after the background thread is started, not when
		// MobileAds.initialize completes.
		isInit = true;

		// Each initAd call registers another set of lifecycle callbacks on the Application.
		onCheckTest();
	}

	@Override
	public String adName() {
		return "AdMob";
	}

	@Override
	public void showBanner(AdManager.AdCallBack callBack) {

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] showBanner bannerPriority: " + mConfigValue.bannerPriority);
		}

		// Returning before isTryShowBanner is set means a later banner load will not attach
		// itself.
		if (isRvMode) return;

		// While this flag is set, onAdLoaded calls showBanner again, and a load failure is passed
		// to AdManager as a hide and show.
		isTryShowBanner = true;
		adBannerCallBack = callBack;

		// An already loaded view is attached unless test mode is on and it came from slot 3
		// (priority -1). In every other case a load is started, and it attaches on success through
		// isTryShowBanner.
		if (mBannerAd != null && (!isTestMode || mConfigValue.bannerPriority != -1)) {
			// Detaching first matters because adding a view that still has a parent throws
			// IllegalStateException.
			MOMUtil.removeSelfFromParent(mBannerAd);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// Full width, content height, pinned to the bottom centre of the activity content.
			layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

			// 自适应高度逻辑
			mBannerAd.post(new Runnable() {
				@Override
				public void run() {
					// Runs after layout so the measured height exists, then caps it at
					// AdManager.bannerHeight converted by MOMUtil.adjustPx.
					if (isTryShowBanner && mBannerAd != null) {
						if (mBannerAd.getMeasuredHeight() > MOMUtil.adjustPx(mActivity, AdManager.ins().bannerHeight)) {
							layoutParams.height = MOMUtil.adjustPx(mActivity, AdManager.ins().bannerHeight);
							mBannerAd.setLayoutParams(layoutParams);
						}
					}
				}
			});

			// Setting this listener replaces any listener already on the decor view, since a view
			// holds only one.
			mActivity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

						if (isTryShowBanner && mBannerAd != null) {

							DisplayCutout cutout = insets.getDisplayCutout();

							if (cutout != null) {

								WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
								// On API 28+ with a cutout, the bottom margin equals the cutout's
								// bottom inset only when the display is rotated 180°, and is 0
								// otherwise.
								if (windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
									layoutParams.bottomMargin = cutout.getSafeInsetBottom();
								} else {
									layoutParams.bottomMargin = 0;
								}
								mBannerAd.setLayoutParams(layoutParams);
							}
						}
					}
					// Insets are passed on unconsumed so other views still receive them.
					return insets;
				}
			});

			mActivity.addContentView(mBannerAd, layoutParams);
			mBannerAd.setVisibility(View.VISIBLE);

			// AdManager's bannerShowed is set here on attach and again in onAdImpression.
			AdManager.ins().bannerShowed = true;
		} else {
			loadBannerAds();
		}
	}

	@Override
	public void hideBanner() {
		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] hideBanner");
		}

		// Cleared first so a banner load finishing later does not attach itself again.
		isTryShowBanner = false;

		// 恢复初始优先级
		mConfigValue.bannerPriority = 0;

		// Only a visible banner is detached, reported with onFinish and replaced by a fresh load;
		// the priority reset above happens in either case.
		if (mBannerAd != null && mBannerAd.getVisibility() == View.VISIBLE) {
			MOMUtil.removeSelfFromParent(mBannerAd);
			mBannerAd.setVisibility(View.GONE);

			AdManager.ins().bannerShowed = false;

			if (adBannerCallBack != null) adBannerCallBack.onFinish(new JSONObject());

			// reload banner
			loadBannerAds();
		}
	}

	@Override
	public void showInter(AdManager.AdCallBack callBack) {

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] showInter interPriority: " + mConfigValue.interPriority);
		}

		adInterCallBack = callBack;

		// Blocked shows report onStart(null) and drop the callback, so the caller learns at once
		// that nothing was shown.
		if ((!isDebug && isTestMode) || isRvMode) {
			if (adInterCallBack != null) {
				adInterCallBack.onStart(null);
				adInterCallBack = null;
			}
			return;
		}

		// 恢复初始优先级
		mConfigValue.interPriority = 0;

		// With no loaded ad, this only starts a load.
		if (mInterstitialAd != null) {

			// AD Paid Event
			mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
				@Override
				public void onPaidEvent(@NonNull AdValue adValue) {

					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onPaidEvent: " + adValue.getValueMicros()
								+ " - " + mInterstitialAd.getResponseInfo().getLoadedAdapterResponseInfo());
					}

					// 上报AdMob广告收益
					reportRevenue(adValue,
							mInterstitialAd.getResponseInfo().getLoadedAdapterResponseInfo(), "Interstitial",
							mInterstitialAd.getAdUnitId());
				}
			});

			mInterstitialAd.setFullScreenContentCallback(
					new FullScreenContentCallback() {
						@Override
						public void onAdShowedFullScreenContent() {
							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdShowedFullScreenContent");
							}
						}

						@Override
						public void onAdImpression() {
							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdImpression");
							}
							// A non-null JSON in onStart marks a real impression; onStart(null)
							// marks a failed or blocked show.
							if (adInterCallBack != null) adInterCallBack.onStart(new JSONObject());
						}

						@Override
						public void onAdClicked() {
							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdClicked");
							}
							if (adInterCallBack != null) adInterCallBack.onClick(new JSONObject());
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {

							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdFailedToShowFullScreenContent: "
										+ adError.getMessage());
							}

							if (adInterCallBack != null) {
								adInterCallBack.onStart(null);
								adInterCallBack = null;
							}

							// Both flags are cleared before reloading so the isInterLoading guard
							// in loadInterAds lets the new load through.
							isInterReady = false;
							isInterLoading = false;
							loadInterAds();
						}

						@Override
						public void onAdDismissedFullScreenContent() {

							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdDismissedFullScreenContent");
							}

							if (adInterCallBack != null) {
								adInterCallBack.onFinish(new JSONObject());
								adInterCallBack = null;
							}

							isInterReady = false;
							isInterLoading = false;
							loadInterAds();
						}
					});

			// The ad is shown in immersive mode on mActivity.
			mInterstitialAd.setImmersiveMode(true);
			mInterstitialAd.show(mActivity);

		} else {
			loadInterAds();
		}
	}

	@Override
	public boolean isVideoReady() {
		// Returns false without loading when not initialized or when rewarded ads are disabled.
		if (!isInit || !mConfigValue.videoEnable) {
			return false;
		}

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] isVideoReady:" + isVideoReady);
		}

		// Starts a reload when nothing is loaded, or when the ad is neither ready nor loading. The
		// load is posted to the UI thread whatever thread calls this method. The value returned is
		// the current flag, so the call that starts a reload returns false.
		if (mRewardVideoAd == null || (!isVideoReady && !isVideoLoading)) {
			// reload
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadRewardAds();
				}
			});
		}

		return isVideoReady;
	}

	@Override
	public void showVideo(AdManager.AdCallBack callBack) {

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] showVideo videoPriority: " + mConfigValue.videoPriority);
		}

		// The priority is reset to 0 before showing, so the next load starts from the first key
		// unless the slot-3 rule applies.
		adVideoCallBack = callBack;

		// 恢复初始优先级
		mConfigValue.videoPriority = 0;

		if (mRewardVideoAd != null) {

			// Cleared before showing; only onUserEarnedReward sets it, and it is reported as
			// "Status" at dismissal.
			isVideoPlayFinish = false;

			// AD Paid Event
			mRewardVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
				@Override
				public void onPaidEvent(@NonNull AdValue adValue) {

					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onPaidEvent: " + adValue.getValueMicros()
								+ " - " + mRewardVideoAd.getResponseInfo().getLoadedAdapterResponseInfo());
					}

					// 上报AdMob广告收益
					reportRevenue(adValue,
							mRewardVideoAd.getResponseInfo().getLoadedAdapterResponseInfo(), "Rewarded",
							mRewardVideoAd.getAdUnitId());
				}
			});

			mRewardVideoAd.setFullScreenContentCallback(
					new FullScreenContentCallback() {
						@Override
						public void onAdShowedFullScreenContent() {
							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdShowedFullScreenContent");
							}
							isVideoPlayFinish = false;
						}

						@Override
						public void onAdImpression() {
							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdImpression");
							}
							if (adVideoCallBack != null) adVideoCallBack.onStart(new JSONObject());
						}

						@Override
						public void onAdClicked() {
							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdClicked");
							}
							if (adVideoCallBack != null) adVideoCallBack.onClick(new JSONObject());
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {

							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdFailedToShowFullScreenContent: "
										+ adError.getMessage());
							}

							// A failed show reports onStart(null) and drops the callback, then a
							// new load is started.
							if (adVideoCallBack != null) {
								adVideoCallBack.onStart(null);
								adVideoCallBack = null;
							}

							isVideoReady = false;
							isVideoLoading = false;
							loadRewardAds();
						}

						@Override
						public void onAdDismissedFullScreenContent() {

							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdDismissedFullScreenContent: "
										+ isVideoPlayFinish);
							}

							// "Status" is true only if the reward callback fired before the ad was
							// dismissed.
							if (adVideoCallBack != null) {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("Status", isVideoPlayFinish);
								} catch (Exception e) {
									e.printStackTrace();
								}
								adVideoCallBack.onFinish(jsonObject);
								adVideoCallBack = null;
							}

							isVideoReady = false;
							isVideoLoading = false;
							loadRewardAds();
						}
					});

			mRewardVideoAd.setImmersiveMode(true);
			mRewardVideoAd.show(mActivity, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onUserEarnedReward");
					}
					isVideoPlayFinish = true;
				}
			});

		} else {
			loadRewardAds();
		}
	}

	@Override
	public void showSplash(AdManager.AdCallBack callBack) {

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] showSplash splashPriority: " + mConfigValue.splashPriority);
		}

		adSplashCallBack = callBack;

		// In isRvMode the splash finishes at once with onFinish(null).
		if (isRvMode) {
			if (adSplashCallBack != null) adSplashCallBack.onFinish(null);
			return;
		}

		// 恢复初始优先级
		mConfigValue.splashPriority = 0;

		// Unlike the other formats, the splash callbacks never start a reload, and a failed show
		// keeps adSplashCallBack after calling onStart(null).
		if (mSplashAd != null) {

			// AD Paid Event
			mSplashAd.setOnPaidEventListener(new OnPaidEventListener() {
				@Override
				public void onPaidEvent(@NonNull AdValue adValue) {

					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onPaidEvent: " + adValue.getValueMicros()
								+ " - " + mSplashAd.getResponseInfo().getLoadedAdapterResponseInfo().toString());
					}

					// 上报AdMob广告收益
					reportRevenue(adValue,
							mSplashAd.getResponseInfo().getLoadedAdapterResponseInfo(), "Splash",
							mSplashAd.getAdUnitId());
				}
			});

			mSplashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				/** Called when ad fails to show. */
				@Override
				public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdFailedToShowFullScreenContent: "
								+ adError.getMessage());
					}

					if (adSplashCallBack != null) {
						adSplashCallBack.onStart(null);
					}

					isSplashReady = false;
					isSplashLoading = false;
				}

				/** Called when fullscreen content is dismissed. */
				@Override
				public void onAdDismissedFullScreenContent() {

					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdDismissedFullScreenContent");
					}

					if (adSplashCallBack != null) adSplashCallBack.onFinish(new JSONObject());
					isSplashReady = false;
					isSplashLoading = false;
				}

				/** Called when fullscreen content is shown. */
				@Override
				public void onAdShowedFullScreenContent() {
					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdShowedFullScreenContent");
					}
				}

				@Override
				public void onAdImpression() {
					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdImpression");
					}
					if (adSplashCallBack != null) adSplashCallBack.onStart(new JSONObject());
				}

				@Override
				public void onAdClicked() {
					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdClicked");
					}
					if (adSplashCallBack != null) adSplashCallBack.onClick(new JSONObject());
				}

			});

			mSplashAd.setImmersiveMode(true);
			mSplashAd.show(mActivity);
		} else {
			loadSplashAds();
		}
	}

	@Override
	public void onDestroy() {
		// An adapter that never initialized has nothing to release.
		if (!isInit) return;

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onDestroy");
		}

		// Only the banner view is destroyed and cleared here; the fullscreen ad references are
		// kept.
		if (mBannerAd != null) {
			mBannerAd.destroy();
			mBannerAd = null;
		}

		super.onDestroy();
	}

	// 加载横幅广告
	@Override
	public void loadBannerAds() {
		// isBannerLoading stops overlapping loads, and isRemoveAds disables banners entirely.
		if (!isInit
				|| !mConfigValue.bannerEnable
				|| isBannerLoading
				|| isRemoveAds) {
			return;
		}

		// A key cached by the config callback overrides mConfigValue.bannerKey before splitting.
		// For example "a|b|c" gives three keys, indexed 0–2. This step runs only while the array
		// is empty.
		if (mBannerKeys == null || mBannerKeys.length == 0) {
			String cacheBannerKey = MOMUtil.loadDataforKey(mActivity, AD_BANNER_KEY);
			if (!TextUtils.isEmpty(cacheBannerKey)) {
				mConfigValue.bannerKey = cacheBannerKey;
			}

			if (!TextUtils.isEmpty(mConfigValue.bannerKey)) {

				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSet bannerKey: " + mConfigValue.bannerKey);
				}
				mBannerKeys = mConfigValue.bannerKey.split("\\|");
			}
		}

		if (mBannerKeys == null // NullPointerException
				|| mBannerKeys.length == 0) {
			return;
		}

		// On first init, container 1 with more than three keys starts from index 3, which requests
		// a collapsible banner.
		if (mConfigValue.firstInterEnable && !hasFirstInit && containerID == 1 && mBannerKeys.length > 3) {
			mConfigValue.bannerPriority = 3;
		}

		// Clamping turns -1 (set after a slot-3 success) and out-of-range values back into 0. For
		// example, priority 2 with only two keys loads key 0.
		if (mConfigValue.bannerPriority < 0 || mConfigValue.bannerPriority >= mBannerKeys.length) {
			mConfigValue.bannerPriority = 0;
		}

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadBannerAds bannerPriority: " + mConfigValue.bannerPriority
					+ " mBannerCountN: " + mBannerCountN + " mBannerCountM: " + mBannerCountM);
		}

		// Every load builds a new AdView, and the previous one is destroyed first.
		if (mBannerAd != null) {
			mBannerAd.destroy();
			mBannerAd = null;
		}

		mBannerAd = new AdView(mActivity);
		mBannerAd.setAdUnitId(mBannerKeys[mConfigValue.bannerPriority]);
		mDisplayMetrics = mActivity.getResources().getDisplayMetrics();
		// The width is converted to dp, e.g. 1080 px at density 2.625 gives 411 dp, for an
		// anchored adaptive size in the current orientation.
		mBannerAd.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, (int) (mDisplayMetrics.widthPixels / mDisplayMetrics.density)));

		mBannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdLoaded bannerPriority: " + mConfigValue.bannerPriority);
				}
				isBannerReady = true;
				isBannerLoading = false;

				mBannerCountM = 1;
				mBannerCountN = 1;

				// -1 records that the loaded banner came from slot 3; showBanner and onAdClosed
				// check it, and the next load clamps it to 0.
				if (mConfigValue.bannerPriority == 3) {
					mConfigValue.bannerPriority = -1;
				}

				// Attaches the fresh view when a show is still pending.
				if (isTryShowBanner) {
					showBanner(adBannerCallBack);
				}
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdFailedToLoad: " + adError.getMessage());
				}

				// While a show is pending, a failure is handed to AdManager as hide/show instead
				// of stepping down the ladder. The load has ended, so the next one may start.
				if (isTryShowBanner) {
					isBannerLoading = false;
					AdManager.ins().hideBanner();
					AdManager.ins().showBanner(adBannerCallBack);
				} else {
					isBannerReady = false;

					// 如果可用Banner数小于3,则不需要进行按优先级加载
					if (mBannerKeys.length < 3) {
						isBannerLoading = false;
						return;
					}

					// Slot 0 → 1 and slot 1 → 2 retry at once, bumping N and then M. Slot 3 falls
					// back to 0 without touching the counters.
					if (mConfigValue.bannerPriority == 0) {
						mBannerCountN += 1;
						mConfigValue.bannerPriority = 1;
						isBannerLoading = false;
						loadBannerAds();
					} else if (mConfigValue.bannerPriority == 1) {
						mBannerCountM += 1;
						mConfigValue.bannerPriority = 2;
						isBannerLoading = false;
						loadBannerAds();
					} else if (mConfigValue.bannerPriority == 3) {
						mConfigValue.bannerPriority = 0;
						isBannerLoading = false;
						loadBannerAds();
					} else {
						// After slot 2 fails, a one-shot Timer waits 30 s. Its task runs on the
						// timer thread, so the priority choice and the reload are posted to the UI
						// thread.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								timer.cancel(); // ends the timer's thread
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// (n & (n-1)) == 0 holds for n = 1, 2, 4, 8…; with n=6 it
										// gives 6 & 5 = 4, so 6 is not a power of two.
										if ((mBannerCountN & (mBannerCountN - 1)) == 0) {
											mConfigValue.bannerPriority = 0;
										} else if ((mBannerCountM & (mBannerCountM - 1)) == 0) {
											mBannerCountN += 1;
											mConfigValue.bannerPriority = 1;
										} else {
											mBannerCountN += 1;
											mBannerCountM += 1;
											mConfigValue.bannerPriority = 2;
										}
										isBannerLoading = false;
										loadBannerAds();
									}
								});
							}
						}, 30000);
					}
				}
			}

			@Override
			public void onAdOpened() {
				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdOpened");
				}
			}

			@Override
			public void onAdClosed() {
				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdClosed");
				}
				// When the closed banner came from slot 3, AdManager is asked to hide and show
				// again so a regular banner can take its place.
				if (mConfigValue.bannerPriority == -1) {
					AdManager.ins().hideBanner();
					AdManager.ins().showBanner(adBannerCallBack);
				}
			}

			@Override
			public void onAdImpression() {
				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdImpression");
				}
				// The impression also counts as showing the banner for AdManager.
				AdManager.ins().bannerShowed = true;
				if (adBannerCallBack != null) adBannerCallBack.onStart(new JSONObject());
			}

			@Override
			public void onAdClicked() {
				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdClicked");
				}
				if (adBannerCallBack != null) adBannerCallBack.onClick(new JSONObject());
				// After a click, AdManager runs hide and show again so the clicked banner gets
				// replaced.
				AdManager.ins().hideBanner();
				AdManager.ins().showBanner(adBannerCallBack);
			}

			@Override
			public void onAdSwipeGestureClicked() {
				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onAdSwipeGestureClicked");
				}
			}
		});

		mBannerAd.setOnPaidEventListener(new OnPaidEventListener() {
			@Override
			public void onPaidEvent(@NonNull AdValue adValue) {
				if (isDebug) {
					// Like the fullscreen formats, the listener reads mBannerAd when the event
					// fires.
					Log.i("AdManager", "[" + TAG + "(" + containerID + ") - BannerAd] onPaidEvent: " + adValue.getValueMicros()
							+ " - " + mBannerAd.getResponseInfo().getLoadedAdapterResponseInfo());
				}
				// 上报AdMob广告收益
				reportRevenue(adValue,
						mBannerAd.getResponseInfo().getLoadedAdapterResponseInfo(), "Banner",
						mBannerAd.getAdUnitId());
			}
		});

		// The view stays hidden until showBanner adds it to the content and makes it visible.
		mBannerAd.setVisibility(View.GONE);

		isBannerReady = false;
		isBannerLoading = true;

		// Slot 3 asks for a collapsible banner anchored at the bottom through the AdMob network
		// extras bundle.
		if (mConfigValue.bannerPriority == 3) {
			final Bundle extras = new Bundle();
			extras.putString("collapsible", "bottom");
			final AdRequest request = new AdRequest.Builder()
					.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras)
					.build();

			mBannerAd.loadAd(request);
		} else {
			mBannerAd.loadAd(new AdRequest.Builder().build());
		}
	}

	// 加载插页广告
	@Override
	public void loadInterAds() {
		// Outside debug builds, test mode blocks interstitial loads as well as shows.
		if (!isInit
				|| !mConfigValue.interEnable
				|| isInterLoading
				|| isRemoveAds
				|| (isTestMode && !isDebug)) {
			return;
		}

		if (mInterKeys == null || mInterKeys.length == 0) {
			String cacheInterKey = MOMUtil.loadDataforKey(mActivity, AD_INTER_KEY);
			if (!TextUtils.isEmpty(cacheInterKey)) {
				mConfigValue.interKey = cacheInterKey;
			}

			if (!TextUtils.isEmpty(mConfigValue.interKey)) {

				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSet interKey: " + mConfigValue.interKey);
				}
				mInterKeys = mConfigValue.interKey.split("\\|");
			}
		}

		if (mInterKeys == null // NullPointerException
				|| mInterKeys.length == 0) {
			return;
		}

		// Same first-init slot-3 rule as banners: container 1 only, with firstInterEnable and more
		// than three keys.
		if (mConfigValue.firstInterEnable && !hasFirstInit && containerID == 1 && mInterKeys.length > 3) {
			mConfigValue.interPriority = 3;
		}

		if (mConfigValue.interPriority < 0 || mConfigValue.interPriority >= mInterKeys.length) {
			mConfigValue.interPriority = 0;
		}

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadInterAds interPriority: " + mConfigValue.interPriority
					+ " mInterCountN: " + mInterCountN + " mInterCountM: " + mInterCountM);
		}

		isInterReady = false;
		isInterLoading = true;

		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(mActivity, mInterKeys[mConfigValue.interPriority], adRequest,
				new InterstitialAdLoadCallback() {

					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						if (isDebug) {
							Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdLoaded interPriority: " + mConfigValue.interPriority);
						}

						mInterstitialAd = interstitialAd;
						isInterReady = true;
						isInterLoading = false;

						mInterCountM = 1;
						mInterCountN = 1;

						// -1 marks a slot-3 success and becomes 0 at the next load's clamp.
						if (mConfigValue.interPriority == 3) {
							mConfigValue.interPriority = -1;
						}

						// Success is handed to the base adapter's finishTryLoadInterAds.
						finishTryLoadInterAds();
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError adError) {

						if (isDebug) {
							Log.i("AdManager", "[" + TAG + "(" + containerID + ") - InterAd] onAdFailedToLoad: " + adError.getMessage());
						}

						// The stale ad is dropped so showInter starts a load instead of showing
						// it.
						mInterstitialAd = null;
						isInterReady = false;

						// 如果可用Inter数小于3,则不需要进行按优先级加载
						if (mInterKeys.length < 3) {
							isInterLoading = false;
							// Unlike banners and rewarded ads, a short key list hands retrying to
							// the base adapter's tryLoadInterAds.
							tryLoadInterAds();
							return;
						}

						// Same 0→1→2 ladder, with slot 3 falling back to 0, as banners.
						if (mConfigValue.interPriority == 0) {
							mInterCountN += 1;
							mConfigValue.interPriority = 1;
							isInterLoading = false;
							loadInterAds();
						} else if (mConfigValue.interPriority == 1) {
							mInterCountM += 1;
							mConfigValue.interPriority = 2;
							isInterLoading = false;
							loadInterAds();
						} else if (mConfigValue.interPriority == 3) {
							mConfigValue.interPriority = 0;
							isInterLoading = false;
							loadInterAds();
						} else {
							// Same 30 s wait and power-of-two choice as banners, using the
							// interstitial counters.
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									timer.cancel(); // ends the timer's thread
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if ((mInterCountN & (mInterCountN - 1)) == 0) {
												mConfigValue.interPriority = 0;
											} else if ((mInterCountM & (mInterCountM - 1)) == 0) {
												mInterCountN += 1;
												mConfigValue.interPriority = 1;
											} else {
												mInterCountN += 1;
												mInterCountM += 1;
												mConfigValue.interPriority = 2;
											}
											isInterLoading = false;
											loadInterAds();
										}
									});
								}
							}, 30000);
						}
					}
				});
	}

	// 加载激励广告
	@Override
	public void loadRewardAds() {
		// Rewarded loads check neither isRemoveAds nor test mode.
		if (!isInit
				|| !mConfigValue.videoEnable
				|| isVideoLoading) {
			return;
		}

		// Same key resolution as banners: a cached AD_VIDEO_KEY overrides videoKey, then it is
		// split on "|".
		if (mVideoKeys == null || mVideoKeys.length == 0) {
			String cacheVideoKey = MOMUtil.loadDataforKey(mActivity, AD_VIDEO_KEY);
			if (!TextUtils.isEmpty(cacheVideoKey)) {
				mConfigValue.videoKey = cacheVideoKey;
			}

			if (!TextUtils.isEmpty(mConfigValue.videoKey)) {

				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSet videoKey: " + mConfigValue.videoKey);
				}
				mVideoKeys = mConfigValue.videoKey.split("\\|");
			}
		}

		if (mVideoKeys == null // NullPointerException
				|| mVideoKeys.length == 0) {
			return;
		}

		// Unlike the other formats, this slot-3 rule ignores containerID and firstInterEnable.
		if (!hasFirstInit && mVideoKeys.length > 3) {
			mConfigValue.videoPriority = 3;
		}

		if (mConfigValue.videoPriority < 0 || mConfigValue.videoPriority >= mVideoKeys.length) {
			mConfigValue.videoPriority = 0;
		}

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadRewardAds videoPriority: " + mConfigValue.videoPriority
					+ " mVideoCountN: " + mVideoCountN + " mVideoCountM: " + mVideoCountM);
		}

		isVideoReady = false;
		isVideoLoading = true;

		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(mActivity, mVideoKeys[mConfigValue.videoPriority], adRequest,
				new RewardedAdLoadCallback() {

					@Override
					public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

						if (isDebug) {
							Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdLoaded videoPriority: " + mConfigValue.videoPriority);
						}

						// No callback fires on load; callers learn of readiness by polling
						// isVideoReady.
						mRewardVideoAd = rewardedAd;
						isVideoReady = true;
						isVideoLoading = false;

						mVideoCountM = 1;
						mVideoCountN = 1;

						if (mConfigValue.videoPriority == 3) {
							mConfigValue.videoPriority = -1;
						}

					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError adError) {

						if (isDebug) {
							Log.i("AdManager", "[" + TAG + "(" + containerID + ") - VideoAd] onAdFailedToLoad: " + adError.getMessage());
						}

						mRewardVideoAd = null;
						isVideoReady = false;

						// 如果可用Video数小于3,则不需要进行按优先级加载
						if (mVideoKeys.length < 3) {
							// With fewer than three keys no retry is scheduled; the next attempt
							// comes from isVideoReady or showVideo.
							isVideoLoading = false;
							return;
						}

						if (mConfigValue.videoPriority == 0) {
							mVideoCountN += 1;
							mConfigValue.videoPriority = 1;
							isVideoLoading = false;
							loadRewardAds();
						} else if (mConfigValue.videoPriority == 1) {
							mVideoCountM += 1;
							mConfigValue.videoPriority = 2;
							isVideoLoading = false;
							loadRewardAds();
						} else if (mConfigValue.videoPriority == 3) {
							mConfigValue.videoPriority = 0;
							isVideoLoading = false;
							loadRewardAds();
						} else {
							// Same 30 s wait and power-of-two choice as banners, using the video
							// counters.
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									timer.cancel(); // ends the timer's thread
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if ((mVideoCountN & (mVideoCountN - 1)) == 0) {
												mConfigValue.videoPriority = 0;
											} else if ((mVideoCountM & (mVideoCountM - 1)) == 0) {
												mVideoCountN += 1;
												mConfigValue.videoPriority = 1;
											} else {
												mVideoCountN += 1;
												mVideoCountM += 1;
												mConfigValue.videoPriority = 2;
											}
											isVideoLoading = false;
											loadRewardAds();
										}
									});
								}
							}, 30000);
						}
					}
				});
	}

	@Override
	public void loadSplashAds() {
		if (!isInit || !AdManager.ins().splashEnable()
				|| isSplashLoading
				|| isRemoveAds
				|| AdManager.ins().splashShowed) {
			// Only removed ads or a disabled splash end the callback here. Being uninitialized,
			// already loading or already shown returns silently.
			if ((isRemoveAds || !AdManager.ins().splashEnable()) && adSplashCallBack != null)
				adSplashCallBack.onFinish(null);
			return;
		}

		if (mSplashKeys == null || mSplashKeys.length == 0) {
			String cacheSplashKey = MOMUtil.loadDataforKey(mActivity, AD_SPLASH_KEY);
			if (!TextUtils.isEmpty(cacheSplashKey)) {
				mConfigValue.splashKey = cacheSplashKey;
			}

			if (!TextUtils.isEmpty(mConfigValue.splashKey)) {

				if (isDebug) {
					Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSet splashKey: " + mConfigValue.splashKey);
				}
				mSplashKeys = mConfigValue.splashKey.split("\\|");
			}
		}

		// The splash window is 8000 ms from mSplashLoadTime. For example, 8500 ms elapsed ends the
		// callback with onFinish(null) and starts no load.
		if (mSplashKeys == null // NullPointerException
				|| mSplashKeys.length == 0
				|| System.currentTimeMillis() - mSplashLoadTime > 8000) {

			if (isDebug && System.currentTimeMillis() - mSplashLoadTime > 8000) {
				Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onTimeOut");
			}

			if (adSplashCallBack != null)
				adSplashCallBack.onFinish(null);
			return;
		}

		// 首次初始化前只由第一个容器加载优先级3的开屏广告
		if (!hasFirstInit) {
			// Container 2, or a list of three keys or fewer, ends the callback with onFinish(null)
			// at once.
			if (containerID == 1 && mSplashKeys.length > 3) {
				mConfigValue.splashPriority = 3;
			} else {
				if (adSplashCallBack != null)
					adSplashCallBack.onFinish(null);
				return;
			}
		}

		// Clamp as for banners: a negative or out-of-range priority becomes 0.
		if (mConfigValue.splashPriority < 0 || mConfigValue.splashPriority >= mSplashKeys.length) {
			mConfigValue.splashPriority = 0;
		}

		if (isDebug) {
			Log.i("AdManager", "[" + TAG + "(" + containerID + ")] loadSplashAds splashPriority: " + mConfigValue.splashPriority);
		}

		isSplashReady = false;
		isSplashLoading = true;

		AdRequest adRequest = new AdRequest.Builder().build();
		AppOpenAd.load(mActivity, mSplashKeys[mConfigValue.splashPriority], adRequest,
				new AppOpenAd.AppOpenAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull AppOpenAd ad) {

						if (isDebug) {
							Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdLoaded splashPriority: " + mConfigValue.splashPriority);
						}

						mSplashAd = ad;
						isSplashLoading = false;
						isSplashReady = true;

						// A loaded splash is shown only if no splash has been shown yet and the 8
						// s window is still open. splashShowed is set before showing, so later
						// loads return at the guard.
						if (!AdManager.ins().splashShowed) {
							if (System.currentTimeMillis() - mSplashLoadTime > 8000) {

								if (isDebug) {
									Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onTimeOut");
								}

								if (adSplashCallBack != null)
									adSplashCallBack.onFinish(new JSONObject());
							} else {
								AdManager.ins().splashShowed = true;
								showSplash(adSplashCallBack);
							}
						}
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError adError) {

						if (isDebug) {
							Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onAdFailedToLoad: " + adError.getMessage());
						}

						isSplashLoading = false;
						isSplashReady = false;

						// The 8 s window is checked again on failure; past it, the callback
						// finishes with an empty JSON.
						if (System.currentTimeMillis() - mSplashLoadTime > 8000) {

							if (isDebug) {
								Log.i("AdManager", "[" + TAG + "(" + containerID + ") - SplashAd] onTimeOut");
							}

							if (adSplashCallBack != null)
								adSplashCallBack.onFinish(new JSONObject());
						} else {
							// Steps 0→1→2 while time remains. A failure on 2 or 3 does not retry and
							// finishes the callback as failed.
							if (mConfigValue.splashPriority == 0) {
								mConfigValue.splashPriority = 1;
								// Re-entering loadSplashAds repeats the guard and timeout checks
								// before trying the next key.
								loadSplashAds();
							} else if (mConfigValue.splashPriority == 1) {
								mConfigValue.splashPriority = 2;
								loadSplashAds();
							} else if (adSplashCallBack != null) {
								adSplashCallBack.onFinish(null);
							}
						}
					}
				});
	}

	/**
	 * Reports the paid value as an "st_iaa_revenue" event, with the JSON string stored under
	 * "iaa". A null adValue reports nothing.
	 */
	private void reportRevenue(AdValue adValue, AdapterResponseInfo responseInfo, String adType, String adUnitId) {
		if (adValue != null) {
			try {
				JSONObject jsonObject = new JSONObject();
				// Micros are converted to currency units, e.g. 2500 micros gives 0.0025.
				jsonObject.put("revenue", adValue.getValueMicros() / 1000000f);
				jsonObject.put("currency", adValue.getCurrencyCode());
				jsonObject.put("sdk", TAG);
				jsonObject.put("sdk_app_id", mConfigValue.appId);
				// A null responseInfo throws inside the try and is caught, so no event is sent.
				jsonObject.put("ad_network", responseInfo.getAdSourceName());
				jsonObject.put("ad_type", adType);
				jsonObject.put("ad_unit_name", responseInfo.getAdSourceInstanceName());
				jsonObject.put("ad_unit_id", adUnitId);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("iaa", jsonObject.toString());
				AnalyticsManager.ins().reportEvent("st_iaa_revenue", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onConfigChange() {
		try {
			Bundle bundle = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Manifest meta-data admob.ad.update defaults to 1; any other value skips the
			// remote-config registration.
			boolean isUpdate = bundle.getInt("admob.ad.update", 1) == 1;

			if (isDebug) Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange isUpdate: " + isUpdate);

			if (!isUpdate) return;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		// Runs when ConfigManager finishes. Each of the four formats reads its remote key only
		// when non-empty, so the cached key stays otherwise.
		ConfigManager.ins().addCallBack(new ConfigManager.ConfigCallBack() {
			@Override
			public void onComplete(JSONObject result) {
				String adKey = ConfigManager.ins().getConfig("admob_android_banner_id");
				if (!TextUtils.isEmpty(adKey)) {
					// A value of the form "A~B" picks B for a preinstalled app and A otherwise.
					// For example "x|y~p|q" off-preinstall gives keys [x, y].
					String[] adIDs = adKey.split("~");
					if (adIDs.length > 1) {
						if (MOMUtil.checkPreinstallApp(mActivity.getPackageName())) {
							adKey = adIDs[1];
						} else {
							adKey = adIDs[0];
						}
					}
					// The chosen key is persisted so a later start uses it before config arrives,
					// through the cache lookup in loadBannerAds.
					MOMUtil.saveDataforKey(mActivity, AD_BANNER_KEY, adKey);

					mConfigValue.bannerKey = adKey;

					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange bannerKey: " + mConfigValue.bannerKey);
					}
					// The array is replaced without touching bannerPriority; a now out-of-range
					// index is clamped to 0 at the next load.
					mBannerKeys = mConfigValue.bannerKey.split("\\|");
				}

				adKey = ConfigManager.ins().getConfig("admob_android_inter_id");
				if (!TextUtils.isEmpty(adKey)) {
					String[] adIDs = adKey.split("~");
					if (adIDs.length > 1) {
						if (MOMUtil.checkPreinstallApp(mActivity.getPackageName())) {
							adKey = adIDs[1];
						} else {
							adKey = adIDs[0];
						}
					}
					MOMUtil.saveDataforKey(mActivity, AD_INTER_KEY, adKey);

					mConfigValue.interKey = adKey;

					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange interKey: " + mConfigValue.interKey);
					}

					mInterKeys = mConfigValue.interKey.split("\\|");
				}

				adKey = ConfigManager.ins().getConfig("admob_android_reward_id");
				if (!TextUtils.isEmpty(adKey)) {
					String[] adIDs = adKey.split("~");
					if (adIDs.length > 1) {
						if (MOMUtil.checkPreinstallApp(mActivity.getPackageName())) {
							adKey = adIDs[1];
						} else {
							adKey = adIDs[0];
						}
					}
					MOMUtil.saveDataforKey(mActivity, AD_VIDEO_KEY, adKey);

					mConfigValue.videoKey = adKey;

					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange videoKey: " + mConfigValue.videoKey);
					}

					mVideoKeys = mConfigValue.videoKey.split("\\|");
				}

				adKey = ConfigManager.ins().getConfig("admob_android_splash_id");
				if (!TextUtils.isEmpty(adKey)) {
					String[] adIDs = adKey.split("~");
					if (adIDs.length > 1) {
						if (MOMUtil.checkPreinstallApp(mActivity.getPackageName())) {
							adKey = adIDs[1];
						} else {
							adKey = adIDs[0];
						}
					}
					MOMUtil.saveDataforKey(mActivity, AD_SPLASH_KEY, adKey);

					mConfigValue.splashKey = adKey;

					if (isDebug) {
						Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange splashKey: " + mConfigValue.splashKey);
					}

					mSplashKeys = mConfigValue.splashKey.split("\\|");
				}

				adKey = ConfigManager.ins().getConfig("admob_android_rv");
				if (!TextUtils.isEmpty(adKey)) {
					try {
						// 通过版本号来判断是否为审核版本
						isRvMode = adKey.equalsIgnoreCase(
								mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName);

						if (isDebug) {
							Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onConfigChange rv: " + adKey + " isRv: " + isRvMode);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailed() {

			}
		});

	}

	/**
	 * Application-wide lifecycle hooks apply the system-bar workaround and scan the first
	 * AdActivity seen for test-ad text.
	 */
	private void onCheckTest() {

		Application application = mActivity.getApplication();
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(@NonNull Activity activity) {
				// Applied on both start and resume, so the bars are hidden again when an
				// AdActivity comes back to the foreground.
				applyWorkaroundToActivity(activity);
			}

			@Override
			public void onActivityResumed(@NonNull Activity activity) {
				applyWorkaroundToActivity(activity);
				if (!hasCheckMode) {
					// AdActivity is recognized when the activity's toString contains "adactivity",
					// compared in lower case.
					if (activity.toString().toLowerCase().contains(AdActivity.class.getSimpleName().toLowerCase())) {
						hasCheckMode = true;
						View contentView = activity.getWindow().getDecorView().getRootView();
						// The whole decor view tree is scanned; the result stays fixed for the
						// life of this instance.
						isTestMode = containsTextInView(contentView, "Test", "测试");

						if (isDebug) {
							Log.i("AdManager", "[" + TAG + "(" + containerID + ")] onCheckTest isTestMode: " + isTestMode);
						}
					}
				}
			}

			@Override
			public void onActivityPaused(@NonNull Activity activity) {
			}

			@Override
			public void onActivityStopped(@NonNull Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(@NonNull Activity activity) {
			}
		});
	}

	/**
	 * Depth-first search that returns true at the first TextView, including subclasses such as
	 * Button, whose text contains either string, ignoring case. Other leaves give false, and any
	 * exception gives false.
	 */
	private boolean containsTextInView(View view, String text1, String text2) {
		try {
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				final int childCount = viewGroup.getChildCount();
				for (int i = 0; i < childCount; i++) {
					if (containsTextInView(viewGroup.getChildAt(i), text1, text2)) {
						return true;
					}
				}
			} else if (view instanceof TextView) {
				String textViewText = ((TextView) view).getText()
						.toString();
				return textViewText.toLowerCase().contains(text1.toLowerCase()) || textViewText.toLowerCase().contains(text2.toLowerCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void applyWorkaroundToActivity(Activity activity) {
		// Android 15 及以上隐藏 AdActivity 的系统栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// Only an exact class-name match with AdActivity is changed. On Android 15 (API 35)
			// and above, its system bars stay hidden until the user swipes them back.
			if ("com.google.android.gms.ads.AdActivity".equals(activity.getClass().getName())) {
				final WindowInsetsController controller = activity.getWindow().getInsetsController();
				if (controller != null) {
					controller.hide(WindowInsets.Type.systemBars());
					controller.setSystemBarsBehavior(
							WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE);
				}
			}
		}
	}
}
