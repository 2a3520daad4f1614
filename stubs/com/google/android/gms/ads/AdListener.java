/*
 * Stand-in for the Play services ad listener: onAdFailedToLoad, onAdLoaded, onAdClosed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
