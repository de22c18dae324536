/*
 * Creates the single-table SQLite database file that holds content modifications, at schema
 * version 1. onCreate builds the table with an autoincrement _id and the text columns content,
 * uid, key and value, with no uniqueness constraint, so callers handle duplicate keys themselves.
 */
package se.lanteno.dynapp.content.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for the content modification store.
 */
public class StoreHelper extends SQLiteOpenHelper {

    public StoreHelper(Context context) {
        super(context, "content_modifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table content_modifications("
                + "_id integer primary key autoincrement, "
                + "content text, "
                + "uid text, "
                + "key text, "
                + "value text"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
