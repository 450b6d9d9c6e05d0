// Stands in for AdMob's banner AdView (com.google.android.gms:play-services-ads), which no
// registry serves: an empty view that loads no ad (see BaseAdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
