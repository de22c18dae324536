/*
 * Serves named data files for one random group id through DataProvider, turning names that end in
 * ".json" into Content or ContentList. It re-creates its DataProvider when the group changes.
 * register starts change callbacks to a single listener, and forget stops them and drops that
 * listener.
 */
package se.lanteno.dynapp.content;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;

import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.OnGroupChanged;

public class DefaultContentProvider implements OnGroupChanged, DynappContentProvider {
    /**
     * Each instance gets its own group id, which ties its DataProvider and its registration
     * together.
     */
    private final String groupId = UUID.randomUUID().toString();
    private final Context context;
    private DataProvider provider;
    private OnGroupChanged listener;

    public DefaultContentProvider(Context context) {
        this.context = context;
        provider = new DataProvider(context, groupId);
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
    public boolean available(String name) {
        return provider.available(name);
    }

    @Override
    public Object getContent(String name) throws IOException {
        if (name == null) {
            return null;
        }
        final String jsonContent = provider.getString(name);
        // Only the name's ending decides parsing, case-insensitively, so "A.JSON" is parsed and
        // "a.txt" is returned as raw text. An object is tried first and an array second.
        if (name.toLowerCase().endsWith(".json")) {
            try {
                return new JSONContent(jsonContent);
            } catch (JSONException e) {
                try {
                    return new JSONContentList(jsonContent);
                } catch (JSONException e1) {
                    // The object parse error, not the array one, becomes the cause of the
                    // IOException.
                    throw IO.newIOException(e);
                }
            }
        }
        return jsonContent;
    }

    @Override
    public void onGroupChanged(String groupId) {
        // Rebuilt so that later reads use data for the changed group.
        provider = new DataProvider(context, this.groupId);
        if (listener != null) {
            // The listener receives an empty string, not the group id that was passed in.
            final String activityId = "";
            listener.onGroupChanged(activityId);
        }
    }

    @Override
    public Uri getUri(String name) throws FileNotFoundException {
        return provider.getUri(name);
    }
}
