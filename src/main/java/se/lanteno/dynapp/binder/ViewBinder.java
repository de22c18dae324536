package se.lanteno.dynapp.binder;

import android.content.Context;
import android.view.View;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.content.Content;

/**
 * Applies one binding to one view.
 */
public interface ViewBinder {

    /**
     * Returns the resolved value, or null.
     */
    String bind(Context context, ContentBinder binder, View view, Binding binding, Content content);
}
