package se.lanteno.dynapp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands actions too large for an intent over to the next activity within this process.
 */
public final class ActionHandover {

    private static final Map<String, Action> actions = new HashMap<String, Action>();

    private ActionHandover() {
    }

    /**
     * @return the key under which the action can be taken once with get
     */
    public static synchronized String put(Action action) {
        String key = UUID.randomUUID().toString();
        actions.put(key, action);
        return key;
    }

    /**
     * Removes and returns the action; null for a null or unknown key.
     */
    public static synchronized Action get(String key) {
        return key != null ? actions.remove(key) : null;
    }
}
