/*
 * Static helpers shared by the store classes for reading nullable columns and for closing cursors
 * and ending transactions without letting cleanup failures escape.
 */
package se.lanteno.dynapp.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Store {

    private static final String TAG = Store.class.getSimpleName();

    protected static String getStringNull(Cursor cursor, int idx) {
        // Returns null for an SQL NULL instead of relying on what getString gives.
        return cursor.isNull(idx) ? null : cursor.getString(idx);
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    protected static void endTransaction(SQLiteDatabase db) {
        // Skips a database with no open transaction, so it can run in finally blocks even when
        // beginTransaction was never reached.
        if (db != null && db.inTransaction()) {
            try {
                db.endTransaction();
            } catch (IllegalStateException e) {
                // Ignore this failure.
                Log.w(TAG, "Ignoring benign failure while ending transaction.", e);
            }
        }
    }
}
