package se.lanteno.dynapp.binder;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Route rule. A Route rule is a pattern and a action pair. If a url matches the
 * pattern in a rule the action for that rule is executed.
 *
 */
public class RouteRule {
    private final Pattern pattern;
    private JSONObject action;

    public RouteRule(JSONObject obj) throws JSONException {
        // A bad regex throws PatternSyntaxException, which LinkHandler catches per rule.
        this.pattern = Pattern.compile(obj.getString("pattern"));
        // The action is a copy of the whole rule minus "pattern", so the passed object stays
        // unchanged.
        this.action = new JSONObject(obj.toString());
        this.action.remove("pattern");
    }

    /**
     * Checks if an string matches the pattern in this route rule.
     *
     * @param url   string to check
     * @return true if url matches pattern.
     */
    public boolean matches(String url) {
        // The whole url must fit the pattern, not just a part of it.
        return pattern.matcher(url).matches();
    }

    public JSONObject getAction() { return action; }
}
