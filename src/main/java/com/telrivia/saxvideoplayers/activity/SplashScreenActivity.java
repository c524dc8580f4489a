/*
 * Starts loading an interstitial ad into a static field for later screens to show. After a fixed
 * delay on the main thread, it opens SecondMainActivity and finishes itself, so back does not
 * return to the splash.
 */
package com.telrivia.saxvideoplayers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telrivia.saxvideoplayers.R;

/**
 * The launcher: loads the interstitial the main screen shows later, then opens the home screen.
 */
public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before the home screen opens.
     */
    private static final long SPLASH_DELAY = 2000;
    /**
     * Static so that it outlives this activity; it is null until the splash has run once.
     */
    public static InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_splash);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.google_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The runnable runs on the main looper after SPLASH_DELAY and does not wait for the ad to
        // finish loading.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, SecondMainActivity.class));
                finish();
            }
        }, SPLASH_DELAY);
    }
}
