/* Stand-in for Unity LevelPlay (ironSource mediation): keeps the consent flag it is given. */
package com.unity3d.mediation;

public class LevelPlay {
    private static boolean consent;

    public static void setConsent(boolean hasConsent) {
        consent = hasConsent;
    }
}
