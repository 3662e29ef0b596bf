package com.facebook.ads;

/**
 * Stand-in for Audience Network's banner sizes; BANNER_HEIGHT_50 is the 50 dp banner.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
