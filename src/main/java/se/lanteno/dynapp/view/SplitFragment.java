/*
 * Shows two child fragments, a main view and an accessory view, with a separator view between
 * them. onCreateView inflates the split layout into the content container, keeps the three views
 * and calls reload. reload first colours the separator, then sets RelativeLayout rules from the
 * configured split position and offset, and finally builds each child from its own configuration
 * entry. A group change runs the same reload, so geometry and children follow the configuration
 * read at that time.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.binder.ValueResolver;

/**
 * Split fragment, a screen with two independent parts, one main view and one accessory view,
 * separated by a split view.
 */
public class SplitFragment extends DynappBaseFragment {
    private static final String TAG = SplitFragment.class.getSimpleName();

    private FrameLayout mainView;
    private FrameLayout accessoryView;
    private View splitView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View splitRoot = inflater.inflate(R.layout.split, (ViewGroup) root.findViewById(R.id.content), true);
        mainView = (FrameLayout) splitRoot.findViewById(R.id.mainview);
        accessoryView = (FrameLayout) splitRoot.findViewById(R.id.accessoryview);
        splitView = splitRoot.findViewById(R.id.splitview);
        // Runs only after the three views are assigned, since theming and layout write to them
        // directly.
        reload();
        return addHeaderAndFooter(root);
    }

    /**
     * Shared by first creation and group changes, so a new group re-reads the separator colour,
     * the split geometry and both child views.
     */
    private void reload() {
        applyTheme();
        configureLayout();
        loadViews();
    }

    @Override
    public void onGroupChanged(String group) {
        super.onGroupChanged(group);
        reload();
    }

    private void applyTheme() {
        getTheme().setBackgroundColor(getActivity(), splitView, "viewSeparator");
    }

    /**
     * Loads the content into the main and accessory views
     */
    private void loadViews() {
        loadView("mainview", R.id.mainview);
        loadView("accessoryview", R.id.accessoryview);
    }

    /**
     * Load the view from configuration, if any. Otherwise show an empty view
     */
    private void loadView(String key, int id) {
        // A missing configuration, or a key that is absent or not a JSON object, falls back to the
        // view-empty action, so each container still gets a fragment built from some action.
        Action action;
        JSONObject configuration = getConfiguration();
        if (configuration != null) {
            try {
                // The entry is read as an action description, with the content object handed to
                // the builder for resolving values.
                action = new Action.Builder().fromJson(getActivity(), configuration.getJSONObject(key), getContentObject()).build(getActivity());
            } catch (JSONException e) {
                Log.w(TAG, "No configuration for " + key + " using empty view");
                action = new Action.Builder().setAction("view-empty").build(getActivity());
            }
        } else {
            Log.w(TAG, "No configuration using empty view");
            action = new Action.Builder().setAction("view-empty").build(getActivity());
        }

        Fragment fragment = UIBuilderFactory.getInstance(getActivity()).createFragment(action);
        // The key doubles as the tag passed with the fragment, so the two children carry the tags
        // mainview and accessoryview.
        getChildFragmentManager().a().b(id, fragment, key).b();
    }

    /**
     * Configures main and accessory view
     */
    private void configureLayout() {
        RelativeLayout.LayoutParams accessoryParams = null;
        RelativeLayout.LayoutParams mainParams = null;
        RelativeLayout.LayoutParams splitParams = null;

        JSONObject configuration = getConfiguration();
        // Without configuration no params are set, and the views keep those from the split layout.
        if (configuration == null) {
            Log.w(TAG, "No configuration for split");
            return;
        }

        boolean isVertical = false;
        int size = resolveOffset();
        // Only top, bottom and right are recognised; null, missing or any other value is handled
        // as left.
        String splitPosition = configuration.optString("splitposition", null);
        mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Top and bottom stack the parts vertically, so the offset becomes the accessory height
        // and the separator is 1 dp tall and full width; otherwise the offset is the accessory
        // width and the separator is 1 dp wide.
        if ("top".equals(splitPosition) || "bottom".equals(splitPosition)) {
            isVertical = true;
        }

        if (isVertical) {
            accessoryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size);
            splitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UI.dpToPx(getActivity(), 1));
        } else {
            // Horizontal
            accessoryParams = new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.MATCH_PARENT);
            splitParams = new RelativeLayout.LayoutParams(UI.dpToPx(getActivity(), 1), RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        // The accessory is pinned to the chosen edge, the separator placed next to it and the main
        // view beyond the separator; main is MATCH_PARENT, so it fills what remains. Example:
        // bottom with a 320 dp offset gives a 320 dp accessory along the bottom, the separator
        // above it and the main view over the rest.
        if ("top".equals(splitPosition)) {
            accessoryParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            splitParams.addRule(RelativeLayout.BELOW, R.id.accessoryview);
            mainParams.addRule(RelativeLayout.BELOW, R.id.splitview);
            
        } else if ("bottom".equals(splitPosition)) {
            accessoryParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            splitParams.addRule(RelativeLayout.ABOVE, R.id.accessoryview);
            mainParams.addRule(RelativeLayout.ABOVE, R.id.splitview);
            
        } else if ("right".equals(splitPosition)) {
            accessoryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            splitParams.addRule(RelativeLayout.LEFT_OF, R.id.accessoryview);
            mainParams.addRule(RelativeLayout.LEFT_OF, R.id.splitview);
            
        } else {    // Assume left
            accessoryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            splitParams.addRule(RelativeLayout.RIGHT_OF, R.id.accessoryview);
            mainParams.addRule(RelativeLayout.RIGHT_OF, R.id.splitview);
        }

        mainView.setLayoutParams(mainParams);
        accessoryView.setLayoutParams(accessoryParams);
        splitView.setLayoutParams(splitParams);
    }

    /**
     * Split view should be behind action bar
     */
    @Override
    protected boolean displayBehindActionbar() {
        return true;
    }

    /**
     * Find and resolve the split offset
     * @return The number of pixels used to split the screen
     */
    private int resolveOffset() {
        // Default offset in dp
        int offset = 320;
        // Example: splitoffset resolving to "200" yields dpToPx(200); a null, empty or non-numeric
        // result keeps 320, since parseInt throws before the assignment.
        try {
            String offsetString = ValueResolver.getValue(getActivity(), getConfigString("splitoffset"), getContentObject());
            if (!TextUtils.isEmpty(offsetString)) {
                offset = Integer.parseInt(offsetString);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "Could not parse split offset", e);
        }
        return UI.dpToPx(getActivity(), offset);
    }
}
