/*
 * Resolves dotted key paths such as "user.name" against a Content tree. valueForKeypath first
 * walks the content through objectForKeypath. If nothing is found it asks the current event on the
 * event bus, and it finally falls back to the shared Environment. objectForKeypath descends one
 * segment at a time, and a segment that starts with "@" acts as an operator on the list named by
 * the segment before it.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.util.Log;

import se.lanteno.dynapp.Environment;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.NoValueException;
import se.lanteno.dynapp.event.EventBusHelper;
import se.lanteno.dynapp.event.EventBusNotFoundException;

/**
 * Content resolving utiltities.
 *
 */
public class ContentHelper {

    private static final String TAG = ContentHelper.class.getSimpleName();

    private ContentHelper() {}

    public static String valueForKeypath(Context context, Content content, String keyPath) {
        String result = null;

        // Lookup order is content first, then the event bus, then Environment. A null from the
        // event bus also falls through to Environment.
        Object object = objectForKeypath(content, keyPath);
        if(object == null) {
            // No value found in our content, check current event.
            try {
                result = EventBusHelper.currentValue(context, keyPath);
                if(result != null) {
                    return result;
                }
            }
            catch (EventBusNotFoundException e) {
                // A missing event bus is only logged, and lookup continues with Environment.
                Log.e(TAG, "Failed to fetch current event value for keyPath: " + keyPath, e);
            }
        }

        // Use the found object, otherwise fall back to Environment content.
        result = (object != null) ? object.toString() : Environment.instance().getValue(keyPath);

        return result;
    }

    public static Object objectForKeypath(Content content, String keyPath){
        Content nextNext;
        Object result = null;
        if (keyPath != null && content != null) {
            String[] asArray = keyPath.split("\\.");
            if (asArray.length != 0) {
                Content nextContent = content;
                int i = 0;
                while (i < asArray.length - 1) {
                    try {
                        if (asArray[i+1].startsWith("@")) {
                            ContentList list = nextContent.getObjects(asArray[i]);
                            i++;
                            nextNext = valueForOperator(list, asArray[i]);
                            result = nextNext;
                            nextContent = nextNext;
                            if (i >= asArray.length - 1) {
                                return result;
                            }
                        } else {
                            nextContent = nextContent.getObject(asArray[i]);
                        }
                        i++;
                    } catch (NoValueException e) {
                        return null;
                    }
                }
                return nextContent.opt(asArray[asArray.length-1]);
            }
        }
        return result;
    }

    private static Content valueForOperator(ContentList contents, String operator) throws NoValueException {
        if("@firstObject".equals(operator) && contents.size() > 0) {
            return contents.get(0);
        }
        throw new NoValueException("No value for operator: " + operator);
    }

}
