package flipboard.analytics;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonUtils;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.usage.SentryEvent;
import flipboard.toolbox.usage.SentryManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Sentry reporting backed by the app's shared HTTP client; it flushes queued events when the
 * network returns.
 */
public final class SentryReporter extends SentryManager implements Observer {
    private static SentryReporter instance;

    /**
     * Lazily created once; the constructor registers with NetworkManager, so
     * NetworkManager.instance must already exist.
     */
    public static synchronized SentryReporter getInstance() {
        SentryReporter sentryReporter;
        synchronized (SentryReporter.class) {
            if (instance == null) {
                instance = new SentryReporter(FlipboardApplication.instance, NetworkManager.instance.httpClient);
            }
            sentryReporter = instance;
        }
        return sentryReporter;
    }

    private SentryReporter(Context context, OkHttpClient client) {
        super(context, client);
        NetworkManager.instance.addObserver(this);
    }

    @Override
    public final void update(Object observable, Object data, Object arg) {
        if (((NetworkManager) observable).isConnected()) {
            networkBecameAvailable();
        }
    }

    @Override
    public final boolean isNetworkAvailable() {
        return NetworkManager.instance.isConnected();
    }

    @Override
    public final String serialize(Object obj) {
        return JsonUtils.toJson(obj);
    }

    /**
     * Reads queued events one by one, dropping null entries; a stream that fails to open gives an
     * empty list.
     */
    @Override
    public final List<SentryEvent> readValues(InputStream in) {
        List<SentryEvent> events = new LinkedList();
        JsonIterator<SentryEvent> it = JsonUtils.iteratorFromStream(in, SentryEvent.class);
        while (it.hasNext()) {
            SentryEvent event = it.next();
            if (event != null) {
                events.add(event);
            }
        }
        it.close();
        return events;
    }

    @Override
    public final void serialize(Object obj, OutputStream out) {
        JsonUtils.writeToStream(obj, out);
    }

    @Override
    public final String getSentryDsn() {
        return FlipboardManager.instance.getConfigSetting().SentryDsn;
    }

    /**
     * Every event is tagged with app version, last screen and breadcrumbs; Environment is always
     * "production".
     */
    @Override
    public final void postCreateEvent(SentryEvent event) {
        event.setTag("App version", ViewUtils.getAppVersion(FlipboardApplication.instance));
        event.setTag("Environment", "production");
        event.setTag("Area", FlipboardManager.instance.crashInfo.lastEnteredScreen);
        event.setExtra("Breadcrumbs", FlipboardManager.instance.crashInfo.breadcrumbs);
    }
}
