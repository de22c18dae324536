/*
 * Accumulates equality conditions joined with AND into an SQL selection string, plus a matching
 * argument array for SQLiteDatabase calls. andWhere("content","x"), andWhere("uid",""),
 * andWhere("key","k") yields "(content = ?) AND (key = ?)" with args ["x","k"], because empty
 * values are skipped.
 */
package se.lanteno.dynapp.content.store;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of "where" statements.
 */
public class NaiveWhereBuilder {

    private List args = new ArrayList();
    private StringBuilder whereBuilder = new StringBuilder();

    public void andWhere(String column, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (whereBuilder.length() > 0) {
                whereBuilder.append(" AND ");
            }
            // Only the value is bound as an argument; the column name goes straight into the SQL
            // text.
            whereBuilder.append("(" + column + " = ?)");
            args.add(value);
        }
    }

    public String getWhere() {
        // Null when no condition was added; getWhereArgs then returns an empty array.
        return (whereBuilder.length() > 0) ? whereBuilder.toString() : null;
    }

    public String[] getWhereArgs() {
        return (String[])args.toArray(new String[args.size()]);
    }

}
