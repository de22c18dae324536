package se.lanteno.dynapp.component;

import android.content.Context;

import se.lanteno.dynapp.Action;

/**
 * A system component, reached through the action "system-component-" plus its creator's name.
 */
public interface Component {
    /**
     * Returns whether the action was handled.
     */
    boolean handle(Context context, Action action);
}
