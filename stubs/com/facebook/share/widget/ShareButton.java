// Stands in for the Facebook SDK's ShareButton (com.facebook.android:facebook-share): a plain
// button; sharing needs a Facebook login, which the stand-ins never give.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {
    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareContent(ShareLinkContent shareContent) {
    }
}
