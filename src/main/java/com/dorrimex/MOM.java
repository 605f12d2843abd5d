/*
 * Connects a Unity game to Google Play for in-app billing, subscription checks, immediate app
 * updates and Play Games leaderboards. doInit starts an update check, loads a leaderboard ID map
 * from manifest metadata and connects a BillingClient whose single IAPListener receives
 * connection, product-detail, purchase and consume/acknowledge results. doUpdatePrice fills the
 * product-detail cache that doPurchases, doConsumable and doCheckSubscription search by store ID,
 * so prices must be fetched before those calls can find a product. Purchase results go through
 * IAPListener into checkOrder, which answers the callback held in the shared mCallback, so a later
 * request replaces the callback an earlier pending flow will answer.
 */
package com.dorrimex;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store implementation for the "googleplay" type; on the failure paths shown, results go back
 * through doCallback with a null payload, and on success with a JSON object carrying payType.
 */
public class MOM extends MOMBase {
	/**
	 * Reported as TypeName in getConfig and as payType in every non-null billing result.
	 */
	protected static final String TYPE_NAME = "googleplay";
	/**
	 * When this is empty, checkOrder accepts a purchase without any network call; otherwise it
	 * posts the purchase JSON and signature here and waits for the reply.
	 */
	private static final String CHECK_IAP_URL = "";

	/**
	 * Request code passed to startActivityForResult for both leaderboard screens.
	 */
	protected static final int GOOGLE_SHOW_LEADERBOARD = 9004;

	/**
	 * Set by doInitLeaderboard and by interactive sign-in; show and report skip Play Games calls
	 * while it is false.
	 */
	private boolean isAuthenticated;
	/**
	 * True only after onBillingSetupFinished reports OK and false again after a disconnect; each
	 * billing entry point fails fast while it is false.
	 */
	private boolean isConnectBilling;
	/**
	 * Set once doUpdatePrice has issued its queries, so a later billing connection does not replay
	 * the stored price request.
	 */
	private boolean hasUpdatePrice;
	/**
	 * While a subscription query is outstanding, further doCheckSubscription calls only queue
	 * their product and return without invoking their own callback.
	 */
	private boolean isVerifying;
	/**
	 * Order type from the request JSON: 0 is consumed, 2 selects subscription queries and the
	 * "sub_success" event, any other value is acknowledged.
	 */
	private int mOrderType;
	/**
	 * Callback of the latest purchase or query request, answered asynchronously from listener code
	 * and checkOrder.
	 */
	private int mCallback;

	/**
	 * Maps the game's leaderboard keys to Play Games leaderboard IDs; stays null when the metadata
	 * is missing or not valid JSON.
	 */
	private JSONObject leaderboards;
	/**
	 * Kept so a successful sign-in can re-run doShowLeaderboard with the same key.
	 */
	private String leaderboardID;

	/**
	 * Product of the latest purchase, consume or subscription request; read later by
	 * onQueryPurchasesResponse and checkOrder.
	 */
	private ProductDetails  mCurrentProductDetails;
	/**
	 * Purchase most recently passed to checkOrder; doConsumable needs it, and doPurchases clears
	 * it at the start of each new flow.
	 */
	private Purchase mPurchase;
	private BillingClient mBillingClient;
	private IAPListener mIAPListener;
	/**
	 * Last price request JSON, saved even when billing is not yet connected so
	 * onBillingSetupFinished can replay it.
	 */
	private String productsInfo;
	/**
	 * Appended by every successful product-detail response and searched in order by
	 * getProductDetails, so the first entry for an ID wins.
	 */
	private List<ProductDetails> mProductDetails = new ArrayList<>();
	/**
	 * Products queued by doCheckSubscription; hasVerifyProduct matches purchases against every
	 * entry here.
	 */
	private List<ProductDetails> mVerifyProductDetails = new ArrayList<>();

	@Override
	public JSONObject getConfig() {
		// Capability flags for the Unity side; the method returns null only if building the object
		// throws.
		JSONObject res = null;
		try {
			res = new JSONObject();
			res.put("TypeName", TYPE_NAME);
			res.put("IAPEnable", true);
			res.put("IAAEnable", true);
			res.put("FloatAdEnable", false);
			res.put("GoogleLoginEnable", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public String getMarketURL() {
		// Store listing link built from the running package name.
		return "https://play.google.com/store/apps/details?id=" + UnityPlayer.currentActivity.getPackageName();
	}

	@Override
	public void doInit(int callback) {
		// Asks Play for update info; only when an update is available and the immediate type is
		// allowed does it start the blocking full-screen update flow, and no failure listener is
		// attached.
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(UnityPlayer.currentActivity);
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo) {
				if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
					if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
						appUpdateManager.startUpdateFlow(appUpdateInfo, UnityPlayer.currentActivity, AppUpdateOptions
								.newBuilder(AppUpdateType.IMMEDIATE).build());
					}
				}
			}
		});

		// Reads the manifest meta-data "google.play.leaderboards" as a string; a missing bundle,
		// key or package leaves it empty and the map null.
		String data = "";
		try {
			ApplicationInfo appInfo = UnityPlayer.currentActivity.getPackageManager()
					.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
			Object value = appInfo.metaData == null ? null : appInfo.metaData.get("google.play.leaderboards");
			if (value != null) data = value.toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Reset before parsing so a failed parse on re-init does not keep an older map.
		leaderboards = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				leaderboards = new JSONObject(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// One listener object serves as both the purchases listener and the connection listener;
		// the connection is asynchronous, so isConnectBilling stays false until
		// onBillingSetupFinished runs.
		mIAPListener = new IAPListener();
		// Pending one-time purchases are enabled, so purchases may arrive in a pending state;
		// later code acts only on the PURCHASED state.
		mBillingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.setListener(mIAPListener).build();
		mBillingClient.startConnection(mIAPListener);

		// Base initialisation runs after the asynchronous update check and billing connection have
		// been started, not after they finish.
		super.doInit(callback);
	}

	@Override
	public void doPurchases(String data, final int callback) {
		if (!isConnectBilling) {
			doCallback(callback, null);
			return;
		}
		// Answered later by onPurchasesUpdated, onQueryPurchasesResponse or checkOrder, not by
		// this method on success.
		mCallback = callback;

		try {
			// Expects "type" and "storeID", e.g. {"type":0,"storeID":"gem_pack"} makes a
			// consumable order for the cached details of "gem_pack"; a missing key throws and
			// returns null.
			JSONObject product = new JSONObject(data);
			mOrderType = product.getInt("type");
			mCurrentProductDetails = getProductDetails(product.getString("storeID"));
			// Null when no price query has yet returned details for this ID.
			if (mCurrentProductDetails == null) {
				doCallback(callback, null);
				return;
			}
			// Cleared so doConsumable cannot act on an earlier purchase until checkOrder stores
			// the new one.
			mPurchase = null;

			List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
			// Subscriptions need an offer token, and the first listed offer is used; one-time
			// products are launched without one.
			if (mCurrentProductDetails.getSubscriptionOfferDetails() != null) {
				String offerToken = mCurrentProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
				productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(mCurrentProductDetails).setOfferToken(offerToken).build());
			} else {
				productDetailsParamsList.add(
						BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(mCurrentProductDetails)
								.build());
			}
			BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
					.build();
			// The launch result is not checked; the outcome arrives through onPurchasesUpdated.
			mBillingClient.launchBillingFlow(UnityPlayer.currentActivity, params);

		} catch (Exception e) {
			e.printStackTrace();
			doCallback(callback, null);
		}
	}

	@Override
	public void doConsumable(String data, int callback) {
		// Requires a purchase recorded by checkOrder in this session; otherwise it fails at once.
		if (!isConnectBilling || mPurchase == null) {
			doCallback(callback, null);
			return;
		}
		try {
			JSONObject product = new JSONObject(data);
			mOrderType = product.getInt("type");
			mCurrentProductDetails = getProductDetails(product.getString("storeID"));
			if (mCurrentProductDetails == null) {
				doCallback(callback, null);
				return;
			}
			// Finalises only when the stored purchase contains the requested product; when it does
			// not, nothing is sent to Play yet success is still reported below.
			if (mPurchase.getProducts().contains(mCurrentProductDetails.getProductId())) {
				// Type 0 is consumed so it can be bought again; other types are only acknowledged
				// and stay owned.
				if (mOrderType == 0) {
					ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(mPurchase.getPurchaseToken()).build();
					mBillingClient.consumeAsync(params, mIAPListener);
				} else {
					AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(mPurchase.getPurchaseToken()).build();
					mBillingClient.acknowledgePurchase(params, mIAPListener);
				}

			}
			// Success is reported right away, before the asynchronous consume or acknowledge
			// finishes, and those listener callbacks are empty.
			doCallback(callback, new JSONObject());

		} catch (Exception e) {
			e.printStackTrace();
			doCallback(callback, null);
		}
	}

	@Override
	public void doQueryPurchases(String data, final int callback) {
		if (!isConnectBilling) {
			doCallback(callback, null);
			return;
		}
		mCallback = callback;
		try {
			// The request JSON is parsed, so invalid input goes to the catch and yields a null
			// callback.
			JSONObject product = new JSONObject(data);
			// Only one-time products are queried here; subscriptions are handled by
			// doCheckSubscription.
			QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
					.build();
			mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
					JSONObject res = new JSONObject();
					try {
						res.put("payType", TYPE_NAME);
						JSONArray products = new JSONArray();
						// Each PURCHASED purchase that is not yet acknowledged has its product IDs
						// added to Result and is then consumed; with two purchases, one
						// acknowledged and one unacknowledged for "coins", Result is ["coins"].
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
							for (Purchase purchase : list) {
								if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
									if (!purchase.isAcknowledged()) {
										for (String item : purchase.getProducts()) {
											products.put(item);
										}
										ConsumeParams p = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())
												.build();
										mBillingClient.consumeAsync(p, mIAPListener);
									}

								}
							}
						}
						res.put("Result", products);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A result object is sent even on an error response code, with an empty Result
					// array.
					doCallback(mCallback, res);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			doCallback(callback, null);
		}
	}

	@Override
	public void doCheckSubscription(String data, final int callback) {
		if (!isConnectBilling) {
			doCallback(callback, null);
			return;
		}
		try {
			JSONObject product = new JSONObject(data);
			// Uses the same cached lookup as doPurchases, so prices for the subscription must
			// already have been fetched.
			mCurrentProductDetails = getProductDetails(product.getString("storeID"));
			if (mCurrentProductDetails == null) {
				doCallback(callback, null);
				return;
			}
			// The product is queued before the busy check, so a call made during an outstanding
			// query is included in that query's matching but receives no callback of its own.
			mVerifyProductDetails.add(mCurrentProductDetails);
			if (isVerifying) return;

			isVerifying = true;
			QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.SUBS).build();
			mBillingClient.queryPurchasesAsync(queryParams, new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
					try {
						JSONObject res = new JSONObject();
						res.put("payType", TYPE_NAME);
						boolean isAvailable = false;
						JSONArray products = new JSONArray();

						// IsAvailable becomes true when any returned subscription purchase
						// contains any queued product, whatever its state; only PURCHASED,
						// unacknowledged, auto-renewing ones are acknowledged and listed in
						// Result.
						if (!purchases.isEmpty()) {
							for (Purchase purchase : purchases) {
								if (hasVerifyProduct(purchase.getProducts())) {
									isAvailable = true;
									if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
										if (!purchase.isAcknowledged() && purchase.isAutoRenewing()) {
											AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
													.setPurchaseToken(purchase.getPurchaseToken()).build();
											mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mIAPListener);
											for (String item : purchase.getProducts()) {
												products.put(item);
											}
										}
									}
								}
							}
						}
						res.put("IsAvailable", isAvailable);
						res.put("Result", products);
						// Cleared before answering so the next call starts a fresh query.
						isVerifying = false;
						doCallback(callback, res);
					} catch (Exception e) {
						e.printStackTrace();
						doCallback(callback, null);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			doCallback(callback, null);
		}
	}

	@Override
	public void doUpdatePrice(String data) {
		// Saved before the connection check so onBillingSetupFinished can replay it once billing
		// connects.
		productsInfo = data;
		if (!isConnectBilling) return;
		try {
			// Input maps product ID to type, e.g. {"gold":0,"vip":2} issues one INAPP query for
			// "gold" and one SUBS query for "vip"; each query holds a single product type.
			JSONObject res = new JSONObject(data);
			Iterator<String> iterator = res.keys();
			List<QueryProductDetailsParams.Product> products = new ArrayList<>();
			List<QueryProductDetailsParams.Product> subs = new ArrayList<>();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (res.getInt(key) == 2) {
					subs.add(QueryProductDetailsParams.Product.newBuilder().setProductId(key)
							.setProductType(BillingClient.ProductType.SUBS).build());
				} else {
					products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(key)
							.setProductType(BillingClient.ProductType.INAPP).build());
				}
			}
			if (!products.isEmpty()) {
				QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
						.setProductList(products).build();
				mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, mIAPListener);
			}
			if (!subs.isEmpty()) {
				QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
						.setProductList(subs).build();
				mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, mIAPListener);
			}

			// Set once the queries are sent, not when their responses arrive.
			hasUpdatePrice = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doInitLeaderboard() {
		// Silent check of an existing Play Games sign-in, with no UI; a failure counts as signed
		// out.
		PlayGames.getGamesSignInClient(UnityPlayer.currentActivity).isAuthenticated().addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
			@Override
			public void onSuccess(AuthenticationResult authenticationResult) {
				isAuthenticated = authenticationResult.isAuthenticated();
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				isAuthenticated = false;
			}
		});
	}

	@Override
	public void doShowLeaderboard(String leaderboardID) {
		this.leaderboardID = leaderboardID;
		if (isAuthenticated) {
			// A known key opens that leaderboard, using the ID from the manifest map; any other
			// key, or a missing map, opens the list of all leaderboards.
			if (leaderboards != null && leaderboards.has(leaderboardID)) {
				PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity).
						getLeaderboardIntent(leaderboards.optString(leaderboardID))
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								UnityPlayer.currentActivity.startActivityForResult(intent, GOOGLE_SHOW_LEADERBOARD);
							}
						});
			} else {
				PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity).getAllLeaderboardsIntent()
						.addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								UnityPlayer.currentActivity.startActivityForResult(intent, GOOGLE_SHOW_LEADERBOARD);
							}
						});
			}
		} else {
			// Interactive sign-in; on success it re-enters this method, which then takes the
			// authenticated branch with the stored key.
			PlayGames.getGamesSignInClient(UnityPlayer.currentActivity).signIn().addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
				@Override
				public void onSuccess(AuthenticationResult authenticationResult) {
					isAuthenticated = authenticationResult.isAuthenticated();
					if (isAuthenticated) {
						doShowLeaderboard(MOM.this.leaderboardID);
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					isAuthenticated = false;
				}
			});
		}
	}

	@Override
	public void doReportLeaderboard(String leaderboardID, String score) {
		// Scores are dropped silently when signed out or the key is not in the map; the score
		// string is parsed as a long, so non-numeric text throws NumberFormatException to the
		// caller.
		if (isAuthenticated) {
			if (leaderboards != null && leaderboards.has(leaderboardID)) {
				PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity)
						.submitScore(leaderboards.optString(leaderboardID), Long.parseLong(score));
			}
		}

	}

	/**
	 * Single receiver for every billing callback; it reads and writes the outer class's shared
	 * purchase state.
	 */
	private class IAPListener implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener, ConsumeResponseListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener {
		@Override
		public void onBillingSetupFinished(BillingResult billingResult) {
			// Any non-OK result leaves billing disabled; startConnection is only called from
			// doInit.
			isConnectBilling = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
			// Replays a price request that arrived before the connection was ready.
			if (isConnectBilling && !hasUpdatePrice && productsInfo != null && !productsInfo.isEmpty()) {
				doUpdatePrice(productsInfo);
			}
		}

		@Override
		public void onBillingServiceDisconnected() {
			isConnectBilling = false;
		}

		@Override
		public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
			// Each product's details are cached and its display price is taken from the first
			// pricing phase of the first offer for subscriptions, or from the one-time offer;
			// products with no price text are left out of the "IAP.Update" event.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !queryProductDetailsResult.getProductDetailsList().isEmpty()) {
				try {
					JSONObject res = new JSONObject();
					for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
						mProductDetails.add(productDetails);
						String priceText = "";
						if (productDetails.getSubscriptionOfferDetails() != null) {
							priceText = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList()
									.get(0).getFormattedPrice();
						} else if (productDetails.getOneTimePurchaseOfferDetails() != null) {
							priceText = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
						}
						if (!TextUtils.isEmpty(priceText)) {
							res.put(productDetails.getProductId(), priceText);
						}
					}
					doEvent("IAP.Update", res);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
			// New purchases that are PURCHASED and not yet acknowledged go to checkOrder; pending
			// ones are skipped and produce no callback here.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
				for (Purchase purchase : purchases) {
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
						checkOrder(purchase);
					}
				}
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				// When the item is already owned, owned purchases of the matching type are fetched
				// and handled by onQueryPurchasesResponse below.
				if (mOrderType == 2) {
					mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), this);

				} else {
					mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
				}
			} else {
				// Any other result, such as a user cancel, answers the pending request with null.
				doCallback(mCallback, null);
			}
		}

		/**
		 * Consume results are not examined.
		 */
		@Override
		public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {

		}

		/**
		 * Acknowledge results are not examined.
		 */
		@Override
		public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

		}

		@Override
		public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
			// Looks for the first PURCHASED purchase containing the current product: a consumable
			// order or an unacknowledged purchase is re-run through checkOrder, an acknowledged
			// non-consumable fails, and no match also fails.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
				for (Purchase purchase : list) {
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						if (purchase.getProducts().contains(mCurrentProductDetails.getProductId())) {
							if (mOrderType == 0 || !purchase.isAcknowledged()) {
								checkOrder(purchase);
							} else if (purchase.isAcknowledged()) {
								doCallback(mCallback, null);
							}
							return;
						}
					}
				}
			}
			doCallback(mCallback, null);
		}
	}

	/**
	 * Linear search of the cache by product ID; returns null when the cache is empty or holds no
	 * match.
	 */
	private ProductDetails getProductDetails(final String id) {
		if (mProductDetails != null && mProductDetails.size() > 0) {
			for (ProductDetails item : mProductDetails) {
				if (item != null) {
					if(id.equals(item.getProductId())){
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * True when the purchase contains any product queued for subscription checking.
	 */
	private boolean hasVerifyProduct(List<String> list) {
		for (ProductDetails item : mVerifyProductDetails) {
			if (item != null) {
				if(list.contains(item.getProductId())){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reports the purchase to the pending callback and, on success, sends a "sub_success" or
	 * "iap_success" analytics event.
	 */
	private void checkOrder(Purchase purchase) {
		if (purchase == null) {
			doCallback(mCallback, null);
			return;
		}
		// Stored so a later doConsumable can consume or acknowledge this purchase.
		mPurchase = purchase;
		// Without a verification server the purchase is accepted locally
		if (TextUtils.isEmpty(CHECK_IAP_URL)) {
			JSONObject res = new JSONObject();
			try {
				res.put("payType", TYPE_NAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The callback is answered before the analytics event is built, so a failure building
			// the event does not affect the result.
			doCallback(mCallback, res);

			try {
				JSONObject iap = new JSONObject();
				if (mCurrentProductDetails.getSubscriptionOfferDetails() != null) {
					ProductDetails.PricingPhase pricingPhase = mCurrentProductDetails.getSubscriptionOfferDetails().get(0).getPricingPhases()
							.getPricingPhaseList().get(0);
					// Prices come in micros, so dividing by 1,000,000 gives the unit price, e.g.
					// 990000 becomes 0.99.
					iap.put("amount", pricingPhase.getPriceAmountMicros() / 1000000f);
					iap.put("currency", pricingPhase.getPriceCurrencyCode());
				} else if (mCurrentProductDetails.getOneTimePurchaseOfferDetails() != null) {
					iap.put("amount", mCurrentProductDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);
					iap.put("currency", mCurrentProductDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
				}
				iap.put("item", mCurrentProductDetails.getProductId());
				iap.put("orderId", mPurchase.getOrderId());
				HashMap<String, Object> tmp = new HashMap<>();
				tmp.put("iap", iap.toString());
				// Type 2 orders report a subscription event; all others report a one-time purchase
				// event.
				doReportEvent(mOrderType == 2 ? "sub_success" : "iap_success", tmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		try {
			// Sends the raw purchase JSON and its signature for server-side checking.
			JSONObject transaction = new JSONObject();
			transaction.put("Purchase", mPurchase.getOriginalJson());
			transaction.put("Sign", mPurchase.getSignature());
			MOMUtil.postRequest(CHECK_IAP_URL, transaction, "UTF-8", new MOMUtil.OnResponseListener() {
				@Override
				public void onSuccess(String response) {
					try {
						// Only a reply that parses as the integer 1 counts as accepted; any other
						// reply, a non-numeric body or a request error answers the pending
						// callback with null.
						if (Integer.parseInt(response) == 1) {
							JSONObject res = new JSONObject();
							res.put("payType", TYPE_NAME);
							doCallback(mCallback, res);

							JSONObject iap = new JSONObject();
							if (mCurrentProductDetails.getSubscriptionOfferDetails() != null) {
								ProductDetails.PricingPhase pricingPhase = mCurrentProductDetails.getSubscriptionOfferDetails().get(0).getPricingPhases()
										.getPricingPhaseList().get(0);
								iap.put("amount", pricingPhase.getPriceAmountMicros() / 1000000f);
								iap.put("currency", pricingPhase.getPriceCurrencyCode());
							} else if (mCurrentProductDetails.getOneTimePurchaseOfferDetails() != null) {
								iap.put("amount", mCurrentProductDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f);
								iap.put("currency", mCurrentProductDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
							}
							iap.put("item", mCurrentProductDetails.getProductId());
							iap.put("orderId", mPurchase.getOrderId());
							HashMap<String, Object> tmp = new HashMap<>();
							tmp.put("iap", iap.toString());
							doReportEvent(mOrderType == 2 ? "sub_success" : "iap_success", tmp);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					doCallback(mCallback, null);
				}

				@Override
				public void onError(String error) {
					doCallback(mCallback, null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			doCallback(mCallback, null);
		}
	}
}
