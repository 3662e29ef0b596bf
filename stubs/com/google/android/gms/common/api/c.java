package com.google.android.gms.common.api;

/**
 * Stand-in for Play Services' API client, for its two callback types: b is told of the
 * connection, c_2 of a failed connection.
 */
public class c {

    public interface b {
    }

    public interface c_2 {
    }
}
