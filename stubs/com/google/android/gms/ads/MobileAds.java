/* Stand-in for Google Mobile Ads' MobileAds: SDK start-up, which here only notes that it ran. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
