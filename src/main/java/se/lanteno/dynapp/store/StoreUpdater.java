package se.lanteno.dynapp.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.sync.GroupChangeBroadcast;

public class StoreUpdater {

    private static final String TAG = StoreUpdater.class.getName();

    /**
     * Names of tables known to exist, loaded from the database on construction and extended by
     * ensureTableExists.
     */
    private List documentTables = new ArrayList();
    /**
     * A set, so repeated writes to one type broadcast that group only once.
     */
    private Set changed = new HashSet();
    private final StoreConfiguration configuration;
    private final StoreHelper helper;

    public StoreUpdater(Context context, StoreConfiguration configuration) {
        this.configuration = configuration;
        helper = StoreHelper.instance(context, configuration);
        SQLiteDatabase db = helper.getWritableDatabase();

        documentTables = StoreUtil.allDocumentTables(db);
    }

    public String getLast() {
        String last = null;

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            String query = "select last from last";
            Cursor cursor;
            try {
                cursor = db.rawQuery(query, null);

                // Reads only the first row; an empty table or a failed query yields null.
                if (cursor.moveToFirst()) {
                    last = Store.getStringNull(cursor, 0);
                }
                db.setTransactionSuccessful();
                Store.closeQuietly(cursor);
            } catch (SQLException e) {
                Log.e(TAG, "Query failed: " + query, e);
                return last;
            }
        } finally {
            Store.endTransaction(db);
        }

        return last;
    }

    public void deleteItem(String identifier) {
        String[] tables = (String[]) documentTables.toArray(new String[documentTables.size()]);

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();

        try {

            String[] params = new String[]{
                    identifier
            };

            for (String type : tables) {
                // Deletion is tried in every document table because the identifier alone does not
                // reveal the type; only tables that lost a row are reported as changed.
                if (db.delete(quoteIdentifier(type), "identifier = ?", params) > 0) {
                    addChanged(type);
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Failed to delete item " + identifier, e);
        } finally {
            Store.endTransaction(db);
        }
    }

    public void updateLast(String lastEventId) {
        ContentValues values = new ContentValues();
        values.put("last", lastEventId);

        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.beginTransaction();
            // The table keeps one row: it is updated, or inserted when there is none yet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // Update with no where clause rewrites every row; zero rows means the table is
                // still empty, so one row is inserted.
                if (db.update("last", values, null, null) == 0) {
                    db.insert("last", "last", values);
                }
            } else {
                // update or insert, ugh
                Cursor cursor = db.query("last", new String[]{"last"}, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    db.update("last", values, null, null);
                } else {
                    db.insert("last", "last", values);
                }
                Store.closeQuietly(cursor);
            }
            db.setTransactionSuccessful();
        } finally {
            Store.endTransaction(db);
        }
    }

    private void insertOrReplaceDocument(String tableName, ContentValues values) {

        // The group is marked changed before the write, so it is broadcast even if the insert
        // fails.
        addChanged(tableName);

        SQLiteDatabase db = helper.getWritableDatabase();
        boolean known = documentTables.contains(tableName);
        try {
            db.beginTransaction();
            // Creating the table inside the same transaction means a failed insert also rolls back
            // a table created for it.
            ensureTableExists(db, tableName);
            // quote the table name
            tableName = quoteIdentifier(tableName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // With identifier as primary key, REPLACE swaps out any existing row with the same
                // identifier.
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                // update or insert, ugh
                String[] columns = new String[]{"identifier"};
                String where = "identifier = ?";
                String[] whereArgs = new String[]{values.getAsString("identifier")};
                Cursor cursor = db.query(tableName, columns, where, whereArgs, null, null, null, null);
                if (cursor.moveToFirst()) {
                    db.update(tableName, values, where, whereArgs);
                } else {
                    db.insert(tableName, "identifier", values);
                }
                Store.closeQuietly(cursor);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Insert into " + tableName + " failed for " + values.get("identifier"), e);
            if (!known) {
                documentTables.remove(tableName);
            }
        } finally {
            Store.endTransaction(db);
        }
    }

    private void ensureTableExists(SQLiteDatabase db, String tableName) {
        if (!documentTables.contains(tableName)) {
            // The table name comes from document data, so it is quoted here and in every later
            // statement.
            String sql = "create table if not exists " + quoteIdentifier(tableName) + "(identifier text primary key, lastmodified text, document text)";
            db.execSQL(sql);
            documentTables.add(tableName);
        }
    }

    private static String quoteIdentifier(String name) {
        // Embedded quotes are doubled: a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void insertDocument(String identifier, JSONObject document) throws JSONException {
        ContentValues values = new ContentValues();
        // Both keys are required; a missing one throws JSONException before anything is written.
        String doc_type = document.getString("doc_type");
        String doc_lastmodified = document.getString("doc_lastmodified");

        values.put("identifier", identifier);
        values.put("lastmodified", doc_lastmodified);
        values.put("document", document.toString());

        insertOrReplaceDocument(doc_type, values);
    }

    private void addChanged(String type) {
        String grp = "store://" + configuration.getName() + "/" + type;
        changed.add(grp);
    }

    public void notifyChanges(Context context) {
        GroupChangeBroadcast.broadcast(context, (String[]) changed.toArray(new String[changed.size()]), new String[0]);
        // Clearing after the broadcast means each change is announced once.
        changed.clear();
    }
}
