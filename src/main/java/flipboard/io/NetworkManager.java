package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.toolbox.ObserverList;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.InflaterInputStream;

/**
 * The app's view of the network: connectivity as the framework's ConnectivityManager reports it,
 * the shared HTTP client, and a way to run a request. Observers are told of every change of the
 * connected or wifi state, with the message set to whether the device is connected and the
 * argument to whether that connection is wifi (both Booleans). Create one at start; it registers
 * for the framework's connectivity broadcasts.
 */
public final class NetworkManager extends ObserverList<NetworkManager, Boolean, Boolean> {
    public static final Log log = Log.getLog("network");

    /**
     * Set only at the end of the constructor, after the state is read and the receiver registered;
     * null until a manager is made.
     */
    public static NetworkManager instance;

    /**
     * Shared by every instance; incrementAndGet from 0 makes the first id "1", then "2", and so on
     * for the life of the process.
     */
    private static final AtomicInteger jobIds = new AtomicInteger();

    public final OkHttpClient httpClient;
    public final TelephonyManager telephonyManager;
    final ConnectivityManager connectivityManager;
    private final String userAgent;

    private boolean connected;
    private boolean wifi;

    /**
     * Thrown by {@link #execute} when there is no connection to send the request on.
     */
    public static final class NoNetworkException extends IOException {
        public NoNetworkException(String message) {
            super(message);
        }
    }

    public NetworkManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        httpClient = new OkHttpClient();
        // Connecting gives up after 15 seconds; a read gives up after 30 seconds without data.
        httpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        httpClient.setReadTimeout(30, TimeUnit.SECONDS);
        // Reads like "flipboard/<package name> (Android <release>; <model>)".
        userAgent = "flipboard/" + context.getPackageName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        // Read once before registering, so isConnected is right before the first broadcast
        // arrives; no observer is told of this first state.
        readState();
        // onReceive runs on the main thread, so observers are notified there.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updateState();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        instance = this;
    }

    /**
     * A new id for each call, sent with the server requests so the server can tell them apart.
     */
    public static String getJobId() {
        return String.valueOf(jobIds.incrementAndGet());
    }

    private synchronized void readState() {
        // Without a connectivity manager the device counts as not connected.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
        // info is non-null here, since connected needs it. Ethernet counts as wifi, so wifi-only
        // requests also run on a wired connection.
        wifi = connected && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * Reads the current state again and tells the observers when it changed.
     */
    void updateState() {
        boolean changed;
        boolean nowConnected;
        boolean nowWifi;
        // The old state is read and replaced under one lock, so two broadcasts cannot both compare
        // against the same old values.
        synchronized (this) {
            boolean wasConnected = connected;
            boolean wasWifi = wifi;
            readState();
            nowConnected = connected;
            nowWifi = wifi;
            // A switch from wifi to mobile counts as a change even though connected stays true.
            changed = wasConnected != nowConnected || wasWifi != nowWifi;
        }
        // Observers are notified outside the lock, so a slow observer does not hold up threads
        // reading the state.
        if (changed) {
            log.info("network changed: connected=%s, wifi=%s", nowConnected, nowWifi);
            notifyObservers(nowConnected, nowWifi);
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isWifi() {
        return wifi;
    }

    /**
     * Connected over a mobile (not wifi) network.
     */
    public synchronized boolean isMobileConnection() {
        return connected && !wifi;
    }

    /**
     * The system restricts this app's background data on the current network (data saver on a
     * metered connection).
     */
    public boolean isNetworkRestricted() {
        // The restrict-background status only exists from API 24; wifi and no connection are never
        // taken as restricted.
        if (connectivityManager == null || !isConnected() || isWifi() || Build.VERSION.SDK_INT < 24) {
            return false;
        }
        return connectivityManager.isActiveNetworkMetered()
                && connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /**
     * A request builder carrying the app's user agent.
     */
    public Request.Builder newRequestBuilder() {
        return new Request.Builder().header("User-Agent", userAgent);
    }

    /**
     * Runs the request on the calling thread. Throws {@link NoNetworkException} when there is no
     * connection, or when wifiOnly is set and the connection is not wifi.
     */
    public Response execute(Request request, boolean wifiOnly) throws IOException {
        // isConnected and isWifi are read one after the other, so the state can change between
        // them; the call can still fail with an IOException.
        if (!isConnected()) {
            throw new NoNetworkException("not connected: " + request.urlString());
        }
        if (wifiOnly && !isWifi()) {
            throw new NoNetworkException("not on wifi: " + request.urlString());
        }
        onUrlRequested(request.urlString());
        return httpClient.newCall(request).execute();
    }

    /**
     * The response body as a stream, inflated when the server sent it deflated.
     */
    public InputStream getInputStream(Response response) throws IOException {
        InputStream in = response.body().byteStream();
        // Only a deflate body is inflated here; any other encoding is returned as it comes.
        if ("deflate".equalsIgnoreCase(response.header("Content-Encoding"))) {
            in = new InflaterInputStream(in);
        }
        return in;
    }

    /**
     * Records a url that is about to be fetched, by this client or by a web view.
     */
    public void onUrlRequested(String url) {
        log.debug("request %s", url);
    }
}
