/*
 * Builds form views from JSON field arrays and works with them afterwards. setup fills the scroll
 * and bottom containers; addForm inflates a layout per field type, tags it with the field's "key",
 * appends it, and then configures and themes it. validateFields and extractValues later find
 * fields through that tag, so a field without a "key" is neither validated nor read. The helper
 * also keeps value-change listeners grouped by the first segment of a dotted key path and notifies
 * them in valueChanged. pause forwards to pausable children.
 */
package se.lanteno.dynapp.view.form;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.JSONUtil;

public class FormHelper {

    private static final String TAG = FormHelper.class.getSimpleName();
    /**
     * Maps a root key segment to the list of listeners registered under it. Raw types make the
     * casts on read necessary.
     */
    private Map listeners = new HashMap();
    /**
     * Handed to fields on request; ImageField passes it to its ContentBinder.
     */
    private final ViewAffinity originAffinity;

    public FormHelper(ViewAffinity affinity) {
        this.originAffinity = affinity;
    }

    public void addForm(FormHandler formHandler, Context context, Theme theme, ViewGroup container, JSONArray fields, Content content) {
        // Any missing input hides the container, if there is one, and adds nothing.
        if (context == null || container == null || fields == null) {
            Log.w(TAG, "Can not add form (context = " + context + ", container = " + container + ", fields = " + fields + ")");
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            return;
        }
        // An empty array leaves the container's visibility as it was.
        if (fields.length() > 0) {
            container.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < fields.length(); ++i) {
            // A malformed entry is logged and skipped so the remaining fields are still added. The
            // RuntimeException thrown for "inputaccount" is not caught here and leaves addForm.
            try {
                addField(formHandler, context, theme, container, fields.getJSONObject(i), content);
            } catch (JSONException ex) {
                Log.e(TAG, "Failed to add field", ex);
            }
        }
    }

    public boolean validateFields(ViewGroup parent, JSONArray fields) {
        boolean valid = true;
        // A null parent with null fields counts as valid. A null parent with a fields array counts
        // as invalid.
        if (parent == null || fields == null) {
            valid = (fields == null);
        } else {
            for (int i = 0; i < fields.length(); ++i) {
                try {
                    JSONObject field = fields.getJSONObject(i);
                    String fieldKey = field.optString("key", null);
                    if (fieldKey != null) {
                        View view = parent.findViewWithTag(fieldKey);
                        if (view != null && view instanceof Field) {
                            // validate() is called before the && so every field runs its own check
                            // even after an earlier field failed.
                            valid = ((Field)view).validate() && valid;
                        }
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, "Bad field definition", ex);
                    // One bad definition makes the whole form invalid, but the remaining fields
                    // are still checked.
                    valid = false;
                }
            }
        }
        return valid;
    }

    public JSONObject extractValues(ViewGroup container, JSONArray fields) {
        JSONObject values = new JSONObject();
        if (container != null && fields != null) {
            for (int i = 0; i < fields.length(); ++i) {
                try {
                    JSONObject fieldConfiguration = fields.getJSONObject(i);
                    String fieldKey = fieldConfiguration.optString("key", null);
                    if (fieldKey != null) {
                        View view = container.findViewWithTag(fieldKey);
                        if (view instanceof Field) {
                            Object fieldValue = ((Field)view).getValue();
                            // Fields that return null, such as buttons and images, leave no entry.
                            // Other values are stored as returned.
                            if (fieldValue != null) {
                                values.put(fieldKey, fieldValue);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, "Failed to read field configuration", ex);
                }
            }
        }
        return values;
    }

    /**
     * A missing "type" throws JSONException, which addForm catches per field.
     */
    private void addField(FormHandler formHandler, Context context, Theme theme, ViewGroup container, JSONObject fieldConfiguration, Content content) throws JSONException {
        View view = null;
        String type = fieldConfiguration.getString("type");
        boolean hidden = fieldConfiguration.optBoolean("hidden", false);
        String tag = fieldConfiguration.optString("key", null);

        LayoutInflater inflater = LayoutInflater.from(context);

        if ("text".equals(type)) {
            view = inflater.inflate(R.layout.text_field, container, false);
        } else if ("space".equals(type)) {
            view = inflater.inflate(R.layout.space_field, container, false);
        } else if ("button".equals(type)) {
            view = inflater.inflate(R.layout.button_field, container, false);
        } else if ("imagebutton".equals(type)) {
            view = inflater.inflate(R.layout.image_button_field, container, false);
        } else if ("inputpin".equals(type) || "inputphone".equals(type) || "inputtext".equals(type) || "inputnumber".equals(type) || "inputamount".equals(type)) {
            view = inflater.inflate(R.layout.input_text_field, container, false);
        } else if ("inputdropdown".equals(type)) {
            view = inflater.inflate(R.layout.input_drop_down, container, false);
        } else if ("item".equals(type)) {
            view = inflater.inflate(R.layout.item_field, container, false);
        } else if ("inputaccount".equals(type)) {
            throw new RuntimeException("Unsupported field type");
        } else if ("inputradiobutton".equals(type)) {
            view = inflater.inflate(R.layout.input_radio_button, container, false);
        } else if ("inputcheckbox".equals(type)) {
            view = inflater.inflate(R.layout.input_checkbox, container, false);
        } else if ("inputslider".equals(type)) {
            view = inflater.inflate(R.layout.input_slider, container, false);
        } else if ("image".equals(type)) {
            view = inflater.inflate(R.layout.image_field, container, false);
        } else if ("inputtime".equals(type)) {
            view = inflater.inflate(R.layout.input_time, container, false);
        } else if ("inputtextarea".equals(type)) {
            view = inflater.inflate(R.layout.input_text_area, container, false);
        } else if ("inputimage".equals(type)) {
            view = inflater.inflate(R.layout.input_image, container, false);
        } else if ("inputbarcode".equals(type)) {
            view = inflater.inflate(R.layout.input_barcode, container, false);
        }

        // Unknown types are only logged, and the field is skipped.
        if (view == null) {
            Log.d(TAG, "Unknown field type " + type);
            return;
        }

        if (tag != null) {
            view.setTag(tag);
        }
        if (hidden) {
            view.setVisibility(View.GONE);
        }

        // Appending at the current child count keeps the views in JSON order.
        container.addView(view, container.getChildCount());

        // The view is already in the container when configured. configure runs before theme
        // because the theme methods read the configuration that configure stores.
        if (view instanceof Field) {
            ((Field)view).configure(this, formHandler, fieldConfiguration, content);
            ((Field)view).theme(theme);
        }
    }

    /**
     * Converts the source string to a source description. Every source type, "local" included, is
     * then resolved by ValueResolver.getValue.
     */
    public static String resolveValue(Context context, String sourceString, Content content) {
        JSONObject source = ValueResolver.convertSourceFormat(sourceString);
        String type = source.optString("type");
        if ("local".equals(type)) {
        }
        return ValueResolver.getValue(context, source, content);
    }

    /**
     * keyPath must be the root segment the listeners registered under. A String value is passed as
     * is. For a JSONObject, each listener reads the rest of its own path, for example
     * "user.address.city" reads "address.city". Other values, or a path without a dot, give "".
     */
    public void valueChanged(String keyPath, Object value) {
        List list = (List)listeners.get(keyPath);
        if (list != null) {
            Iterator listenerIt = list.iterator();
            while (listenerIt.hasNext()) {
                FormValueChangeListener listener = (FormValueChangeListener)listenerIt.next();
                String stringValue = "";
                if (value instanceof String) {
                    stringValue = (String)value;
                } else if (value instanceof JSONObject) {
                    String[] root = listener.valueKeyPath().split("\\.");
                    // A path made only of dots, such as ".", splits to an empty array and that
                    // listener is skipped.
                    if (root.length == 0) {
                        continue;
                    }
                    String rootPath = root[0];
                    if (rootPath.length() < listener.valueKeyPath().length()) {
                        // The +1 skips the dot after the root segment.
                        String subKeyPath = listener.valueKeyPath().substring(rootPath.length() + 1);
                        stringValue = JSONUtil.getString((JSONObject)value, subKeyPath);
                    }
                }

                listener.formValueChanged(stringValue);
            }
        }
    }

    /**
     * Listeners are filed under the root segment only. Registering the same listener twice makes
     * valueChanged call it twice.
     */
    public void registerValueListener(FormValueChangeListener listener, String keyPath) {
        String[] root = keyPath.split("\\.");
        if (root.length == 0) {
            return;
        }

        String rootPath = root[0];
        List list = (List)listeners.get(rootPath);
        if (list == null) {
            list = new ArrayList();
            listeners.put(rootPath, list);
        }

        list.add(listener);
    }

    /**
     * formView must contain the scrollContainer and bottomContainer layouts. A missing view or a
     * missing "scrollfield" or "bottomfield" array makes addForm log the problem and add nothing
     * to that container.
     */
    public void setup(FormHandler formHandler, View formView, JSONObject model, Theme theme, Context context, Content content) {
        LinearLayout scrollFields = (LinearLayout) formView.findViewById(R.id.scrollContainer);
        LinearLayout bottomFields = (LinearLayout) formView.findViewById(R.id.bottomContainer);

        addForm(formHandler, context, theme, scrollFields, model.optJSONArray("scrollfield"), content);
        addForm(formHandler, context, theme, bottomFields, model.optJSONArray("bottomfield"), content);
    }

    public ViewAffinity getOriginAffinity() {
        return originAffinity;
    }

    /**
     * Only direct children are checked; pausable views nested deeper are not reached.
     */
    public void pause(ViewGroup container) {
        if (container == null) {
            return;
        }

        for (int i = 0; i < container.getChildCount(); ++i) {
            View child = container.getChildAt(i);
            if (child instanceof Pauseable) {
                ((Pauseable)child).pause();
            }
        }

    }

}
