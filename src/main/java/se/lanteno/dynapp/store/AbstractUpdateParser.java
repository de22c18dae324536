/*
 * Streams the store's updates file with Jackson and passes each JSON object found after the first
 * three tokens to the subclass's commitOperation as an org.json object; the subclass applies it
 * through the given StoreUpdater. After the stream is closed and the elapsed time is logged, the
 * updater is asked to notify listeners of the changes. Subclasses decide what each operation
 * object means.
 */
package se.lanteno.dynapp.store;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingJsonFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.IO;

public abstract class AbstractUpdateParser {
    
    private static final String TAG = AbstractUpdateParser.class.getName();
    
    /**
     * SneakyThrows lets checked I/O and JSON exceptions from opening, parsing or committing escape
     * without being declared.
     */
    @SneakyThrows
    public void updateStore(Context context, StoreUpdater updater, StoreConfiguration storeConfig) {
        long time = System.currentTimeMillis();
        
        FileInputStream stream = new FileInputStream(storeConfig.getUpdatesFile(context));
        try {
            JsonParser parser = new MappingJsonFactory().createParser(new BufferedInputStream(stream));
            // Skip the leading tokens before the operation objects
            parser.nextToken();
            // Together with the calls around it, this consumes three tokens, so the loop only sees
            // tokens after the third.
            parser.nextToken();
            parser.nextToken();
            JsonToken jsonToken;
            while ((jsonToken = parser.nextToken()) != null) {
                if (jsonToken == JsonToken.START_OBJECT) {
                    // readValueAsTree consumes the whole object, nested values included, so nested
                    // START_OBJECT tokens are never seen by the loop as separate operations.
                    JsonNode node = parser.readValueAsTree();
                    commitOperation(updater, new JSONObject(node.toString()));
                }
            }
                        
        } finally {
            IO.closeQuietly(stream);
            Log.d(TAG, String.format("Update parsing took %s ms.", System.currentTimeMillis()-time));
        }
        
        // Only reached when every operation committed; an exception from the try block propagates
        // past this call.
        updater.notifyChanges(context);
    }

    protected abstract void commitOperation(StoreUpdater updater, JSONObject parser) throws JSONException;

    
}
