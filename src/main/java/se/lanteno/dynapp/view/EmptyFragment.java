/*
 * Creates a placeholder fragment for the view-empty action, painted with the backgroundDetail
 * color, and a ViewCreator that builds it from an action.
 */
package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.ViewCreator;

public class EmptyFragment extends DynappBaseFragment {
    public static final EmptyFragment newInstance(ViewAffinity originView) {
        Action action = new Action.Builder().setAction("view-empty").setAffinity(originView).build(null);
        EmptyFragment fragment = new EmptyFragment();
        return (EmptyFragment) (prepareFragment(fragment, action));
    }
    
    @Override
    protected String backgroundColorKey() {
        return "backgroundDetail";
    }

    public static class Creator implements ViewCreator {
        @Override
        public EmptyFragment create(Action action) {
            return newInstance(action.getAffinity());
        }

        @Override
        public ViewAffinity defaultAffinity() {
            // create ignores this value and passes the action's own affinity to newInstance.
            return ViewAffinity.DETAIL;
        }
    }
}
