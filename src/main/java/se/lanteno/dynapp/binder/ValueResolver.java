/*
 * Resolves JSON source descriptions to values by looking up a Resolver registered under the
 * source's "type" and letting it compute the result. Any "operations" array is then applied to
 * that result. A "fallback" source is tried when the first yields nothing. Static helpers turn
 * shorthand strings into sources and replace %{key} placeholders with translations, both in the
 * source's "value" before resolving and, when "localizevalue" is true, in string results. One
 * shared instance is built eagerly with a fixed resolver set.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Localization;
import se.lanteno.dynapp.binder.operation.ValueOperation;
import se.lanteno.dynapp.content.Content;

public class ValueResolver {

    private static final ValueResolver sharedInstance = new ValueResolver();
    private static final String TAG = ValueResolver.class.getSimpleName();
    /**
     * Group 1 is the whole placeholder, so substring(2, length - 1) strips "%{" and "}":
     * "%{greeting}" gives the key "greeting".
     */
    public static final Pattern LOCALIZATION_PATTERN = Pattern.compile("(%\\{[^}]+\\})");

    public static ValueResolver sharedInstance() {
        return sharedInstance;
    }

    public static String getValue(Context context, String json, Content content) {
        return getValue(context, convertSourceFormat(json), content);
    }

    public static String getValue(Context context, JSONObject source, Content content) {
        return getValueForKey(context, source, content, "value");
    }

    public static Object getRawValue(Context context, String json, Content content) {
        return getRawValue(context, convertSourceFormat(json), content);
    }

    public static Object getRawValue(Context context, JSONObject source, Content content) {
        Object value = getRawValueForKey(context, source, content, "value");

        // Only String results are localized; other raw objects pass through unchanged.
        if (value instanceof String && source.optBoolean("localizevalue", false)) {
            return localize((String)value);
        }

        return value;
    }

    public static Object getRawValueForKey(Context context, JSONObject source, Content content, String keypath) {
        if (source == null) {
            return null;
        }

        // Localize source values before resolving them, such as lookup keys and such
        source = ValueResolver.localize(source);
        return sharedInstance.resolveRaw(context, source, content, keypath);
    }

    /**
     * Only the "value" field is rewritten, and a new object is built only when at least one
     * placeholder was replaced, so an unlocalized source comes back as the same instance; a
     * missing translation becomes an empty string.
     */
    private static JSONObject localize(JSONObject source) {
        String value = source.optString("value");
        boolean localized = false;

        StringBuffer sb = new StringBuffer();
        Matcher matcher = LOCALIZATION_PATTERN.matcher(value);
        while (matcher.find()) {
            String match = matcher.group(1);
            String key = match.substring(2, match.length() - 1);
            String local = Localization.instance().get(key);

            if (local == null) {
                local = "";
            }

            // quoteReplacement keeps "$" or "\" in a translation from being read as group
            // references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(local));
            localized = true;
        }

        // appendTail copies the text after the last match; with no match sb receives the whole
        // value.
        matcher.appendTail(sb);

        if (localized) {
            try {
                source = new JSONObject(source.toString());
                source.put("value", sb.toString());
            } catch (JSONException e) {
                Log.e(TAG, "Could not copy source");
            }
        }

        return source;
    }

    public static String getValueForKey(Context context, JSONObject source, Content content, String keypath) {
        Object value = getRawValueForKey(context, source, content, keypath);
        String string = value != null ? value.toString() : null;

        // The emptiness check matters because localize turns an empty string into null.
        return !TextUtils.isEmpty(string) && source.optBoolean("localizevalue", false) ? ValueResolver.localize(string) : string;
    }

    /**
     * Null or empty input returns null, not "". With a translation "Bo" for "name", "Hi %{name}!"
     * becomes "Hi Bo!".
     */
    public static String localize(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        Matcher matcher = LOCALIZATION_PATTERN.matcher(value);

        while (matcher.find()) {
            String match = matcher.group(1);
            String key = match.substring(2, match.length() - 1);
            String local = Localization.instance().get(key);

            if (local == null) {
                local = "";
            }

            matcher.appendReplacement(sb, Matcher.quoteReplacement(local));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * If a put fails, an empty object is returned, which has no type and so resolves to null.
     */
    public static JSONObject createLookupSource(String value) {
        JSONObject source = new JSONObject();
        try {
            source.put("type", "lookup");
            source.put("value", value);
        } catch (JSONException e) {
            Log.e(TAG, "Could not create lookup binding", e);
            source = new JSONObject();
        }

        return source;
    }

    /**
     * The fallback is used only when the primary gives null; an empty string counts as a value.
     */
    public static String getValue(Context context, JSONObject source, JSONObject fallback, Content content) {
        String value = ValueResolver.getValue(context, source, content);
        return value != null ? value : ValueResolver.getValue(context, fallback, content);
    }

    /**
     * Keyed by each resolver's type string; registering a second resolver with the same type
     * replaces the first.
     */
    private final Map resolvers = new HashMap();

    private ValueResolver() {
        register(new LiteralResolver());
        register(new LookupResolver());
        register(new FormatResolver());
        register(new SwitchResolver());
        register(new UnixTimeResolver());
        register(new CurrencyResolver());
        register(new DateFormatResolver());
        register(new BasicAuthResolver());
        register(new TimeIntervalResolver());
        register(new DictionaryResolver());
        register(new LocalModificationsResolver());
        register(new SelectResolver());
    }

    public void register(Resolver resolver) {
        resolvers.put(resolver.type(), resolver);
    }

    /**
     * Non-string results are converted with toString; null stays null.
     */
    public String resolve(Context context, JSONObject source, Content content, String keypath) {
        Object object = resolveRaw(context, source, content, keypath);
        return object != null ? (object instanceof String ? (String) object : object.toString()) : null;
    }

    /**
     * An unknown type returns null at once without trying "fallback", while a missing "type" or a
     * null result from the resolver falls through to the fallback. If the operations cannot be
     * read, the result is returned without them.
     */
    public Object resolveRaw(Context context, JSONObject source, Content content, String keypath) {
        if (source == null) {
            Log.w(TAG, "Resolving without source!");
            return null;
        }

        try {
            String type = source.getString("type");
            Resolver resolver = (Resolver) resolvers.get(type);

            if (resolver == null) {
                Log.w(TAG, "Unknown type: " + type);
                return null;
            }

            Object result = resolver.resolve(context, this, source, content, keypath);

            if (result != null) {
                if (source.has("operations")) {
                    try {
                        JSONArray operations = source.getJSONArray("operations");
                        return ValueOperation.getInstance().performAll(operations, result);
                    } catch (JSONException e1) {
                        Log.e(TAG, "Could not perform value operations for source " + source);
                    }
                }

                return result;
            }
        } catch (JSONException e) {
            // Ignore error if we have config instead of type
            if (!source.has("config")) {
                // Sources carrying "config" instead of "type" are expected here, so only other
                // malformed sources are logged.
                Log.e(TAG, "Invalid source " + source, e);
            }
        }

        if (source.has("fallback")) {
            // optString yields the fallback's JSON text when it is an object, so it is parsed
            // again; going through getRawValue means the fallback is localized and may itself fall
            // back further.
            JSONObject fallback = ValueResolver.convertSourceFormat(source.optString("fallback"));
            return ValueResolver.getRawValue(context, fallback, content);
        }

        return null;
    }

    /**
     * Text that parses as a JSON object is used as is; otherwise "$title" becomes a lookup source
     * for "title" and "Hello" a literal source with value "Hello". Null input gives null.
     */
    public static JSONObject convertSourceFormat(String json) {
        JSONObject source = null;
        if (json != null) {
            try {
                source = new JSONObject(json);
            } catch (JSONException e) {
                try {
                    source = new JSONObject();
                    if (json.startsWith("$")) {
                        source.put("type", "lookup");
                        source.put("value", json.substring(1));
                    } else {
                        source.put("type", "literal");
                        source.put("value", json);
                    }
                } catch (JSONException e1) {
                    source = null;
                }
            }
        }

        return source;
    }

    public Set keys(String source, Content content, String keypath) {
        return keys(ValueResolver.convertSourceFormat(source), content, keypath);
    }

    /**
     * Uses the same type dispatch as resolveRaw but never localizes or consults "fallback"; any
     * failure yields an empty set.
     */
    public Set keys(JSONObject source, Content content, String keypath) {
        if (source == null) {
            Log.w(TAG, "Resolving without source!");
            return Collections.emptySet();
        }

        try {
            String type = source.getString("type");
            Resolver resolver = (Resolver) resolvers.get(type);

            if (resolver == null) {
                Log.w(TAG, "Unknown type: " + type);
                return Collections.emptySet();
            }

            return resolver.keys(this, source, content, keypath);
        } catch (JSONException e) {
            return Collections.emptySet();
        }
    }
}
