/*
 * Sends Sentry events over HTTP and keeps them in a local file while offline or after a failed
 * send. submit pushes an event into eventBus, which serializes and deflates it on the submitting
 * thread and passes it to upload. upload either appends the event to the cache file or posts it
 * asynchronously with OkHttp. networkBecameAvailable reads and deletes the cache on an io thread
 * and replays each event through the same steps. Subclasses supply the DSN, serialization and the
 * network check.
 */
package flipboard.toolbox.usage;

import android.content.Context;
import android.util.Pair;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Response;

import flipboard.toolbox.DeflateUtils;
import flipboard.toolbox.Format;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.lifecycle.SerialObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public abstract class SentryManager {
    /**
     * Static and shared by every manager; it turns the cached list into a stream of single events
     * for concatMap.
     */
    private static final SerialObserver<SentryEvent> oneByOne = new SerialObserver<>();
    private final File usageCacheFile;
    private final OkHttpClient httpClient;
    private final SerializedSubject<SentryEvent, SentryEvent> eventBus;
    final Context context;

    /**
     * The sum of request and response body bytes for successful uploads; it is atomic because
     * OkHttp callbacks update it on their own threads.
     */
    public final AtomicLong bytesTransferred = new AtomicLong();

    public SentryManager(final Context context, OkHttpClient httpClient) {
        this.httpClient = httpClient;
        this.context = context;
        this.usageCacheFile = new File(this.context.getFilesDir(), "sentry-events.json");
        // Serialized so that submit can be called from several threads while the map and upload
        // steps still take one event at a time.
        eventBus = new SerializedSubject<>(PublishSubject.create());

        eventBus.map(new rx.functions.Func1<SentryEvent, Pair<SentryEvent, byte[]>>() {
            @Override
            public Pair<SentryEvent, byte[]> call(SentryEvent sentryEvent) {
                return deflate(sentryEvent);
            }
        }).subscribe(new rx.functions.Action1<Pair<SentryEvent, byte[]>>() {
            @Override
            public void call(Pair<SentryEvent, byte[]> p) {
                upload(p.first, p.second);
            }
        });

        // Set last, so events created afterwards use this manager; a manager constructed later
        // replaces it.
        SentryEvent.sharedSentryManager = this;
    }

    Pair<SentryEvent, byte[]> deflate(SentryEvent event) {
        // serialize's string is turned into bytes with the platform default charset before it is
        // compressed.
        return new Pair<>(event, DeflateUtils.deflate(serialize(event).getBytes()));
    }

    public void submit(SentryEvent event) {
        eventBus.onNext(event);
    }

    void upload(final SentryEvent event, final byte[] deflatedSentryMessage) {
        // Offline events go straight to the cache and are then recycled, since their text has
        // already been written.
        if (!isNetworkAvailable()) {
            addToCache(event);
            SentryEvent.recycle(event);
        } else {
            // The DSN's user and password become the key and secret in the auth header. The upload
            // goes to the DSN's scheme, host and port, with the path api, then the DSN's path
            // segments, then store and a trailing slash; a DSN whose path is 42 posts to
            // /api/42/store/.
            HttpUrl url = HttpUrl.parse(getSentryDsn());
            final String sentryKey = url.username();
            final String sentrySecret = url.password();
            String sentryAuth = Format.format(
                    "Sentry sentry_version=4,"
                            + "sentry_client=sentry-android/1.0,"
                            + "sentry_timestamp=%s,"
                            + "sentry_key=%s,"
                            + "sentry_secret=%s",
                    System.currentTimeMillis(), sentryKey, sentrySecret
            );

            HttpUrl.Builder newUrl = new HttpUrl.Builder().host(url.host()).addPathSegment("api");
            final List<String> pathSegments = url.pathSegments();
            for (int i = 0, size = pathSegments.size(); i < size; ++i) {
                newUrl.addPathSegment(pathSegments.get(i));
            }
            String sentry_url = newUrl.addPathSegment("store")
                    .port(url.port()).scheme(url.scheme()).toString() + '/';

            Request request = new Request.Builder()
                    .url(sentry_url)
                    .header("X-Sentry-Auth", sentryAuth)
                    .header("User-Agent", "sentry-flipboard/1.0")
                    .header("Content-Encoding", "deflate")
                    .post(RequestBody.create(MediaType.parse("text/html; charset=utf-8"), deflatedSentryMessage))
                    .build();

            // enqueue returns at once; one of the two callbacks later caches the event or counts
            // its bytes, then recycles it.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    addToCache(event);
                    SentryEvent.recycle(event);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        addToCache(event);
                    } else {
                        // contentLength is -1 when unknown, so each side is clamped at zero before
                        // it is added.
                        long requestWeight = Math.max(0L, response.request().body().contentLength());
                        long responseWeight = Math.max(0L, response.body().contentLength());
                        bytesTransferred.addAndGet(requestWeight + responseWeight);
                    }
                    // Closing the body gives the connection back to the pool.
                    response.body().close();
                    SentryEvent.recycle(event);
                }
            });
        }
    }

    public abstract String getSentryDsn();

    public abstract String serialize(Object object);

    public abstract void serialize(Object object, OutputStream ostream);

    public abstract List<SentryEvent> readValues(InputStream istream);

    public abstract void postCreateEvent(SentryEvent event);

    /**
     * Appends the event to sentry-events.json as one line. It is synchronized with
     * getAndEmptyCache so that a read and delete cannot lose a line written in between; on
     * IOException the event is not saved.
     */
    public synchronized void addToCache(SentryEvent event) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(usageCacheFile, true);
            serialize(event, stream);
            stream.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ToolboxUtils.closeQuietly(stream);
        }
    }

    synchronized List<SentryEvent> getAndEmptyCache() {
        List<SentryEvent> items = Collections.emptyList();
        if (usageCacheFile.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(usageCacheFile);
                // The file is deleted after reading, so each cached event is replayed once; any
                // event that fails again is appended to a new file.
                items = readValues(stream);
                usageCacheFile.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                ToolboxUtils.closeQuietly(stream);
            }
        }
        return items;
    }

    public boolean isNetworkAvailable() {
        // By default the network counts as always up; a subclass can override this to send events
        // to the cache while offline.
        return true;
    }

    public void networkBecameAvailable() {
        if (isNetworkAvailable()) {
            // A single dummy item starts the chain so that the file read runs on the io scheduler
            // instead of the caller's thread.
            Observable.just((Object) null)
                    .subscribeOn(Schedulers.io())
                    .map(new rx.functions.Func1<Object, List<SentryEvent>>() {
                        @Override
                        public List<SentryEvent> call(Object ignored) {
                            return getAndEmptyCache();
                        }
                    })
                    .concatMap(oneByOne)
                    .map(new rx.functions.Func1<SentryEvent, Pair<SentryEvent, byte[]>>() {
                        @Override
                        public Pair<SentryEvent, byte[]> call(SentryEvent sentryEvent) {
                            return deflate(sentryEvent);
                        }
                    })
                    .subscribe(new rx.functions.Action1<Pair<SentryEvent, byte[]>>() {
                        @Override
                        public void call(Pair<SentryEvent, byte[]> p) {
                            upload(p.first, p.second);
                        }
                    });
        }
    }
}
