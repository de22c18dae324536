/*
 * Builds a vertically scrolling stack of child fragments from the "views" array of the layout
 * configuration. onCreateView finds the content frame, and refresh clears it before
 * constructLayout wraps a vertical LinearLayout in a ScrollView and adds one sub-view per usable
 * entry. createSubView turns each entry whose action starts with "view-" and that declares a
 * height into a child fragment, reusing a tagged one from the child fragment manager when it
 * exists. layoutParamsForSubView sizes each sub-view from its height and weight and separates
 * neighbours with the configured spacing.
 */
package se.lanteno.dynapp.view;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UI;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.view.layout.FragmentSubView;
import se.lanteno.dynapp.view.layout.SubView;

public class VerticalLayoutFragment extends DynappBaseFragment {

    private static final String TAG = VerticalLayoutFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView before refresh runs, and refresh relies on it being set.
     */
    private FrameLayout contentFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        contentFrame = (FrameLayout)v.findViewById(R.id.content);
        // Must come after contentFrame is found, because refresh clears and fills it.
        refresh();
        return addHeaderAndFooter(v);
    }

    private void refresh() {
        // Clearing first means a second refresh replaces the views instead of stacking another
        // copy.
        contentFrame.removeAllViews();
        JSONObject layoutOptions = getConfiguration();
        try {
            constructLayout(layoutOptions);
        } catch (JSONException e) {
            // A failing entry stops the loop; sub-views added before it stay in place.
            Log.e(TAG, "Could not load views", e);
        }
    }

    private void constructLayout(JSONObject configuration) throws JSONException {
        // Without a configuration the content frame is left empty.
        if(configuration == null) {
            return;
        }
        // A missing "views" key throws JSONException, which refresh logs; spacing is given in dp
        // and defaults to 0.
        JSONArray views = getLayoutConfiguration().getJSONArray("views");
        int spacing = UI.dpToPx(getActivity(), getLayoutConfiguration().optDouble("spacing", 0));
        ScrollView scrollView = new ScrollView(getActivity());
        // Lets the LinearLayout stretch to the viewport when its content is shorter, so weights
        // have room to apply.
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentFrame.addView(scrollView);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.TOP);
        scrollView.addView(linearLayout);
        for (int i = 0; i < views.length(); i++) {
            JSONObject subViewConfig = views.getJSONObject(i);
            SubView subView = createSubView(subViewConfig);
            if(subView != null) {
                // All entries but the last get the spacing as a bottom margin; with three entries
                // and 8dp spacing, the first two get 8dp and the last 0. The index counts skipped
                // entries too, so if the last entry is skipped the previous one keeps its margin.
                subView.addToViewGroup(linearLayout, layoutParamsForSubView(subViewConfig, i < views.length() -1 ? spacing : 0));
            }
        }
    }

    /**
     * Returns null for actions not starting with "view-", for entries without a height and when
     * the factory makes no fragment; a missing "action" key throws JSONException.
     */
    private SubView createSubView(JSONObject subViewConfig) throws JSONException {
        SubView subView = null;
        final String action = subViewConfig.getString("action");
        if(action.startsWith("view-")) {
            // -1 marks a missing height, so an explicit height of -1 is treated the same way.
            if(subViewConfig.optInt("height", -1) == -1) {
                // Subviews without a defined height are not supported
            } else {
                final String tag = subViewConfig.optString("tag", null);
                // Entries without a tag always get a new fragment.
                Fragment fragment = tag != null ? getChildFragmentManager().findFragmentByTag(tag) : null;
                if(fragment == null) {
                    fragment = UIBuilderFactory.getInstance(getActivity()).createFragment(
                            new Action.Builder()
                                    .fromJson(getActivity(), subViewConfig, null)
                                    .setAffinity(ViewAffinity.CONTAINED).build(getActivity()));
                    if(fragment == null) {
                        return null;
                    }
                } else {
                    // Attach an already existing fragment, e.g. on rotation change
                    getChildFragmentManager().beginTransaction().attach(fragment).commit();
                    // Runs the attach at once so the fragment is attached before FragmentSubView
                    // uses it.
                    getChildFragmentManager().executePendingTransactions();
                }
                subView = new FragmentSubView(getChildFragmentManager(), fragment, tag);
            }
        }
        return subView;
    }

    private ViewGroup.LayoutParams layoutParamsForSubView(JSONObject subViewConfig, int bottomMargin) {
        // Height is in dp (converted by dpToPx below); both height and weight default to 0.
        int height = subViewConfig.optInt("height", 0);
        int weight = subViewConfig.optInt("weight", 0);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape mode, keep the aspect ratio, e.g. if the view has height 9 on screen in
        // portrait mode, increase it so that the view also has height 9 if the screen was in landscape mode
        if(isLandscape) {
            Point landscapeScreenSize = UI.getScreenSize(getActivity());
            // The compound assignment truncates to int: on a 1920x1080 landscape screen a height
            // of 100 becomes 100 * 1.777… = 177.
            height *= (float)landscapeScreenSize.x / landscapeScreenSize.y;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UI.dpToPx(getActivity(), height), weight);
        // The margin is already in pixels, as constructLayout converts spacing with dpToPx.
        layoutParams.bottomMargin = bottomMargin;
        return layoutParams;
    }

    /**
     * Creates the fragment for an Action through prepareFragment and places it as a master view
     * unless told otherwise.
     */
    public static class Creator implements ViewCreator {
        @Override
        public VerticalLayoutFragment create(Action action) {
            return (VerticalLayoutFragment) DynappBaseFragment.prepareFragment(new VerticalLayoutFragment(), action);
        }
        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.MASTER;
        }
    }

}
