/*
 * A pooled Sentry event that callers fill in and submit. create takes an event from the pool or
 * builds one, stamps it with the app release and a GMT timestamp, then lets the shared
 * SentryManager adjust it. submit hands the event to that manager, which recycles it once it has
 * been cached or sent. Both create and submit need sharedSentryManager, which the SentryManager
 * constructor sets.
 */
package flipboard.toolbox.usage;

import android.support.v4.util.ArrayMap;

import flipboard.toolbox.ObjectPool;
import flipboard.toolbox.Recyclable;
import flipboard.toolbox.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class SentryEvent implements Recyclable {
    /**
     * The pool that create draws from and recycle returns events to.
     */
    private static final ObjectPool<Class> recycleBin = new ObjectPool<>(1, 15);

    /**
     * SimpleDateFormat is not thread-safe, and reusableDate is shared too, so create uses both
     * only while holding dateFormat.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    private static final Date reusableDate = new Date();

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    static SentryManager sharedSentryManager;

    /**
     * A random UUID with its dashes removed: 32 hex characters identifying the event.
     */
    public String event_id = getEventId();
    public String message;
    public String timestamp;
    public String level;
    public String logger;
    public String culprit;
    public ArrayMap<String, String> tags;
    public String server_name;
    public String release;
    public SentryExceptionValues exception;
    public ArrayMap<String, Object> extra;

    @Deprecated
    private SentryEvent() {
        // Factory method required
    }

    public static SentryEvent create() {
        // When the pool has nothing to give, a new event is built.
        SentryEvent event = recycleBin.obtain(SentryEvent.class, SentryEvent.class);
        if (event == null) {
            event = new SentryEvent();
        }
        event.release = ViewUtils.getAppVersion(sharedSentryManager.context);
        synchronized (dateFormat) {
            reusableDate.setTime(System.currentTimeMillis());
            event.timestamp = dateFormat.format(reusableDate);
        }
        sharedSentryManager.postCreateEvent(event);
        return event;
    }

    @Override
    public void onAddToBin(ObjectPool pool) {
        // A pooled event gets a fresh id so its next use is not reported under the old one; the
        // text fields and maps set below are cleared.
        event_id = getEventId();
        message = null;
        timestamp = null;
        level = null;
        logger = null;
        culprit = null;
        tags = null;
        server_name = null;
        extra = null;
    }

    @Override
    public void onRemoveFromBin(ObjectPool pool) {
        /* Nothing to do */
    }

    /**
     * SentryManager.upload calls this once an event is cached or its request finishes, so an event
     * must not be used after submit.
     */
    public static void recycle(SentryEvent e) {
        recycleBin.release(UsageEvent.class, e);
    }

    public String getEventId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public void submit() {
        sharedSentryManager.submit(this);
    }

    /**
     * Synchronized, like setExtra, so concurrent callers cannot create two maps or race on one.
     */
    public synchronized void setTag(String key, String value) {
        if (tags == null) {
            tags = new ArrayMap<>();
        }
        tags.put(key, value);
    }

    public synchronized void setExtra(String key, Object value) {
        if (extra == null) {
            extra = new ArrayMap<>();
        }
        extra.put(key, value);
    }
}
