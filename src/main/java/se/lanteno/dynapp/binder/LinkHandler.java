package se.lanteno.dynapp.binder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.sync.GroupChangeBroadcast;

/**
 * A LinkHandler handles certain urls itself instead of opening them with the default browser.
 *
 */
public class LinkHandler implements OnGroupChanged {
    private static final String TAG = LinkHandler.class.getSimpleName();

    private static LinkHandler instance;

    private final Context context;

    private List<RouteRule> rules;
    /**
     * The group id is random per instance, so this handler registers for group changes and reads
     * its data under an id of its own.
     */
    private final String group = UUID.randomUUID().toString();

    /**
     * Gets the LinkHandler instance
     *
     * @param context    a context, its application context is kept.
     * @return the LinkHandler instance.
     */
    public static LinkHandler instance(Context context)
    {
        // Only the first caller's context is used; later calls return the existing instance and
        // ignore their context.
        if(instance == null) {
            instance = new LinkHandler(context);
        }
        return instance;
    }

    private LinkHandler(Context context) {
        // The application context is kept so the long-lived instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        // Registration comes before the first load, so later group changes reload the rules
        // through onGroupChanged.
        GroupChangeBroadcast.register(this.context, this, group);
        loadUpdate();
    }

    /**
     * After either failure the rules are null, so every link is then reported as unhandled. Only
     * JSON errors are logged.
     */
    private void loadUpdate() {
        try {
            update();
        } catch (IOException e) {
            rules = null;
        } catch (JSONException e) {
            rules = null;
            Log.e(TAG, "Invalid configuration", e);
        }
    }

    private void update() throws IOException, JSONException {
        DataProvider data = new DataProvider(context, group);
        JSONObject root = new JSONObject(data.getString("root.json"));
        // Without a "linkhandler" entry the rules keep their previous value, which is null on the
        // first load.
        if(root.has("linkhandler")) {
            String path = root.getString("linkhandler");
            JSONObject obj = new JSONObject(data.getString(path));
            rules = parseRules(obj);
        }
    }

    /**
     * A rule with a missing pattern or a bad regex is logged and skipped, and the other rules
     * still load. A missing "rules" array throws and clears all rules.
     */
    private List<RouteRule> parseRules(JSONObject obj) throws JSONException {
        JSONArray jsonRules = obj.getJSONArray("rules");
        List<RouteRule> rules = new ArrayList<>();
        for (int i = 0 ; i < jsonRules.length(); i++) {
            JSONObject rule = jsonRules.getJSONObject(i);
            try {
                rules.add(new RouteRule(rule));
            } catch (JSONException e) {
                Log.e(TAG, "Invalid configuration", e);
            } catch (PatternSyntaxException e) {
                Log.e(TAG, "Invalid configuration", e);
            }
        }
        return rules;
    }

    /**
     * Given a TextView, will redirect the links using this LinkHandler
     *
     * @param view TextView to redirect links for.
     */
    public void redirectLinks(TextView view) {
        CharSequence text = view.getText();
        if (text instanceof Spanned) {
            Spanned s = (Spanned) text;
            // Span offsets are read from the original text, which the builder copies with the same
            // offsets.
            URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            for (URLSpan span : spans) {
                ssb.removeSpan(span);
                // Each URLSpan is replaced over the same range, so a click goes to redirectLink
                // instead of opening the browser.
                ssb.setSpan(new DynappLinkSpan(span.getURL(), this), s.getSpanStart(span),
                        s.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(ssb);
        }
    }

    /**
     * Redirect a link for a given context using this LinkHandler
     *
     * @param context   the context to redirect the link for
     * @param url   the url to perform the redirect for
     */
    public void redirectLink(final Context context, String url) {
        JSONObject action = getAction(url);
        if (action != null) {
            // The action is built against content holding only the clicked url under "url".
            JSONObject source = new JSONObject();
            try {
                source.put("url", url);
                new Action.Builder().fromJson(context, action, new JSONContent(source)).buildAndHandle(context);
            } catch (JSONException e) {
                Log.e(TAG, "Could not handle link: " + url, e);
            }
        } else {
            Log.e(TAG, "Could not handle link: " + url);
        }
    }

    @Override
    public void onGroupChanged(String g) {
        loadUpdate();
    }

    /**
     * Gets an action for a url using this LinkHandler
     *
     * @param url   the url to get the action for
     * @return  the action of the first matching rule, or null
     */
    private JSONObject getAction(String url) {
        if(rules == null) {
            return null;
        }
        // The first matching rule wins, so the order of rules in the configuration matters.
        for(RouteRule rule: rules) {
            if(rule.matches(url)) {
                return rule.getAction();
            }
        }
        return null;
    }
}
