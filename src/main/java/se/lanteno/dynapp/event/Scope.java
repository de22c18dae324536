package se.lanteno.dynapp.event;

/**
 * SCENE events stay on the bus of the publishing activity, APPLICATION events reach every scene.
 */
public enum Scope {
    SCENE, APPLICATION
}
