// Stand-in for the image loader's DrawableTypeRequest (obfuscated name b_2): fetches and decodes on AsyncTask's pool.
package com.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import com.a.a.d.c.s;

/**
 * Shows the placeholder, then fetches and decodes the model's stream on AsyncTask's pool and hands
 * the bitmap to the target on the main thread. Unlike Glide, it caches nothing and decodes at full
 * size. On failure it only logs, leaving the placeholder shown.
 */
public class b_2<T> {
    private static final String TAG = "ImageLoader";
    private final s loader;
    private Drawable placeholder;
    private T model;

    b_2(s loader) {
        this.loader = loader;
    }

    /** placeholder */
    public b_2<T> a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** load */
    public b_2<T> a(T model) {
        this.model = model;
        return this;
    }

    /** An option without effect here. */
    public b_2<T> b() {
        return this;
    }

    /** into: shows the placeholder, then the image once it is loaded. */
    public <Y extends com.a.a.h.b.b_2> Y a(Y target) {
        Load load = new Load(target);
        target.setRequest(load);
        target.onLoadStarted(placeholder);
        load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return target;
    }

    private class Load extends AsyncTask<Void, Void, Bitmap> implements com.a.a.h.c_2 {
        private final com.a.a.h.b.b_2 target;
        private volatile com.a.a.d.a.c_2 fetcher;

        Load(com.a.a.h.b.b_2 target) {
            this.target = target;
        }

        @Override
        protected Bitmap doInBackground(Void... none) {
            InputStream in = null;
            try {
                fetcher = loader.getResourceFetcher(model, Integer.MIN_VALUE, Integer.MIN_VALUE);
                in = isCancelled() ? null : (InputStream) fetcher.loadData(g_2.NORMAL);
                return in == null ? null : BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w(TAG, "Could not load " + model, e);
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (fetcher != null) {
                    fetcher.cleanup();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                target.onResourceReady(bitmap);
            }
        }

        @Override
        public void d() {
            cancel(false);
            if (fetcher != null) {
                fetcher.cancel();
            }
        }
    }
}
