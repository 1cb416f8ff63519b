/*
 * Runs each request on a pool thread: it opens an HttpURLConnection to the redirected url, writes
 * a form body for POST, and reads the whole answer as UTF-8 text. The result, or any exception, is
 * then handed to the listener through a Handler on the main looper, so callbacks may touch views.
 * The connection is disconnected on both the success and the failure path.
 */
package com.ixdetro.adsdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.ixdetro.adsdk.utils.UrlParse;
import com.tordavia.nethelper.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Plain GET and form POST on a background thread; the text of a 2xx answer goes to onFinish, any
 * failure (no connection, other status) to onError, both on the main thread. Every url goes
 * through ServerSetting.redirect.
 */
public final class HttpUtils {

    /**
     * Applied separately to connecting and to each blocking read, so a slow answer can take longer
     * than 15 s in total.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000;

    private static final HttpUtils INSTANCE = new HttpUtils();

    /**
     * Daemon threads, so a waiting request never keeps the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "JAdSDK-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * GET passes a null form, which is what keeps request from opening an output stream.
     */
    public void doGet(Context context, final String url, @NonNull final HttpCallbackStringListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request("GET", url, null, listener);
            }
        });
    }

    public void doPost(Context context, final String url, @NonNull final HttpCallbackStringListener listener, final Map<String, String> params) {
        // The form is built now, on the caller's thread, so changes to params after this call do
        // not reach the request; POST sends a body even when the form is empty.
        final String form = UrlParse.buildMap(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // buildMap starts with "?", the form body does not.
                request("POST", url, form.isEmpty() ? "" : form.substring(1), listener);
            }
        });
    }

    private void request(String method, String url, String form, final HttpCallbackStringListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerSetting.redirect(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299 becomes an exception, so it takes the same onError path
            // as a network failure; for example, a 404 or a 304 never reaches onFinish. The
            // message names the url before redirection.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            final String body = read(connection.getInputStream());
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(body);
                }
            });
        } catch (final Exception e) {
            // Catching Exception sends a malformed url, a refused connection and the status error
            // above alike to onError.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        } finally {
            // connection stays null when building the url or opening it threw, hence the check.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Decoding once, after all bytes are gathered, keeps intact a UTF-8 character split
            // across two 4096-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static void post(Runnable runnable) {
        // A new Handler bound to the main looper is made each time, so posting works from any pool
        // thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
