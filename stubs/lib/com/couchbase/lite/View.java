// Stand-in for Couchbase Lite's View: a map function over the documents of one type.
package com.couchbase.lite;

public final class View {
    final Database database;
    String documentType;
    Mapper mapper;

    View(Database database) {
        this.database = database;
    }

    public void setDocumentType(String type) {
        documentType = type;
    }

    /** The version is not needed: nothing is indexed. */
    public boolean setMap(Mapper mapper, String version) {
        this.mapper = mapper;
        return true;
    }

    public Query createQuery() {
        return new Query(this);
    }
}
