/*
 * Stand-in for the Google Mobile Ads interstitial: the ad service is not served here and is not
 * rebuilt. It holds only the members DashboardFragment calls, and show() only logs that an
 * interstitial would show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public static final String TAG = "InterstitialAd";

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
        Log.i(TAG, "An interstitial ad would show here");
    }
}
