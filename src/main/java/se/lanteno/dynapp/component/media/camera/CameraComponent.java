/*
 * Wraps the inherited media handling in a camera permission check. handle passes a listener and
 * Manifest.permission.CAMERA to b_2.a, and calls the superclass handle only from
 * onPermissionGranted. It returns true right away, whatever the permission outcome. The creator
 * registers under "camera" and pairs each new component with a new CameraChoreographer.
 */
package se.lanteno.dynapp.component.media.camera;

import android.Manifest;
import android.content.Context;

import com.karumi.dexter.b_2;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.component.Component;
import se.lanteno.dynapp.component.Creator;
import se.lanteno.dynapp.component.media.Choreographer;
import se.lanteno.dynapp.component.media.MediaComponent;
import se.lanteno.dynapp.permission.AbsPermissionListener;

public class CameraComponent extends MediaComponent {

    CameraComponent(Context context, Choreographer choreographer) {
        super(context, choreographer);
    }

    @Override
    public boolean handle(final Context context, final Action action) {

        b_2.a(new AbsPermissionListener(context, Manifest.permission.CAMERA) {
            @Override
            public void onPermissionGranted(com.karumi.dexter.a.b_2 response) {
                // The qualified super call runs MediaComponent's handle from inside the anonymous
                // listener.
                CameraComponent.super.handle(context, action);
            }
        }, Manifest.permission.CAMERA);

        // Reports the action as handled before any permission answer arrives.
        return true;
    }

    public static class CameraComponentCreator implements Creator {

        @Override
        public String name() {
            return "camera";
        }

        @Override
        public Component create(Context context) {
            return new CameraComponent(context, new CameraChoreographer());
        }

    }
}
