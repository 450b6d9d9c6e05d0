// Stands in for AdMob's BaseAdView (com.google.android.gms:play-services-ads), which no registry
// serves: loading never gets an ad; the listener hears onAdFailedToLoad, as with no ad to fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseAdView extends View {
    /** AdRequest.ERROR_CODE_NO_FILL in the real library. */
    static final int NO_FILL = 3;

    private AdListener adListener;

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Answered later on the main thread, as the real view does, so a listener set right
        // after loadAd still hears it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(NO_FILL);
                }
            }
        });
    }
}
