package flipboard.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import flipboard.abtest.Bucketer;
import flipboard.abtest.ExperimentManager;
import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.usage.SentryEvent;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.toolbox.usage.UsageEvent.ProductType;
import flipboard.toolbox.usage.UsageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Usage reporter that also rotates the session ID on a daily timer.
 */
public final class UsageReporter extends UsageManager implements Observer {
    private static UsageReporter instance;
    private String sessionId;

    public static synchronized UsageReporter getInstance() {
        UsageReporter usageReporter;
        synchronized (UsageReporter.class) {
            if (instance == null) {
                instance = new UsageReporter(FlipboardApplication.instance);
            }
            usageReporter = instance;
        }
        return usageReporter;
    }

    private UsageReporter(Context context) {
        // NetworkManager may not exist yet, so the client can be null and the observer is
        // registered only when it does.
        super(context, NetworkManager.instance == null ? null : NetworkManager.instance.httpClient);
        Calendar calendar = Calendar.getInstance();
        // First new session about one minute before midnight, then every 24 hours
        new Timer("usage").schedule(new TimerTask() {
            @Override
            public final void run() {
                startNewSession();
            }
        }, 86400000 - ((((long) calendar.get(Calendar.HOUR_OF_DAY)) * 3600000) + (((long) calendar.get(Calendar.MINUTE)) * 60000) + 60000), 86400000);
        startNewSession();
        if (NetworkManager.instance != null) {
            NetworkManager.instance.addObserver(this);
        }
    }

    @Override
    public final void update(Object observable, Object data, Object arg) {
        if (((NetworkManager) observable).isConnected()) {
            networkBecameAvailable();
        }
    }

    /**
     * Only sampled devices send it, with the sample rate attached so the server can scale the
     * counts up.
     */
    public static void logPerformance(EventAction action, String type, String streamId, String sectionId, String partnerId, String itemPartnerId, String url, long duration) {
        if (isSampled()) {
            UsageEvent.create(action, EventCategory.performance).set(CommonEventData.type, type).set(CommonEventData.stream_id, streamId).set(CommonEventData.section_id, sectionId).set(CommonEventData.partner_id, partnerId).set(CommonEventData.item_partner_id, itemPartnerId).set(CommonEventData.url, url).set(CommonEventData.time_spent, Long.valueOf(duration)).set("sample_rate", Float.valueOf(getSampleRate())).set("count", Integer.valueOf(1)).submit();
        }
    }

    /**
     * The Sentry message is sent whenever Sentry is enabled, regardless of sampling.
     */
    public static void logEvent(EventAction action, String type) {
        if (FlipboardManager.instance.getConfigSetting().SentryEnabled) {
            SentryEvent event = SentryEvent.create();
            event.level = "info";
            event.message = type;
            event.setTag("Category", action.toString());
            event.submit();
        }
        if (isSampled()) {
            UsageEvent.create(action, EventCategory.performance).set(CommonEventData.type, type).set("count", Integer.valueOf(1)).set("sample_rate", Float.valueOf(getSampleRate())).submit();
        }
    }

    /**
     * Beta always samples everything; otherwise the configured rate is clamped to 0..1.
     */
    private static float getSampleRate() {
        if (FlipboardManager.instance.isBeta || "store".equals("play-beta")) {
            return 1.0f;
        }
        return ToolboxUtils.clampFloat(FlipboardManager.instance.getConfigSetting().PerformanceUsageSample, 0.0f, 1.0f);
    }

    // Buckets the device by its UDID, so the sampling decision stays the same across launches
    private static boolean isSampled() {
        boolean sampled = false;
        float sampleRate = getSampleRate();
        if (sampleRate == 0.0f) {
            return false;
        }
        if (sampleRate == 1.0f) {
            return true;
        }
        // The rate maps to a count out of 1000 buckets, so 0.25 gives 250; the rate's fractional
        // part beyond 1/1000 is truncated.
        if (Bucketer.isInRange(0, FlipboardManager.instance.udid, 1000, 1, (int) (sampleRate * 1000.0f))) {
            sampled = true;
        }
        return sampled;
    }

    /**
     * Each call bumps both launch counters in preferences, including the timed daily runs.
     */
    public final void startNewSession() {
        int launchCount;
        int currentVersionLaunchCount;
        if (FlipboardManager.instance != null) {
            SharedPreferences prefs = FlipboardManager.instance.prefs;
            launchCount = prefs.getInt("launchCount", 0) + 1;
            currentVersionLaunchCount = prefs.getInt("currentVersionLaunchCount", 0);
            prefs.edit().putInt("launchCount", launchCount).putInt("currentVersionLaunchCount", currentVersionLaunchCount + 1).apply();
        } else {
            currentVersionLaunchCount = 0;
            launchCount = 0;
        }
        Calendar calendar = Calendar.getInstance();
        Object[] sessionIdParts = new Object[3];
        // Year mod 100, day of year and launch count mod 100, e.g. "24-045-07"; the launch part
        // wraps after 99.
        sessionIdParts[0] = Integer.valueOf(calendar.get(Calendar.YEAR) % 100);
        sessionIdParts[1] = Integer.valueOf(calendar.get(Calendar.DAY_OF_YEAR));
        sessionIdParts[2] = Integer.valueOf(launchCount % 100);
        this.sessionId = Format.format("%02d-%03d-%02d", sessionIdParts);
    }

    @Override
    public final String serialize(Object obj) {
        return JsonUtils.toJson(obj);
    }

    @Override
    public final void serialize(Object obj, OutputStream out) {
        JsonUtils.writeToStream(obj, out);
    }

    @Override
    public final List<UsageEvent> readValues(InputStream in) {
        List<UsageEvent> events = new LinkedList();
        JsonIterator<UsageEvent> it = JsonUtils.iteratorFromStream(in, UsageEvent.class);
        while (it.hasNext()) {
            UsageEvent event = it.next();
            if (event != null) {
                events.add(event);
            }
        }
        it.close();
        return events;
    }

    @Override
    public final ProductType getProductType() {
        return ProductType.android;
    }

    @Override
    public final String getUDID() {
        return FlipboardManager.instance.udid;
    }

    @Override
    public final String getSessionId() {
        return this.sessionId;
    }

    /**
     * Anonymous users, a missing user and non-numeric uids all report 0.
     */
    @Override
    public final int getUserId() {
        int userId = 0;
        FlipboardManager manager = FlipboardManager.instance;
        if (FlipboardManager.isLoggedIn()) {
            User user = manager.user;
            if (user != null) {
                try {
                    userId = Integer.parseInt(user.uid);
                } catch (NumberFormatException e) {
                    // a non-numeric uid is reported as 0
                }
            }
        }
        return userId;
    }

    @Override
    public final String getAppMode() {
        return FlipboardManager.instance.appMode;
    }

    @Override
    public final String getActivatedVersion() {
        return FlipboardManager.instance.getVersion();
    }

    @Override
    public final String getRunningExperiments() {
        return ExperimentManager.getExperimentsSummary();
    }

    @Override
    public final boolean isChina() {
        return FlipboardManager.isChina;
    }

    @Override
    public final String getContentGuideEdition() {
        // An empty string is sent when no content guide edition is set.
        if (FlipboardManager.instance.contentGuideEdition != null) {
            return FlipboardManager.instance.contentGuideEdition.locale;
        }
        return "";
    }

    @Override
    public final String getUsageUrl() {
        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        return FlipboardManager.instance.isBeta ? config.BetaUsageV2Host : config.UsageV2Host;
    }

    @Override
    public final String getNetworkOperatorName() {
        return ((TelephonyManager) FlipboardApplication.instance.getSystemService("phone")).getNetworkOperatorName();
    }

    @Override
    public final String getNetwork() {
        NetworkManager networkManager = NetworkManager.instance;
        String network;
        if (!networkManager.isConnected()) {
            network = "none";
        } else if (networkManager.isWifi()) {
            network = "wifi";
        } else {
            if (networkManager.telephonyManager != null) {
                // Codes follow the Android TelephonyManager network type constants; any code
                // without a case here gives "unknown".
                switch (networkManager.telephonyManager.getNetworkType()) {
                    case 1:
                        return "gprs";
                    case 2:
                        return "edge";
                    case 3:
                        return "umts";
                    case 4:
                        return "cdma";
                    case 5:
                        return "evdo_0";
                    case 6:
                        return "evdo_a";
                    case 7:
                        return "1xRTT";
                    case 8:
                        return "hsdpa";
                    case 9:
                        return "hsupa";
                    case 10:
                        return "hspa";
                    case 11:
                        return "iden";
                    case 12:
                        return "evdo_b";
                    case 13:
                        return "lte";
                    case 14:
                        return "ehrpd";
                    case 15:
                        return "hspap";
                    default:
                        break;
                }
            }
            network = "unknown";
        }
        return network;
    }
}
