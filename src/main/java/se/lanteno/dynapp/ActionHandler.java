package se.lanteno.dynapp;

import android.content.Context;

import java.util.Set;

/**
 * Handles the actions named in supportedActions.
 */
public interface ActionHandler {

    /**
     * @return true if the action was handled
     */
    boolean handle(Context context, Action action);

    boolean canHandle(Context context, String action);

    Set supportedActions();
}
