package com.google.android.gms.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the clearcut logger service interface: a(vz, vu) logs one event. A service
 * offers it as a binder that extends a_2; a_2.a(IBinder) gives back the wa such a binder holds.
 */
public interface wa extends IInterface {

    void a(vz callback, vu logEvent);

    abstract class a_2 extends Binder implements wa {

        private static final String DESCRIPTOR = "com.google.android.gms.clearcut.internal.IClearcutLoggerService";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static wa a(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof wa ? (wa) local : null;
        }
    }
}
