// Stand-in for Couchbase Lite's Document.
package com.couchbase.lite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps each document as one row of JSON, with its type in its own column for queries, and lists
 * its attachments. Unlike Couchbase Lite, there is no revision history or conflict check. Saving
 * overwrites the row, and delete removes the row and the files outright.
 */
public class Document {
    private final Database database;
    private final String id;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Null while the document is not saved. */
    public Map<String, Object> getProperties() {
        try (Cursor c = database.db.rawQuery("SELECT json FROM docs WHERE id = ?", new String[] {id})) {
            return c.moveToFirst() ? Database.JSON.readValue(c.getString(0), Map.class) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        try {
            ContentValues row = new ContentValues();
            row.put("id", id);
            Object type = properties.get("type");
            row.put("type", type == null ? null : type.toString());
            row.put("json", Database.JSON.writeValueAsString(properties));
            database.db.insertWithOnConflict("docs", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (IOException | SQLException e) {
            throw new CouchbaseLiteException(e);
        }
        return new SavedRevision();
    }

    /** Null while the document is not saved. */
    public SavedRevision getCurrentRevision() {
        return getProperties() == null ? null : new SavedRevision();
    }

    /** Removes the document and its attachments. */
    public boolean delete() throws CouchbaseLiteException {
        try {
            for (Attachment a : attachments()) {
                a.file.delete();
            }
            database.db.delete("attachments", "doc = ?", new String[] {id});
            database.db.delete("docs", "id = ?", new String[] {id});
        } catch (SQLException e) {
            throw new CouchbaseLiteException(e);
        }
        return true;
    }

    private List<Attachment> attachments() {
        List<Attachment> result = new ArrayList<>();
        try (Cursor c = database.db.rawQuery("SELECT name, path FROM attachments WHERE doc = ?", new String[] {id})) {
            while (c.moveToNext()) {
                result.add(new Attachment(c.getString(0), new File(c.getString(1))));
            }
        }
        return result;
    }

    /** The saved state of the document. */
    public class SavedRevision {

        public UnsavedRevision createRevision() {
            return new UnsavedRevision(database, id, this);
        }

        public List<Attachment> getAttachments() {
            return attachments();
        }
    }
}
