package com.pelnotra.mp3player.lazylist;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.pelnotra.mp3player.R;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows album art in image views. Each picture is read from its content URI on a background
 * thread and kept in a memory cache shared by all loaders. A view shows the placeholder until its
 * picture arrives, and keeps it where the URI is empty or holds no picture.
 */
public class ImageLoader {

    private static final int PLACEHOLDER = R.drawable.app_ic;

    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The URI each view was last asked to show; read and written on the UI thread only. */
    private final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();

    private final ContentResolver contentResolver;

    public ImageLoader(Context context) {
        contentResolver = context.getContentResolver();
    }

    public void DisplayImage(final String uri, final ImageView imageView) {
        imageViews.put(imageView, uri);
        if (uri == null || uri.isEmpty()) {
            imageView.setImageResource(PLACEHOLDER);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(PLACEHOLDER);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                if (bitmap != null) {
                    memoryCache.put(uri, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been recycled for another row meanwhile.
                        if (bitmap != null && uri.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String uri) {
        try {
            InputStream in = contentResolver.openInputStream(Uri.parse(uri));
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
