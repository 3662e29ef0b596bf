package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner sizes; g is the smart banner.
 */
public class AdSize {

    public static final AdSize g = new AdSize();
}
