package se.lanteno.dynapp;

/**
 * Subclasses supply loadContent. The hooks do nothing and a progress bar is shown by default.
 */
public abstract class DynappContentLoader {

    public void onPreLoad() {

    }

    public void onLoaded(Object content) {

    }

    public abstract Object loadContent();

    public boolean shouldShowProgressBar() {
        return true;
    }
}
