/*
 * Bridges RecyclerView scrolling to an AbsListView.OnScrollListener by passing on state changes
 * only.
 */
package com.obbetix.log.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Forwards RecyclerView scroll state changes to an AbsListView scroll listener.
 */
public class ScrollListenerAdapter extends RecyclerView.OnScrollListener {
    /**
     * The listener is set once in the constructor and never replaced.
     */
    final AbsListView.OnScrollListener listener;

    /**
     * Package-private, so only classes in this package can create it.
     */
    ScrollListenerAdapter(AbsListView.OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // null stands in for the AbsListView, since no list view exists here. The state int is
        // passed unchanged.
        this.listener.onScrollStateChanged(null, newState);
    }

    /**
     * Scroll offsets are dropped, so the wrapped listener's onScroll is never called from here.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
