/*
 * Subclass of v bound to the clearcut logger service named in its strings. Its constructor passes
 * the fixed value 40 to the superclass, along with the context, looper, settings and both
 * callbacks. i and j return the service start action and the interface name. a(IBinder) converts a
 * bound binder through wa.a_2.a, and a(vz, vu) forwards a callback and log event to the wa
 * returned by u().
 */
package com.google.android.gms.b;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.internal.q;
import com.google.android.gms.common.internal.v;

public class vx extends v {
    public vx(Context context, Looper looper, q settings,
            com.google.android.gms.common.api.c.b callbacks,
            com.google.android.gms.common.api.c.c_2 failedListener) {
        super(context, looper, 40, settings, callbacks, failedListener);
    }

    @Override
    protected IInterface a(IBinder iBinder) {
        return b(iBinder);
    }

    public void a(vz callback, vu logEvent) {
        ((wa) u()).a(callback, logEvent);
    }

    protected wa b(IBinder iBinder) {
        return wa.a_2.a(iBinder);
    }

    @Override
    protected String i() {
        return "com.google.android.gms.clearcut.service.START";
    }

    @Override
    protected String j() {
        return "com.google.android.gms.clearcut.internal.IClearcutLoggerService";
    }
}
