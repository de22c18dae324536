/*
 * Keeps one SQLite helper per store identifier, each backed by its own database file with
 * write-ahead logging switched on when the helper is first created. Callers obtain helpers through
 * instance; the constructor is private.
 */
package se.lanteno.dynapp.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreHelper extends SQLiteOpenHelper {

    /**
     * Shared across the process; instance is synchronized so two threads cannot create duplicate
     * helpers for one identifier.
     */
    private static Map registry = new ConcurrentHashMap();

    public synchronized static StoreHelper instance(Context context, StoreConfiguration storeConf) {
        String identifier = storeConf.getStoreIdentifier();
        if (!registry.containsKey(identifier)) {
            createInstance(context, identifier);
        }
        return (StoreHelper) registry.get(identifier);
    }

    private synchronized static void createInstance(Context context, String identifier) {
        // E.g. identifier "news-sv" gives "store-news-sv.db".
        String dbName = "store-" + identifier + ".db";
        StoreHelper helper = new StoreHelper(context.getApplicationContext(), dbName);
        enableWriteAheadLogging(helper);
        registry.put(identifier, helper);
    }

    private static void enableWriteAheadLogging(StoreHelper helper) {
        Cursor cursor = null;
        try {
            cursor = helper.getWritableDatabase().rawQuery("PRAGMA journal_mode=WAL", null);
            cursor.moveToNext();
        } finally {
            Store.closeQuietly(cursor);
        }
    }

    private StoreHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds the store's last event id; document tables are created later, one per document
        // type.
        db.execSQL("create table if not exists last (last text, url text primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }
}
