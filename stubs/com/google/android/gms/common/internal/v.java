package com.google.android.gms.common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.c;

/**
 * Stand-in for Play Services' binder client base. The constructor binds to the Play Services
 * service whose intent action the subclass's i() names; once connected, the service interface
 * that a(binder) makes is kept, and u() hands it out.
 */
public abstract class v {

    private IInterface service;

    protected v(Context context, Looper looper, int serviceId, q settings, c.b callbacks,
            c.c_2 failedListener) {
        Intent intent = new Intent(i()).setPackage("com.google.android.gms");
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = a(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    protected abstract IInterface a(IBinder iBinder);

    protected abstract String i();

    protected abstract String j();

    protected IInterface u() {
        if (service == null) throw new IllegalStateException("Not connected. Wait for the service connection.");
        return service;
    }
}
