package se.lanteno.dynapp;

/**
 * An activity that may show an action itself, e.g. in its detail pane, instead of starting a new
 * activity.
 */
public interface ActionHandlingActivity {
    boolean shouldHandleAction(Action action);

    boolean handleAction(Action action);
}
