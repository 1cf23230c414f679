// Stand-in for the Facebook Android SDK core (com.facebook.FacebookSdk): only the application id.
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the Facebook application id the app declares in its manifest meta-data
 * ("com.facebook.sdk.ApplicationId"); null when it declares none.
 */
public final class FacebookSdk {
    private static boolean loaded;
    private static String applicationId;

    private FacebookSdk() {
    }

    public static synchronized String getApplicationId() {
        if (!loaded) {
            Application app = ActivityThread.currentApplication();
            if (app != null) {
                loaded = true;
                try {
                    ApplicationInfo info = app.getPackageManager()
                            .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                    Object id = info.metaData != null ? info.metaData.get("com.facebook.sdk.ApplicationId") : null;
                    applicationId = id != null ? id.toString() : null;
                } catch (PackageManager.NameNotFoundException e) {
                    applicationId = null;
                }
            }
        }
        return applicationId;
    }
}
