// Stand-in for Couchbase Lite's QueryRow.
package com.couchbase.lite;

public class QueryRow {
    private final Document document;

    QueryRow(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }
}
