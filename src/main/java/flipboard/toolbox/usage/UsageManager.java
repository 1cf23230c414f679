/*
 * Every event takes one path. submit fills a fresh properties map from the abstract getters, then
 * upload posts it asynchronously through the OkHttp client, and any failure appends it to the
 * cache file, which networkBecameAvailable drains back into upload. Subclasses supply all the data
 * and the JSON conversion. The two synchronized cache methods share that one file and lock on the
 * manager, so an append and a drain never interleave. A subclass must be constructed before events
 * are submitted, because its constructor is what registers it.
 */
package flipboard.toolbox.usage;

import android.content.Context;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.toolbox.ToolboxUtils;
import flipboard.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads usage events: each submitted event gets the common properties of the device, user and
 * session and is sent as a JSON array in an HTTP POST to {@link #getUsageUrl()}. Events that cannot
 * be sent (no address, no connection, an error answer) are kept in a file, one per line, and sent
 * together by {@link #networkBecameAvailable()}. The last manager created receives every
 * {@link UsageEvent#submit()}; before one exists, submitted events are dropped.
 */
public abstract class UsageManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Log log = Log.getLog("usage");
    /**
     * Each constructor sets this, so the last manager built wins; submitEvent reads it once per
     * event.
     */
    private static UsageManager sharedUsageManager;

    private final OkHttpClient httpClient;
    private final File usageCacheFile;

    public UsageManager(Context context, OkHttpClient httpClient) {
        // A null client falls back to a new default OkHttp client.
        this.httpClient = httpClient != null ? httpClient : new OkHttpClient();
        // The cache sits in the app's private files directory, so it outlasts the process until it
        // is drained.
        this.usageCacheFile = new File(context.getFilesDir(), "usage-events.json");
        sharedUsageManager = this;
    }

    static void submitEvent(UsageEvent event) {
        // Copied to a local so the null check and the call use the same manager even if another is
        // constructed meanwhile.
        UsageManager manager = sharedUsageManager;
        if (manager == null) {
            log.debug("no usage manager, dropped %s", event.event_action);
            return;
        }
        manager.submit(event);
    }

    public void submit(UsageEvent event) {
        // A new map per event, so events never share properties; the getters run when submit is
        // called, so their values are those of that moment, not of the later upload.
        Map<String, Object> properties = new HashMap<>();
        properties.put("udid", getUDID());
        properties.put("session_id", getSessionId());
        properties.put("user_id", getUserId());
        properties.put("app_mode", getAppMode());
        properties.put("app_version", getActivatedVersion());
        properties.put("experiments", getRunningExperiments());
        properties.put("china", isChina());
        properties.put("content_guide_edition", getContentGuideEdition());
        properties.put("network", getNetwork());
        properties.put("carrier", getNetworkOperatorName());
        event.properties = properties;
        event.prod_type = getProductType();
        // A single event is still sent as a one-element list, so the body has the same list shape
        // as a drained cache.
        upload(Collections.singletonList(event));
    }

    /**
     * Sends the events kept while they could not be sent.
     */
    public void networkBecameAvailable() {
        // The file is deleted once read, so events that fail again are re-appended by upload and
        // none is sent twice by one drain.
        List<UsageEvent> cached = getAndEmptyCache();
        if (!cached.isEmpty()) {
            upload(cached);
        }
    }

    void upload(final List<UsageEvent> events) {
        String address = getUsageUrl();
        HttpUrl url = address == null ? null : HttpUrl.parse(address);
        if (url == null && address != null) {
            url = HttpUrl.parse("https://" + address);
        }
        if (url == null) {
            addToCache(events);
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, serialize(events)))
                .build();
        // enqueue runs the call on OkHttp's threads and returns at once, so submit never waits on
        // the network; the callbacks run on those threads, which is why addToCache locks.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                addToCache(events);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is closed first to release the connection, since its content is never
                // read.
                response.body().close();
                // A non-2xx code, such as 500, keeps the events for a later retry just as a
                // network failure does.
                if (!response.isSuccessful()) {
                    log.warning("usage upload failed: %s", response.code());
                    addToCache(events);
                }
            }
        });
    }

    synchronized void addToCache(List<UsageEvent> events) {
        FileOutputStream stream = null;
        try {
            // Append mode, so each failure adds to what earlier failures kept; readValues must
            // parse this one-event-per-line format.
            stream = new FileOutputStream(usageCacheFile, true);
            for (UsageEvent event : events) {
                serialize(event, stream);
                stream.write('\n');
            }
        } catch (IOException e) {
            log.warning("%-e", e);
        } finally {
            ToolboxUtils.closeQuietly(stream);
        }
    }

    synchronized List<UsageEvent> getAndEmptyCache() {
        List<UsageEvent> events = Collections.emptyList();
        if (usageCacheFile.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(usageCacheFile);
                events = readValues(stream);
                // The file is deleted only after readValues returns; on an IOException it stays
                // for the next drain and the empty list is returned.
                usageCacheFile.delete();
            } catch (IOException e) {
                log.warning("%-e", e);
            } finally {
                ToolboxUtils.closeQuietly(stream);
            }
        }
        return events;
    }

    /**
     * Used for the request body, so it must turn a list of events into a JSON array.
     */
    public abstract String serialize(Object object);

    public abstract void serialize(Object object, OutputStream ostream);

    public abstract List<UsageEvent> readValues(InputStream istream);

    public abstract UsageEvent.ProductType getProductType();

    public abstract String getUDID();

    public abstract String getSessionId();

    public abstract int getUserId();

    public abstract String getAppMode();

    public abstract String getActivatedVersion();

    public abstract String getRunningExperiments();

    public abstract boolean isChina();

    public abstract String getContentGuideEdition();

    /**
     * The address events are posted to, from the app's settings.
     */
    public abstract String getUsageUrl();

    public abstract String getNetworkOperatorName();

    public abstract String getNetwork();
}
