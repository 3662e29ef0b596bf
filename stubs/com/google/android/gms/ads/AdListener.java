package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener: b() is loaded, c() is closed.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }
}
