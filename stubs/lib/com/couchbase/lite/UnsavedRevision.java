// Stand-in for Couchbase Lite's UnsavedRevision: collects attachments and saves them as files.
package com.couchbase.lite;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UnsavedRevision {
    private final Database database;
    private final String documentId;
    private final Document.SavedRevision parent;
    private final List<Object[]> attachments = new ArrayList<>();

    UnsavedRevision(Database database, String documentId, Document.SavedRevision parent) {
        this.database = database;
        this.documentId = documentId;
        this.parent = parent;
    }

    /** The stream is read and closed on save. */
    public void setAttachment(String name, String contentType, InputStream content) {
        attachments.add(new Object[] {name, contentType, content});
    }

    /**
     * Unlike Couchbase Lite, which keeps attachments in the revision, each stream is written to a
     * file named by a name-based UUID of "docId/name", and a row is upserted in the "attachments"
     * table.
     */
    public Document.SavedRevision save() throws CouchbaseLiteException {
        try {
            database.attachmentDirectory.mkdirs();
            for (Object[] a : attachments) {
                String name = (String) a[0];
                File file = new File(database.attachmentDirectory,
                        UUID.nameUUIDFromBytes((documentId + '/' + name).getBytes()).toString());
                try (InputStream in = (InputStream) a[2]) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                ContentValues row = new ContentValues();
                row.put("doc", documentId);
                row.put("name", name);
                row.put("type", (String) a[1]);
                row.put("path", file.getPath());
                database.db.insertWithOnConflict("attachments", null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (IOException | SQLException e) {
            throw new CouchbaseLiteException(e);
        }
        // Returns the parent unchanged, whereas Couchbase Lite's save creates and returns a new
        // revision.
        return parent;
    }
}
