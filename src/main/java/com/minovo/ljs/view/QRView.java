/*
 * Builds a share poster off the main thread: the bytes from ShareManager.readImage are decoded and
 * scaled to 720 px wide, and a white band below holds a 288 px QR code of the link, centred, with
 * 36 px above and below it. Each setOnCompleteListener call starts its own worker thread, which
 * runs draw and then save and posts the resulting Poster to the main looper. The two listener
 * overloads share this build path and differ only in what they take from the Poster. Any exception
 * while drawing or saving becomes a null Poster, so failures reach the listener instead of being
 * thrown.
 */
package com.minovo.ljs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minovo.ljs.share.ShareManager;
import com.minovo.ljs.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR share poster: the page's image (an http(s) url, or base64) over a white band holding the QR code of
 * the link. setOnCompleteListener builds it off the main thread, saves it as a PNG in the cache and calls the
 * listener on the main thread: OnCompleteListener with (true, path, PNG bytes) or (false, null, null) when the
 * image or the code cannot be made; OnFileCompleteListener with the PNG file, or null on failure.
 */
public class QRView {

    public interface OnCompleteListener {
        void onComplete(boolean result, String path, byte[] bytes);
    }

    public interface OnFileCompleteListener {
        void onComplete(File file);
    }

    /**
     * Layout in pixels. For a 1080x720 source, the image is drawn at 720x480 and the poster is 720
     * x (480 + 288 + 2*36) = 720x840.
     */
    static final int WIDTH = 720;
    static final int QR_SIZE = 288;
    static final int PADDING = 36;

    private final Context context;
    private final String imgUrl;
    private final String link;
    /**
     * Bound to the main looper, so listeners run on the UI thread even though the worker thread
     * finishes the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QRView(Context context, String imgUrl, String link) {
        // Keeping the application context means the worker thread never holds a reference to the
        // caller's Activity.
        this.context = context.getApplicationContext();
        this.imgUrl = imgUrl;
        this.link = link;
    }

    /**
     * Calling this starts the build at once, so calling it twice draws and saves two posters. The
     * adapter turns a null Poster into (false, null, null) and a real one into (true, absolute
     * path, PNG bytes).
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        build(file -> {
            if (file == null) {
                listener.onComplete(false, null, null);
            } else {
                listener.onComplete(true, file.file.getAbsolutePath(), file.bytes);
            }
        });
    }

    /**
     * Same build as the other overload; the listener gets only the file, or null when drawing or
     * saving failed.
     */
    public void setOnCompleteListener(OnFileCompleteListener listener) {
        build(file -> listener.onComplete(file == null ? null : file.file));
    }

    /**
     * Callback from the worker to the listener adapters, always invoked on the main thread with a
     * Poster or null.
     */
    private interface Done {
        void done(Poster poster);
    }

    /**
     * Pairs the written file with its PNG bytes, so a listener can use the image without reading
     * the file back.
     */
    private static final class Poster {
        final File file;
        final byte[] bytes;

        Poster(File file, byte[] bytes) {
            this.file = file;
            this.bytes = bytes;
        }
    }

    private void build(Done done) {
        Thread worker = new Thread(() -> {
            Poster poster = null;
            // One try covers both steps, so an undecodable image, a QR encoding error or a failed
            // write all end in done(null).
            try {
                poster = save(draw());
            } catch (Exception e) {
                LogUtil.debug("QRView", "poster failed: " + e);
            }
            // Copied into a final local so the lambda posted to the main thread can capture it.
            final Poster result = poster;
            mainHandler.post(() -> done.done(result));
        }, "QRView");
        // A daemon thread does not keep the runtime from exiting while a poster is still being
        // built.
        worker.setDaemon(true);
        worker.start();
    }

    private Bitmap draw() throws Exception {
        byte[] data = ShareManager.readImage(imgUrl);
        // decodeByteArray returns null for bytes it cannot decode; the check below turns that into
        // an IOException, which build reports as a failure.
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (image == null || image.getWidth() <= 0) {
            throw new IOException("not an image: " + imgUrl);
        }
        // Keeps the aspect ratio at 720 wide, with integer division rounding down. Math.max stops
        // very wide images from collapsing: 3000x2 gives 2*720/3000 = 0, which becomes 1.
        int imageHeight = Math.max(1, image.getHeight() * WIDTH / image.getWidth());
        Bitmap poster = Bitmap.createBitmap(WIDTH, imageHeight + QR_SIZE + 2 * PADDING, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        // The white fill forms the band behind and around the QR code.
        canvas.drawColor(Color.WHITE);
        // A null source rect takes the whole image and stretches it into the 720 x imageHeight
        // destination.
        canvas.drawBitmap(image, null, new Rect(0, 0, WIDTH, imageHeight), null);
        // (720 - 288) / 2 = 216, which centres the code horizontally.
        int left = (WIDTH - QR_SIZE) / 2;
        // The code starts one PADDING below the image; the poster height leaves another PADDING
        // under it.
        canvas.drawBitmap(qrCode(link, QR_SIZE), left, imageHeight + PADDING, null);
        return poster;
    }

    /** The QR code of text as a size x size black-on-white bitmap. */
    static Bitmap qrCode(String text, int size) throws Exception {
        // UTF-8 lets non-ASCII link text be encoded. MARGIN 1 asks for a one-module quiet zone
        // instead of the writer's wider default.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // The writer scales the modules to fill a size x size matrix, so each output pixel maps
        // directly to matrix.get(x, y).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        // Row-major ARGB array in which pixel (x, y) sits at y*size + x, the layout
        // createBitmap(int[], width, height, config) reads.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    private Poster save(Bitmap poster) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encoding happens before any file is created, so an encoding failure leaves nothing on
        // disk. PNG is lossless, so the quality value 100 has no effect.
        if (!poster.compress(Bitmap.CompressFormat.PNG, 100, png)) {
            throw new IOException("cannot encode poster");
        }
        File dir = new File(context.getCacheDir(), "qr");
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Named after the save time in milliseconds.
        File file = new File(dir, "qr_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        // toByteArray returns a new array on each call, so this array is separate from the one
        // written to the file.
        return new Poster(file, png.toByteArray());
    }
}
