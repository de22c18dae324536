/*
 * Binds a resolved string to the TextView attribute the binding names: the text, the hint, or
 * whether an EditText is editable. HTML values are parsed into spans, given a link-aware movement
 * method, and have their URL spans rerouted through the LinkHandler. Optional linkify types then
 * turn plain emails, phone numbers, web urls or map addresses into links.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.views.EditTextUtil;
import se.lanteno.dynapp.web.SafeLinkMovementMethod;

public class TextViewBinder implements ViewBinder
{
    private static final String TAG = TextViewBinder.class.getSimpleName();

    /**
     * Reads a comma-separated "linkify" list such as "web, phone" and builds a Linkify mask from
     * it; without that key the view is left as it is.
     */
    static void linkify(TextView textView, JSONObject source) {
        if (textView == null || source == null) {
            return;
        }
        String types = source.optString("linkify", null);
        if (types != null) {
            String[] linkifyTypes = types.split(",");
            int mask = 0;
            for (int i = 0; i < linkifyTypes.length; i++) {
                String linkifyType = linkifyTypes[i];
                linkifyType = linkifyType.trim();
                if ("all".equals(linkifyType)) {
                    // "all" wins wherever it appears in the list: it replaces any mask built so
                    // far and stops the loop.
                    mask = Linkify.ALL;
                    break;
                }
                if ("email".equals(linkifyType)) {
                    // Flags are combined with XOR, so a type listed twice is toggled back off;
                    // unknown names are ignored.
                    mask ^= Linkify.EMAIL_ADDRESSES;
                }
                else if ("phone".equals(linkifyType)) {
                    mask ^= Linkify.PHONE_NUMBERS;
                }
                else if ("web".equals(linkifyType)) {
                    mask ^= Linkify.WEB_URLS;
                }
                else if ("map".equals(linkifyType)) {
                    mask ^= Linkify.MAP_ADDRESSES;
                }
            }
            Linkify.addLinks(textView, mask);
        }
    }

    @Override
    public String bind(Context context, ContentBinder binder, View view, Binding binding,
            Content content)
    {
        TextView textView = (TextView) view;
        String value = ValueResolver.getValue(context, binding.getSource(), content);
        if(value != null) {
            if(binding.getSource().optBoolean("html", false)) {
                textView.setMovementMethod(SafeLinkMovementMethod.instance());
                // Html.fromHtml produces URLSpans, and redirectLinks reads them back from the
                // view's text, so it must run after the text is set.
                setAttribute(textView, binding.getViewAttribute(), Html.fromHtml(value));
                LinkHandler.instance(context).redirectLinks(textView);
            } else {
                setAttribute(textView, binding.getViewAttribute(), value);
            }
            linkify(textView, binding.getSource());
        } else {
            // On a null value only the text is cleared, even when the bound attribute is the hint
            // or editability, and null is returned.
            textView.setText("");
        }
        return value;
    }

    private static void setAttribute(TextView view, String attr, CharSequence value) {
        if("value".equals(attr)) {
            view.setText(value);
        } else if("hint".equals(attr)) {
            view.setHint(value);
        } else if("editable".equals(attr)) {
            if (view instanceof EditText) {
                // The value is parsed as a boolean, so only "true" in any letter case enables
                // editing.
                EditTextUtil.setEditable((EditText) view, value != null ? Boolean.parseBoolean(value.toString()) : false);
            } else {
                Log.d(TAG, "Unsupported view: "+view);
            }
        } else {
            Log.w(TAG, "Trying to bind unknown attribute: "+attr+" for view "+view.getTag()+" with value "+value);
        }
    }
}
