package com.facebook.ads;

/**
 * Stand-in for Audience Network's ad type.
 */
public interface Ad {
}
