/*
 * Creates ImageFragment instances prepared from an action. The flag chosen at construction only
 * decides the default affinity: FULLSCREEN when true, and DETAIL when false or when the
 * no-argument constructor is used.
 */
package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class ImageFragment$Creator implements ViewCreator {

    private boolean fullscreen;

    public ImageFragment$Creator() {
        this(false);
    }

    public ImageFragment$Creator(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public ImageFragment create(Action action) {
        return (ImageFragment) DynappBaseFragment.prepareFragment(new ImageFragment(), action);
    }

    @Override
    public ViewAffinity defaultAffinity() {
        return fullscreen ? ViewAffinity.FULLSCREEN : ViewAffinity.DETAIL;
    }

}
