// Stand-in for Couchbase Lite's Database: documents as JSON rows, attachments as files, over android.database.sqlite.
package com.couchbase.lite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.UUID;

public final class Database {
    static final ObjectMapper JSON = new ObjectMapper();
    final SQLiteDatabase db;
    final File attachmentDirectory;

    Database(File file, File attachmentDirectory) throws CouchbaseLiteException {
        try {
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS docs (id TEXT PRIMARY KEY, type TEXT, json TEXT NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS attachments (doc TEXT, name TEXT, type TEXT, path TEXT,"
                    + " PRIMARY KEY (doc, name))");
        } catch (SQLiteException e) {
            throw new CouchbaseLiteException(e);
        }
        this.attachmentDirectory = attachmentDirectory;
    }

    /** The document need not exist yet: its properties are null until it is saved. */
    public Document getDocument(String id) {
        return new Document(this, id);
    }

    public Document createDocument() {
        return getDocument(UUID.randomUUID().toString());
    }

    /** Views keep no index: each query maps the documents anew. */
    public View getView(String name) {
        return new View(this);
    }
}
