// Stand-in for Couchbase Lite's Manager: opens the databases kept under files/couchbase.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;

import com.couchbase.lite.android.AndroidContext;

/**
 * Ignores its options; each database and its attachment folder sit under the app's files/couchbase
 * directory.
 */
public final class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();
    private final File directory;

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = new File(context.getContext().getFilesDir(), "couchbase");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
    }

    public Database openDatabase(String name, DatabaseOptions options) throws CouchbaseLiteException {
        File file = new File(directory, name + ".sqlite");
        if (!options.create && !file.exists()) {
            throw new CouchbaseLiteException("No database " + name);
        }
        return new Database(file, new File(directory, name + "-attachments"));
    }

    public static final class ManagerOptions {
    }
}
