package com.google.android.gms.b;

/**
 * Stand-in for the clearcut logger's callback type, handed to the service with each event.
 */
public interface vz {
}
