/*
 * SQLite storage for usage actions in one actions table whose timestamp defaults to the insert
 * time. Each insert runs on a new thread and is muted and truncated before the row is written.
 * Reads return a cursor with an added UTC column, and deletes remove either listed row ids or rows
 * older than a number of seconds. Writing methods are synchronized on the helper so they do not
 * interleave.
 */
package se.lanteno.dynapp.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import se.lanteno.dynapp.DataProvider;

public class StatsDBHelper extends SQLiteOpenHelper {

    private static final String TAG = StatsDBHelper.class.getSimpleName();
    private final Context context;

    public StatsDBHelper(Context context) {
        super(context, "statistics.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createStatement = "create table actions (_id INTEGER PRIMARY KEY autoincrement,"
                + "action TEXT,parameter TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(createStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to upgrade
    }

    public void insertActionNow(final String action, final String parameter) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                insertAction(action, parameter);
            }
        }).start();

    }

    public Cursor getAllRegisteredActions() {
        SQLiteDatabase database = getReadableDatabase();
        // timeutc reformats the stored UTC timestamp, e.g. 'YYYY-MM-DD HH:MM:SS' becomes
        // 'YYYY-MM-DDTHH:MM:SS+0000'; the caller must close the returned cursor.
        String query = "select *,"
                + "strftime('%Y-%m-%dT%H:%M:%S+0000', timestamp) as timeutc from actions";
        return database.rawQuery(query, null);
    }

    final synchronized void insertAction(String action, String parameter) {
        parameter = muteContentInParameter(action, parameter);
        parameter = truncate(parameter, 1000);
        action = truncate(action, 1000);

        SQLiteDatabase database = getWritableDatabase();
        // The extra reference is released by close() below, so the database cached by the helper
        // stays open after this call.
        database.acquireReference();
        ContentValues contentValues = new ContentValues();
        contentValues.put("action", action);
        contentValues.put("parameter", parameter);
        try {
            // "parameter" is the null column hack; a failed insert is only logged.
            database.insertOrThrow("actions", "parameter", contentValues);
        } catch (Exception e) {
            Log.e(TAG, "Could not insert action", e);
        }
        database.close();
    }

    private String muteContentInParameter(String action, String parameter) {
        if (parameter != null) {
            if ("view-web".equals(action)) {
                // Lower-casing makes the checks case-insensitive: "Page.HTML" is kept, while
                // inline markup such as "<p>Hi</p>" becomes PASSED_CONTENT.
                String cleanParameter = parameter.toLowerCase();
                if (!cleanParameter.startsWith("http") && !cleanParameter.endsWith(".html")
                        && !cleanParameter.endsWith(".htm")) {
                    parameter = "PASSED_CONTENT";
                }
            }
            if ("view-text".equals(action)) {
                DataProvider provider = new DataProvider(context);
                // Kept only when DataProvider reports the parameter as available; otherwise it is
                // treated as content.
                if (!provider.available(parameter)) {
                    parameter = "PASSED_CONTENT"; // Take out the parameter, used as content
                }
            }
        }
        return parameter;
    }

    protected static String truncate(String value, int length) {
        if (value != null) {
            if (value.length() > length) {
                // E.g. a 1005-character value becomes its first 1000 characters plus "...", 1003
                // in total; null passes through.
                value = value.substring(0, length) + "...";
            }
        }
        return value;
    }

    public synchronized void removeRows(Long[] ids) {
        String delete = TextUtils.join(", ", ids);
        SQLiteDatabase database = getWritableDatabase();
        // E.g. ids {3, 7, 9} produce IN (3, 7, 9).
        String deleteSql = String.format("DELETE FROM actions WHERE _id IN (%s);", delete);
        database.execSQL(deleteSql);
        // Closes the helper's cached database; the next getWritableDatabase call reopens it.
        database.close();
    }

    public synchronized void removeExpiredRows(Long expireTime) {
        SQLiteDatabase database = getWritableDatabase();
        String deleteSql = "DELETE FROM actions WHERE timestamp"
                + "< datetime('now', '-" + expireTime + " second')";
        database.execSQL(deleteSql);
        database.close();
    }
}
