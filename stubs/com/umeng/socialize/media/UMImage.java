// Stand-in for Umeng's image media (com.umeng.socialize, share through Umeng; not served): an image given as a
// url, a Bitmap or a File. ShareAction shares it as a file: a File as it is, a Bitmap written to a PNG in the
// cache; an image that is only a url (the app uses those as link thumbs) or that is missing cannot be shared.
// A thumb is kept with the image; the system share sends none.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UMImage {
    private final String url;
    private final Bitmap bitmap;
    private final File file;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this(url, null, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(null, bitmap, null);
    }

    public UMImage(Context context, File file) {
        this(null, null, file);
    }

    private UMImage(String url, Bitmap bitmap, File file) {
        this.url = url;
        this.bitmap = bitmap;
        this.file = file;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** The image as a file under the cache dir or the file given; IOException when there is none. */
    public File asFile(Context context) throws IOException {
        if (file != null) {
            if (!file.isFile()) {
                throw new IOException("image file missing: " + file);
            }
            return file;
        }
        if (bitmap == null) {
            throw new IOException("no local image to share" + (url != null ? ": " + url : ""));
        }
        File dir = new File(context.getCacheDir(), "umeng_share");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, "share_" + System.nanoTime() + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                throw new IOException("cannot write " + out);
            }
        }
        return out;
    }
}
