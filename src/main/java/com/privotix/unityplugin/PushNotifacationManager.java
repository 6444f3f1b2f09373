/*
 * Loads a notification picture without blocking the caller. GetImage starts a worker thread that
 * first decodes a local file and then falls back to downloading a URL. It passes the resulting
 * Bitmap, or null, to an ImageResult callback that is posted through a Handler on the main looper.
 */
package com.privotix.unityplugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.muf.sdk.Utile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the pictures of the local notifications.
 */
public class PushNotifacationManager {

    private static final String TAG = "PushNotifacationManager";

    public interface ImageResult {
        void OnImageResult(Bitmap bmp);
    }

    /**
     * Off the main thread, decodes the local file when a path is given, else downloads the URL.
     * The bitmap, or null when neither gives one, goes to the callback on the main thread.
     */
    public static void GetImage(final String localPath, final String url, final ImageResult result) {
        // The Handler is bound to the main looper and not to the calling thread, so the callback
        // runs on the main thread even when GetImage is called from a worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                // Both strings must be non-null; an empty string means "not given". A path that
                // decodeFile cannot read or decode yields null, which lets the URL be tried next.
                if (!localPath.isEmpty()) bmp = BitmapFactory.decodeFile(localPath);
                if (bmp == null && !url.isEmpty()) bmp = download(url);
                // This final copy exists because the anonymous Runnable can only capture
                // effectively final locals, and bmp is reassigned above.
                final Bitmap image = bmp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.OnImageResult(image);
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        // try-with-resources closes the stream on every path. A 404, such as the test server's
        // /missing.png, surfaces as an IOException and returns null; non-image bytes also return
        // null, without an exception.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException ex) {
            if (Utile.isDebug()) Utile.LogDebug(TAG, "GetImage download failed " + ex);
            return null;
        }
    }
}
