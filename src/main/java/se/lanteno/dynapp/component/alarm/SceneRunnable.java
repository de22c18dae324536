/*
 * Wraps work so it runs only while the same screen is in front. The constructor records the
 * current activity's identity, and run compares it with the identity at execution time before
 * calling runOnScene. Both steps throw a RuntimeException unless the application is a
 * DynappApplication.
 */
package se.lanteno.dynapp.component.alarm;

import android.app.Application;
import android.content.Context;
import android.support.v4.app.al;

import se.lanteno.dynapp.DynappApplication;
import se.lanteno.dynapp.Identifieable;

/**
 * A runnable which only executes the given method if the scene is the same as when this was instantiated.
 */
public abstract class SceneRunnable implements Runnable {

    private final Application applicationContext;
    private final String sceneIdentity;

    public SceneRunnable(Context context) {
        this.applicationContext = (Application) context.getApplicationContext();
        if (!(this.applicationContext instanceof DynappApplication)) {
            throw new RuntimeException(SceneRunnable.class.getName() + " needs a " + DynappApplication.class.getSimpleName());
        }
        // The identity is captured once here; if the front activity is not Identifieable at this
        // point it is null, and runOnScene never runs.
        this.sceneIdentity = getCurrentIdentity();
    }

    public abstract void runOnScene();

    @Override
    public final void run() {
        final String currentIdentity = getCurrentIdentity();
        // A mismatch drops the call silently, so an alarm posted on one scene does nothing after
        // navigation.
        if (sceneIdentity != null && sceneIdentity.equals(currentIdentity)) {
            runOnScene();
        }
    }

    private String getCurrentIdentity() {
        if (!(applicationContext instanceof DynappApplication)) {
            throw new RuntimeException(SceneRunnable.class.getName() + " needs a " + DynappApplication.class.getSimpleName());
        }
        final al currentActivity = ((DynappApplication) applicationContext).getCurrentActivity();
        if (currentActivity instanceof Identifieable) {
            return ((Identifieable) currentActivity).getIdentity();
        } else {
            return null;
        }
    }

}
