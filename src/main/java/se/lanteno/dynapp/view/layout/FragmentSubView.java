/*
 * Wraps a fragment as a SubView: addToViewGroup makes a FrameLayout with the id generated at
 * construction, adds it to the given group with the supplied params, then passes that id, the
 * fragment and the tag to calls on the stored manager.
 */
package se.lanteno.dynapp.view.layout;

import android.support.v4.app.Fragment;
import android.support.v4.app.as;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.UUID;

import se.lanteno.dynapp.util.AppUtil;

/**
 * Class to create nested subview in the weighted layout view.
 *
 */
public class FragmentSubView implements SubView {

    private final Fragment fragment;
    private final as fragmentManager;
    private final String tag;
    private int id;

    public FragmentSubView(as fragmentManager, Fragment fragment, String tag) {
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
        // A null tag becomes a random UUID string, so the tag passed on at add time is never null.
        this.tag = tag != null ? tag : UUID.randomUUID().toString();
        this.id = AppUtil.generateViewId();
    }

    @Override
    public void addToViewGroup(ViewGroup viewGroup, ViewGroup.LayoutParams params) {
        FrameLayout frame = new FrameLayout(viewGroup.getContext());
        frame.setLayoutParams(params);
        // The id must be set before the manager call below, which reads it back through
        // frame.getId().
        frame.setId(id);
        viewGroup.addView(frame);
        fragmentManager.a().b(frame.getId(), fragment, tag).b();
    }
}
