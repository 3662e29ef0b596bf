package com.google.android.gms.b;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.c;
import com.google.android.gms.common.internal.q;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The vx example: the host offers a clearcut service binder, vx binds to it, and one logged
 * event reaches the service with its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearcutClientTest {

    /** The host's part: a clearcut logger service that keeps what it is handed. */
    static class ClearcutService extends wa.a_2 {
        vz callback;
        vu logEvent;

        @Override
        public void a(vz callback, vu logEvent) {
            this.callback = callback;
            this.logEvent = logEvent;
        }
    }

    @Test
    public void loggedEventReachesTheServiceOnceConnected() {
        Application app = RuntimeEnvironment.getApplication();
        ClearcutService service = new ClearcutService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.clearcut.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "ClearcutService"), service);
        vx client = new vx(app, Looper.getMainLooper(), new q(), new c.b() {
        }, new c.c_2() {
        });
        vz callback = new vz() {
        };
        vu logEvent = new vu();
        try {
            client.a(callback, logEvent);
            fail("logged before the connection arrived");
        } catch (IllegalStateException expected) {
            // u() has no service before the connection.
        }
        shadowOf(Looper.getMainLooper()).idle();
        client.a(callback, logEvent);
        System.out.println("clearcut service received " + service.logEvent + " with callback " + service.callback);
        assertSame(logEvent, service.logEvent);
        assertSame(callback, service.callback);
    }
}
