package com.sonyericsson.androidapp.callevio.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for the shared image loader; keeps up to maxEntries bitmaps and drops the
 * least recently used one first.
 */
public final class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * maxEntries counts bitmaps, not bytes, because sizeOf() is not overridden and LruCache counts
     * each entry as 1. A null url or bitmap makes get() or put() throw.
     */
    public BitmapCache(int maxEntries) {
        super(maxEntries);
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
