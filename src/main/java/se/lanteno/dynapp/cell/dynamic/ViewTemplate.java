/*
 * Copies every key of a template JSON object onto a view's JSON object, overwriting any value the
 * view already has under that key.
 */
package se.lanteno.dynapp.cell.dynamic;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTemplate {

  private static final String TAG = ViewTemplate.class.getSimpleName();
  private final JSONObject template;

  public ViewTemplate(JSONObject template) {
    this.template = template;
  }

  public void update(JSONObject view) {
    // A null template leaves the view unchanged. A failed put is logged, and the remaining keys
    // are still copied.
    if (template != null) {
      Iterator<String> keys = template.keys();
      for (Iterator<String> i = keys; i.hasNext(); ) {
        String key = i.next();
        try {
          view.put(key, template.get(key));
        } catch (JSONException e) {
          Log.e(TAG, "Could not update combined template", e);
        }
      }
    }
  }

}
