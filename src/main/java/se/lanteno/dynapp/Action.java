package se.lanteno.dynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.ContentProviderFactory;
import se.lanteno.dynapp.content.DefaultContent;
import se.lanteno.dynapp.content.JSONContent;
import se.lanteno.dynapp.content.JSONContentList;

/**
 * An action, e.g. {"action":"view-list","parameter":"config-items.json"}, built with
 * {@link Builder} and handled through the {@link ActionHandlerFactory}. All values are kept as
 * strings, so an action can travel in an intent or fragment arguments.
 */
public class Action implements Parcelable {

    private static final String TAG = Action.class.getSimpleName();

    /**
     * Actions with more characters than this do not fit in an intent and are handed over.
     */
    private static final int LARGE = 100000;

    private String action;
    private String parameter;
    private String content;
    private String contentList;
    private String configuration;
    private String confirm;
    private String title;
    private String selection;
    private ViewAffinity affinity = ViewAffinity.UNKNOWN;
    private ViewAffinity originAffinity;
    private Bundle extra;

    /**
     * An empty action.
     */
    public Action() {
    }

    private Action(Action other) {
        action = other.action;
        parameter = other.parameter;
        content = other.content;
        contentList = other.contentList;
        configuration = other.configuration;
        confirm = other.confirm;
        title = other.title;
        selection = other.selection;
        affinity = other.affinity;
        originAffinity = other.originAffinity;
        extra = other.extra;
    }

    public String getAction() {
        return action;
    }

    public ViewAffinity getAffinity() {
        return affinity;
    }

    /**
     * @return the affinity of the view the action came from, or null
     */
    public ViewAffinity getOriginAffinity() {
        return originAffinity;
    }

    public String getParameter() {
        return parameter;
    }

    /**
     * @return the parameter as an object, or null without a parameter
     */
    public JSONObject getParameterAsJSONObject() throws JSONException {
        return parameter != null ? new JSONObject(parameter) : null;
    }

    public JSONArray getParameterAsJSONArray() throws JSONException {
        if (parameter == null) {
            throw new JSONException("No parameter");
        }
        return new JSONArray(parameter);
    }

    /**
     * @return a content reference, or content as JSON text
     */
    public String getContent() {
        return content;
    }

    /**
     * "{" is an object, "[" a list under "items", and anything else a reference loaded through
     * its content provider. Without content a content list is given under "items". Any failure
     * gives null.
     */
    public Content getContentAsContent(Context context) {
        try {
            if (TextUtils.isEmpty(content)) {
                return contentList != null ? items(new JSONContentList(contentList)) : null;
            }
            if (content.startsWith("{")) {
                return new JSONContent(content);
            }
            if (content.startsWith("[")) {
                return items(new JSONContentList(content));
            }
            Object loaded = ContentProviderFactory.createProviderFromScheme(context, content).getContent(content);
            if (loaded instanceof ContentList) {
                return items((ContentList) loaded);
            }
            return loaded instanceof Content ? (Content) loaded : null;
        } catch (Exception e) {
            Log.w(TAG, "Could not read content of " + this, e);
            return null;
        }
    }

    private static Content items(ContentList list) {
        DefaultContent items = new DefaultContent();
        items.put("items", list);
        return items;
    }

    /**
     * @return the list set with Builder.setContent(ContentList), or null
     */
    public ContentList getContentAsContentList() {
        try {
            return contentList != null ? new JSONContentList(contentList) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the content as an object, or null when it is not one
     */
    public JSONObject getContentAsJSONObject() {
        return toJSONObject(content);
    }

    public String getConfiguration() {
        return configuration;
    }

    /**
     * The configuration, or else a parameter starting with "config-", either as inline JSON or
     * as the name of a data item read through the given provider. Null when there is none or it
     * cannot be read.
     */
    public JSONObject getConfiguration(DataProvider dataProvider) {
        String source = configuration;
        if (TextUtils.isEmpty(source) && parameter != null && parameter.startsWith("config-")) {
            source = parameter;
        }
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        try {
            return new JSONObject(source.startsWith("{") ? source : dataProvider.getString(source));
        } catch (Exception e) {
            Log.w(TAG, "Could not read configuration " + source, e);
            return null;
        }
    }

    public String getSelection() {
        return selection;
    }

    /**
     * @return the selection, or null when there is none or it is not a JSON object
     */
    public Content getSelectionAsContent() {
        JSONObject object = toJSONObject(selection);
        return object != null ? new JSONContent(object) : null;
    }

    public JSONObject getSelectionAsJSONObject() {
        return toJSONObject(selection);
    }

    private static JSONObject toJSONObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtra() {
        return extra;
    }

    public boolean isLarge() {
        int length = 0;
        for (String value : new String[] { action, parameter, content, contentList, configuration, confirm, title, selection }) {
            length += value != null ? value.length() : 0;
        }
        return length > LARGE;
    }

    public boolean canHandle(Context context) {
        return ActionHandlerFactory.getInstance(context).canHandle(context, action);
    }

    /**
     * An action with a confirm message asks the user first when the context is an activity,
     * unless the user earlier chose not to be asked again for this message.
     *
     * @return true if the action was handled, or is waiting for the confirmation
     */
    public boolean handle(final Context context) {
        if (!TextUtils.isEmpty(confirm) && context instanceof Activity && canHandle(context)
                && !ConfirmManager.isConfirmed(context, confirm)) {
            final CheckBox doNotAsk = new CheckBox(context);
            doNotAsk.setText(R.string.do_not_show_this_again);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm_title)
                    .setMessage(confirm)
                    .setView(doNotAsk)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (doNotAsk.isChecked()) {
                                ConfirmManager.confirm(context, confirm);
                            }
                            ActionHandlerFactory.getInstance(context).handle(context, Action.this);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return ActionHandlerFactory.getInstance(context).handle(context, this);
    }

    @Override
    public String toString() {
        return "Action " + action + " parameter: " + parameter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(action);
        out.writeString(parameter);
        out.writeString(content);
        out.writeString(contentList);
        out.writeString(configuration);
        out.writeString(confirm);
        out.writeString(title);
        out.writeString(selection);
        out.writeString(affinity != null ? affinity.name() : null);
        out.writeString(originAffinity != null ? originAffinity.name() : null);
        out.writeBundle(extra);
    }

    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            Action a = new Action();
            a.action = in.readString();
            a.parameter = in.readString();
            a.content = in.readString();
            a.contentList = in.readString();
            a.configuration = in.readString();
            a.confirm = in.readString();
            a.title = in.readString();
            a.selection = in.readString();
            String affinity = in.readString();
            a.affinity = affinity != null ? ViewAffinity.valueOf(affinity) : null;
            String originAffinity = in.readString();
            a.originAffinity = originAffinity != null ? ViewAffinity.valueOf(originAffinity) : null;
            a.extra = in.readBundle(Action.class.getClassLoader());
            return a;
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    /**
     * Builds actions. The setters that take a context and content resolve their value with
     * ValueResolver against the content first; an empty value leaves the field unset.
     */
    public static class Builder {

        private Action a = new Action();

        public Builder() {
        }

        /**
         * Without an affinity (or with DEFAULT) and with a context, the action gets the default
         * affinity of its view; actions that are not views get UNKNOWN.
         */
        public Action build(Context context) {
            Action built = new Action(a);
            ViewAffinity affinity = built.affinity;
            if (context != null && (affinity == null || affinity == ViewAffinity.DEFAULT || affinity == ViewAffinity.UNKNOWN)) {
                built.affinity = UIBuilderFactory.getInstance(context).defaultViewAffinity(built.action);
            } else if (affinity == null) {
                built.affinity = ViewAffinity.UNKNOWN;
            }
            return built;
        }

        public boolean buildAndHandle(Context context) {
            return build(context).handle(context);
        }

        public Builder fromAction(Action action) {
            a = new Action(action);
            return this;
        }

        public Builder fromJson(Context context, JSONObject json, Content content) {
            return fromJson(context, json, content, false);
        }

        /**
         * Reads an action description. The name is under "action" (or "type"); "parameter",
         * "content" and "configuration" (or "config") may be strings, objects or arrays, the
         * latter kept as JSON text. Other keys are "title", "affinity" and "confirm". String
         * values other than JSON object text are resolved against the content unless literal is
         * set, and the content becomes the selection. A null description leaves the builder as it
         * is.
         */
        public Builder fromJson(Context context, JSONObject json, Content content, boolean literal) {
            if (json == null) {
                return this;
            }
            a.action = value(context, json, json.has("action") ? "action" : "type", content, literal);
            a.parameter = value(context, json, "parameter", content, literal);
            a.content = value(context, json, "content", content, literal);
            a.configuration = value(context, json, json.has("configuration") ? "configuration" : "config", content, literal);
            a.title = value(context, json, "title", content, literal);
            a.confirm = value(context, json, "confirm", content, literal);
            setAffinity(value(context, json, "affinity", content, literal));
            return setSelection(content);
        }

        private static String value(Context context, JSONObject json, String key, Content content, boolean literal) {
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) {
                return null;
            }
            if (value instanceof String) {
                return literal || ((String) value).startsWith("{") ? (String) value : resolve(context, (String) value, content);
            }
            return value.toString();
        }

        private static String resolve(Context context, String value, Content content) {
            return TextUtils.isEmpty(value) ? null : ValueResolver.getValue(context, value, content);
        }

        /**
         * Action, parameter, content, title and configuration are value sources resolved against
         * the content; confirm and affinity are strings resolved the same way. The content
         * becomes the selection.
         */
        public Builder fromBinding(Context context, Binding binding, Content content) {
            a.action = ValueResolver.getValue(context, binding.getAction(), content);
            a.parameter = ValueResolver.getValue(context, binding.getParameter(), content);
            a.content = ValueResolver.getValue(context, binding.getContent(), content);
            a.title = ValueResolver.getValue(context, binding.getTitle(), content);
            a.configuration = ValueResolver.getValue(context, binding.getConfig(), content);
            setConfirm(context, binding.getConfirm(), content);
            setAffinity(context, binding.getAffinity(), content);
            return setSelection(content);
        }

        public Builder setAction(String action) {
            a.action = action;
            return this;
        }

        public Builder setAction(Context context, String action, Content content) {
            a.action = resolve(context, action, content);
            return this;
        }

        public Builder setParameter(String parameter) {
            a.parameter = parameter;
            return this;
        }

        public Builder setParameter(Context context, String parameter, Content content) {
            a.parameter = resolve(context, parameter, content);
            return this;
        }

        public Builder setContent(String content) {
            a.content = content;
            return this;
        }

        public Builder setContent(Context context, String value, Content content) {
            a.content = resolve(context, value, content);
            return this;
        }

        public Builder setContent(Content content) {
            a.content = toJson(content);
            return this;
        }

        public Builder setContent(ContentList list) {
            a.contentList = list != null ? list.toJsonArray().toString() : null;
            return this;
        }

        public Builder setTitle(String title) {
            a.title = title;
            return this;
        }

        public Builder setTitle(Context context, String title, Content content) {
            a.title = resolve(context, title, content);
            return this;
        }

        public Builder setConfiguration(String configuration) {
            a.configuration = configuration;
            return this;
        }

        public Builder setConfiguration(Context context, String configuration, Content content) {
            a.configuration = resolve(context, configuration, content);
            return this;
        }

        public Builder setConfirm(Context context, String confirm) {
            return setConfirm(context, confirm, null);
        }

        public Builder setConfirm(Context context, String confirm, Content content) {
            a.confirm = resolve(context, confirm, content);
            return this;
        }

        public Builder setAffinity(ViewAffinity affinity) {
            a.affinity = affinity;
            return this;
        }

        /**
         * @param affinity an affinity name in any case; an empty or unknown name is ignored
         */
        public Builder setAffinity(String affinity) {
            if (!TextUtils.isEmpty(affinity)) {
                try {
                    a.affinity = ViewAffinity.valueOf(affinity.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Unknown affinity: " + affinity);
                }
            }
            return this;
        }

        public Builder setAffinity(Context context, String affinity, Content content) {
            return setAffinity(resolve(context, affinity, content));
        }

        public Builder setOriginAffinity(ViewAffinity originAffinity) {
            a.originAffinity = originAffinity;
            return this;
        }

        /**
         * The origin affinity becomes the affinity of the given action, or its own origin
         * affinity when it is contained in another view.
         */
        public Builder setOriginAction(Action origin) {
            if (origin != null) {
                a.originAffinity = origin.getAffinity() == ViewAffinity.CONTAINED && origin.getOriginAffinity() != null
                        ? origin.getOriginAffinity() : origin.getAffinity();
            }
            return this;
        }

        public Builder setSelection(Content selection) {
            a.selection = toJson(selection);
            return this;
        }

        public Builder setSelection(String selection) {
            a.selection = selection;
            return this;
        }

        public Builder setExtra(Bundle extra) {
            a.extra = extra;
            return this;
        }

        private static String toJson(Content content) {
            try {
                return content != null ? content.toJson().toString() : null;
            } catch (JSONException e) {
                Log.w(TAG, "Could not write content", e);
                return null;
            }
        }
    }
}
