package se.lanteno.dynapp.binder;

import android.content.Context;

import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

/**
 * Resolvers resolve sources for the dynamic views using a JSON configuration. Each resolver
 * type defines its own configuration.
 *
 */
public interface Resolver {

    /**
     * Gets the type of the resolver.
     *
     * @return the type
     */
    String type();

    /**
     * Given a Json configuration, resolves a value for the given field.
     *
     * @param valueResolver the ValueResolver that contains this resolver.
     * @param configuration a JSONObject
     * @param content   the content to resolve against
     * @param field The field to get the value for
     * @return The resolved value of configuration, null if not resolveable.
     */
    Object resolve(Context context, ValueResolver valueResolver,
            JSONObject configuration,
            Content content, String field);

    /**
     * Gets the keys for a given configuration and content.
     *
     * @param valueResolver the ValueResolver that contains this resolver.
     * @param configuration    a JSONObject
     * @param content   the content to get the keys for
     * @param token  the token to use in resolving
     * @return the keys
     */
    Set keys(ValueResolver valueResolver, JSONObject configuration, Content content,
            String token);
}
