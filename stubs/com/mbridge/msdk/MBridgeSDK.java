/* Stand-in for Mintegral's SDK object: keeps the consent status it is given. */
package com.mbridge.msdk;

import android.content.Context;

public class MBridgeSDK {
    private int consentStatus;

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }
}
