// Stands in for AdMob's AdRequest (com.google.android.gms:play-services-ads), which no registry
// serves: nothing is ever requested with it.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
