/*
 * Defers loading a named item from a DynappContentProvider until the first read, then forwards
 * every Content call to the loaded result. A loaded ContentList is exposed as a Content holding
 * the list under "items". If loading fails or returns another type, the get methods throw
 * NoValueException and the opt methods return null or the default.
 */
package se.lanteno.dynapp.content;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyLoadingContent implements Content {
    private final static String TAG = LazyLoadingContent.class.getSimpleName();
    /**
     * Set after the first attempt, whether or not it succeeded, so a failed load is never retried.
     */
    private boolean hasTriedToLoad = false;
    private Content content;
    private DynappContentProvider dynappContentProvider;
    private String name;

    public LazyLoadingContent(DynappContentProvider dynappContentProvider, String name) {
        this.dynappContentProvider = dynappContentProvider;
        this.name = name;
    }

    /**
     * A String result, such as a file not ending in ".json", matches neither branch, so content
     * stays null.
     */
    private Content getContent() {
        if (hasTriedToLoad) {
            return content;
        } else {
            try {
                Object object = dynappContentProvider.getContent(name);
                if (object instanceof Content) {
                    content = (Content) object;
                } else if (object instanceof ContentList) {
                    // TODO: Maybe creating a special Content class
                    final ContentList contentList = (ContentList) object;
                    final DefaultContent defaultContent = new DefaultContent();
                    // Under this key, getObjects("items") returns the list, because
                    // DefaultContent.getObjects checks for ContentList.
                    defaultContent.put("items", contentList);
                    content = defaultContent;
                }
            } catch (IOException e) {
                // After a failed load, content stays null, and every later call takes the empty
                // path without reading the provider again.
                Log.e(TAG, "Could not load content", e);
            }
            hasTriedToLoad = true;
            return content;
        }
    }

    @Override
    public String getString(String key) throws NoValueException {
        // The null check turns both a failed load and an unsupported content type into
        // NoValueException.
        final Content content = getContent();
        if (content == null) {
            throw new NoValueException();
        } else {
            return content.getString(key);
        }
    }

    @Override
    public String optString(String key) {
        final Content content = getContent();
        return content != null ? content.optString(key) : null;
    }

    @Override
    public String optString(String key, String defaultValue) {
        final Content content = getContent();
        return content != null ? content.optString(key, defaultValue) : defaultValue;
    }

    @Override
    public int getInt(String key) throws NoValueException {
        final Content content = getContent();
        if (content == null) {
            throw new NoValueException();
        } else {
            return content.getInt(key);
        }
    }

    @Override
    public Object opt(String key) {
        final Content content = getContent();
        return content != null ? content.opt(key) : null;
    }

    @Override
    public Content getObject(String key) throws NoValueException {
        final Content content = getContent();
        if (content == null) {
            throw new NoValueException();
        } else {
            return content.getObject(key);
        }
    }

    @Override
    public ContentList getObjects(String key) throws NoValueException {
        final Content content = getContent();
        if (content == null) {
            throw new NoValueException();
        } else {
            return content.getObjects(key);
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final Content content = getContent();
        if (content == null) {
            // Unlike the other methods, this reports missing content with an unchecked exception
            // instead of NoValueException.
            throw new UnsupportedOperationException();
        } else {
            return content.toJson();
        }
    }
}
