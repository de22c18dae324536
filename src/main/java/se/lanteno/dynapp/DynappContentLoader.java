/*
 * Subclasses implement loadContent; the pre-load and loaded hooks do nothing, and a progress bar
 * is requested by default.
 */
package se.lanteno.dynapp;

public abstract class DynappContentLoader<T> {

    public void onPreLoad() {

    }

    public void onLoaded(T content) {

    }

    public abstract T loadContent();

    public boolean shouldShowProgressBar() {
        return true;
    }
}
