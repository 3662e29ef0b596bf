package com.facebook.ads;

/**
 * Stand-in for Audience Network's ad listener.
 */
public interface AdListener {

    void onError(Ad ad, AdError error);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);
}
