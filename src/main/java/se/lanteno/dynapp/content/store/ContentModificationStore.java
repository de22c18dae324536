/*
 * Persists per-content key/value edits in a local SQLite table and reads them back, keyed by a
 * content string, a uid and a key. A single shared instance is created by init and fetched by
 * getInstance, which throws if init has not run. update writes or removes one value, and delete
 * drops every row for a content; both then send a GroupChangeBroadcast naming that content.
 * getValues and getModifications read the rows back as a map or as a JSON payload. Every database
 * call runs inside its own transaction on the writable connection opened in the constructor.
 */
package se.lanteno.dynapp.content.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.sync.GroupChangeBroadcast;

@SuppressWarnings("unchecked")
public class ContentModificationStore {

    private static final String TAG = ContentModificationStore.class.getSimpleName();
    /**
     * Shared instance, set once by init and null until then.
     */
    private static ContentModificationStore instance;
    private final SQLiteDatabase db;
    private final Context ctx;

    public ContentModificationStore(Context context) {
        // The application context is kept rather than the caller's, since this object may live in
        // a static field for the life of the process.
        this.ctx = context.getApplicationContext();
        this.db = new StoreHelper(this.ctx).getWritableDatabase();
    }

    /**
     * Synchronized so that concurrent first calls create only one store; later calls are ignored,
     * whatever context they pass.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ContentModificationStore(context);
        }
    }

    /**
     * Not synchronized; callers must have run init first, otherwise a RuntimeException is thrown.
     */
    public static ContentModificationStore getInstance() {
        if (instance == null) {
            throw new RuntimeException("Content modification store has not been initialized");
        }
        return instance;
    }

    /**
     * Get all key/value pairs stored for the specified content and uid.
     * 
     * @param data content
     * @param type uid
     * @return the stored values, or null if there are none
     */
    @SuppressWarnings({
            "rawtypes", "returnNull"
    })
    public Map getValues(String data, String type) {
        String[] projection = new String[] {
                "key", "value"
        };
        String where = "content = ? AND uid = ?";
        String[] whereArgs = new String[] {
                data, type
        };

        db.beginTransaction();
        Cursor c = null;
        try {
            c = db.query("content_modifications", projection, where, whereArgs, null, null, null);
            if (c.moveToFirst()) {
                Map values = new HashMap();
                int colKey = c.getColumnIndex("key");
                int colValue = c.getColumnIndex("value");
                do {
                    // Keys are not unique in the table, so if one key appears on several rows, the
                    // last one read wins in the map.
                    values.put(c.getString(colKey), c.getString(colValue));
                } while (c.moveToNext());
                db.setTransactionSuccessful();
                return values;
            }
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
        // Reached only when the cursor has no rows, so an empty result is null rather than an
        // empty map.
        return null;
    }

    /**
     * Get all modified data items for the specified content.
     * 
     * @param data content
     * @return the modifications grouped by uid
     */
    public Content getModifications(String data) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("content", data);

            String[] projection = null; // all
            String where = "content = ?";
            String[] whereArgs = new String[] {
                data
            };
            String orderBy = "uid";

            db.beginTransaction();
            Cursor c = null;
            try {
                // Ordering by uid makes all rows of one uid consecutive, which the grouping loop
                // below relies on.
                c = db.query("content_modifications", projection, where, whereArgs, null, null, orderBy, null);
                int colUid = c.getColumnIndex("uid");
                int colKey = c.getColumnIndex("key");
                int colValue = c.getColumnIndex("value");
                if (c.moveToFirst()) {
                    JSONArray modifications = new JSONArray();
                    JSONObject obj = null;
                    String currentUid = null;
                    // Builds one JSON object per run of equal uids, holding "uid" plus one entry
                    // per key. For rows (a,k1,v1), (a,k2,v2), (b,k1,v3) the result is
                    // [{uid:a,k1:v1,k2:v2},{uid:b,k1:v3}].
                    do {
                        String uid = c.getString(colUid);

                        if (currentUid == null) {
                            obj = new JSONObject();
                            obj.put("uid", uid);
                            currentUid = uid;
                        }

                        if (!TextUtils.isEmpty(currentUid)) {
                            String key = c.getString(colKey);
                            String value = c.getString(colValue);

                            // A new uid closes the current object, appends it and starts the next
                            // one.
                            if (!currentUid.equals(uid)) {
                                modifications.put(obj);
                                obj = new JSONObject();
                                obj.put("uid", uid);
                                currentUid = uid;
                            }

                            obj.put(key, value);
                        }
                    } while (c.moveToNext());
                    // The last object is never appended inside the loop, so it is added here;
                    // "items" is set only when the cursor had rows.
                    if (obj != null) {
                        modifications.put(obj);
                        payload.put("items", modifications);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                if (c != null) {
                    c.close();
                }
                db.endTransaction();
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to assemble modifications", e);
        }

        // Returned even when a JSONException stopped assembly, in which case the payload holds
        // whatever was added before the failure; with no rows it holds only "content".
        return new JSONContent(payload);
    }

    /**
     * Removes every stored key for the given content; a null content does nothing and sends no
     * broadcast.
     */
    public void delete(String data) {
        if (data != null) {
            NaiveWhereBuilder where = new NaiveWhereBuilder();
            // add the data item as "where" clause
            where.andWhere("content", data);

            db.beginTransaction();
            try {
                int count = db.delete("content_modifications", where.getWhere(), where.getWhereArgs());
                Log.d(TAG, "Removed " + count + " values");
                db.setTransactionSuccessful();
            } finally {
                // The broadcast below sits in the finally block, so it is sent after the
                // transaction ends even if the delete threw.
                db.endTransaction();
                // broadcast change
                GroupChangeBroadcast.broadcast(this.ctx, new String[] {
                    data
                }, new String[0]);
            }
        }
    }

    /**
     * Sets or clears one value identified by content, uid and key. A null or empty argument adds
     * no condition to the where clause, because NaiveWhereBuilder skips it.
     */
    public void update(String data, String type, String key, String value) {
        // update the modification table
        NaiveWhereBuilder where = new NaiveWhereBuilder();
        // add the data item as "where" clause
        where.andWhere("content", data);
        // add the type as "where" clause
        where.andWhere("uid", type);
        // add the key as "where" clause
        where.andWhere("key", key);

        db.beginTransaction();
        try {
            // An empty or null value means removal rather than storing an empty string.
            if (TextUtils.isEmpty(value)) {
                // remove value, note that we will just not have key in the
                // modification table if it does not exist
                int count = db.delete("content_modifications", where.getWhere(), where.getWhereArgs());
                Log.d(TAG, "Removed " + count + " values");
                db.setTransactionSuccessful();
            } else {
                // update or add value
                ContentValues values = contentValues(data, type, key, value);
                // Update-then-insert: the table has no unique constraint on content, uid and key,
                // so a row is inserted only when the update matched none.
                int count = db.update("content_modifications", values, where.getWhere(), where.getWhereArgs());
                if (count != 0) {
                    Log.d(TAG, "Updated " + count + " items");
                } else if (db.insert("content_modifications", "value", values) != -1) {
                    Log.d(TAG, "Inserted 1 item");
                } else {
                    Log.d(TAG, "Failed to insert item: " + values);
                }
                db.setTransactionSuccessful();
            }
        } finally {
            // Listeners are notified whether or not the write succeeded, as long as a content was
            // given.
            db.endTransaction();
            // broadcast change
            if (data != null) {
                GroupChangeBroadcast.broadcast(ctx, new String[] {
                    data
                }, new String[0]);
            }
        }
    }

    /**
     * Only non-null arguments are put, so a null field is left out of both the update and the
     * inserted row.
     */
    private static ContentValues contentValues(String data, String type, String key, String value) {
        ContentValues values = new ContentValues(4);
        if (data != null) {
            values.put("content", data);
        }
        if (type != null) {
            values.put("uid", type);
        }
        if (key != null) {
            values.put("key", key);
        }
        if (value != null) {
            values.put("value", value);
        }
        return values;
    }

}
