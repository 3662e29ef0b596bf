package com.facebook.ads;

/**
 * Stand-in for Audience Network's ad error: with no ad server here, every load fails with one.
 */
public class AdError {
}
