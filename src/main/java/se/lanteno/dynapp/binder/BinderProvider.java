package se.lanteno.dynapp.binder;

import android.view.View;

/**
 * Picks the ViewBinder for a view.
 */
public interface BinderProvider {

    /**
     * Null when no binder handles the view.
     */
    ViewBinder getBinder(View view);
}
