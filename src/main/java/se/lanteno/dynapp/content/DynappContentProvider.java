package se.lanteno.dynapp.content;

import android.net.Uri;

import java.io.IOException;

import se.lanteno.dynapp.OnGroupChanged;

/**
 * Source of named content: a Content, a ContentList, a raw String or null.
 */
public interface DynappContentProvider {

    boolean available(String name);

    Object getContent(String name) throws IOException;

    /**
     * The one listener is told (with an empty id) when the data changes.
     */
    void register(OnGroupChanged listener);

    /**
     * Undoes register.
     */
    void forget();

    Uri getUri(String name) throws IOException;
}
