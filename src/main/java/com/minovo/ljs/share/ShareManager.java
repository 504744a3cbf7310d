package com.minovo.ljs.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.minovo.ljs.http.HttpUtil;
import com.minovo.ljs.model.SaveImagesShareModel;
import com.minovo.ljs.util.LogUtil;
import com.minovo.ljs.util.ToastUtil;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * systemShare: shares the page's images through the system share sheet. Each image (an http(s) url is
 * downloaded, anything else is taken as base64) is written to the cache and handed out through the app's
 * FileProvider: one image as ACTION_SEND, several as ACTION_SEND_MULTIPLE, in a chooser. The page gets no
 * answer; when an image cannot be had nothing is shared and the user is told.
 */
public class ShareManager {

    public static final String AUTHORITY = "com.minovo.ljs.fileprovider";

    private static final ShareManager INSTANCE = new ShareManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    /** The screen that shares; the page's WebView needs no answer from a system share. */
    public void init(Activity activity, WebView webView) {
        this.activity = activity;
    }

    public void share(SaveImagesShareModel model) {
        final Activity host = activity;
        final List<String> imgs = model.getImgs();
        Thread worker = new Thread(() -> {
            ArrayList<File> files = new ArrayList<>();
            try {
                if (imgs == null || imgs.isEmpty()) {
                    throw new IOException("no images");
                }
                File dir = new File(host.getCacheDir(), "share");
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                long stamp = System.currentTimeMillis();
                for (int i = 0; i < imgs.size(); i++) {
                    byte[] bytes = readImage(imgs.get(i));
                    boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
                    File file = new File(dir, stamp + "_" + i + (png ? ".png" : ".jpg"));
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    files.add(file);
                }
            } catch (Exception e) {
                LogUtil.debug("systemShare", "error: " + e);
                mainHandler.post(() -> ToastUtil.show(host, "分享失败：图片获取失败", 2000));
                return;
            }
            mainHandler.post(() -> startChooser(host, files));
        }, "ShareManager");
        worker.setDaemon(true);
        worker.start();
    }

    private static void startChooser(Activity host, List<File> files) {
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            for (File file : files) {
                uris.add(FileProvider.getUriForFile(host, AUTHORITY, file));
            }
            Intent send;
            if (uris.size() == 1) {
                send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            send.setType("image/*");
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            host.startActivity(Intent.createChooser(send, "分享到"));
        } catch (Exception e) {
            LogUtil.debug("systemShare", "error: " + e);
            ToastUtil.show(host, "分享失败", 2000);
        }
    }

    /**
     * The bytes of an image: an http(s) url is downloaded (call off the main thread), anything else is
     * base64, with or without its "data:image/...;base64," head.
     */
    public static byte[] readImage(String src) throws IOException {
        if (src == null) {
            throw new IOException("no image");
        }
        if (!src.startsWith("http://") && !src.startsWith("https://")) {
            byte[] bytes;
            try {
                bytes = Base64.decode(src.substring(src.indexOf(',') + 1), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                throw new IOException("bad base64 image", e);
            }
            if (bytes.length == 0) {
                throw new IOException("empty image");
            }
            return bytes;
        }
        return HttpUtil.read(src, true, 10000);
    }
}
