/* Stand-in for the User Messaging Platform's ConsentInformation: a consent update always succeeds
   (on the main thread). Counts the updates requested, for tests. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static int updateRequestCount;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        updateRequestCount++;
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    // Test hooks: how many consent updates were requested, and a reset between tests.
    public static int getUpdateRequestCount() {
        return updateRequestCount;
    }

    public static void reset() {
        updateRequestCount = 0;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
