/*
 * Stand-in for the Google Mobile Ads request, which is not served here: an empty request that
 * InterstitialAd's stand-in takes.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
