/*
 * Creates and migrates the SQLite table that records one row per cached download, keyed by URL,
 * with size, type, charset, file location and image dimensions. SQLiteOpenHelper calls onCreate
 * for a new database and onUpgrade when the stored version is below 2. StartupThread opens it.
 */
package flipboard.io;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import flipboard.util.Log;

final class DownloadDatabaseHelper extends SQLiteOpenHelper {

    DownloadDatabaseHelper(DownloadManager manager, Context context, String name) {
        // Version 2; databases still at version 1 lack the width and height columns, which
        // onUpgrade adds.
        super(context, name, null, 2);
        this.manager = manager;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download(url TEXT, downloaded INTEGER, touched INTEGER, expires INTEGER, contentLength INTEGER, contentType TEXT, charset Text, location TEXT, width INTEGER, height INTEGER, PRIMARY KEY(url))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.main.info("upgrading download database from version %d to %d", oldVersion, newVersion);
        switch (oldVersion) {
        case 1:
            db.execSQL("ALTER TABLE download ADD COLUMN width INTEGER");
            db.execSQL("ALTER TABLE download ADD COLUMN height INTEGER");
        }
    }

    private final DownloadManager manager;
}
