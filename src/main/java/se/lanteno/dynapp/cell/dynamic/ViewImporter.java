/*
 * Loads layout JSON by name from a DataProvider and keeps each parsed object in a map, so later
 * requests for the same name return that same instance.
 */
package se.lanteno.dynapp.cell.dynamic;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.DataProvider;

/**
 * Loads layouts by name and caches them so they can be imported into other layouts.
 */
public class ViewImporter {

  private final DataProvider provider;
  private Map cache = new HashMap();

  public ViewImporter(DataProvider dataProvider) {
    this.provider = dataProvider;
  }

  /**
   * Load and parse failures are wrapped in ViewInflateException and nothing is cached, so a failed
   * name is tried again on the next call. Callers share the cached object, so changes made to it
   * are seen by later imports.
   */
  public JSONObject getLayout(String layout) throws ViewInflateException {
    JSONObject layoutJson;
    if (cache.containsKey(layout)) {
      layoutJson = (JSONObject) cache.get(layout);
    } else {
      try {
        layoutJson = new JSONObject(provider.getString(layout));
        cache.put(layout, layoutJson);
      } catch (JSONException e) {
        throw new ViewInflateException("Could not parse layout: " + layout, e);
      } catch (IOException e) {
        throw new ViewInflateException("Could not load layout: " + layout, e);
      }
    }
    return layoutJson;
  }

}
