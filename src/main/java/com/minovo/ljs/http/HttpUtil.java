package com.minovo.ljs.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small HTTP client: requests run on a background thread; the callback runs there too.
 */
public class HttpUtil {

    public interface Callback {
        void onSuccess(String body);

        void onFailure(Exception e);
    }

    private static final HttpUtil INSTANCE = new HttpUtil();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtil");
        t.setDaemon(true);
        return t;
    });

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * GETs url.
     *
     * @param useCaches whether a cached answer may be used
     */
    public void get(String url, boolean useCaches, Callback callback) {
        executor.execute(() -> {
            try {
                callback.onSuccess(new String(read(url, useCaches, 6000), "UTF-8"));
            } catch (Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** GETs url on the calling thread (not the main one): the body's bytes; an answer other than 200 fails. */
    public static byte[] read(String url, boolean useCaches, int timeoutMillis) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        conn.setUseCaches(useCaches);
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new java.io.IOException("HTTP " + code + " for " + url);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
