package com.google.android.gms.common.internal;

/**
 * Stand-in for Play Services' client settings, handed to a client's constructor.
 */
public class q {
}
