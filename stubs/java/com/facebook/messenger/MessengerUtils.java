// Stand-in for the Facebook Messenger SDK (com.facebook.messenger.MessengerUtils): asks the
// device, through the framework, whether Messenger is installed and which share protocol
// versions it offers.
package com.facebook.messenger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for sharing to the Messenger app ("com.facebook.orca").
 */
public final class MessengerUtils {
    static final String PACKAGE_NAME = "com.facebook.orca";
    private static final Uri VERSIONS_URI = Uri.parse("content://com.facebook.orca.provider.MessengerPlatformProvider/versions");

    private MessengerUtils() {
    }

    public static boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens Messenger's page in the store app, or on the web when no store app is there.
     */
    public static void openMessengerInPlayStore(Context context) {
        try {
            startView(context, "market://details?id=" + PACKAGE_NAME);
        } catch (ActivityNotFoundException e) {
            startView(context, "http://play.google.com/store/apps/details?id=" + PACKAGE_NAME);
        }
    }

    private static void startView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The share protocol versions the installed Messenger reports; empty when it reports none.
     */
    public static Set<Integer> getAllAvailableProtocolVersions(Context context) {
        Set<Integer> versions = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(VERSIONS_URI, new String[]{"version"}, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex("version");
                while (cursor.moveToNext()) {
                    versions.add(cursor.getInt(column));
                }
            } finally {
                cursor.close();
            }
        }
        return versions;
    }
}
