/* Stand-in for Google Mobile Ads' AdapterResponseInfo: the ad source that filled a request. */
package com.google.android.gms.ads;

/**
 * Unlike Google Mobile Ads, this stub holds only the two source names, with no latency, adapter
 * class or error.
 */
public class AdapterResponseInfo {
    private final String adSourceName;
    private final String adSourceInstanceName;

    AdapterResponseInfo(String adSourceName, String adSourceInstanceName) {
        this.adSourceName = adSourceName;
        this.adSourceInstanceName = adSourceInstanceName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceInstanceName() {
        return adSourceInstanceName;
    }

    @Override
    public String toString() {
        return "AdapterResponseInfo{adSourceName=" + adSourceName
                + ", adSourceInstanceName=" + adSourceInstanceName + "}";
    }
}
