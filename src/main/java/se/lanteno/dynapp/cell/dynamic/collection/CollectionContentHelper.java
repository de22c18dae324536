/*
 * Turns a collection's content string into a list of items and an optional main content object;
 * the getters return these until the next update. The string may first be a resolver object with
 * type and value, which ValueResolver replaces with its result. The string is then read as a JSON
 * array, as a JSON object, or as a name passed to the content provider. For an object, the items
 * come from the array stored under the configured item content key.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.content.JSONContentList;
import se.lanteno.dynapp.content.NoValueException;
import se.lanteno.dynapp.util.ConfigUtil;

public class CollectionContentHelper {

  public static final String TAG = CollectionContentHelper.class.getSimpleName();

  private ContentList contentArray;
  private Content mainContent;

  /**
   * Both results are reset first, so any parse or load failure leaves them null instead of holding
   * values from the previous call.
   */
  public void updateContent(Context context, String content, DynappContentProvider contentProvider, JSONObject config) {
    contentArray = null;
    mainContent = null;
    if (content != null) {

      try {
        JSONObject resolver = new JSONObject(content);
        // If resolution returns null, the original string is kept and read below as it is.
        if (resolver.has("type") && resolver.has("value")) {
          String resolvedValue = ValueResolver.getValue(context, resolver, null);
          if (resolvedValue != null) {
            content = resolvedValue;
          }
        }
      } catch (JSONException e) {
        // ignore here. we're about to try other ways !
      }

      // The first character picks the format, so a string with leading whitespace falls through to
      // the provider branch.
      if (content.startsWith("[")) {
        // read as JSONArray
        try {
          contentArray = new JSONContentList(new JSONArray(content));
        } catch (JSONException e) {
          Log.e(TAG, "Can not read content", e);
        }
      } else if (content.startsWith("{")) {
        // read as JSONObject
        try {
          JSONObject contentObject = new JSONObject(content);
          mainContent = new JSONContent(contentObject);
          JSONArray contentKey = contentObject.optJSONArray(ConfigUtil.getItemContentKey(config));
          if (contentKey != null) {
            contentArray = new JSONContentList(contentKey);
          }
        } catch (JSONException e) {
          Log.e(TAG, "Can not read content", e);
        }
      } else {
        // load through the content provider
        try {
          // A Content result sets both the main content and its item list. A ContentList sets only
          // the list. Any other result leaves both null.
          Object resource = contentProvider.getContent(ValueResolver.localize(content));
          if (resource instanceof Content) {
            mainContent = (Content) resource;
            contentArray = ((Content) resource).getObjects(ConfigUtil.getItemContentKey(config));
          } else if (resource instanceof ContentList) {
            contentArray = (ContentList) resource;
          }
        } catch (IOException e) {
          Log.e(TAG, "Could not load content", e);
        } catch (NoValueException e) {
          Log.w(TAG, "No items in content", e);
        }
      }

    }
  }

  public ContentList getContentList() {
    return contentArray;
  }

  public Content getContent() {
    return mainContent;
  }

}
