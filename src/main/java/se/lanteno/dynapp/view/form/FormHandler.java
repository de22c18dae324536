package se.lanteno.dynapp.view.form;

import org.json.JSONObject;

/**
 * The host of a form.
 */
public interface FormHandler {

    boolean validateFields();

    JSONObject getValues();

    /**
     * Runs a field's action; configuration is the configuration of that field.
     */
    void handleAction(JSONObject configuration, String action, String parameter);
}
