/*
 * The default manager plus the location component, which is registered after the built-in creators
 * added by super().
 */
package se.lanteno.dynapp.component;

import se.lanteno.dynapp.component.location.LocationComponent;

public class GMSComponentManager extends ComponentManager {
    public GMSComponentManager() {
        super();
        register(new LocationComponent.LocationComponentCreator());
    }
}
