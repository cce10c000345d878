/*
 * Downloads an image over HTTP on a ThreadManager worker, then returns to the main thread through
 * one shared Handler to either set the bitmap on the view or tell the caller the load failed.
 * Instances hold no state, so one built object can bind any number of views.
 */
package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ThreadManager;

/**
 * Loads an image from a url off the main thread and sets it on an ImageView on the main thread.
 */
public class JyImageUtil {
    /**
     * Built on the main Looper when the class loads, so every posted result runs on the UI thread,
     * whichever worker posts it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JyImageUtil() {
    }

    public static JyImageUtil build(Context context) {
        return new JyImageUtil();
    }

    /**
     * An empty url loads nothing; a failed load calls the listener, when given, on the main thread.
     */
    public void bindBitmap(final String url, final ImageView imageView, final ImageLoderListener listener) {
        // Nothing is fetched and the listener is not called when the url is empty or the view is
        // null.
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Waits at most 10 s to connect and 15 s between reads; a timeout lands in the
                    // catch below and ends as a failed load.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    FLogger.e("jy_sdk", "load image " + url + " failed: " + e);
                }
                // A network error and a body that BitmapFactory cannot decode both leave the
                // bitmap null, so both reach onLoadFailed.
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }
                });
            }
        });
    }

    public interface ImageLoderListener {
        void onLoadFailed();
    }
}
