/*
 * Maps view classes to the ViewBinder that binds content into them, starting with a default set
 * registered in the constructor. Subclasses can add or replace entries through register. Lookup
 * first tries the view's exact class and then any registered class the view is an instance of, so
 * subclasses of registered views are still bound.
 */
package se.lanteno.dynapp.binder;

import android.support.v7.widget.al;
import android.support.v7.widget.bf;
import android.support.v7.widget.gr;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import se.lanteno.dynapp.cell.dynamic.PositionView;
import se.lanteno.dynapp.cell.dynamic.collection.CollectionViewGroup;
import se.lanteno.dynapp.cell.dynamic.content.DynappRadioButton;
import se.lanteno.dynapp.cell.dynamic.group.LoaderViewGroup;
import se.lanteno.dynapp.cell.dynamic.group.MenuAnchorViewGroup;

/**
 * Constructing it registers the default view class to binder pairs.
 */
public class ViewBinderProvider implements BinderProvider {

    private static final String TAG = ViewBinderProvider.class.getSimpleName();
    private Map binders = new HashMap<>();

    public ViewBinderProvider() {
        binders.put(TextView.class, new TextViewBinder());
        binders.put(ImageView.class, new ImageViewBinder());
        binders.put(CollectionViewGroup.class, new CollectionViewBinder());
        binders.put(ProgressBar.class, new ProgressBarBinder());
        binders.put(PositionView.class, new PositionViewBinder());
        binders.put(LoaderViewGroup.class, new LoaderViewBinder());
        binders.put(gr.class, new CompoundButtonViewBinder());
        binders.put(DynappRadioButton.class, new CompoundButtonViewBinder());
        binders.put(al.class, new CompoundButtonViewBinder());
        binders.put(bf.class, new SpinnerViewBinder());
        binders.put(MenuAnchorViewGroup.class, new MenuAnchorViewBinder());
    }

    /**
     * Null arguments are ignored with a warning; an existing entry for the same class is replaced.
     */
    protected void register(Class viewClass, ViewBinder binder) {
        if (viewClass == null || binder == null) {
            Log.w(TAG, "Can not add view: " + viewClass + " with binder: " + binder);
            return;
        }
        if (binders.containsKey(viewClass))
            Log.d(TAG, "Overriding view: " + viewClass);
        binders.put(viewClass, binder);
    }

    @Override
    public ViewBinder getBinder(View view) {
        // An exact class match wins even when a registered supertype would also match.
        ViewBinder binder = (ViewBinder)binders.get(view.getClass());

        if (binder == null) {
            // Among several matching supertypes the choice follows HashMap iteration order, which
            // is unspecified; if none match, null is returned.
            for (Object item : binders.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (((Class) entry.getKey()).isInstance(view)) {
                    binder = (ViewBinder) entry.getValue();
                    break;
                }
            }
        }

        return binder;
    }

}
