package com.minovo.ljs.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the app update's APK) on a background thread; the listener hears, on the main thread,
 * the file with the size the server announced (Content-Length; the bytes received when it announced none),
 * or the failure. A file shorter than that size is a download cut short (MainActivity.installApkIfReady checks).
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess(File file, long size);

        void onDownloadFailed(Exception e);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void download(final String url, final File file, final OnDownloadListener listener) {
        new Thread(() -> {
            try {
                final long size = fetch(url, file);
                mainHandler.post(() -> listener.onDownloadSuccess(file, size));
            } catch (final Exception e) {
                LogUtil.debug("DownloadUtil", url + ": " + e);
                mainHandler.post(() -> listener.onDownloadFailed(e));
            }
        }, "DownloadUtil").start();
    }

    private static long fetch(String url, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            long size = conn.getContentLengthLong();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long received = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    received += n;
                }
            }
            return size >= 0 ? size : received;
        } finally {
            conn.disconnect();
        }
    }
}
