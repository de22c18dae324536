/*
 * Configures a single-line EditText from config. It maps the inputtype string to Android
 * input-type bits, applies the shared text styling from TextViewAttributes, and then can lock
 * editing and mask the characters. The input type is set before the shared styling, and the lock
 * and mask are set after it.
 */
package se.lanteno.dynapp.cell.dynamic.content;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import se.lanteno.dynapp.Theme;
import se.lanteno.dynapp.views.EditTextUtil;

public class InputTextViewAttributes extends TextViewAttributes {

    private boolean editable;
    private String inputType;
    private final boolean secret;

    public InputTextViewAttributes(Context context, JSONObject config) {
        super(context, config);
        editable = config.optBoolean("editable", true);
        inputType = config.optString("inputtype", "text");
        secret = config.optBoolean("secret", false);
    }

    /**
     * Static table from inputtype names to InputType bit sets, shared by all instances. A name not
     * listed here falls back to TYPE_CLASS_TEXT in apply.
     */
    private static Map TYPES = new HashMap();
    static {
        TYPES.put("text", InputType.TYPE_CLASS_TEXT);
        TYPES.put("email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        TYPES.put("phone", InputType.TYPE_CLASS_PHONE);
        TYPES.put("password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        TYPES.put("pin", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        TYPES.put("number", InputType.TYPE_CLASS_NUMBER);
        TYPES.put("decimal", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme) {
        if(!(view instanceof EditText)) {
            throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
        }

        EditText editText = (EditText) view;
        // Example: inputtype "decimal" gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL, while
        // an unlisted value such as "url" finds no entry and yields plain TYPE_CLASS_TEXT.
        Integer inputTypeInt = (Integer) TYPES.get(inputType);
        int inputTypeBits = inputTypeInt != null ? inputTypeInt.intValue() : InputType.TYPE_CLASS_TEXT;
        editText.setInputType(inputTypeBits);

        super.apply(view, layoutParams, theme);

        if (!editable) {
            EditTextUtil.setEditable(editText, editable);
        }

        // The transformation goes on after setInputType because TextView.setInputType can replace
        // the transformation method. A secret field is therefore masked whatever its input type.
        if (secret) {
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

}
