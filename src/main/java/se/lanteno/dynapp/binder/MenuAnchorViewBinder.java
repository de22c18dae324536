/*
 * Attaches a ContextMenu to a MenuAnchor view, built from the binding's menu config and a title
 * resolved from content. It returns null, so the binding reports no text value.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.cell.dynamic.collection.ContextMenu;
import se.lanteno.dynapp.cell.dynamic.group.MenuAnchor;
import se.lanteno.dynapp.content.Content;

public class MenuAnchorViewBinder implements ViewBinder {
    @Override
    public String bind(Context context, ContentBinder binder, View view, Binding binding,
            Content content) {
        // Any other view type is a configuration error and fails fast with a RuntimeException.
        if(!(view instanceof MenuAnchor)) {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
        }

        MenuAnchor anchor = (MenuAnchor) view;
        JSONObject source = binding.getSource();
        if(source != null) {
            JSONObject menuConfig = source.optJSONObject("config");
            // "config" may be an inline JSON object, which is passed on as its string form, or a
            // plain string; a missing one gives an empty string.
            String config = menuConfig != null ? menuConfig.toString() : source.optString("config");
            String title = ValueResolver.getValue(context, source, content);

            ContextMenu contextMenu = new ContextMenu(anchor, context, config, title, content);
            contextMenu.attach(view);
        }

        return null;
    }
}
