/*
 * Loads previews (largest side 1080), grid cells (240) and folder covers (180) for the picture
 * selector. Each entry point hands off to load. load clears the view, tags it with the url and
 * decodes on one shared background thread. It then posts the bitmap back through the view. Each
 * decode opens the source twice, once for bounds and once for pixels.
 */
package com.minovo.ljs.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The image loader the PictureSelector gallery needs (its forResult refuses to open without one): decodes the
 * picture (a path or a content:// / file:// Uri) scaled down to the view's use, off the main thread.
 */
public class GalleryImageEngine implements ImageEngine {

    /**
     * One thread serves all decodes, so images decode one after another in the order asked.
     */
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 1080);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        load(context, url, imageView, 1080);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 180);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 240);
    }

    private static void load(final Context context, final String url, final ImageView imageView, final int maxSide) {
        // The posted result checks this tag, so the latest load on a reused view wins.
        imageView.setTag(url);
        // Clearing first keeps a reused view from showing its old image while the new one decodes.
        imageView.setImageDrawable(null);
        DECODER.execute(() -> {
            final Bitmap bitmap = decode(context, url, maxSide);
            imageView.post(() -> {
                if (url.equals(imageView.getTag())) { // the grid may have reused the view meanwhile
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap decode(Context context, String url, int maxSide) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(context, url)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // The sample size doubles while halving once more still leaves the long side at least
            // maxSide. For example, a 4000 px side with maxSide 1080 gives 4000/2 = 2000 ≥ 1080,
            // so 2. Then 4000/4 = 1000 stops the loop, so the image decodes at about 2000 px.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // A fresh stream is opened, since the bounds pass consumed the first one.
            try (InputStream in = open(context, url)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure yields null, and load sets that, leaving the view empty.
            return null;
        }
    }

    private static InputStream open(Context context, String url) throws Exception {
        if (url.startsWith("content:") || url.startsWith("file:")) {
            return context.getContentResolver().openInputStream(Uri.parse(url));
        }
        return new FileInputStream(url);
    }
}
