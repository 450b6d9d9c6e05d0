/*
 * Taps a popup menu item. It walks the window manager's root views from newest to oldest, takes
 * the first ListView found under each, and matches each adapter item's MenuItem id. Idling before
 * the search lets the popup window be added, and idling after runs the click's work. The test
 * fails if no window holds the id.
 */
package com.obbetix.log.ui;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taps an item of the popup menu shown last (the support PopupMenu draws it in its own window).
 */
final class Popups {

    private Popups() {
    }

    static void click(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Starting at the last root name tries the most recently added window, the popup, before
        // the activity's own window.
        for (int w = names.length - 1; w >= 0; w--) {
            ListView list = find(windows.getRootView(names[w]));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                    list.performItemClick(null, i, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("no popup item " + itemId);
    }

    /**
     * Depth-first search that returns the first ListView at or below view, or null if there is
     * none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
