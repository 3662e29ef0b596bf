package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request and its builder.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
