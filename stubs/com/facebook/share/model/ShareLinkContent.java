// Stands in for the Facebook SDK's ShareLinkContent (com.facebook.android:facebook-share): the
// content of a Facebook share, which the stand-in ShareButton never sends.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private ShareLinkContent() {
    }

    public static final class Builder {
        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
