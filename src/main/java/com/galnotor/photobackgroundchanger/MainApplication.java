package com.galnotor.photobackgroundchanger;

import android.app.Application;

import com.facebook.appevents.g;
import com.facebook.l;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs once per process, before any activity's onCreate.
        l.a(getApplicationContext());
        g.a(this);

    }
}
