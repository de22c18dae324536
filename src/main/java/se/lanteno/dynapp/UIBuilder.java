package se.lanteno.dynapp;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.Set;

import org.json.JSONObject;

import se.lanteno.dynapp.content.Content;

/**
 * Creates the views, cells and dialogs that actions and configurations name.
 */
public interface UIBuilder {

    @Deprecated
    View createView(Context context, ViewGroup parent, int viewResourceID, ContentBinder contentBinder, Content content);

    View createView(Context context, ViewGroup parent, String view, int defaultLayout, ContentBinder contentBinder, Content content, JSONObject metaData);

    View createView(Context context, ViewGroup parent, String view, int defaultLayout, ContentBinder contentBinder, Content content, JSONObject metaData, int style);

    boolean canCreateView(Context context, String id);

    ViewAffinity defaultViewAffinity(String id);

    Set supportedViews();

    boolean canHandleView(Context context, String id);

    Fragment createFragment(String action, Serializable parameter, Serializable content, ViewAffinity affinity);

    int getCellLayout(String id, int defaultLayout);

    DialogFragment createDialogFragment(Action action);

    boolean isDialog(Action action);

    Fragment createFragment(Action action);
}
