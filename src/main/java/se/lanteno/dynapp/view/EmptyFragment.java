package se.lanteno.dynapp.view;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ViewAffinity;

public class EmptyFragment extends DynappBaseFragment {
    /**
     * Placeholder fragment for a view-empty action carrying the affinity of originView.
     */
    public static final EmptyFragment newInstance(ViewAffinity originView) {
        Action action = new Action.Builder().setAction("view-empty").setAffinity(originView).build(null);
        EmptyFragment fragment = new EmptyFragment();
        return (EmptyFragment) (prepareFragment(fragment, action));
    }
    
    @Override
    protected String backgroundColorKey() {
        return "backgroundDetail";
    }
}
