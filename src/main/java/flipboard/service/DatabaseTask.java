package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A piece of work on one table of the app's database, run by
 * {@link FlipboardManager#runDbTask} or {@link FlipboardManager#runDbTransaction}, which set
 * {@link #db} and {@link #table} before {@link #execute} and close the {@link #cursor} after it.
 * The helpers read the row the cursor stands on, so {@link #query} comes first.
 */
public abstract class DatabaseTask {
    public SQLiteDatabase db;
    public String table;
    public Cursor cursor;

    protected abstract void execute();

    /**
     * Runs the query with its values as parameters and keeps the result in {@link #cursor}.
     */
    public void query(String sql, String... args) {
        // Closes the previous cursor so only the last query's stays open; the runner closes that
        // one.
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.rawQuery(sql, args);
    }

    public boolean tableExists(String name) {
        // Uses its own cursor, closed here, so the task's cursor and its row are left alone.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The column of the current row as bytes, or null when it is null or missing. */
    public byte[] getBlob(String column) {
        int index = cursor.getColumnIndex(column);
        // The cursor must already stand on a row: a new query starts before the first, so call
        // moveToFirst or moveToNext first.
        return index < 0 || cursor.isNull(index) ? null : cursor.getBlob(index);
    }

    /** The column of the current row as a number, or 0 when it is null or missing. */
    public long getLong(String column) {
        int index = cursor.getColumnIndex(column);
        // A stored 0 can't be told from a null or missing column.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /** @return the new row's id, or -1 on failure */
    public long insert(ContentValues values) {
        // An empty ContentValues fails, since no null-column hack is given.
        return db.insert(table, null, values);
    }

    /** @return true when at least one row changed */
    public boolean update(ContentValues values, String where, String[] whereArgs) {
        // A null where updates every row of the table.
        return db.update(table, values, where, whereArgs) > 0;
    }

    /** @return the number of rows deleted */
    public int delete(String where, String[] whereArgs) {
        // A null where deletes every row of the table.
        return db.delete(table, where, whereArgs);
    }
}
