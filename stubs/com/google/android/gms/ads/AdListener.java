/*
 * Stand-in for the ad SDK's listener (com.google.android.gms.ads.AdListener), which no registry
 * serves. An ad service is not rebuilt: this stand-in shows no ad and reports none loaded, so none
 * of these callbacks is ever called by it.
 */
package com.google.android.gms.ads;

/** Callbacks of an ad's load and close; each does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
