/* Stand-in for Vungle's privacy settings: keeps the CCPA status it is given. */
package com.vungle.ads;

public class VunglePrivacySettings {
    private static boolean ccpaStatus;

    public static void setCCPAStatus(boolean optedIn) {
        ccpaStatus = optedIn;
    }
}
