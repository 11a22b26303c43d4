package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener, which is not rebuilt here. The stand-in ads
 * never call it.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
