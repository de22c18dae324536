package se.lanteno.dynapp.view.form;

/**
 * A field that holds the camera or a sensor while it is shown.
 */
public interface Pauseable {

    void pause();
}
