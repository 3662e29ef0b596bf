package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for the Facebook app-events logger's start-up call. No events are sent from here.
 */
public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
