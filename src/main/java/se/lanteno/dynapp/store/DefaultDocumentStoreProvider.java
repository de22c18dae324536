/*
 * Serves content for URIs whose path segments name a table and optionally a document identifier,
 * reading SQLite tables opened through StoreHelper. No segment lists all document tables, one
 * segment queries every document in the table with optional search, sort and paging, and two or
 * more fetch a single document. Each read runs inside a transaction closed by
 * Store.endTransaction. getContent also registers the table-level URI with GroupChangeBroadcast
 * under this instance's group, so listeners added through register hear about changes until forget
 * removes the group. SQLite and JSON failures reach callers as IOException.
 */
package se.lanteno.dynapp.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.sync.GroupChangeBroadcast;

public class DefaultDocumentStoreProvider implements DynappContentProvider {
    
    private static final String TAG = DefaultDocumentStoreProvider.class.getName();
    private static final String DOCUMENT = "document";
    private static final String IDENTIFIER = "identifier";
    private static final String SEARCH = "search";
    private static final String PATTERN = "pattern";
    private static final String LIMIT = "limit";
    public static final String OFFSET = "offset";
    private static final String ORDER_BY = "orderby";
    private static final String ORDER = "order";
    private static final String DESC = "desc";
    private static final String ITEMS = "items";
    private static final String NAME = "name";

    private final Context context;
    private final StoreConfiguration storeConfig;
    /**
     * A random group per instance keeps the change registrations of separate providers apart.
     */
    private final String group = UUID.randomUUID().toString();

    public DefaultDocumentStoreProvider(Context context, StoreConfiguration storeConfig) {
        this.context = context.getApplicationContext();
        this.storeConfig = storeConfig;
    }

    @Override
    public boolean available(final String uri) {
        SQLiteDatabase readableDatabase = StoreHelper.instance(context, storeConfig).getWritableDatabase();
        boolean ret = true;
        Uri parsed = Uri.parse(uri);

        try {
            // Ended in the finally block whatever the outcome, so no transaction stays open.
            readableDatabase.beginTransaction();
            
            // A URI without path segments leaves ret true.
            if (parsed.getPathSegments().size() >= 1) {
                String table = parsed.getPathSegments().get(0);
                
                if (parsed.getPathSegments().size() < 2)
                {
                    ret = tableExists(readableDatabase, table);
                }
                else
                {
                    String identifier = parsed.getPathSegments().get(1);
                    ret = documentExists(readableDatabase, table, identifier);
                }
            }
        } catch (Exception e) {
            // Any failure, such as querying a table that does not exist, counts as not available.
            ret = false;
        } finally {
            Store.endTransaction(readableDatabase);
        }
            
        return ret;
    }

    @Override
    @SneakyThrows
    public Content getContent(String path) {
        Content ret = null;

        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.parse(path);
            
            // Registered before the read, so the listener stays in place even if the read then
            // fails.
            listenFor(uri);
            
            SQLiteDatabase readableDatabase = StoreHelper.instance(context, storeConfig).getWritableDatabase();
            try {
                readableDatabase.beginTransaction();
                
                if (uri.getPathSegments().size() >= 1) {
                    // Segments after the second are ignored.
                    if (uri.getPathSegments().size() >= 2) {
                        String identifier = uri.getPathSegments().get(1);
                        String table = uri.getPathSegments().get(0);
                        ret = getDocument(readableDatabase, table, identifier);
                    } else {
                        ret = query(readableDatabase, uri);
                    }
                } else {
                    try {
                        ret = getAllTables(readableDatabase);
                    } catch (JSONException e) {
                        Log.e(TAG, "Could not parse tables", e);
                    }
                }
                
            } catch (SQLiteException e) {
                // The message is kept but the cause is set to the SQLite exception's own cause.
                IOException e2 = new IOException(e.getMessage());
                e2.initCause(e.getCause());
                throw e2;
            } finally {
                Store.endTransaction(readableDatabase);
            }
        }
        // An empty or null path returns null and registers no listener.
        return ret;
    }

    private void listenFor(Uri uri) {
        StringBuilder sb = new StringBuilder();

        if (uri.getScheme() != null) {
            sb.append(uri.getScheme());
            sb.append("://");
        }
        
        if (uri.getAuthority() != null) {
            sb.append(uri.getAuthority());
        }

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() > 0)
        {
            // Without an authority no slash is added after the scheme separator.
            if (uri.getAuthority() != null) {
                sb.append("/");
            }
            sb.append(pathSegments.get(0));
        }

        final String string = sb.toString();
        GroupChangeBroadcast.listenFor(context, group, string);
    }

    /**
     * Returns {"items":[{"name":...},...]}; a table whose entry cannot be added is logged and left
     * out.
     */
    private Content getAllTables(SQLiteDatabase readableDatabase) throws JSONException {
        List<String> tables = StoreUtil.allDocumentTables(readableDatabase);
        JSONArray array = new JSONArray();
        for (String string : tables) {
            JSONObject obj = new JSONObject();
            try {
                obj.put(NAME, string);
                array.put(obj);
            } catch (JSONException e) {
                Log.e(TAG, "Could not add table");
            }
        }
        JSONObject obj = new JSONObject();
        obj.put(ITEMS, array);
        
        return new JSONContent(obj);
    }

    @SneakyThrows
    private Content getDocument(SQLiteDatabase readableDatabase, String table, String identifier) {
        String[] columns = { DOCUMENT };
        String selection = IDENTIFIER +" = ? ";
        String[] selectionArgs = { identifier };

        Cursor query = null;
        try {
            // The table name goes through quoteTable because it comes straight from the URI.
            query = readableDatabase.query(quoteTable(table), columns, selection, selectionArgs, null, null, null);
            if (query.moveToFirst())
            {
                try {
                    return new JSONContent(new JSONObject(query.getString(0)));
                } catch (JSONException e) {
                    Log.e(TAG, "Unparsable document", e);
                }
            }
        } finally {
            Store.closeQuietly(query);
        }

        throw new IOException("No document for identifier "+identifier);
    }

    @SneakyThrows
    private Content query(SQLiteDatabase readableDatabase, Uri uri) {
        Content ret = null;
        
        String table = uri.getPathSegments().get(0);
        String selection = null;
        String[] selectionArgs = null;
        String[] columns = { IDENTIFIER, DOCUMENT };
        String orderBy = IDENTIFIER;
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query(quoteTable(table), columns, selection, selectionArgs, null, null, orderBy);
                
            List<Object> res = new ArrayList<Object>();
            String search = uri.getQueryParameter(SEARCH);
            Pattern pattern = createPattern(uri.getQueryParameter(PATTERN));
            Integer limit = getQueryInteger(uri, LIMIT, null);
            Integer offset = getQueryInteger(uri, OFFSET, 0);

            while(cursor.moveToNext()) {
                try {
                    JSONObject obj = new JSONObject(cursor.getString(1));
                    obj.put(IDENTIFIER, cursor.getString(0));
                    
                    // Filtering applies only when both a search field name and a valid pattern are
                    // given; for example, search=title&pattern=^a keeps documents whose title
                    // starts with a or A, and an invalid pattern disables filtering.
                    if (TextUtils.isEmpty(search) || pattern == null || matchesSearch(obj, search, pattern))
                    {
                        res.add(obj);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unparsable document", e);
                }
            }

            // Sorting precedes paging so each page follows the requested order.
            sortResult(uri, res);
            
            // The total counts filtered results before paging.
            int totalCount = res.size();
            
            // Paging applies only with a limit, and offset defaults to 0. With 10 results, offset
            // 8 and limit 5, end is 13, clamped to 10, giving items 8 and 9; an offset equal to or
            // past the size gives an empty page.
            if (limit != null)
            {
                if (offset > res.size())
                {
                    res = new ArrayList<Object>();
                }
                else
                {
                    int end = offset+limit;
                    if (end > res.size())
                    {
                        end = res.size();
                    }
                    res = res.subList(offset, end);
                }
            }
            
            // Result shape is {"items":[...],"count":n}, plus "total" and "offset" when a limit
            // was given.
            JSONObject obj = new JSONObject();
            obj.put(ITEMS, StoreUtil.toJSONArray(res));
            obj.put("count", res.size());
            
            if (limit != null)
            {
                obj.put("total", totalCount);
                obj.put(OFFSET, offset);
            }
            
            ret = new JSONContent(obj);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create wrapper", e);
            IOException e2 = new IOException(e.getMessage());
            e2.initCause(e.getCause());
            throw e2;
        } catch (SQLiteException e) {
            Log.e(TAG, "Failed to read database", e);
            IOException e2 = new IOException(e.getMessage());
            e2.initCause(e.getCause());
            throw e2;
        } finally {
            Store.closeQuietly(cursor);
        }
        return ret;
    }

    /**
     * A missing or unparsable value yields the default; an unparsable one is also logged.
     */
    private Integer getQueryInteger(Uri uri, String name, Integer def) {
        Integer ret = def;

        String queryParameter = uri.getQueryParameter(name);
        if (queryParameter != null)
        {
            try {
                ret = Integer.parseInt(queryParameter);
            } catch (NumberFormatException e) {
                Log.e(TAG, "invalid integer:" + name, e);
            }
        }
        return ret;
    }

    /**
     * Sorts by the field named in orderby, comparing its string values case-insensitively;
     * order=desc reverses, any other value sorts ascending. Collections.sort is stable, so ties
     * keep the identifier order from the database.
     */
    private void sortResult(Uri uri, List<Object> res) {
        final String orderBy = uri.getQueryParameter(ORDER_BY);
        if (!TextUtils.isEmpty(orderBy))
        {
            final boolean ascending = !DESC.equals(uri.getQueryParameter(ORDER));
            
            Collections.sort(res, new Comparator<Object>() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    String lhs2 = StoreUtil.getString((JSONObject) lhs, orderBy);
                    String rhs2 = StoreUtil.getString((JSONObject) rhs, orderBy);
                    
                    if (lhs2 == null)
                    {
                        // A document without the field compares lower than one with it whatever
                        // the direction, so such documents always come first.
                        return (rhs2 == null) ? 0 : Integer.MIN_VALUE;
                    }
                    else if (rhs2 == null)
                    {
                        return Integer.MAX_VALUE;
                    }
                    else
                    {
                        int compareTo = lhs2.compareToIgnoreCase(rhs2);
                        
                        return ascending ? compareTo : compareTo*-1;
                    }
                    
                }
            });
        }
    }

    /**
     * Compiles case-insensitively; a null or invalid pattern yields null, and an invalid one is
     * logged.
     */
    private Pattern createPattern(String pattern) {
        Pattern ret = null;
        if (pattern != null) {
            try {
                return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            } catch (Exception e) {
                Log.e(TAG, "Could not create pattern: "+pattern);
            }
        }

        return ret;
    }

    /**
     * The query names the field to test; find matches anywhere in its value, and a document
     * lacking the field never matches.
     */
    private boolean matchesSearch(JSONObject obj, String query, Pattern pattern) {
        String search = StoreUtil.getString(obj, query);
        if (search == null)
        {
            return false;
        }
        
        Matcher matcher = pattern.matcher(search);

        return matcher.find();
    }

    @Override
    public void register(OnGroupChanged listener) {
        GroupChangeBroadcast.register(context, listener, group);
    }

    @Override
    public void forget() {
        GroupChangeBroadcast.remove(context, group );
    }

    @Override
    public Uri getUri(String uri) throws IOException {
        // Always fails for this provider.
        throw new IOException("getUri not implemented for "+getClass().getName());
    }
    
    /**
     * Looks for an entry of type table with that name in sqlite_master.
     */
    private boolean tableExists(SQLiteDatabase readableDatabase, String table)
    {
        String selection = "type = ? AND name = ?";
        String[] selectionArgs = new String[] {"table", table };
        String[] columns = new String[] { "name" };
        
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query("sqlite_master", columns, selection, selectionArgs, null, null, null);
            
            if (cursor.moveToFirst())
            {
                return true;
            }
        } finally {
            Store.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * Wraps the name in single quotes and doubles embedded quotes, so o'neil becomes 'o''neil'.
     */
    private static String quoteTable(String table)
    {
        return "'" + table.replace("'", "''") + "'";
    }

    /**
     * True when a row with the identifier exists; query errors such as a missing table propagate
     * to available, which treats them as false.
     */
    private boolean documentExists(SQLiteDatabase readableDatabase, String table, String identifier)
    {
        String[] selectionArgs = { identifier };
        String selection = IDENTIFIER +" = ? ";
        String[] columns = { IDENTIFIER };
        
        Cursor query = null;
        try {
            query = readableDatabase.query(quoteTable(table), columns, selection, selectionArgs, null, null, null);
            if (query.moveToFirst())
            {
                return true;
            }
        } finally {
            Store.closeQuietly(query);
        }
        return false;
    }

}
