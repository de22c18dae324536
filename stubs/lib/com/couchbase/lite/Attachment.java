// Stand-in for Couchbase Lite's Attachment: a named file of a document.
package com.couchbase.lite;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public final class Attachment {
    private final String name;
    final File file;

    Attachment(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    /** A file: URL. */
    public URL getContentURL() {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
