package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' start-up call. Nothing to set up on this machine.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
