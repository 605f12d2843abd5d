/* Stand-in for AppLovin's privacy settings: keeps the user-consent flag it is given. */
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }
}
