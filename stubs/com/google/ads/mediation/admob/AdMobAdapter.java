/* Stand-in for Google Mobile Ads' AdMob mediation adapter class; only its class literal is used,
   as the key of a request's extras bundle. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
