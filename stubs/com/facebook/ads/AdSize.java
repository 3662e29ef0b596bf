package com.facebook.ads;

/**
 * Stand-in for Audience Network's banner sizes; c is the 50 dp banner.
 */
public class AdSize {

    public static final AdSize c = new AdSize();
}
