package com.obbetix.log.recyclerview.adapter;

/**
 * Outer class for the scroll-forwarding listener below; it holds no state of its own.
 */
public class ScrollListenerAdapter {
}
