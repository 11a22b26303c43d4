/*
 * Keeps one shared interstitial ad for the app. getInstance builds it once with a background
 * HandlerThread and the ad unit id from resources, loadAd creates and requests a fresh
 * interstitial for the given activity, and displayInterstitial or showAdLoadNext shows it once it
 * has loaded. After each show a LOAD_AD message goes to the background handler, which hops back to
 * the stored activity's UI thread to request the next ad, so an ad is usually ready for the
 * following show. The activity field is shared state that each public call overwrites, and every
 * entry point returns at once when Utility.GOOGLE_ADS_SUPPORTED is false.
 */
package com.talbemex.scanpdf2mail;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdSinglton {

    private static final String TAG = "AdSinglton";

    private String adUnitId;

    /**
     * What codes for MyHandler messages; handleMessage reacts to LOAD_AD.
     */
    private static final int LOAD_AD = 101;
    private static final int SHOW_AD = 102;
    private static AdSinglton instance = null;

    private InterstitialAd interstitial;
    private boolean adLoaded;
    private MyAdListener adListener;
    /**
     * Last activity passed to any public method; MyHandler later loads the next ad through it, so
     * it should still be the activity on screen when a LOAD_AD message is handled.
     */
    private Activity activity;
    private Timer timer;
    private MyHandler mHandler;

    private String testDevice;
    public boolean adStartupDisplay = true;
    public boolean adDisplay;
    public boolean adSettingsDisplay;
    public boolean adLoginDisplay = true;
    public boolean adLoginShown;
    private Activity activitySettings;
    private Activity activityLogin;

    /**
     * Starts a dedicated looper thread that receives LOAD_AD messages away from the UI thread.
     */
    private AdSinglton(Context contex) {
        HandlerThread thread = new HandlerThread("AdSinglton");
        thread.start();
        mHandler = new MyHandler(thread.getLooper());
        adUnitId = contex.getString(R.string.adUnitId);
    }

    /**
     * Creates the single instance on the first call; later calls ignore the context and return the
     * same object.
     */
    public static AdSinglton getInstance(Context context) {
        if (instance == null)
            instance = new AdSinglton(context);

        return instance;
    }

    public void loadAd(Activity activity) {
        if(!Utility.GOOGLE_ADS_SUPPORTED)
            return;

        // Returns early until getInstance has stored the singleton.
        if (instance == null)
            return;
        this.activity = activity;
        adLoaded = true;
        Log.d(TAG, "loadAd..");
        // Each call builds a new InterstitialAd with a new listener, replacing the previous one,
        // so an ad that was already shown is not reused.
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(adUnitId);
        adListener = new MyAdListener();
        interstitial.setAdListener(adListener);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        if (!interstitial.isLoaded()) {
            interstitial.loadAd(adRequest.build());
        }
    }

    public void showAd(Activity activity, long time) {
        Log.d(TAG, "showAd");
        if(!Utility.GOOGLE_ADS_SUPPORTED)
            return;

        this.activity = activity;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, time);
    }

    public void displayInterstitial(final Activity activity) {
        Log.d(TAG, "displayInterstitial");
        if(!Utility.GOOGLE_ADS_SUPPORTED)
            return;

        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows only an ad that has finished loading; if it has not, the call does nothing
                // and no reload is queued.
                if (interstitial != null && interstitial.isLoaded()) {
                    Log.d(TAG, "AdShow()...");
                    interstitial.show();
                    // Queues a reload on the background handler so the next show has a fresh ad.
                    mHandler.obtainMessage(LOAD_AD).sendToTarget();
                }
            }
        });
    }

    public void showAdLoadNext(final Activity activity, long time) {
        Log.d(TAG, "showAdLoadNext");
        if(!Utility.GOOGLE_ADS_SUPPORTED)
            return;

        this.activity = activity;
        timer = new Timer();
        // The timer fires on its own thread after time milliseconds, so the show is posted back to
        // the activity's UI thread; for example, time 3000 shows the ad about three seconds later,
        // if it has loaded and the activity is not finishing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitial != null && interstitial.isLoaded() && !activity.isFinishing()) {
                            interstitial.show();
                            mHandler.obtainMessage(LOAD_AD).sendToTarget();
                        }
                    }
                });
            }
        }, time);
    }

    /**
     * Only logs each ad lifecycle event; whether an ad is ready is read from
     * interstitial.isLoaded() instead.
     */
    class MyAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Log.d(TAG, "AdClosed...");
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            Log.d(TAG, "AdFailedToLoad...");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.d(TAG, "AdLeftApplication...");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.d(TAG, "AdLoaded...");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Log.d(TAG, "AdOpened...");
        }
    }

    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the background thread; skips the reload when the stored activity is
            // finishing, otherwise posts loadAd to that activity's UI thread.
            if (msg.what == LOAD_AD) {
                if (activity.isFinishing())
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(activity);
                    }
                });
            }
        }
    }

}
