/*
 * Loads each image once into an LruCache keyed by url and corner radius. A static WeakHashMap
 * tracks which LoadTask currently belongs to each view. load shows a cached bitmap at once, or
 * else starts a task unless the same url is already loading for that view. The task downloads,
 * downsamples and optionally rounds the image off the UI thread. It caches the result even if the
 * view has moved on, but shows it only if the view still maps to that task.
 */
package net.bravatec.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import net.bravatec.utils.Log;

/**
 * Loads images from URLs in the background (HttpURLConnection) into ImageViews or View backgrounds,
 * keeping the decoded bitmaps in a memory LruCache.
 */
public class BitmapCache {

    private static final String TAG = "BitmapCache";
    /**
     * Beyond five redirects a further 3xx response falls through to the non-200 error.
     */
    private static final int MAX_REDIRECTS = 5;

    /**
     * Static and shared by all instances. Weak keys let views that are no longer used be collected
     * along with their entries.
     */
    private static final Map<View, LoadTask> TASKS = new WeakHashMap<View, LoadTask>();

    private final Context mContext;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final int mMaxSize;

    public BitmapCache(Context context) {
        mContext = context.getApplicationContext();
        // The budget is one eighth of the heap in bytes, measured by getByteCount. For example, a
        // 256 MB heap gives a 32 MB cache.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        // The longer screen side is the size limit used when downsampling.
        mMaxSize = Math.max(mContext.getResources().getDisplayMetrics().widthPixels,
                mContext.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Cancels the load running for the view unless it loads the same url.
     * Returns false when the same url is already being loaded.
     */
    public static boolean cancelPotentialWork(String url, ImageView imageView) {
        return cancelWork(url, imageView);
    }

    private static boolean cancelWork(String url, View view) {
        LoadTask task = TASKS.get(view);
        if (task != null) {
            // The same url already loading for this view means there is nothing to do, so load
            // skips starting a duplicate task.
            if (task.url.equals(url)) {
                return false;
            }
            // cancel(true) means the AsyncTask never delivers onPostExecute, so the old image
            // cannot appear late.
            task.cancel(true);
            TASKS.remove(view);
        }
        return true;
    }

    public void loadBackground(String url, View view) {
        loadBackground(url, view, 0);
    }

    public void loadBackground(String url, View view, int cornerRadius) {
        load(url, view, null, cornerRadius, true);
    }

    public void loadImage(String url, ImageView imageView, View progress) {
        loadImage(url, imageView, progress, 0);
    }

    public void loadImage(String url, ImageView imageView, View progress, int cornerRadius) {
        load(url, imageView, progress, cornerRadius, false);
    }

    private void load(String url, View view, View progress, int cornerRadius, boolean background) {
        if (TextUtils.isEmpty(url)) {
            // Drops any load still pending for this view so its result cannot land after the view
            // was cleared.
            cancelWork("", view);
            if (!background) {
                ((ImageView) view).setImageDrawable(null);
            }
            setVisibility(progress, View.GONE);
            return;
        }
        // The radius is part of the key, so the same url rounded with 8 and unrounded are cached
        // separately, as url + "#8" and url + "#0".
        String key = url + "#" + cornerRadius;
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            // A cache hit still drops a pending load for another url, which would otherwise
            // overwrite this image when it finishes.
            cancelWork("", view);
            show(view, bitmap, background);
            setVisibility(progress, View.GONE);
        } else if (cancelWork(url, view)) {
            // The old image is cleared so a recycled view does not show the previous picture while
            // loading.
            if (!background) {
                ((ImageView) view).setImageDrawable(null);
            }
            setVisibility(progress, View.VISIBLE);
            LoadTask task = new LoadTask(url, key, view, progress, cornerRadius, background);
            // The view is registered before the task starts, so onPostExecute can check that it
            // still owns the view.
            TASKS.put(view, task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressWarnings("deprecation")
    private void show(View view, Bitmap bitmap, boolean background) {
        if (background) {
            view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
        } else {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private Bitmap download(String url, int cornerRadius) throws IOException {
        HttpURLConnection connection = null;
        byte[] data;
        try {
            URL address = new URL(url);
            for (int i = 0; ; i++) {
                connection = (HttpURLConnection) address.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                int code = connection.getResponseCode();
                // Redirects are followed here by hand, resolving a relative Location against the
                // current address and closing each intermediate connection.
                if (code >= 300 && code < 400 && i < MAX_REDIRECTS && connection.getHeaderField("Location") != null) {
                    address = new URL(address, connection.getHeaderField("Location"));
                    connection.disconnect();
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                break;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            data = out.toByteArray();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The first decode reads only the size. The sample size then doubles while half the
        // longest side is still at least mMaxSize. For example, 4000x3000 on a 1920 screen: 4000/2
        // = 2000 ≥ 1920 gives 2, and 4000/4 = 1000 stops, so the image decodes at 2000x1500.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= mMaxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Data the decoder can't read gives null here and turns into an IOException like a network
        // failure.
        if (bitmap == null) {
            throw new IOException("Can't decode image " + url);
        }
        return cornerRadius > 0 ? round(bitmap, cornerRadius) : bitmap;
    }

    private static Bitmap round(Bitmap bitmap, int cornerRadius) {
        // The bitmap is drawn through a clamped shader into a rounded rectangle on a new ARGB_8888
        // bitmap, so the corners outside the curve stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                cornerRadius, cornerRadius, paint);
        return output;
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {

        private final String url;
        private final String key;
        /**
         * Weak references keep a slow download from holding a view or its progress indicator
         * alive.
         */
        private final WeakReference<View> viewReference;
        private final WeakReference<View> progressReference;
        private final int cornerRadius;
        private final boolean background;

        LoadTask(String url, String key, View view, View progress, int cornerRadius, boolean background) {
            this.url = url;
            this.key = key;
            this.viewReference = new WeakReference<View>(view);
            this.progressReference = new WeakReference<View>(progress);
            this.cornerRadius = cornerRadius;
            this.background = background;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                return download(url, cornerRadius);
            } catch (IOException e) {
                Log.e(TAG, "Can't load " + url + ": " + e.getMessage());
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Out of memory loading " + url);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The result is cached even if the view is gone or reused, so the next request for
                // this url is a cache hit.
                mMemoryCache.put(key, bitmap);
            }
            View view = viewReference.get();
            // The view now belongs to another load or was cleared, so this stale result must not
            // be shown.
            if (view == null || TASKS.get(view) != this) {
                return;
            }
            TASKS.remove(view);
            if (bitmap != null) {
                show(view, bitmap, background);
            }
            // The progress view is hidden on failure too. The image stays empty because load
            // cleared it before the task started.
            setVisibility(progressReference.get(), View.GONE);
        }
    }
}
