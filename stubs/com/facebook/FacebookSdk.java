package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start-up call. There is no Facebook SDK on this machine, so
 * there is nothing to set up.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
