package se.lanteno.dynapp.store;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.a.l;
import com.fasterxml.jackson.a.q;
import com.fasterxml.jackson.databind.r;
import com.fasterxml.jackson.databind.z;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.IO;

/**
 * Base for parsers that apply a downloaded updates file to a store. Subclasses decide what each
 * operation object does.
 */
public abstract class AbstractUpdateParser {
    
    private static final String TAG = AbstractUpdateParser.class.getName();
    
    @SneakyThrows
    public void updateStore(Context context, StoreUpdater updater, StoreConfiguration storeConfig) {
        long time = System.currentTimeMillis();
        
        FileInputStream stream = new FileInputStream(storeConfig.getUpdatesFile(context));
        try {
            l parser = new z().a(new BufferedInputStream(stream));
            // Skip the leading tokens before the operation objects
            parser.c();
            parser.c();
            parser.c();
            q jsonToken;
            // An exception from commitOperation ends the loop. Operations committed before it
            // stay, and notifyChanges is skipped.
            while ((jsonToken = parser.c()) != null) {
                if (jsonToken == q.START_OBJECT) {
                    r node = parser.K();
                    commitOperation(updater, new JSONObject(node.toString()));
                }
            }
                        
        } finally {
            // Runs in finally, so the stream is closed and the timing logged even when parsing
            // fails.
            IO.closeQuietly(stream);
            Log.d(TAG, String.format("Update parsing took %s ms.", System.currentTimeMillis()-time));
        }
        
        updater.notifyChanges(context);
    }

    protected abstract void commitOperation(StoreUpdater updater, JSONObject parser) throws JSONException;

    
}
