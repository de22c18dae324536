/*
 * Provides the gallery media component, which adds no behaviour to MediaComponent; its creator,
 * named "gallery", builds one with a fresh GalleryChoreographer on each create call.
 */
package se.lanteno.dynapp.component.media.gallery;

import android.content.Context;

import se.lanteno.dynapp.component.Component;
import se.lanteno.dynapp.component.Creator;
import se.lanteno.dynapp.component.media.Choreographer;
import se.lanteno.dynapp.component.media.MediaComponent;

public class GalleryComponent extends MediaComponent {

    /**
     * Package-private, so code outside this package gets instances through the creator.
     */
    GalleryComponent(Context context, Choreographer choreographer) {
        super(context, choreographer);
    }

    public static class GalleryComponentCreator implements Creator {

        @Override
        public String name() {
            return "gallery";
        }

        @Override
        public Component create(Context context) {
            return new GalleryComponent(context, new GalleryChoreographer());
        }
    }
}
