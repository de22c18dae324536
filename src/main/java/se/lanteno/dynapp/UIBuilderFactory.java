package se.lanteno.dynapp;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

/**
 * The process wide UI builder. It hands every call on to the class named by "uibuilder" in the
 * app config (for example MapsUIBuilder), or to a DynappUIBuilder.
 */
public class UIBuilderFactory implements UIBuilder {

    private static final String TAG = UIBuilderFactory.class.getSimpleName();

    private static UIBuilderFactory instance;

    private final UIBuilder builder;

    private UIBuilderFactory(UIBuilder builder) {
        this.builder = builder;
    }

    /**
     * Created on first use; later contexts are ignored.
     */
    public static synchronized UIBuilderFactory getInstance(Context context) {
        if (instance == null) {
            instance = new UIBuilderFactory(createUIBuilder(context));
        }
        return instance;
    }

    /**
     * The configured class needs a public no-argument constructor. Any failure, or a class that is
     * not a UIBuilder, falls back to DynappUIBuilder.
     */
    private static UIBuilder createUIBuilder(Context context) {
        try {
            String className = AppConfig.readFromAssetsDynappProperties(context).getUibuilder();
            if (!TextUtils.isEmpty(className)) {
                Object builder = Class.forName(className).newInstance();
                if (builder instanceof UIBuilder) {
                    return (UIBuilder) builder;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not create UI builder", e);
        }
        return new DynappUIBuilder();
    }

    @Override
    @Deprecated
    public View createView(Context context, ViewGroup parent, int viewResourceID, ContentBinder contentBinder, Content content) {
        return builder.createView(context, parent, viewResourceID, contentBinder, content);
    }

    @Override
    public View createView(Context context, ViewGroup parent, String view, int defaultLayout, ContentBinder contentBinder, Content content, JSONObject metaData) {
        return builder.createView(context, parent, view, defaultLayout, contentBinder, content, metaData);
    }

    @Override
    public View createView(Context context, ViewGroup parent, String view, int defaultLayout, ContentBinder contentBinder, Content content, JSONObject metaData, int style) {
        return builder.createView(context, parent, view, defaultLayout, contentBinder, content, metaData, style);
    }

    @Override
    public boolean canCreateView(Context context, String id) {
        return builder.canCreateView(context, id);
    }

    @Override
    public ViewAffinity defaultViewAffinity(String id) {
        return builder.defaultViewAffinity(id);
    }

    @Override
    public Set supportedViews() {
        return builder.supportedViews();
    }

    @Override
    public boolean canHandleView(Context context, String id) {
        return builder.canHandleView(context, id);
    }

    @Override
    public Fragment createFragment(String action, Serializable parameter, Serializable content, ViewAffinity affinity) {
        return builder.createFragment(action, parameter, content, affinity);
    }

    @Override
    public int getCellLayout(String id, int defaultLayout) {
        return builder.getCellLayout(id, defaultLayout);
    }

    @Override
    public DialogFragment createDialogFragment(Action action) {
        return builder.createDialogFragment(action);
    }

    @Override
    public boolean isDialog(Action action) {
        return builder.isDialog(action);
    }

    @Override
    public Fragment createFragment(Action action) {
        return builder.createFragment(action);
    }
}
