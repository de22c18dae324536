package se.lanteno.dynapp.view.form;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.content.Content;

/**
 * A form widget, found in its form by its "key" as view tag.
 */
public interface Field {

    /**
     * Shows its own error when not valid.
     */
    boolean validate();

    /**
     * Null leaves the field out of the form values.
     */
    Object getValue();

    void setValue(String value);

    void configure(FormHelper helper, FormHandler formHandler, JSONObject configuration, Content content);

    /**
     * Called after configure.
     */
    void theme(Theme theme);
}
