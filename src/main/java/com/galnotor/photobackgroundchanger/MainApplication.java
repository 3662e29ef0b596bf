/*
 * Initializes the Facebook SDK and activates app-event logging when the application process
 * starts, before any activity runs.
 */
package com.galnotor.photobackgroundchanger;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

    }
}
