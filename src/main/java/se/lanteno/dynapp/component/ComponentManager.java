/*
 * Registry of component creators keyed by name, plus a cache of the components built from them.
 * The constructor registers the built-in creators, and subclasses add more through register.
 * getComponent returns the cached instance or creates one lazily from the application context, so
 * each name yields at most one instance per manager.
 */
package se.lanteno.dynapp.component;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import se.lanteno.dynapp.component.alarm.AlarmComponent$AlarmComponentCreator;
import se.lanteno.dynapp.component.geocoder.GeocoderComponent$GeocodingComponentCreator;
import se.lanteno.dynapp.component.media.camera.CameraComponent;
import se.lanteno.dynapp.component.media.gallery.GalleryComponent;
import se.lanteno.dynapp.component.proximity.ProximityComponent;

public class ComponentManager  {

    public ComponentManager() {
        register(new GeocoderComponent$GeocodingComponentCreator());
        register(new AlarmComponent$AlarmComponentCreator());
        register(new CameraComponent.CameraComponentCreator());
        register(new GalleryComponent.GalleryComponentCreator());
        register(new ProximityComponent.ProximityComponentCreator());
    }

    public Component getComponent(Context context, String name) throws UnknownComponentException {
        return get(context, name);
    }

    /**
     * Keyed by creator.name(), so a duplicate name replaces the earlier creator; a subclass
     * registering after super() can therefore override a built-in.
     */
    protected void register(Creator creator) {
        _creators.put(creator.name(), creator);
    }

    private boolean has(String name) {
        return _creators.containsKey(name);
    }

    private Component get(Context context, String name)
            throws UnknownComponentException {
        // A cache hit returns directly. A miss goes to the synchronized create, which checks the
        // cache again before building anything.
        return _components.containsKey(name) ? (Component) _components.get(name) : create(context, name);
    }

    private synchronized Component create(Context context, String name)
            throws UnknownComponentException {

        Component component = (Component) _components.get(name);

        if (component == null) {
            // Unregistered names fail here, and a creator that returns null fails just below; both
            // raise UnknownComponentException.
            if(!_creators.containsKey(name)) {
                throw new UnknownComponentException("No component named " + name);
            }

            Creator creator = (Creator) _creators.get(name);
            // The creator receives the application context, not the caller's context.
            component = (Component) creator.create(context.getApplicationContext());

            if (component != null) {
                _components.put(name, component);
            } else {
                throw new UnknownComponentException("Could not create component");
            }
        }

        return component;
    }

    /**
     * _creators maps a name to its Creator and _components maps a name to the built Component.
     * Both maps are raw, so values are cast when read.
     */
    private Map _creators = new HashMap();
    private Map _components = new HashMap();

    /**
     * Returns the names of all registered creators, whether or not their components have been
     * built yet.
     */
    public Set availableComponents() {
        return _creators.keySet();
    }
}
