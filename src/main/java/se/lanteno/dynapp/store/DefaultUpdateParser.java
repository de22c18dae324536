/*
 * Applies one delta operation chosen by its "operation" field: DELETE removes the item named by
 * parameters.identifier, UPDATE stores parameters.object under that identifier, and LAST records
 * parameters.last as a string. Unknown operations are logged and skipped.
 */
package se.lanteno.dynapp.store;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultUpdateParser extends AbstractUpdateParser
{
    private static final String TAG = DefaultUpdateParser.class.getSimpleName();

    @Override
    public void commitOperation(StoreUpdater updater, JSONObject o) throws JSONException {
        // A missing parameters object throws here, outside the try block; a missing identifier
        // becomes an empty string.
        String identifier = o.getJSONObject("parameters").optString("identifier", "");
        JSONObject obj = null;
        
        try {
            if ("DELETE".equals(o.getString("operation")))
            {
                updater.deleteItem(identifier);
            }
            else if ("UPDATE".equals(o.getString("operation")))
            {
                obj = o.getJSONObject("parameters").getJSONObject("object");
                updater.insertDocument(identifier, obj);
            }
            else if ("LAST".equals(o.getString("operation")))
            {
                updater.updateLast(o.getJSONObject("parameters").get("last").toString());
            }
            else
            {
                Log.w(TAG, "Ignoring unknown type of delta operation: "+o);
            }
        } catch (JSONException e) {
            // obj is still null unless an UPDATE already read its object; the rethrow aborts the
            // whole update run.
            Log.e(TAG, String.format("Failed to parse %s: '%s'", identifier, obj), e);
            throw e;
        }
    }

}
