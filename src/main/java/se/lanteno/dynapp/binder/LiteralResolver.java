/*
 * Resolver of type "literal" that returns the raw value stored under the requested key in the
 * configuration itself. It does no lookup against content and reports no dependency keys.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

public class LiteralResolver implements Resolver {

    @Override
    public String type() {
        return "literal";
    }

    @Override
    public Object resolve(Context context, ValueResolver resolver, JSONObject source, Content content, String key) {
        Object literalValue = null;
        // A null configuration or a null key yields null rather than an exception.
        if(source != null && key != null) {
            literalValue = source.opt(key);
        }
        return literalValue;
    }

    @Override
    public Set keys(ValueResolver resolver, JSONObject source, Content content, String key) {
        return Collections.emptySet();
    }
}
