/*
 * Fills "#{keyPath}" placeholders in a template read from the binding under the given key. The
 * optional "injections" object maps names to sources. Those sources are resolved once into a
 * temporary content, which is searched before the main content. Options can URL-encode each
 * inserted value, and strict mode turns any unresolved placeholder into a null result. keys lists
 * the placeholder paths plus the dependencies of the injection sources.
 */
package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.JSONContent;

public class FormatResolver implements Resolver {

    private static final String TAG = FormatResolver.class.getSimpleName();

    /**
     * Matches "#{", one or more characters other than "}", then "}"; "#{}" does not match and
     * stays in the output literally.
     */
    private static final Pattern FORMAT_PATTERN = Pattern.compile("(#\\{[^}]+\\})");

    public String type() {
        return "format";
    }

    public Object resolve(Context context, ValueResolver valueResolver,
            JSONObject obj, Content content, String key) {

        // A missing template gives "", which returns "" (or null in strict mode only if
        // placeholders existed, which they cannot).
        String format = obj.optString(key);
        boolean strict = obj.optBoolean("strict", false);
        // encoding is null when absent, so values are inserted as resolved.
        String encoding = obj.optString("encoding", null);

        StringBuffer buffer = new StringBuffer();

        Matcher matcher = FORMAT_PATTERN.matcher(format);
        // Injections are resolved once per call, before scanning, and reused for every
        // placeholder.
        Content injections = resolveInjections(context, obj, content);
        while(matcher.find()) {

            String keyPath = matcher.group(1);
            // Strips the surrounding "#{" and "}", for example "#{user.name}" becomes "user.name".
            keyPath = keyPath.substring(2, keyPath.length() -1);
            String value;
            if(injections != null) {
                value = ContentHelper.valueForKeypath(context, injections, keyPath);
            } else {
                value = null;
            }

            // An empty injected value falls through to the main content, the same as a missing
            // one.
            if (TextUtils.isEmpty(value)) {
                value = ContentHelper.valueForKeypath(context, content, keyPath);
            }

            // Example: "Hi #{name}" with no name returns null in strict mode and "Hi " otherwise.
            if(strict && TextUtils.isEmpty(value)) {
                return null;
            }

            // Encoding applies only to the inserted values, never to the template's literal text.
            if(encoding != null) {
                value = encode(value, encoding);
            }

            // A missing value removes the placeholder. quoteReplacement keeps "$" and "\" in
            // values literal, so appendReplacement does not read them as group references.
            if(value == null) {
                value = "";
            }
            // A match, replace with the value
            matcher.appendReplacement(
                    buffer,
                    Matcher.quoteReplacement(value));
        }
        // Write the rest of the string
        matcher.appendTail(buffer);

        return buffer.toString();
    }

    /**
     * Each injection name is resolved through ValueResolver.getValue and wrapped in a JSONContent.
     * A missing "injections" entry, or a JSON error on any entry, returns null, so all injections
     * are dropped and only the main content is searched.
     */
    private Content resolveInjections(Context context, JSONObject obj,
            Content content) {
        Content injectionsContent = null;

        try {
            JSONObject injections = new JSONObject();
            JSONObject sourceInjections = obj.getJSONObject("injections");
            Iterator<String> injectionsKeys = sourceInjections.keys();
            while(injectionsKeys.hasNext()) {
                String injectionKey = injectionsKeys.next();
                String sourceObject = sourceInjections.getString(injectionKey);
                String value = ValueResolver.getValue(context, sourceObject, content);
                injections.put(injectionKey, value);
            }
            injectionsContent = new JSONContent(injections);
        }
        catch(JSONException e) {
            // Ignore.
        }
        return injectionsContent;
    }

    /**
     * Only the "url" encoding does anything; it applies form-style UTF-8 URL encoding, so "a b&c"
     * becomes "a+b%26c". Other encodings, and a null value, are returned as given.
     */
    public static String encode(String value, String encoding) {
        if(value != null && "url".equals(encoding)) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            }
            catch(UnsupportedEncodingException e) {
                Log.e(TAG, "Failed to encode", e);
            }
        }
        return value;
    }

    /**
     * Placeholder paths are extracted the same way resolve does, but without resolving anything.
     */
    public Set keys(ValueResolver valueResolver, JSONObject obj, Content content, String key) {
        String format = obj.optString(key);
        Matcher matcher = FORMAT_PATTERN.matcher(format);
        HashSet<String> keys = new HashSet<String>();
        while(matcher.find()) {

            String keyPath = matcher.group(1);
            keyPath = keyPath.substring(2, keyPath.length() -1);
            keys.add(keyPath);
        }

        // The dependencies of injection sources count too, because their values feed the
        // placeholders; an unreadable entry is logged and skipped.
        JSONObject injections = obj.optJSONObject("injections");
        if(injections != null) {
            Iterator<String> injectionKeyIter = injections.keys();
            while(injectionKeyIter.hasNext()) {
                String injectionKey = injectionKeyIter.next();
                try {
                    keys.addAll(valueResolver.keys(injections.getString(injectionKey), content, key));
                } catch (JSONException e) {
                    Log.e(TAG, "Could not add injection keys", e);
                }
            }
        }

        return keys;
    }
}
