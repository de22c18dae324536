// Stand-in for Couchbase Lite's Query: maps the view's documents, sorts the rows by key (CouchDB order), then limits.
package com.couchbase.lite;

import android.database.Cursor;
import android.database.SQLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Scans every saved document of the view's type, maps each one, sorts the emitted keys and keeps
 * the first limit rows. Unlike Couchbase Lite, emitted values are dropped and only null, boolean,
 * number and string keys are ordered. There is no skip or key range.
 */
public class Query {
    private final View view;
    private int limit = Integer.MAX_VALUE;
    private boolean descending;

    Query(View view) {
        this.view = view;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        final List<Object[]> rows = new ArrayList<>();
        String sql = "SELECT id, json FROM docs" + (view.documentType == null ? "" : " WHERE type = ?");
        String[] args = view.documentType == null ? null : new String[] {view.documentType};
        try (Cursor c = view.database.db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                final String id = c.getString(0);
                view.mapper.map(Database.JSON.readValue(c.getString(1), Map.class),
                        (key, value) -> rows.add(new Object[] {key, id}));
            }
        } catch (IOException | SQLException e) {
            throw new CouchbaseLiteException(e);
        }
        Comparator<Object[]> order = (a, b) -> collate(a[0], b[0]);
        Collections.sort(rows, descending ? order.reversed() : order);
        List<QueryRow> result = new ArrayList<>();
        for (Object[] row : rows.subList(0, Math.min(limit, rows.size()))) {
            result.add(new QueryRow(view.database.getDocument((String) row[1])));
        }
        return new QueryEnumerator(result);
    }

    /** null, booleans, numbers, strings, then anything else. */
    private static int collate(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        } else if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object o) {
        return o == null ? 0 : o instanceof Boolean ? 1 : o instanceof Number ? 2 : o instanceof String ? 3 : 4;
    }
}
