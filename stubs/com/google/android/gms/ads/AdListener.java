/*
 * Stand-in for the Play services ad listener: onAdFailedToLoad, a() when loaded, c() when closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }
}
