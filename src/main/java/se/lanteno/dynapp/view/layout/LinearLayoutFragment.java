/*
 * Builds a screen from JSON configuration: a "children" array of sub-layouts, each holding a
 * "views" array whose entries become embedded fragments (types starting with "view-") or plain
 * views. onCreateView finds the content frame and calls refresh, which clears it and runs
 * constructLayout; onGroupChanged calls refresh again. constructLayout compares the screen length
 * along the configured orientation with the children's summed minimum size plus margins. If the
 * screen is longer, it uses buildFullUI, which makes one weighted, scrollable sub-layout per
 * child; otherwise buildCollapsedUI puts every view, with children sorted by "priority", into a
 * single scroll. All building paths share contentFrame, which must be set before refresh runs.
 */
package se.lanteno.dynapp.view.layout;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilder;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.util.ConfigUtil;
import se.lanteno.dynapp.util.JSONUtil;
import se.lanteno.dynapp.view.DynappBaseFragment;

public class LinearLayoutFragment extends DynappBaseFragment {

    private static final String TAG = LinearLayoutFragment.class.getSimpleName();

    /**
     * Container from the inflated base view; assigned in onCreateView, then emptied and refilled
     * by each refresh.
     */
    private FrameLayout contentFrame;

    @Override
    protected JSONObject getLayoutConfiguration() {
        JSONObject config = getConfiguration();
        if (config != null) {
            final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            JSONObject layoutConfig = null;
            if (isLandscape) {
                try {
                    // getJSONObject throws when the key is missing or is not an object, so the
                    // catch leaves layoutConfig null and the portrait layout is used.
                    layoutConfig = config.getJSONObject("layoutland");
                } catch (JSONException e) {
                    // Failed to find a layout for landscape, fall back to regular layout
                }
            }
            if (layoutConfig == null) {
                layoutConfig = config.optJSONObject("layout");
            }
            return layoutConfig;
        }
        return new JSONObject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The lookup has to come before refresh, because every building path adds views to
        // contentFrame.
        contentFrame = (FrameLayout) view.findViewById(R.id.content);
        refresh();
        return addHeaderAndFooter(view);
    }

    private void refresh() {
        // Clearing first keeps repeated refreshes, such as group changes, from stacking a second
        // layout on the old one.
        contentFrame.removeAllViews();
        try {
            constructLayout(contentFrame);
        } catch (JSONException e) {
            // Views added before the JSON failure are removed, so a bad configuration leaves an
            // empty frame rather than a partial one.
            contentFrame.removeAllViews();
            Log.e(TAG, "Could not construct view from layout");
        }
    }

    /**
     * Main method to construct the UI based on the configuration.
     *
     * @param layout
     *            the base frame to put the views in
     * @throws JSONException
     *             if illegal JSON
     */
    private void constructLayout(FrameLayout layout) throws JSONException {
        if (getConfiguration() != null) {
            JSONArray children = new JSONArray();
            JSONObject layoutConfig = getLayoutConfiguration();
            if (layoutConfig != null) {
                // getJSONArray throws JSONException when "children" is absent, and refresh catches
                // it; a null layoutConfig leaves the array empty instead.
                if (layoutConfig.getJSONArray("children") != null) {
                    children = layoutConfig.getJSONArray("children");
                }
            }
            // This margin is still in dp, so calculateMinSize returns a dp total, and the whole
            // sum is converted to pixels in a single step below.
            int margin = getConfiguration().optInt("viewmargin", 0);

            int orientation = ConfigUtil.getOrientation(getConfiguration());

            Point size = UI.getScreenSize(getActivity());
            int actualSize = orientation == LinearLayout.HORIZONTAL ? size.x : size.y;
            int desiredSize = calculateMinSize(children, margin);
            int minSize = UI.dpToPx(getActivity(), desiredSize);
            // Example: horizontal orientation, children with minwidth 200 and 300, and viewmargin
            // 10 give 500 + 3*10 = 530 dp. If that converts to 1060 px, a 1080 px-wide screen gets
            // the full UI, while a screen of 1060 px or less collapses.
            if (actualSize > minSize) {
                buildFullUI(layout, children);
            } else {
                buildCollapsedUI(layout, children);
            }
        }
    }

    private void buildCollapsedUI(FrameLayout layout, JSONArray children) throws JSONException {
        try {
            // If sorting throws, the error is logged and the children keep their configured order.
            children = JSONUtil.integerSort(children, "priority");
        } catch (JSONException e1) {
            Log.e(TAG, "Could not sort", e1);
        }

        final int orientation = ConfigUtil.getOrientation(getConfiguration());
        ScrollView scroll = null;
        HorizontalScrollView hScroll = null;
        // Exactly one of scroll and hScroll is created here, and the check below must take the
        // same branch to add the one that exists.
        if (orientation == LinearLayout.HORIZONTAL) {
            scroll = new ScrollView(getActivity());
            scroll.setFillViewport(true);
            scroll.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            hScroll = new HorizontalScrollView(getActivity());
            hScroll.setFillViewport(true);
            hScroll.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        LinearLayout newLayout = new LinearLayout(getActivity());
        newLayout.setLayoutParams(layoutParams);
        // Collapsed views are stacked across the configured orientation
        newLayout.setOrientation(orientation == LinearLayout.HORIZONTAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        newLayout.setGravity(Gravity.TOP);
        if (orientation == LinearLayout.HORIZONTAL) {
            scroll.addView(newLayout);
            layout.addView(scroll);
        } else {
            hScroll.addView(newLayout);
            layout.addView(hScroll);
        }
        // Children are flattened here: their weights, minimum sizes, gravity and margins are
        // ignored, and each view goes straight into the single stacked layout.
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            JSONArray views = child.optJSONArray("views");
            if (views != null) {
                for (int j = 0; j < views.length(); j++) {
                    JSONObject viewEntry = views.getJSONObject(j);
                    SubView subView = createSubView(newLayout, viewEntry);
                    if (subView != null) {
                        // No margins are applied in collapsed mode, unlike addSubLayout.
                        subView.addToViewGroup(newLayout, layoutParamsForSubView(viewEntry));
                    }
                }
            }
        }
    }

    private void buildFullUI(FrameLayout layout, JSONArray children) throws JSONException {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The root runs along the configured orientation, and each child gets one sub-layout; i ==
        // 0 marks the first child so it alone gets a leading margin.
        LinearLayout newLayout = new LinearLayout(getActivity());
        newLayout.setLayoutParams(layoutParams);
        newLayout.setOrientation(ConfigUtil.getOrientation(getConfiguration()));
        final int gravity = ConfigUtil.resolveGravity(getConfiguration());
        newLayout.setGravity(gravity);
        layout.addView(newLayout);
        // Converted to pixels here, whereas calculateMinSize sums the same value in dp.
        int margin = UI.dpToPx(getActivity(), getConfiguration().optInt("viewmargin", 0));

        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            addSubLayout(newLayout, child, margin, i == 0);
        }
    }

    private void addSubLayout(LinearLayout newLayout, JSONObject child, int margin, boolean firstElement) throws JSONException {
        // The child's views run along the inner orientation inside a scroll view. The weighted
        // size params and margins go on the scroll view, not on childLayout.
        LinearLayout childLayout = new LinearLayout(getActivity());
        childLayout.setOrientation(ConfigUtil.getInnerOrientation(getConfiguration()));

        final int gravity = ConfigUtil.resolveGravity(child);
        childLayout.setGravity(gravity);

        LinearLayout.LayoutParams childLayoutParams = layoutParamsForSubLayout(child);
        int orientation = ConfigUtil.getOrientation(getConfiguration());
        // childLayout fills the axis the parent runs along and wraps the other. With a horizontal
        // parent it has full width and wraps its height inside the vertical ScrollView, so it can
        // grow and scroll vertically.
        FrameLayout.LayoutParams linLayoutParams = new FrameLayout.LayoutParams(
                        orientation == LinearLayout.HORIZONTAL ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT,
                        orientation != LinearLayout.HORIZONTAL ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT);
        // These margins modify childLayoutParams, which are then set on the scroll view, not on
        // childLayout.
        addMargins(orientation, margin, firstElement, childLayoutParams);
        childLayout.setLayoutParams(linLayoutParams);
        // Minimum sizes come from the child in dp and default to 0, so no minimum is set.
        childLayout.setMinimumWidth(UI.dpToPx(getActivity(), child.optInt("minwidth", 0)));
        childLayout.setMinimumHeight(UI.dpToPx(getActivity(), child.optInt("minheight", 0)));
        if (orientation == LinearLayout.HORIZONTAL) {
            ScrollView scroll = new ScrollView(getActivity());
            scroll.setLayoutParams(childLayoutParams);
            scroll.addView(childLayout);
            scroll.setFillViewport(true);
            newLayout.addView(scroll);
        } else {
            HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
            scroll.setLayoutParams(childLayoutParams);
            scroll.addView(childLayout);
            scroll.setFillViewport(true);
            newLayout.addView(scroll);
        }

        JSONArray views = child.optJSONArray("views");
        if (views != null) {
            // This per-child spacing is passed to addMargins as given, without dp conversion.
            int spacing = child.optInt("viewmargin", 0);
            for (int i = 0; i < views.length(); i++) {
                JSONObject viewEntry = views.getJSONObject(i);
                SubView subView = createSubView(childLayout, viewEntry);
                if (subView != null) {
                    LinearLayout.LayoutParams subScrollParams = layoutParamsForSubView(viewEntry);
                    int innerOrientation = ConfigUtil.getInnerOrientation(getConfiguration());
                    addMargins(innerOrientation, spacing, i == 0, subScrollParams);
                    subView.addToViewGroup(childLayout, subScrollParams);
                }
            }
        }
    }

    /**
     * Gives a leading margin only to the first element and a trailing margin to every element. For
     * example, three children with margin 8 get left margins 8, 0, 0 and right margins of 8 each,
     * so 32 = (3+1)*8 in total, the same (n+1) count calculateMinSize adds.
     */
    private void addMargins(int orientation, int margin, boolean firstElement, ViewGroup.MarginLayoutParams layoutParams) {
        if (orientation == LinearLayout.HORIZONTAL) {
            layoutParams.setMargins(firstElement ? margin : 0, 0, margin, 0);
        } else {
            layoutParams.setMargins(0, firstElement ? margin : 0, 0, margin);
        }
    }

    /**
     * Returns null when an entry can't be built. getString throws if "view" is missing, and that
     * JSONException aborts the whole layout in refresh.
     */
    private SubView createSubView(ViewGroup newLayout, JSONObject viewEntry) throws JSONException {
        SubView subView = null;

        final String type = viewEntry.getString("view");
        final JSONObject viewConfig = ConfigUtil.loadConfig(getDataProvider(), viewEntry.optString("config"));
        UIBuilder builder = UIBuilderFactory.getInstance(getActivity());
        if (type.startsWith("view-")) {
            // Fragment
            int size = viewEntry.optInt(
                    ConfigUtil.getInnerOrientation(getConfiguration()) == LinearLayout.HORIZONTAL ? "width" : "height", -1);
            if (size != -1) {
                Fragment fragment = null;
                String tag = viewEntry.optString("tag", null);
                if (tag != null) {
                    // When a tag is given, the child fragment manager is asked first, and a
                    // non-null result is reused instead of building a new fragment.
                    fragment = getChildFragmentManager().a(tag);
                }
                if (fragment == null) {
                    fragment = builder.createFragment(type, viewEntry.optString("config"),
                                    null, ViewAffinity.CONTAINED);
                    if (fragment == null) {
                        // subView is still null here, so an uncreatable fragment is skipped.
                        return subView;
                    }
                } else {
                    getChildFragmentManager().a().a(fragment).b();
                    getChildFragmentManager().b();
                }
                // The tag may still be null, in which case FragmentSubView assigns a random one.
                subView = new FragmentSubView(getChildFragmentManager(), fragment, tag);
            }
        } else {
            // Unknown plain view types are logged and skipped rather than failing the whole
            // layout.
            if (!builder.canCreateView(getActivity(), type)) {
                Log.w(TAG, "Could not create view: " + viewEntry);
                return null;
            }
            View view = builder
                    .createView(getActivity(), newLayout, type,
                                    R.layout.celldefault, null, null, viewConfig);
            subView = new ViewSubView(view);
        }

        return subView;
    }

    /**
     * Size is set only along the outer axis, and the cross axis is MATCH_PARENT. A missing size
     * means 0 px, so with weights 1 and 2, two children split the leftover space one third to two
     * thirds.
     */
    private LinearLayout.LayoutParams layoutParamsForSubLayout(JSONObject viewEntry) {
        boolean horizontal = ConfigUtil.getOrientation(getConfiguration()) == LinearLayout.HORIZONTAL;
        int width = horizontal ? UI.dpToPx(getActivity(), viewEntry.optInt("width", 0)) : LinearLayout.LayoutParams.MATCH_PARENT;
        int height = !horizontal ? UI.dpToPx(getActivity(), viewEntry.optInt("height", 0)) : LinearLayout.LayoutParams.MATCH_PARENT;
        int weight = viewEntry.optInt("weight", 0);
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    /**
     * This uses the inner orientation. Along that axis the size comes from resolveSize, falling
     * back to WRAP_CONTENT; the cross axis is MATCH_PARENT.
     */
    private LinearLayout.LayoutParams layoutParamsForSubView(JSONObject viewEntry) {
        boolean horizontal = ConfigUtil.getInnerOrientation(getConfiguration()) == LinearLayout.HORIZONTAL;
        int width = horizontal ? resolveSize(viewEntry, "width", LinearLayout.LayoutParams.WRAP_CONTENT) : LinearLayout.LayoutParams.MATCH_PARENT;
        int height = !horizontal ? resolveSize(viewEntry, "height", LinearLayout.LayoutParams.WRAP_CONTENT) : LinearLayout.LayoutParams.MATCH_PARENT;
        int weight = viewEntry.optInt("weight", 0);
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    private int resolveSize(JSONObject viewEntry, String key, int defaultValue) {
        int size = viewEntry.optInt(key, defaultValue);
        // Only a value that differs from the default is converted from dp. A missing key stays
        // WRAP_CONTENT (-2) instead of being scaled, and width 100 becomes dpToPx(100).
        if (size != defaultValue) {
            size = UI.dpToPx(getActivity(), size);
        }
        return size;
    }

    /**
     * Calculate the min size for the configured UI. If the size of the component is below this it won't fit, and should be put in a scroll.
     *
     * @param children
     *            the configured sub layouts
     * @param childMargin
     *            the margin around each sub layout
     * @return the summed minimum size of the sub layouts and their margins
     * @throws JSONException
     *             if illegal JSON
     */
    private int calculateMinSize(JSONArray children, int childMargin) throws JSONException {
        // Each child counts its "minwidth"/"minheight", or its "width"/"height" when the min value
        // is 0 or missing. For example, a horizontal layout with {width:150}, {minwidth:200} and
        // margin 10 gives 150 + 200 + 3*10 = 380 dp.
        String size = "height";
        if (ConfigUtil.getOrientation(getConfiguration()) == LinearLayout.HORIZONTAL) {
            size = "width";
        }
        int totalSize = 0;
        for (int i = 0; i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            int currentSize = child.optInt("min" + size, 0);
            if (currentSize == 0) {
                currentSize = child.optInt(size);
            }
            totalSize += currentSize;

        }
        totalSize += ((children.length() + 1) * childMargin);

        return totalSize;
    }

    @Override
    public void onGroupChanged(String groupName) {
        super.onGroupChanged(groupName);
        refresh();
    }
}
