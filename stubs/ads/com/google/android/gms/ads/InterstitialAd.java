/*
 * Stand-in for Google Mobile Ads' InterstitialAd (old API), which no registry here serves. There is
 * no ad server: every load fails on the main thread with ERROR_CODE_NO_FILL, so isLoaded stays
 * false and show never shows anything.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener = new AdListener() {
    };

    public InterstitialAd(Context context) {
    }

    /**
     * No ad server is asked, so the unit is not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports the failure after the caller's current work, so a listener set right after loadAd
     * still hears it.
     */
    public void loadAd(AdRequest request) {
        // Loading with no ad unit id still just fails here, where the library throws
        // IllegalStateException.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
