package flipboard.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Choreographer;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.abtest.ExperimentManager;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.analytics.SentryReporter;
import flipboard.analytics.UsageReporter;
import flipboard.app.FlipboardApplication;
import flipboard.io.DownloadManager;
import flipboard.io.DownloadStatusObserver;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.FirstRunSection;
import flipboard.service.audio.FLAudioManager;
import flipboard.settings.Settings;
import flipboard.toolbox.ObserverList;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's centre, made once at start by the application: the current {@link User} (loaded from
 * the uid kept in the "uid-prefs" preferences), the app's preferences ({@link #prefs}), the
 * database, the config files, the threads work is posted to, the device's and the app's facts and
 * the first-launch and account state. Observers hear {@link FlipboardManager$SectionsAndAccountMessage}s
 * when the user is replaced or its state changes.
 * <p>
 * The public static booleans and {@link #rootScreenStyle} are settings: {@link Settings#init}
 * loads stored values for them at start from the preferences named after this class.
 * <p>
 * Config files ({@code config.json}, {@code services.json}, ...) are read from the last copy the
 * server sent, kept in the app's files, or else from the copy bundled in the app's assets; at
 * start and whenever one is observed they are fetched again from {@code <server_baseurl>/v1/static/<name>}.
 */
public class FlipboardManager extends ObserverList<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> {
    public static final Log log = Log.getLog("manager");

    /**
     * Set as the constructor's first step, so everything the constructor calls already sees it. It
     * is null until the application makes the manager.
     */
    public static FlipboardManager instance;

    static final String CONFIG_FILE = "config.json";
    static final String SERVICES_FILE = "services.json";
    static final String FIRST_LAUNCH_FILE = "firstlaunch.json";
    static final String TOPICS_FILE = "topics.json";
    static final String PUBLISHER_MAGAZINES_FILE = "publishermagazines.json";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs server callbacks on the main thread.
     */
    public static final Executor callbackExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Always queues, even when called on the main thread, so a callback never runs inside
            // its caller's stack.
            mainHandler.post(command);
        }
    };

    // Settings (see the class comment).
    public static boolean isChina;
    public static boolean isFlipster;
    public static boolean useColorLogo;
    public static boolean emailSubscriptionDisabled;
    public static boolean facebookAdsDisabled;
    public static boolean discoveryEnabled = true;
    /**
     * Only API 11 and later by default; a stored setting can change it.
     */
    public static boolean supportsWebViewPause = Build.VERSION.SDK_INT >= 11;
    public static boolean restrictedMode;
    public static boolean readOnlyMode;
    public static boolean socialRestricted;
    public static boolean flippingDisabled;
    public static FlipboardManager$RootScreenStyle rootScreenStyle = FlipboardManager$RootScreenStyle.FLIP;

    /**
     * What a crash report tells beside the stack: the screen last entered and the last steps the
     * app took ({@link #trace}).
     */
    public static final class CrashInfo {
        /**
         * trace keeps the last 20 steps; the 21st drops the oldest.
         */
        static final int MAX_BREADCRUMBS = 20;
        public volatile String lastEnteredScreen;
        /**
         * Copy-on-write, so a crash report can read the steps while trace adds one. trace still
         * locks the list so its size check, removal and add act as one step.
         */
        public final List<String> breadcrumbs = new CopyOnWriteArrayList<>();
    }

    /**
     * The content guide edition the user reads, named by its locale.
     */
    public static final class ContentGuideEdition {
        public final String locale;

        ContentGuideEdition(String locale) {
            this.locale = locale;
        }
    }

    /**
     * What the app last did that a later start may want to know.
     */
    public static final class AppState {
        public volatile String lastSectionId;
    }

    public final Context appContext;
    public final SharedPreferences prefs;
    final SharedPreferences uidPrefs;
    /**
     * Replaced whole by registerUser from any thread. Methods that use the user more than once
     * copy it to a local first, so they work on one user throughout.
     */
    public volatile User user;
    /**
     * Made once per install and kept in uid-prefs, so it survives sign-out.
     */
    public String udid;
    public String tuuid;

    public final boolean debugBuild;
    public final boolean developerMode;
    public final boolean debugMode;
    public final boolean isBeta;
    public final boolean crashReportingEnabled;
    /**
     * The kind of build beside a release ("debug" or "beta"), or null.
     */
    public final String extraBuildInfo;
    public final String appMode;
    public final String countryCode;
    public final ContentGuideEdition contentGuideEdition;
    public final AppState appState = new AppState();
    public final CrashInfo crashInfo = new CrashInfo();
    public final Timer timer = new Timer("flipboard-timer", true);

    public final Typeface titleTypeface;
    public final Typeface headlineTypeface;
    public final Typeface bodyTypeface;
    public final Typeface textTypeface;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Replaced whole, never changed in place, by the config refresh thread. A reader iterates the
     * list it read, even if a newer one arrives meanwhile.
     */
    public volatile List<ConfigService> configServices = Collections.emptyList();
    private volatile ConfigSetting configSetting;
    /**
     * Guarded by this, through the synchronized subscriptionFor.
     */
    private final Map<String, ConfigSubscription> configSubscriptions = new HashMap<>();

    /**
     * The state of the section screen kept from its last destroy, for the next one to restore.
     */
    public Bundle savedSectionState;
    /**
     * Set on resume and cleared on pause by ActivityTracker; null while no FlipboardActivity is in
     * front.
     */
    public volatile FlipboardActivity currentActivity;
    public boolean isReloggingIn;
    public String entryPoint;
    public boolean forceWidgetRefresh;

    /**
     * A first launch builds the user's sections without asking for an account first.
     */
    public boolean skipAccountSetup = true;
    public Set<FirstRunSection> selectedFirstRunSections;
    public boolean fromGiftOfFlipboard;
    public boolean isGiftPreview;

    private final ExecutorService background;
    private final DatabaseHelper databaseHelper;
    /**
     * Makes database tasks on every thread run one at a time.
     */
    private final Object dbLock = new Object();
    private Flap flap;
    private volatile boolean shuttingDown;
    /**
     * Guarded by itself. Read marks wait here per section until markRead(section, null) stores
     * them.
     */
    private final Map<Section, List<FeedItem>> readItems = new HashMap<>();

    /**
     * Sets itself up as {@link #instance}: reads the settings, the device's ids and facts and the
     * config, opens the database, loads the user kept in preferences, and starts the download
     * manager and the reporters. {@link NetworkManager#instance} must exist.
     */
    public FlipboardManager(FlipboardApplication app) {
        instance = this;
        appContext = app;
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        uidPrefs = app.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE);

        // The country is worked out before Settings.init, so a stored isChina value replaces the
        // one derived here.
        countryCode = readCountryCode(app);
        isChina = "cn".equals(countryCode);
        Settings.init(FlipboardManager.class);

        // Taken from the manifest's debuggable flag, not from preferences.
        debugBuild = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        developerMode = prefs.getBoolean("developer_mode", false);
        debugMode = debugBuild || developerMode;
        String version = getVersion();
        // Any version name containing "beta" in any case counts, for example "4.2-Beta1".
        isBeta = version != null && version.toLowerCase(Locale.US).contains("beta");
        // A debuggable build reports "debug" even when its version name says beta.
        extraBuildInfo = debugBuild ? "debug" : isBeta ? "beta" : null;
        crashReportingEnabled = prefs.getBoolean("crash_reporting_enabled", true);
        // Read after Settings.init so stored modes count. It is fixed from then on: later mode
        // changes do not alter it. Read-only wins over restricted.
        appMode = readOnlyMode ? "read_only" : restrictedMode ? "restricted" : "normal";
        String editionLocale = prefs.getString("content_guide_locale", null);
        contentGuideEdition = editionLocale != null ? new ContentGuideEdition(editionLocale) : null;

        // Generated on the first start only and kept, so the device id stays the same across
        // starts.
        udid = uidPrefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            uidPrefs.edit().putString("udid", udid).apply();
        }
        tuuid = uidPrefs.getString("tuuid", null);

        titleTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        headlineTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        bodyTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        textTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

        // Four low-priority threads; further tasks wait in the queue.
        background = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "background-" + count.incrementAndGet());
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
        databaseHelper = new DatabaseHelper(app);

        if (crashReportingEnabled) {
            net.hockeyapp.android.Constants.loadFromContext(app);
        }
        app.registerActivityLifecycleCallbacks(new ActivityTracker());

        // Read synchronously from the kept or bundled copy, so the config is there before any
        // fetch. getConfigSetting never returns null.
        configSetting = parseConfigSetting(readConfigFile(CONFIG_FILE));
        configServices = parseServices(readConfigFile(SERVICES_FILE));

        // "0" when no uid is kept, the same anonymous uid signOut starts over with.
        user = new User(uidPrefs.getString("uid", "0"));
        new DownloadManager(app).startDownloads();
        SentryReporter.getInstance();
        UsageReporter.getInstance();
        ExperimentManager.loadServerExperiments(prefs);

        // Last, since the refresh runs in the background and may replace configSetting and
        // configServices set above.
        refreshConfigFiles();
    }

    private void refreshConfigFiles() {
        // Uses the shared subscription per name, so listeners added later through observeFile also
        // hear these start-up fetches.
        for (String name : new String[]{CONFIG_FILE, SERVICES_FILE, FIRST_LAUNCH_FILE, TOPICS_FILE, PUBLISHER_MAGAZINES_FILE}) {
            refreshConfigFile(name, subscriptionFor(name), false);
        }
    }

    /**
     * Network country first, then the SIM's, then the default locale's; lowered, so "US" becomes
     * "us". It is empty when none of them knows one.
     */
    private static String readCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephony != null ? telephony.getNetworkCountryIso() : null;
        if (code == null || code.isEmpty()) {
            code = telephony != null ? telephony.getSimCountryIso() : null;
        }
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        return code.toLowerCase(Locale.US);
    }

    // ---- Threads ----

    /**
     * Throws (in a debuggable build) or logs when not called on the main thread.
     */
    public static void checkMainThread(String where) {
        // Throws only once the manager exists and the build is debuggable; otherwise it only logs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            log.error("%s: not on the main thread but on %s", where, Thread.currentThread().getName());
            if (instance != null && instance.debugBuild) {
                throw new IllegalStateException(where + " must run on the main thread");
            }
        }
    }

    /**
     * Adds a step to the breadcrumbs that crash and error reports carry.
     */
    public static void trace(String step) {
        // Steps traced before the manager exists are dropped.
        if (instance != null) {
            List<String> breadcrumbs = instance.crashInfo.breadcrumbs;
            // The lock makes the size check, removal and add one step, so the list never passes 20
            // under concurrent calls.
            synchronized (breadcrumbs) {
                if (breadcrumbs.size() >= CrashInfo.MAX_BREADCRUMBS) {
                    breadcrumbs.remove(0);
                }
                breadcrumbs.add(step);
            }
        }
    }

    /**
     * Queues the runnable on the main thread, also when called there.
     */
    public void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Runs the runnable at once when called on the main thread, else queues it there.
     */
    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable has finished before this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Runs the runnable on the main thread after the given number of milliseconds.
     */
    public void postDelayed(long delayMillis, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the runnable on the main thread once the next frame has been drawn. Call it on the
     * main thread.
     */
    public void runOnUiThreadAfterRender(final String name, final Runnable runnable) {
        // Must be called on a thread with a looper, the main thread here;
        // Choreographer.getInstance throws on a thread without one.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                trace(name);
                // Frame callbacks run before that frame's layout and draw; posting moves the
                // runnable after them.
                mainHandler.post(runnable);
            }
        });
    }

    /**
     * Runs the runnable on a background thread; the name shows in the thread's name while it runs.
     */
    public void runInBackground(final String name, final Runnable runnable) {
        // Once shutdown has started, tasks are dropped with a warning rather than handed to the
        // stopped pool, which would reject them.
        if (shuttingDown) {
            log.warning("shutting down, not running %s", name);
            return;
        }
        background.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String threadName = thread.getName();
                // The pool thread's own name is restored in finally, so the next task does not
                // show this one's name. A RuntimeException is logged, not passed on.
                thread.setName(threadName + ":" + name);
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    log.error("%s failed: %-E", name, e);
                } finally {
                    thread.setName(threadName);
                }
            }
        });
    }

    // ---- Database ----

    /**
     * The app's database of the user's state, accounts, magazines and sections.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Raising the version past 1 needs onUpgrade to carry the existing tables over.
            super(context, "flipboard.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE userstate (uid TEXT PRIMARY KEY, state BLOB, syncNeeded INTEGER, lastRefresh INTEGER)");
            db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, descriptor BLOB, metaData BLOB,"
                    + " service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile TEXT)");
            db.execSQL("CREATE TABLE magazines (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, contributor INTEGER, descriptor BLOB)");
            db.execSQL("CREATE TABLE sections (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, pos INTEGER, descriptor BLOB,"
                    + " metaData BLOB, tocItem BLOB, items BLOB, sectionId TEXT, title TEXT, service TEXT, image TEXT,"
                    + " remoteId TEXT, unreadRemoteId TEXT, private INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only version so far.
        }
    }

    /**
     * Runs the task on the calling thread against the given table, one task at a time.
     */
    public void runDbTask(String table, DatabaseTask task) {
        // The task gets the database and table as fields. A cursor it leaves open is closed
        // afterwards, also when it throws.
        synchronized (dbLock) {
            task.db = databaseHelper.getWritableDatabase();
            task.table = table;
            try {
                task.execute();
            } finally {
                if (task.cursor != null) {
                    task.cursor.close();
                    task.cursor = null;
                }
            }
        }
    }

    /**
     * Runs the task as {@link #runDbTask} does, inside one transaction: all of its changes are
     * kept, or none when it throws. An exclusive transaction also keeps readers out meanwhile.
     */
    public void runDbTransaction(String table, boolean exclusive, DatabaseTask task) {
        // dbLock is reentrant, so runDbTask below takes it again without blocking.
        synchronized (dbLock) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            if (exclusive) {
                db.beginTransaction();
            } else {
                db.beginTransactionNonExclusive();
            }
            try {
                runDbTask(table, task);
                // Reached only when the task did not throw; otherwise endTransaction rolls the
                // changes back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    // ---- Config ----

    /**
     * The app's settings from {@code config.json}.
     */
    public ConfigSetting getConfigSetting() {
        return configSetting;
    }

    /**
     * The configured service with the id, or a bare one with just the id when none is configured.
     */
    public ConfigService getConfigService(String id) {
        // A null id never matches, and then a bare service with a null id comes back; this never
        // returns null.
        for (ConfigService service : configServices) {
            if (service.id != null && service.id.equals(id)) {
                return service;
            }
        }
        // Made anew on each call and not added to configServices.
        ConfigService unknown = new ConfigService();
        unknown.id = id;
        return unknown;
    }

    /**
     * The id names a configured service.
     */
    public boolean isServiceId(String id) {
        for (ConfigService service : configServices) {
            if (service.id != null && service.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public ConfigFirstLaunch getFirstLaunchConfig() {
        try {
            return JsonUtils.fromBytes(readConfigFileOrThrow(FIRST_LAUNCH_FILE), ConfigFirstLaunch.class);
        } catch (IOException e) {
            log.warning("no first launch config: %-e", e);
            return null;
        }
    }

    public FirstLaunchTopicInfo getFirstLaunchTopicInfo() throws IOException {
        // Unlike the first launch and publisher files, a missing topics file is thrown to the
        // caller, not turned into null.
        return JsonUtils.fromBytes(readConfigFileOrThrow(TOPICS_FILE), FirstLaunchTopicInfo.class);
    }

    public FirstLaunchPublisherMagazines getFirstLaunchPublisherMagazines() {
        try {
            return JsonUtils.fromBytes(readConfigFileOrThrow(PUBLISHER_MAGAZINES_FILE), FirstLaunchPublisherMagazines.class);
        } catch (IOException e) {
            log.warning("no publisher magazines: %-e", e);
            return null;
        }
    }

    private ConfigSetting parseConfigSetting(byte[] data) {
        // Without data, or when nothing could be parsed, the defaults of a new ConfigSetting are
        // used, so the field is never null.
        ConfigSetting parsed = data != null ? JsonUtils.fromBytes(data, ConfigSetting.class) : null;
        return parsed != null ? parsed : new ConfigSetting();
    }

    private List<ConfigService> parseServices(byte[] data) {
        ConfigService[] parsed = data != null ? JsonUtils.fromBytes(data, ConfigService[].class) : null;
        // Unmodifiable, so readers cannot change the list that others share.
        return parsed != null ? Collections.unmodifiableList(Arrays.asList(parsed)) : Collections.<ConfigService>emptyList();
    }

    private File keptConfigFile(String name) {
        // Kept as files/config/<name> in the app's private files.
        return new File(new File(appContext.getFilesDir(), "config"), name);
    }

    /**
     * The last copy of the file the server sent, or else the bundled copy.
     */
    byte[] readConfigFile(String name) {
        try {
            File kept = keptConfigFile(name);
            // A kept copy always wins, so the bundled asset is read only until a fetched copy has
            // been kept.
            InputStream in = kept.exists() ? new java.io.FileInputStream(kept) : appContext.getAssets().open(name);
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            log.warning("config file %s: %-e", name, e);
            return null;
        }
    }

    /**
     * Turns the null of a missing or unreadable file into an IOException.
     */
    private byte[] readConfigFileOrThrow(String name) throws IOException {
        byte[] data = readConfigFile(name);
        if (data == null) {
            throw new IOException("no config file " + name);
        }
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * One shared subscription per file name, made on first use.
     */
    private synchronized ConfigSubscription subscriptionFor(String name) {
        ConfigSubscription subscription = configSubscriptions.get(name);
        if (subscription == null) {
            subscription = new ConfigSubscription(name);
            configSubscriptions.put(name, subscription);
        }
        return subscription;
    }

    /**
     * Hands the listener the file as it is now, and fetches it again from the server; the listener
     * hears of every later change until it is removed from the returned subscription.
     */
    public ConfigSubscription observeFile(String name, ConfigFileListener listener) {
        ConfigSubscription subscription = subscriptionFor(name);
        // A throwaway subscription hands the kept copy to the new listener alone, so listeners
        // already on the shared subscription do not hear it again.
        ConfigSubscription first = new ConfigSubscription(name);
        first.addListener(listener);
        deliverKept(name, first);
        subscription.addListener(listener);
        refreshConfigFile(name, subscription, false);
        return subscription;
    }

    /**
     * Hands the listener the file once as it is now (when there is a copy) and once more if the
     * server has a newer one; or tells it the file is unchanged, failed or not offered.
     */
    public void loadConfigFile(String name, ConfigFileListener listener) {
        // A one-time subscription, not kept in configSubscriptions, so the listener is dropped
        // after this fetch.
        ConfigSubscription once = new ConfigSubscription(name);
        once.addListener(listener);
        refreshConfigFile(name, once, true);
    }

    private void deliverKept(final String name, final ConfigSubscription target) {
        runInBackground("config:" + name, new Runnable() {
            @Override
            public void run() {
                byte[] data = readConfigFile(name);
                if (data != null) {
                    target.notifyLoaded(data, false);
                }
            }
        });
    }

    /**
     * In the background: optionally delivers the current copy first, then fetches the file from
     * the server, keeps it when it changed (taking in the app's own config files) and reports the
     * outcome to the target.
     */
    void refreshConfigFile(final String name, final ConfigSubscription target, final boolean deliverCurrent) {
        runInBackground("config:" + name, new Runnable() {
            @Override
            public void run() {
                byte[] current = readConfigFile(name);
                if (deliverCurrent && current != null) {
                    target.notifyLoaded(current, false);
                }
                String baseUrl = prefs.getString("server_baseurl", "https://api.example");
                // Joined the same way as Flap.url, so both reach the same server.
                String url = (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + "v1/static/" + name;
                byte[] fetched;
                try {
                    Request request = NetworkManager.instance.newRequestBuilder().url(url).build();
                    Response response = NetworkManager.instance.execute(request, false);
                    try {
                        // 404 means the server does not offer the file. A listener that already
                        // has the current copy is not told it is unavailable.
                        if (response.code() == 404) {
                            if (!deliverCurrent || current == null) {
                                target.notifyUnavailable();
                            }
                            return;
                        }
                        // Other error codes take the failure path below.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        fetched = response.body().bytes();
                    } finally {
                        // The body is closed on every path, the 404 one included.
                        response.body().close();
                    }
                } catch (IOException e) {
                    log.info("config file %s not fetched: %-e", name, e);
                    // As with 404, a listener already given the current copy hears of no failure.
                    if (!deliverCurrent || current == null) {
                        target.notifyFailed();
                    }
                    return;
                }
                // A byte-equal copy is neither kept again nor parsed again.
                if (current != null && Arrays.equals(current, fetched)) {
                    target.notifyUnchanged();
                    return;
                }
                try {
                    // When keeping fails, the fetched copy is still parsed and delivered; the next
                    // start reads the older kept or bundled copy.
                    keepConfigFile(name, fetched);
                } catch (IOException e) {
                    log.warning("could not keep config file %s: %-e", name, e);
                }
                // Only config.json and services.json feed fields here; other files are only kept
                // and delivered.
                if (CONFIG_FILE.equals(name)) {
                    configSetting = parseConfigSetting(fetched);
                } else if (SERVICES_FILE.equals(name)) {
                    configServices = parseServices(fetched);
                }
                target.notifyLoaded(fetched, true);
            }
        });
    }

    /**
     * Synchronized so two fetches never write the same temporary file at once.
     */
    private synchronized void keepConfigFile(String name, byte[] data) throws IOException {
        File file = keptConfigFile(name);
        file.getParentFile().mkdirs();
        // Written whole to a temporary file and then renamed, so readConfigFile never sees a
        // half-written file. A failed rename removes the temporary file.
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot replace " + file);
        }
    }

    /**
     * The engine of the older server requests.
     */
    public synchronized Flap getFlap() {
        // Made once, on first use.
        if (flap == null) {
            flap = new Flap();
        }
        return flap;
    }

    /**
     * Renews the token of the briefing service; without a callback the outcome is logged.
     */
    public void refreshBriefingToken(FlapCallback callback) {
        // A null callback gets one that only logs, so the outcome is never lost silently.
        getFlap().refreshBriefingToken(callback != null ? callback : new FlapCallback() {
            @Override
            public void notifySuccess(Object result) {
                log.info("briefing token refreshed");
            }

            @Override
            public void notifyFailure(String message) {
                log.warning("briefing token not refreshed: %s", message);
            }
        });
    }

    /**
     * The audio player of the feed, made when first asked for.
     */
    public synchronized FLAudioManager getAudioManager() {
        // Synchronized so two first callers do not both make an audio manager.
        if (FLAudioManager.instance == null) {
            new FLAudioManager();
        }
        return FLAudioManager.instance;
    }

    // ---- Sections ----

    /**
     * Fetches the given sections again.
     */
    public void refreshSections(List<Section> sections) {
        refreshSections(sections, false);
    }

    private void refreshSections(List<Section> sections, boolean force) {
        // Read once, so the fetcher gets one user even if registerUser replaces it meanwhile.
        User current = user;
        SectionFetcher fetcher = getFlap().createFetcher(current, force);
        for (Section section : sections) {
            fetcher.addSection(section, null, null);
        }
        fetcher.start();
    }

    /**
     * Fetches all of the user's sections again; with force also those fetched a moment ago.
     */
    public void refreshAll(boolean force) {
        // Copied, so changes to the user's sections do not disturb the loop that adds them to the
        // fetcher.
        refreshSections(new ArrayList<>(user.sections), force);
    }

    /**
     * A section of the user is being fetched.
     */
    public boolean isRefreshing() {
        for (Section section : user.sections) {
            if (section.refreshing.get()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the item read; a call without an item keeps the read marks made since the last such
     * call with the section's stored items.
     */
    public void markRead(Section section, FeedItem item) {
        // Marks are only collected here; the section's items are stored once, when markRead is
        // called with a null item.
        if (item != null) {
            item.isRead = true;
            synchronized (readItems) {
                List<FeedItem> list = readItems.get(section);
                if (list == null) {
                    list = new ArrayList<>();
                    readItems.put(section, list);
                }
                list.add(item);
            }
        } else {
            List<FeedItem> marked;
            synchronized (readItems) {
                // Taken out under the lock but stored outside it, so storeItems does not run while
                // holding readItems. A flush with nothing marked stores nothing.
                marked = readItems.remove(section);
            }
            if (marked != null && !marked.isEmpty()) {
                log.debug("%d items read in %s", marked.size(), section);
                section.storeItems(true);
            }
        }
    }

    /**
     * Downloads the images of the items ahead of time, at low priority.
     */
    public void prefetchItems(List<FeedItem> items) {
        DownloadManager downloads = DownloadManager.instance;
        for (FeedItem item : items) {
            // Null items and items without an image are skipped.
            String url = item != null ? item.getImageUrl() : null;
            if (url != null) {
                downloads.requestDownload(url, false, false)
                        .addListener(new DownloadStatusObserver(downloads, null, null));
            }
        }
    }

    /**
     * Takes in items new to a section: prefetches their images and stores the section's items.
     */
    public void processNewItems(Section section, List<FeedItem> items) {
        prefetchItems(items);
        section.storeItems(true);
    }

    // ---- User and account ----

    /**
     * A first launch: the user has no uid and has not yet followed sections of its own (the cover
     * stories do not count).
     */
    public boolean isFirstLaunch() {
        User current = user;
        // A missing user counts as a first launch. One section is still a first launch: the cover
        // stories do not count.
        return current == null || (!current.hasValidUid() && current.sections.size() <= 1);
    }

    /**
     * The user finished the first launch without making an account, and has none yet.
     */
    public boolean needsAccountSetup() {
        // True only while skipAccountSetup is still set, which setupAccount and prepareUserSetup
        // clear and signOut sets again.
        return skipAccountSetup && !user.hasValidUid() && !isFirstLaunch();
    }

    /**
     * The account step is taken now, so flows no longer skip it.
     */
    public void setupAccount() {
        skipAccountSetup = false;
    }

    /**
     * The user is about to be set up from outside the app's own first launch: drops the first-run
     * choice and the skipped account step.
     */
    public void prepareUserSetup() {
        selectedFirstRunSections = null;
        skipAccountSetup = false;
    }

    /**
     * Makes the user the app's user; observers hear RESET_SECTIONS when it replaces another.
     */
    public void registerUser(User newUser) {
        User old = user;
        user = newUser;
        // Registering the current user again does nothing: no sync and no message.
        if (old != newUser) {
            if (old != null) {
                // The old user's state is synced in the background after the switch.
                runInBackground("User:deferredSync", new DeferredSyncRunnable(old));
            }
            // Sent after the field is replaced, so observers that read user see the new one.
            notifyObservers(FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS, newUser);
        }
    }

    /**
     * Keeps the uid the user was given, for the next start.
     */
    public void onUserUidSet(User changed) {
        uidPrefs.edit().putString("uid", changed.uid).apply();
    }

    /**
     * The user's state was loaded or synced; observers hear USER_STATE_CHANGED.
     */
    public void onUserStateChanged(User changed) {
        notifyObservers(FlipboardManager$SectionsAndAccountMessage.USER_STATE_CHANGED, changed);
    }

    /**
     * The app came to the foreground: a signed-in user's info and magazines are fetched again,
     * unless that was done within the config's AutomaticReloadMinimumTimeIntervalAway; then the
     * user's state is pulled and the unread count refreshed.
     */
    void refreshUser() {
        final User current = user;
        if (!current.isSignedIn()) {
            return;
        }
        // The interval is in seconds; for example 300 allows one fetch of the info and magazines
        // per 5 minutes, 300000 ms. Within it the state is still pulled.
        if (System.currentTimeMillis() - current.lastInfoRequest < getConfigSetting().AutomaticReloadMinimumTimeIntervalAway * 1000L) {
            current.sync(null);
            current.refreshUnreadCount();
            return;
        }
        current.fetchMagazines();
        current.fetchUserInfo(new FlapCallback() {
            @Override
            public void notifySuccess(Object result) {
                current.sync(null);
                current.refreshUnreadCount();
            }

            @Override
            public void notifyFailure(String message) {
                // After a failed info fetch the state is still pulled, but the unread count is not
                // refreshed.
                current.sync(null);
            }
        });
    }

    /**
     * A user no longer in use stops following the preferences.
     */
    public void releaseUser(User released) {
        prefs.unregisterOnSharedPreferenceChangeListener(released);
        log.info("released user %s", released.uid);
    }

    public static boolean isLoggedIn() {
        return instance != null && instance.user != null && instance.user.isSignedIn();
    }

    /**
     * Signs the user out of the app: forgets the uid, starts over with an anonymous user and
     * sends the app back to its launch screen.
     */
    public void signOut(FlipboardActivity activity) {
        log.info("sign out of %s", user.uid);
        // Removed first, so a later start also comes back as the anonymous "0" user.
        uidPrefs.edit().remove("uid").apply();
        savedSectionState = null;
        selectedFirstRunSections = null;
        skipAccountSetup = true;
        // "0" is the same anonymous uid the constructor uses when no uid is kept.
        registerUser(new User("0"));
        if (activity != null) {
            android.content.Intent intent = LaunchActivity.createIntent(activity);
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Signs the user out of one service: its account and its sections go.
     */
    public void signOutOfService(String serviceId) {
        Account account = user.getAccount(serviceId);
        if (account != null) {
            user.removeAccounts(Collections.singletonList(account));
        }
        // The service's sections go even when the user has no account there.
        user.removeSectionsForService(serviceId);
    }

    /**
     * The user may not sign out in the restricted and read-only modes.
     */
    public boolean isSignOutDisabled() {
        return restrictedMode || readOnlyMode;
    }

    /**
     * Gifts can be sent by a signed-in user.
     */
    public boolean isGiftSendFlowAvailable() {
        return isLoggedIn();
    }

    /**
     * The item was opened from the widget, so the widget need not hint at its logo any more.
     */
    public void handleWidgetLogoHint() {
        prefs.edit().putBoolean("show_widget_logo_hint", false).apply();
    }

    // ---- Modes and the lock ----

    public static boolean isRestrictedMode() {
        return restrictedMode;
    }

    public static boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    public static boolean isSocialRestricted() {
        return socialRestricted;
    }

    public static boolean isFlippingDisabled() {
        return flippingDisabled;
    }

    public static FlipboardManager$RootScreenStyle getRootScreenStyle() {
        return rootScreenStyle;
    }

    /**
     * The pin matches the one set in the preferences ("pin"); with none set no pin is valid.
     */
    public static boolean isValidPin(String pin) {
        // Needs the manager to exist. With no pin set, no pin is valid, null included.
        String expected = instance.prefs.getString("pin", null);
        return expected != null && expected.equals(pin);
    }

    /**
     * A pin is set and has not been entered: taps are ignored until it is.
     */
    public boolean isLocked() {
        String pin = prefs.getString("pin", null);
        // Locked while the last pin entered ("last_used") differs from the one set.
        return pin != null && !pin.equals(prefs.getString("last_used", null));
    }

    /**
     * Background refreshes wait while the app shuts down or is locked.
     */
    public boolean isPaused() {
        return shuttingDown || isLocked();
    }

    public boolean isShuttingDown() {
        return shuttingDown;
    }

    /**
     * Stops the app's work: no more background tasks, timers or downloads, and the current
     * screen closes.
     */
    public void shutdown() {
        log.info("shutdown");
        // Set before the pool is shut down, so runInBackground refuses new tasks instead of
        // handing them to a stopped pool. Tasks already queued still run.
        shuttingDown = true;
        timer.cancel();
        background.shutdown();
        if (DownloadManager.instance != null) {
            DownloadManager.instance.pauseDownloads();
        }
        FlipboardActivity activity = currentActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    // ---- Facts ----

    private PackageInfo packageInfo() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's version name.
     */
    public String getVersion() {
        PackageInfo info = packageInfo();
        // Null when the package manager does not know the app.
        return info != null ? info.versionName : null;
    }

    /**
     * The device's make and model.
     */
    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppName() {
        return instance.appContext.getApplicationInfo().loadLabel(instance.appContext.getPackageManager()).toString();
    }

    /**
     * The language to ask the server for: Chinese is told apart by script (zh-Hant for Taiwan and
     * Hong Kong, zh-Hans otherwise); other languages by their code.
     */
    public static String getLang(String language, String localeName) {
        if ("zh".equals(language)) {
            // For example "zh_TW" gives zh-Hant and "zh_CN" gives zh-Hans. For "zh" the locale
            // name must not be null.
            return localeName.contains("TW") || localeName.contains("HK") || localeName.contains("Hant") ? "zh-Hant" : "zh-Hans";
        }
        return language;
    }

    /**
     * The full short link of a shortened section: the server's reply when it is a url already,
     * else the reply under the server's base url.
     */
    public static String buildShortSectionUrl(String result) {
        if (result == null || result.startsWith("http://") || result.startsWith("https://")) {
            return result;
        }
        String baseUrl = instance.prefs.getString("server_baseurl", "https://api.example");
        return (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + (result.startsWith("/") ? result.substring(1) : result);
    }

    /**
     * The typeface of a name: "title", "headline", "body" and "text" are the app's own, a name
     * with a dot is a font file in the assets, any other a font family of the system.
     */
    public Typeface getTypeface(String name) {
        // The name must not be null: a switch on a null string throws.
        switch (name) {
            case "title":
                return titleTypeface;
            case "headline":
                return headlineTypeface;
            case "body":
                return bodyTypeface;
            case "text":
                return textTypeface;
            default:
                synchronized (typefaces) {
                    Typeface typeface = typefaces.get(name);
                    if (typeface == null) {
                        try {
                            // Failures are cached too, as Typeface.DEFAULT, so a missing font is
                            // looked up only once.
                            typeface = name.contains(".") ? Typeface.createFromAsset(appContext.getAssets(), name)
                                    : Typeface.create(name, Typeface.NORMAL);
                        } catch (RuntimeException e) {
                            log.warning("no font %s: %-e", name, e);
                            typeface = Typeface.DEFAULT;
                        }
                        typefaces.put(name, typeface);
                    }
                    return typeface;
                }
        }
    }

    /**
     * Keeps {@link #currentActivity} and the last screen of the crash info up to date, and
     * refreshes the user when the app comes to the foreground (its first started activity).
     */
    final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Changed only from lifecycle callbacks, so it is only touched on the main thread.
         */
        private int startedActivities;

        @Override
        public void onActivityResumed(Activity activity) {
            crashInfo.lastEnteredScreen = activity.getClass().getSimpleName();
            trace("resumed " + crashInfo.lastEnteredScreen);
            if (activity instanceof FlipboardActivity) {
                currentActivity = (FlipboardActivity) activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only when it is still the activity pausing, so a resume of another activity
            // that came first is not undone.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the step from none to one started activity counts as coming to the foreground;
            // moving between screens does not refresh.
            if (startedActivities++ == 0) {
                refreshUser();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Never below zero, so a stop without a matching start cannot hold back the next
            // foreground refresh.
            startedActivities = Math.max(0, startedActivities - 1);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
