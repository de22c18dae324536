package se.lanteno.dynapp;

import org.json.JSONObject;

/**
 * A view that takes its cell configuration after it has been created.
 */
public interface Configurable {
    void setConfiguration(JSONObject configuration);
}
