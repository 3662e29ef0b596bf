package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' start-up call. Nothing to set up on this machine.
 */
public class i {

    public static void a(Context context, String applicationId) {
    }
}
