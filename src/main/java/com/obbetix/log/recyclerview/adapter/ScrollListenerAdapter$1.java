package com.obbetix.log.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Forwards RecyclerView scroll state changes to an AbsListView scroll listener.
 */
class ScrollListenerAdapter$1 extends RecyclerView.OnScrollListener {
    final ScrollListenerAdapter this$0;
    final AbsListView.OnScrollListener val$listener;

    ScrollListenerAdapter$1(ScrollListenerAdapter this$0, AbsListView.OnScrollListener listener) {
        this.this$0 = this$0;
        this.val$listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Null is passed for the AbsListView, so the wrapped listener must not use its view
        // argument.
        this.val$listener.onScrollStateChanged(null, newState);
    }

    /**
     * Scroll offsets are ignored; only state changes are forwarded.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
