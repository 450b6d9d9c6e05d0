/*
 * Downloads an image's bytes in full, measures them with a bounds-only decode, then decodes again
 * with a subsampling factor chosen to fit limits given in dp. A failed download yields null.
 */
package com.yandex.metrica.push.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Класс, который загружает изображение из сети и уменьшает его
 */
public final class ImageLoader {
    public static Bitmap loadBitmap(Context context, String imageUrl, float maxWidth, float maxHeight) {
        float density = context.getResources().getDisplayMetrics().density;
        // The limits arrive in density-independent units and are turned into pixels; for example,
        // 64 at density 2.0 becomes 128.
        maxWidth *= density;
        maxHeight *= density;

        Bitmap bitmap = null;
        byte[] data = downloadBytes(imageUrl);
        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // A limit of zero or below leaves that axis unconstrained with factor 1. Example: a
            // 1024x512 image against 128x128 px gives 8 and 4, and the larger value, 8, makes both
            // sides fit, at 128x64.
            float scaleX = maxWidth > 0 ? options.outWidth / maxWidth : 1;
            float scaleY = maxHeight > 0 ? options.outHeight / maxHeight : 1;
            float scale = Math.max(scaleX, scaleY);

            options.inJustDecodeBounds = false;
            // Rounding can pick a factor below the ratio, for example 2.4 becomes 2, so the result
            // may exceed the limit; a factor of 0 or 1 means no subsampling.
            options.inSampleSize = Math.round(scale);
            // Bytes that are not a decodable image give a null bitmap.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return bitmap;
    }

    private static byte[] downloadBytes(String url) {
        ByteArrayOutputStream baos = null;
        InputStream in = null;
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            in = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            copyStream(in, baos);
            return baos.toByteArray();
        } catch (Exception ignored) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(baos);
        }
    }

    private static void copyStream(InputStream input, OutputStream ouput) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            ouput.write(buffer, 0, read);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }
}
