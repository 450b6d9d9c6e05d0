/*
 * Caches decoded bitmaps by URL for Volley's ImageLoader and evicts the least recently used ones
 * once their summed size passes a kilobyte budget. By default the budget is one eighth of the
 * maximum heap.
 */
package com.obbetix.log;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public static int getDefaultCacheSize() {
        // For example, a 256 MB heap limit gives 262144 KB, so the default budget is 32768 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);
        return maxMemory/8;
    }

    public BitmapLruCache() {
        this(getDefaultCacheSize());
    }

    public BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Sizes are in kilobytes to match the budget, and integer division means a bitmap under
        // 1024 bytes counts as 0.
        return bitmap.getRowBytes() * bitmap.getHeight()/1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
