/*
 * Holds one OkHttpClient, one lazily built Retrofit and a key-to-base-URL map as an app-wide
 * singleton. putDomain fills the map, and DomainInterceptor reads it on every request to pick the
 * host. Service calls go through Retrofit into the client. downloadFile uses the same client
 * directly and reports progress and its result to a DefaultDownloadObserver on the main thread.
 */
package com.tordavia.nethelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit (Gson + RxJava 2) for all services, and file downloads.
 * <p>
 * A service method picks its server with the header {@code Domain-Name: <key>}: the request goes to the
 * base URL put under that key with {@link #putDomain} (the header itself is not sent). The key
 * {@link #DEFAULT_DOMAIN} is also Retrofit's own base URL. Every request, downloads included, finally
 * passes {@link ServerSetting#redirect}.
 */
public final class RetrofitHelper {
    public static final String DOMAIN_HEADER = "Domain-Name";
    public static final String DEFAULT_DOMAIN = "default";

    private static volatile RetrofitHelper sInstance;

    /**
     * Keyed by the Domain-Name value. It is a ConcurrentHashMap because putDomain may run while
     * OkHttp threads read it, and it throws NullPointerException on a null key or URL.
     */
    private final Map<String, String> domains = new ConcurrentHashMap<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final OkHttpClient client;
    /**
     * Built on the first createService and never rebuilt. A later putDomain under the default key
     * therefore changes only where the interceptor sends requests, not Retrofit's base URL.
     */
    private volatile Retrofit retrofit;

    private RetrofitHelper() {
        client = new OkHttpClient.Builder().addInterceptor(new DomainInterceptor()).build();
    }

    public static RetrofitHelper getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitHelper.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Start-up: the base URL of the server named {@code key} in the services' Domain-Name headers.
     */
    public RetrofitHelper putDomain(String key, String baseUrl) {
        domains.put(key, baseUrl);
        return this;
    }

    public <T> T createService(Class<T> service) {
        if (retrofit == null) {
            synchronized (this) {
                if (retrofit == null) {
                    // putDomain(DEFAULT_DOMAIN, ...) must run before the first call. Retrofit
                    // resolves relative paths against this URL, and the interceptor later keeps
                    // that path while swapping scheme, host and port.
                    String baseUrl = domains.get(DEFAULT_DOMAIN);
                    if (baseUrl == null) {
                        throw new IllegalStateException("RetrofitHelper: no base URL put under \"" + DEFAULT_DOMAIN + "\"");
                    }
                    retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit.create(service);
    }

    /**
     * Downloads url into dirPath/fileName on the IO scheduler (through a ".part" file, so an interrupted
     * download leaves no file of that name). The observer gets the progress and the result on the main
     * thread; the returned Disposable cancels the download.
     */
    public Disposable downloadFile(final String url, final String dirPath, final String fileName,
                                   final DefaultDownloadObserver<File> observer) {
        return Observable.<File>create(emitter -> {
            Call call = client.newCall(new Request.Builder().url(url).build());
            // Disposing the returned Disposable cancels the OkHttp call, so a blocked execute or
            // read throws and the copy loop stops.
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                File dir = new File(dirPath);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot make " + dir);
                }
                File part = new File(dir, fileName + ".part");
                File file = new File(dir, fileName);
                // contentLength is -1 when the server sends no length; total is then not positive,
                // and no progress is posted.
                long total = body.contentLength();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int reported = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is posted only when the whole percent changes. With total
                        // 1,000,000, the first 8192-byte read gives 0 and the second (16384 bytes)
                        // gives 1, so at most 101 posts reach the main thread.
                        if (total > 0 && (int) (done * 100 / total) != reported) {
                            reported = (int) (done * 100 / total);
                            postProgress(observer, reported, total);
                        }
                    }
                }
                // An existing file of the final name is deleted first, since renameTo does not
                // replace files on every platform. If either step fails, the data stays in the
                // .part file.
                if ((file.exists() && !file.delete()) || !part.renameTo(file)) {
                    throw new IOException("cannot save " + file);
                }
                emitter.onNext(file);
                emitter.onComplete();
            } catch (Exception e) {
                // tryOnError drops the error quietly when the stream is already disposed, as after
                // a cancel, instead of passing it to RxJava's global error handler.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> disposables.delete(observer))
                .subscribeWith(observer);
    }

    /**
     * Keeps the disposable until its work ends.
     */
    public void add(Disposable disposable) {
        // Lets downloadFile's doFinally remove a download's Disposable once the download ends,
        // fails or is disposed; nothing in this class disposes the set.
        disposables.add(disposable);
    }

    /**
     * The Observable carries only the finished File, so progress is queued straight to the main
     * thread instead. It is skipped once the observer is disposed.
     */
    private static void postProgress(final DefaultDownloadObserver<File> observer, final int progress, final long total) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (!observer.isDisposed()) {
                observer.onProgress(progress, total);
            }
        });
    }

    private final class DomainInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            Request.Builder builder = request.newBuilder();
            // Requests without the header, such as downloads, keep their URL up to the redirect
            // step.
            String key = request.header(DOMAIN_HEADER);
            if (key != null) {
                builder.removeHeader(DOMAIN_HEADER);
                String domain = domains.get(key);
                if (domain == null) {
                    // An unknown key fails the request with an IOException, which reaches the
                    // subscriber as onError.
                    throw new IOException("RetrofitHelper: no base URL put under \"" + key + "\"");
                }
                HttpUrl base = HttpUrl.get(domain);
                // Only scheme, host and port come from the keyed URL. With default base path /v1/
                // and method path user/info, the request keeps /v1/user/info on the keyed host,
                // whatever path that key's URL has.
                url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            }
            return chain.proceed(builder.url(HttpUrl.get(ServerSetting.redirect(url.toString()))).build());
        }
    }
}
