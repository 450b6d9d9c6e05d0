/*
 * Support-library PopupMenu subclass adding no behavior; its constructor just forwards context and
 * anchor.
 */
package com.obbetix.log;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.View;

public class CustomPopupMenu extends PopupMenu {

    public CustomPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
