package se.lanteno.dynapp;

/**
 * Something that can tell which screen it is.
 */
public interface Identifieable {
    String getIdentity();
}
