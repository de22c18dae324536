package se.lanteno.dynapp.imageloader;

import android.widget.ImageView;

import java.util.HashMap;

/**
 * Holds one target per ImageView for as long as this helper lives, so reused views get the same
 * target.
 */
public class ViewTargetHelper {
    private HashMap targets = new HashMap();

    public DynAppViewTarget getTarget(ImageView view) {
        DynAppViewTarget target = (DynAppViewTarget) targets.get(view);
        if (target == null) {
            target = new DynAppViewTarget(view);
            targets.put(view, target);
        } else {
            // On reuse, the old image is cleared and d is called on the target's current request.
            view.setImageDrawable(null);
            target.getRequest().d();
        }
        return target;
    }

    public void clearTarget(ImageView view) {
        DynAppViewTarget target = (DynAppViewTarget) targets.get(view);
        // Views that never received a target are ignored.
        if (target != null) {
            target.getRequest().d();
        }
    }

    /**
     * Implemented by a context that provides a ViewTargetHelper.
     */
    public interface ViewTargetHelperProvider {
        /**
         * Get the ViewTargetHelper used to bind image requests to views.
         * @return the view target helper
         */
        public ViewTargetHelper getViewTargetHelper();
    }
}
