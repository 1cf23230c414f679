package flipboard.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ObserverList;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The application: keeps the one instance, knows the device's facts the screens ask for, and
 * creates the app's managers at start. Memory observers hear the framework's trim level (an
 * Integer, 80 when memory is low) as the message.
 */
public class FlipboardApplication extends Application {
    public static FlipboardApplication instance;

    private final ObserverList<FlipboardApplication, Integer, Object> memoryObservers = new ObserverList<>();

    /**
     * The smallest side of the screen is at least 600dp.
     */
    public boolean isTablet;

    /**
     * OpenGL ES 2.0, which the page flips are drawn with, is there.
     */
    public boolean isCompatible;

    /**
     * The first launch offers categories to pick from on the cover instead of the topic picker
     * (preference "category_first_launch").
     */
    public boolean categoryFirstLaunch;

    /**
     * The widget opens the app on its first page (preference "launch_on_first_page").
     */
    public boolean launchOnFirstPage;

    /**
     * When the app's package was made, as a date to show.
     */
    public String buildDate;

    private long buildTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static helpers below read instance, so it is set before anything else.
        instance = this;
        AppStateHelper.getInstance();
        // The smallest width does not change with rotation, so isTablet is fixed for the run.
        // isCompactLayout uses the current width instead.
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is version 2.0.
        isCompatible = activityManager != null && activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        categoryFirstLaunch = prefs.getBoolean("category_first_launch", false);
        launchOnFirstPage = prefs.getBoolean("launch_on_first_page", false);
        // The package file's last-modified time stands as the time the package was made. isDateSet
        // compares against it.
        buildTime = new File(getPackageCodePath()).lastModified();
        buildDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(buildTime));

        // Created for their effect; no reference to them is kept here.
        new NetworkManager(this);
        new FlipboardManager(this);
    }

    /**
     * Observers hear each trim of memory the framework asks for, with its level.
     */
    public void addMemoryObserver(Observer<FlipboardApplication, Integer, Object> observer) {
        memoryObservers.addObserver(observer);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        memoryObservers.notifyObservers(level, null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low memory reaches observers as the strongest trim level, TRIM_MEMORY_COMPLETE (80), so
        // both callbacks are handled alike.
        memoryObservers.notifyObservers(ComponentCallbacks2.TRIM_MEMORY_COMPLETE, null);
    }

    /**
     * The screen is narrower than 600dp as the device is held now.
     */
    public boolean isCompactLayout() {
        return getResources().getConfiguration().screenWidthDp < 600;
    }

    /**
     * Pages flip vertically on phones and horizontally on tablets.
     */
    public boolean getFlipMode() {
        return !isTablet;
    }

    /**
     * The first-launch cover test is made for phone screens.
     */
    public boolean isCoverTestSupported() {
        return !isTablet;
    }

    /**
     * Images fill whole pages on phones.
     */
    public boolean useFullBleedPages() {
        return !isTablet;
    }

    /**
     * The end card after an item is made for phone screens.
     */
    public boolean supportsItemEndPage() {
        return !isTablet;
    }

    /**
     * The device's clock is not before the time the app's package was made.
     */
    public boolean isDateSet() {
        // A clock earlier than the package file's time counts as not set.
        return System.currentTimeMillis() >= buildTime;
    }

    /**
     * The screen's diagonal in inches.
     */
    public float getScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give inches on each axis. For example, 1080 px at 420
        // dpi is about 2.57 in; the diagonal follows by Pythagoras.
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return (float) Math.sqrt(width * width + height * height);
    }

    private static PackageInfo packageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable package gives null, which getBuildNumber turns into 0.
            return null;
        }
    }

    /**
     * The package's versionCode, or 0 when it can't be read.
     */
    public static int getBuildNumber() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    /**
     * How often the app was launched, as the usage reporter counts it.
     */
    public static int getLaunchCount() {
        // 0 until "launchCount" has been stored.
        return PreferenceManager.getDefaultSharedPreferences(instance).getInt("launchCount", 0);
    }
}
