/*
 * Builds its view by adding a ViewFlipper from the ticker layout to the base fragment's content
 * container and setting fade in and fade out animations on it. fill then rebuilds every child of
 * the flipper from the current content list and restarts flipping. onGroupChanged runs fill again,
 * but only after onCreateView has created the flipper.
 */
package se.lanteno.dynapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.R;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;
import se.lanteno.dynapp.content.ContentList;

/**
 * Shows the content items one at a time, each in its cell ("layout"."cell", default
 * "page-tickerimage") bound with "itembindings", and moves on every "period" seconds (default 5).
 */
public class TickerFragment extends DynappBaseFragment {

    public static class Creator implements ViewCreator {

        @Override
        public TickerFragment create(Action action) {
            return (TickerFragment) prepareFragment(new TickerFragment(), action);
        }

        @Override
        public ViewAffinity defaultAffinity() {
            return ViewAffinity.DETAIL;
        }
    }

    private ViewFlipper flipper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup content = (ViewGroup) view.findViewById(R.id.content);
        // The layout's root is the flipper itself.
        flipper = (ViewFlipper) inflater.inflate(R.layout.ticker, content, false);
        content.addView(flipper);
        flipper.setInAnimation(getActivity(), android.R.anim.fade_in);
        flipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
        fill();
        return addHeaderAndFooter(view);
    }

    private void fill() {
        // Old pages are removed first, so a refill after a group change does not add the items
        // twice.
        flipper.removeAllViews();
        ContentList items = getContentList();
        // Without a content list the flipper stays empty, and flipping is not started.
        if (items == null) {
            return;
        }
        JSONObject config = getConfiguration();
        JSONArray bindings = config != null ? config.optJSONArray("itembindings") : null;
        // Without "itembindings" the binder is null and is handed to createView as null. Otherwise
        // it gets the fragment's origin affinity.
        ContentBinder binder = bindings != null ? new ContentBinder(bindings) : null;
        if (binder != null) {
            binder.setOriginAffinity(getOriginAffinity());
        }
        String cell = getLayoutConfiguration().optString("cell", "page-tickerimage");
        UIBuilderFactory builder = UIBuilderFactory.getInstance(getActivity());
        for (int i = 0; i < items.size(); i++) {
            // Each item gets its own page, built from the cell name and the page_ticker_image
            // layout resource.
            flipper.addView(builder.createView(getActivity(), flipper, cell, R.layout.page_ticker_image, binder, items.get(i), null));
        }
        // The period is in seconds, so "period": 3 gives 3000 ms. A missing configuration or key
        // gives 5000 ms.
        flipper.setFlipInterval(1000 * (config != null ? config.optInt("period", 5) : 5));
        flipper.startFlipping();
    }

    @Override
    public void onGroupChanged(String group) {
        super.onGroupChanged(group);
        if (flipper != null) {
            fill();
        }
    }
}
