// Stands in for AdMob's AdListener (com.google.android.gms:play-services-ads), which no registry
// serves. The stand-in ads never load, so only onAdFailedToLoad is ever heard.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
