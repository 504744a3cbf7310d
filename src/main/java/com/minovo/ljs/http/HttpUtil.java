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
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);
                conn.setUseCaches(useCaches);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + code + " for " + url);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                callback.onSuccess(out.toString("UTF-8"));
            } catch (Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
