package com.google.android.gms.b;

/**
 * Stand-in for the clearcut log event that vx hands to the service.
 */
public class vu {
}
