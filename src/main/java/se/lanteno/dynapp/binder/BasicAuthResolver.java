/*
 * Builds an HTTP Basic authorization header value from a binding that holds "username" and
 * "password" sources. Each source is resolved against the content through ValueResolver.getValue,
 * and a missing one counts as empty. keys returns the two fixed field names "username" and
 * "password".
 */
package se.lanteno.dynapp.binder;

import android.content.Context;

import com.d.a.a.c.a.a_2;

import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.util.SetUtil;

public class BasicAuthResolver implements Resolver {

    public String type() {
        return "basicauth";
    }

    public Object resolve(Context context, ValueResolver valueResolver, JSONObject obj, Content content, String key) {
        String username = ValueResolver.getValue(context, obj.optString("username", null), content);
        String password = ValueResolver.getValue(context, obj.optString("password", null), content);

        // String.format turns a null into the text "null", so without these defaults a missing
        // username and password "pw" would give "null:pw" instead of ":pw".
        if(username == null) {
            username = "";
        }

        if(password == null) {
            password = "";
        }

        // The joined text, for example "user:pw", is converted to bytes, passed through a_2.b, and
        // prefixed with "Basic ".
        return "Basic " + a_2.b(String.format("%s:%s", new Object[] {username, password}).getBytes());
    }

    public Set keys(ValueResolver valueResolver, JSONObject obj, Content content, String format) {
        return SetUtil.with(new String[] { "username", "password" });
    }
}
