/*
 * Loads a named data file and, for JSON, applies steps taken from the name's query string before
 * wrapping it as Content. The path picks the file. The optional uidkey query parameter merges
 * locally stored field changes into each item, and match with matchpattern keeps only items whose
 * field matches a regular expression. Modifications are applied before filtering, so a modified
 * field can decide a match. The DataProvider, group id and listener handling follow the same
 * pattern as the plain provider.
 */
package se.lanteno.dynapp.content;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.content.store.ContentModificationStore;

public class PreprocessorContentProvider implements OnGroupChanged, DynappContentProvider {
    /**
     * The same literal is matched by ContentProviderFactory.createProvider to select this
     * provider.
     */
    public final static String DATA_ITEMS_PREPROCESSOR = "data-items-preprocessor";
    /**
     * Names the item field whose value identifies the item in ContentModificationStore.
     */
    public final static String UID_KEY = "uidkey";
    /**
     * Names the item field to test, and the regular expression itself comes from MATCH_PATTERN.
     */
    public final static String MATCH = "match";
    public static final String MATCH_PATTERN = "matchpattern";
    /**
     * Optional query parameter naming the key that holds the item array. Without it, ITEMS is
     * used.
     */
    private static final String ITEM_CONTENT_KEY = "itemcontentkey";
    private static final String ITEMS = "items";
    private final static String TAG = PreprocessorContentProvider.class.getSimpleName();
    private final String groupId = UUID.randomUUID().toString();
    private final Context context;
    private DataProvider dataProvider;
    private OnGroupChanged listener;

    public PreprocessorContentProvider(Context context) {
        this.context = context;
        dataProvider = new DataProvider(context, groupId);
    }

    @Override
    public boolean available(String s) {
        return dataProvider.available(s);
    }

    @Override
    public Object getContent(String name) throws IOException {
        if (TextUtils.isEmpty(name)) {
            return null;
        } else {
            // The name is parsed as a URI, so "news.json?uidkey=id&match=type&matchpattern=local"
            // reads the file "news.json" and takes the other settings from the query.
            Uri dataUri = Uri.parse(name);
            final String filePath = dataUri.getPath();
            final String content = dataProvider.getString(filePath);
            // The extension is checked on the path, so a query string after ".json" does not stop
            // JSON handling.
            if (filePath.toLowerCase().endsWith(".json")) {
                // It's JSON and we need to parse it
                final JSONObject jsonContent = loadContent(name, content);

                // Find which key holds the items
                final String keyContainingItems = resolveItemContentKey(dataUri);

                // If we have set a UID key, add any local modifications
                final String uidKey = dataUri.getQueryParameter(UID_KEY);
                if (!TextUtils.isEmpty(uidKey)) {
                    addModifications(filePath, jsonContent, keyContainingItems, uidKey);
                }
                final String matchKey = dataUri.getQueryParameter(MATCH);
                if (!TextUtils.isEmpty(matchKey)) {
                    filterOnMatch(dataUri, jsonContent, keyContainingItems, matchKey);
                }
                // The JSONObject was changed in place by the steps above, so the wrapper sees both
                // the modifications and the filter.
                return new JSONContent(jsonContent);
            } else {
                // Something else but JSON
                return content;
            }
        }
    }

    private void filterOnMatch(Uri dataUri, JSONObject jsonObject, String keyContainingItems, String matchKey) {
        try {
            final String matchPattern = dataUri.getQueryParameter(MATCH_PATTERN);
            final JSONArray itemsArr = jsonObject.optJSONArray(keyContainingItems);
            if (itemsArr != null) {
                JSONArray outItemsArr = new JSONArray();
                for (int i = 0; i < itemsArr.length(); i++) {
                    final JSONObject item = itemsArr.getJSONObject(i);
                    final String matchValue = item.optString(matchKey, null);
                    // String.matches needs the whole value to match. With matchpattern
                    // "news|event", "news" is kept and "breaking news" is dropped, and items
                    // without the field are dropped too. If matchpattern is absent or invalid, the
                    // exception is caught below before the put, and the items stay unfiltered.
                    if (matchValue != null && matchValue.matches(matchPattern)) {
                        outItemsArr.put(item);
                    }
                }
                jsonObject.put(keyContainingItems, outItemsArr);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not match with pattern", e);
        }
    }

    /**
     * If the item array is replaced, it is replaced with a modified copy. When the key holds no
     * array, the put with null removes the key.
     */
    private void addModifications(String filePath, JSONObject response, String keyContainingItems, String uidKey) {
        final JSONArray items = response.optJSONArray(keyContainingItems);
        try {
            final JSONArray modifiedItems = addLocalModifications(items, filePath, uidKey);
            response.remove(keyContainingItems);
            response.put(keyContainingItems, modifiedItems);
        } catch (JSONException e) {
            Log.e(TAG, "Could not add local modifications", e);
        }
    }

    private String resolveItemContentKey(Uri uri) {
        final String key = uri.getQueryParameter(ITEM_CONTENT_KEY);
        return TextUtils.isEmpty(key) ? ITEMS : key;
    }

    /**
     * A top-level array is stored under ITEMS, whatever key itemcontentkey names.
     */
    private JSONObject loadContent(String name, String content) throws IOException {
        JSONObject jsonContent;
        try {
            // Try to parse as object
            jsonContent = new JSONObject(content);
        } catch (JSONException eAsObj) {
            // Try to parse as array and then create object
            try {
                JSONArray jsonArr = new JSONArray(content);
                jsonContent = new JSONObject();
                jsonContent.put(ITEMS, jsonArr);
            } catch (JSONException eAsArr) {
                // Fail
                final IOException e = new IOException("Could not load items for: " + name);
                // The object parse error is kept as the cause, and the array parse error is
                // dropped.
                e.initCause(eAsObj);
                throw e;
            }
        }
        return jsonContent;
    }

    private JSONArray addLocalModifications(JSONArray itemsArr, String filePath, String uidKey) throws JSONException {
        if (itemsArr == null) {
            return null;
        }

        final JSONArray outItemsArr = new JSONArray();
        final ContentModificationStore contentModificationStore = ContentModificationStore.getInstance();

        for (int i = 0; i < itemsArr.length(); i++) {
            final JSONObject item = itemsArr.getJSONObject(i);
            // An item without the uid field throws JSONException. addModifications catches it
            // before its remove and put, so the response keeps its unmodified items.
            final String id = item.getString(uidKey);
            // Modifications are looked up by the file path and the item id. A null result means
            // the item is copied unchanged.
            final Map<String, String> modifications = contentModificationStore.getValues(filePath, id);
            if (modifications == null) {
                outItemsArr.put(item);
            } else {
                for (Map.Entry<String, String> modification : modifications.entrySet()) {
                    // Each stored pair overwrites or adds a string field on the item. For example,
                    // {"read":"true"} sets read to the string "true", not a boolean.
                    item.put(modification.getKey(), modification.getValue());
                }
                outItemsArr.put(item);
            }
        }
        return outItemsArr;
    }

    @Override
    public void register(OnGroupChanged listener) {
        this.listener = listener;
        DataProvider.register(context, this, groupId);
    }

    @Override
    public void forget() {
        DataProvider.remove(context, groupId);
        this.listener = null;
    }

    @Override
    public void onGroupChanged(String groupId) {
        // Replaces the DataProvider so that later reads use the changed group's data.
        dataProvider = new DataProvider(context, this.groupId);
        if (listener != null) {
            // The listener is passed an empty string rather than the changed group id.
            final String activityId = "";
            listener.onGroupChanged(activityId);
        }
    }

    @Override
    public Uri getUri(String name) throws FileNotFoundException {
        return dataProvider.getUri(name);
    }
}
