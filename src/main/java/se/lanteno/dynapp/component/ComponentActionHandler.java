/*
 * Routes actions named system-component-<name> to components held by the shared ComponentManager.
 * The constructor turns the manager's registered names into a set of prefixed action strings, and
 * canHandle and supportedActions use that set. checkedHandle strips the prefix again and asks the
 * manager for the component, which the manager creates on first use.
 */
package se.lanteno.dynapp.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.action.BaseActionHandler;

/**
 * Action handler for component requests.
 */
public class ComponentActionHandler extends BaseActionHandler {

    private final static String TAG = ComponentActionHandler.class.getSimpleName();
    private static final String SYSTEM_COMPONENT_PREFIX = "system-component-";
    /**
     * Prefixed action names, built once in the constructor from the names registered at that time.
     */
    private final HashSet actions;

    public ComponentActionHandler(Context context) {
        Set componentList = ComponentProviderFactory.getInstance(context).availableComponents();

        actions = new HashSet<>();

        Iterator iterator = componentList.iterator();
        while (iterator.hasNext()) {
            String component = (String) iterator.next();
            // For example, a component named n becomes the action system-component-n.
            actions.add(SYSTEM_COMPONENT_PREFIX + component);
        }
    }

    @Override
    public boolean canHandle(Context context, String action) {
        return this.actions.contains(action);
    }

    @Override
    protected boolean checkedHandle(Context context, Action action) {
        // Stays false when the name cannot be resolved or no component can be created, because the
        // UnknownComponentException is caught and not rethrown. Otherwise the result is whatever
        // the component's handle returns.
        boolean result = false;

        try {
            ComponentManager componentManager = ComponentProviderFactory.getInstance(context);
            String name = getComponentName(action);
            Component component = componentManager.getComponent(context, name);
            result = component.handle(context, action);
        } catch(UnknownComponentException ex) {
        }

        return result;
    }

    /**
     * For example, system-component-n gives n. A null, empty or unprefixed action name is logged
     * and raised as UnknownComponentException.
     */
    private static String getComponentName(Action action) throws UnknownComponentException {
        String actionName = action.getAction();
        if (!TextUtils.isEmpty(actionName) && actionName.startsWith(SYSTEM_COMPONENT_PREFIX)) {
            return actionName.substring(SYSTEM_COMPONENT_PREFIX.length());
        } else {
            Log.w(TAG, "Can not handle action: " + action);
            throw new UnknownComponentException("The action " + action + " is not intended for component");
        }
    }

    @Override
    public Set supportedActions() {
        return actions;
    }
}
