/* Stand-in for Google Mobile Ads' ResponseInfo: what answered a load; here always the AdMob
   network itself, with the unit id as the source instance. */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(String adUnitId) {
        loadedAdapterResponseInfo = new AdapterResponseInfo("AdMob Network", adUnitId);
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
