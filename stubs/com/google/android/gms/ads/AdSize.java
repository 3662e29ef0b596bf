package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner sizes; SMART_BANNER fills the screen's width.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
